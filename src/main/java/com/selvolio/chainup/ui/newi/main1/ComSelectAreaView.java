package com.selvolio.chainup.ui.newi.main1;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvolio.chainup.bean.CountryInfo;
import com.selvolio.chainup.manager.OTCSymbolManager;
import com.selvolio.chainup.ui.adapter.AreaAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Area-code row: shows the chosen area; a tap lists the countries of the OTC public info
 * (AreaAdapter) and posts the picked CountryInfo on EventBus for the screen to use.
 */
public class ComSelectAreaView extends LinearLayout {

    private final TextView areaView;

    public ComSelectAreaView(Context context) {
        this(context, null);
    }

    public ComSelectAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        areaView = new TextView(context);
        areaView.setPadding(16, 16, 16, 16);
        areaView.setText("+86");
        addView(areaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> showAreas());
    }

    public void setAreaText(String areaText) {
        areaView.setText(areaText);
    }

    public String getAreaText() {
        return areaView.getText().toString();
    }

    private void showAreas() {
        Gson gson = new Gson();
        CountryInfo[] countries = gson.fromJson(gson.toJson(OTCSymbolManager.Companion.getInstance().getCity()), CountryInfo[].class);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        AreaAdapter adapter = new AreaAdapter(new ArrayList<>(Arrays.asList(countries)));
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(list).create();
        adapter.setOnItemClickListener((a, view, position) -> {
            EventBus.getDefault().post(countries[position]);
            dialog.dismiss();
        });
        dialog.show();
    }
}
