/*
 * A horizontal, vertically centered row holding one 15sp text view. The text starts from the
 * csav_areaText layout attribute and can be read or replaced through getAreaText and setAreaText.
 */
package com.selvolio.chainup.ui.newi.main1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.wedegit.DisplayUtils;

/** The field that shows the chosen dialing area (country name and code) of a phone number. */
public class ComSelectAreaView extends LinearLayout {

    private final TextView tvArea;

    public ComSelectAreaView(Context context) {
        this(context, null);
    }

    public ComSelectAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is converted to pixels for this display and used on all four sides.
        int pad = DisplayUtils.dip2px(context, 12);
        setPadding(pad, pad, pad, pad);
        tvArea = new TextView(context);
        tvArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tvArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The styled attributes are recycled right after the read. With no attribute set, the text
        // view shows nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComSelectAreaView);
        tvArea.setText(a.getString(R.styleable.ComSelectAreaView_csav_areaText));
        a.recycle();
    }

    public String getAreaText() {
        return tvArea.getText().toString();
    }

    public void setAreaText(String areaText) {
        tvArea.setText(areaText);
    }
}
