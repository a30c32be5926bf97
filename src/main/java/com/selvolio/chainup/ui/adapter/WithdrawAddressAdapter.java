/*
 * Binds each withdrawal address row to its address text and label and sets the flag icon as the
 * background. It registers the delete view for child clicks, so the adapter's item-child click
 * listener handles deletion.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.address.AddressBean;

import java.util.List;

public class WithdrawAddressAdapter extends BaseQuickAdapter<AddressBean.Address, BaseViewHolder> {

    public WithdrawAddressAdapter(@Nullable List<AddressBean.Address> data) {
        super(R.layout.item_withdraw_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressBean.Address item) {
        // A null entry returns early and leaves the row's views as a previous bind set them.
        if (item == null) {
            return;
        }
        helper.setText(R.id.tv_address, item.getAddress());
        helper.setText(R.id.tv_address_name, item.getLabel());
        helper.getView(R.id.iv_address).setBackgroundResource(R.mipmap.ic_address_flag);
        helper.addOnClickListener(R.id.tv_delect_address);
    }
}
