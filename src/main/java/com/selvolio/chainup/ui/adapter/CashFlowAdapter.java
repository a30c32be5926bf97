/*
 * Binds cash-flow records into rows of date, coin, amount and status text. One record-type index,
 * shared by all rows, chooses how each row is filled; the case comments name 0 to 3 as deposits,
 * withdrawals, coin-to-coin trades and internal transfers. Cases 0 and 1 read createdAt and
 * symbol, while 2 and 3 read createTime and coinSymbol. The first three cases also colour the
 * status text by status code.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.fund.CashFlowBean;

import java.util.List;

public class CashFlowAdapter extends BaseQuickAdapter<CashFlowBean.Finance, BaseViewHolder> {
    /**
     * Read on every bind, so a change through setIndex only shows on rows bound after it. Values
     * outside 0 to 3 bind nothing.
     */
    int index = 0;

    public CashFlowAdapter(@Nullable List<CashFlowBean.Finance> data) {
        super(R.layout.item_cashflow_com, data);
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void convert(BaseViewHolder helper, CashFlowBean.Finance item) {
        // Null items are skipped and the row is left unbound.
        if (item == null) {
            return;
        }
        Log.d(TAG, "=====item:==" + item.toString());
        switch (index) {
            case 0://充币
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_date, item.getCreatedAt());
                helper.setText(R.id.tv_currency, item.getSymbol());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_status, item.getStatusText());
                // Codes 0 and 2 are red and 1 is green. Any other code leaves the status text in
                // whatever colour the reused view already had.
                switch (item.getStatus()) {
                    case 0://处理中
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                    case 1://成功
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext, R.color.green));
                        break;
                    case 2://失败
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                }
                break;
            case 1://提币
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_date, item.getCreatedAt());
                helper.setText(R.id.tv_currency, item.getSymbol());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_status, item.getStatusText());
                // Code 0 uses the main font colour, 1, 5 and 6 are green, and 2, 3 and 4 are red.
                // Any other code keeps the view's existing colour.
                switch (item.getStatus()) {
                    case 0://未审核
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.main_font_color));
                        break;
                    case 1://已审核
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.green));
                        break;
                    case 2://审核不通过
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                    case 3://已提币
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                    case 4://转币包失败
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                    case 5://转币包成功
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.green));
                        break;
                    case 6://区块链转币成功
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.green));
                        break;
                }
                break;
            case 2://币币交易
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_date, item.getCreateTime());
                helper.setText(R.id.tv_currency, item.getCoinSymbol());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_count, item.getAmount());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_status, item.getStatusText());
                // Only codes 0 (red) and 1 (green) are coloured here; other codes keep the
                // existing colour.
                switch (item.getStatus()) {
                    case 0://处理中
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext,R.color.red));
                        break;
                    case 1://成功
                        ((TextView)helper.getView(com.chainup.exchange.MCOIN.R.id.tv_status)).setTextColor(ContextCompat.getColor(mContext, R.color.green));
                        break;
                }
                break;
            case 3://内部互转
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_date, item.getCreateTime());
                helper.setText(R.id.tv_currency, item.getCoinSymbol());
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_count, item.getAmount());
                // Transfers put their transaction-type text in the status field and set no colour.
                helper.setText(com.chainup.exchange.MCOIN.R.id.tv_status, item.getTransactionType_text());
                break;
        }

    }


}
