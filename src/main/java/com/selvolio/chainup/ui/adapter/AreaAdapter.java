/*
 * Binds country entries to rows showing an area name and its dialing code.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.CountryInfo;

import java.util.List;
import java.util.Locale;

public class AreaAdapter extends BaseQuickAdapter<CountryInfo, BaseViewHolder> {
    public AreaAdapter(@Nullable List<CountryInfo> data) {
        super(R.layout.item_list_counrty_code, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CountryInfo item) {
        // Any default language code containing "zh" shows the Chinese name; every other language
        // gets the English name. The dialing code is shown in both cases.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            helper.setText(com.chainup.exchange.MCOIN.R.id.tv_area_name, item.getCnName());
        } else {
            helper.setText(com.chainup.exchange.MCOIN.R.id.tv_area_name, item.getEnName());
        }
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_area_code, item.getDialingCode());
    }
}
