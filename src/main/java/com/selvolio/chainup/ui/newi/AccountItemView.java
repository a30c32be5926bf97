/*
 * Builds a clickable menu row entirely in code from three XML attributes: an icon, a label that
 * takes the spare width, and a value at the end. Padding, icon size and text sizes are fixed.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.wedegit.DisplayUtils;

/** A row of the account menu: icon, text, and an optional value at the right end. Clickable. */
public class AccountItemView extends LinearLayout {

    public AccountItemView(Context context) {
        this(context, null);
    }

    public AccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The single 14dp value serves as the padding on all four sides and as the gap after the
        // icon.
        int pad = DisplayUtils.dip2px(context, 14);
        setPadding(pad, pad, pad, pad);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountItemView);
        int icon = a.getResourceId(R.styleable.AccountItemView_aiv_icon, 0);
        String text = a.getString(R.styleable.AccountItemView_aiv_text);
        String value = a.getString(R.styleable.AccountItemView_aiv_value);
        // The attributes are copied into locals before recycling, since the TypedArray must not be
        // read after recycle.
        a.recycle();

        // The icon view is added only when an icon resource is given; otherwise the label starts
        // at the padding.
        if (icon != 0) {
            ImageView ivIcon = new ImageView(context);
            ivIcon.setImageResource(icon);
            int size = DisplayUtils.dip2px(context, 20);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMarginEnd(pad);
            addView(ivIcon, lp);
        }
        TextView tvText = new TextView(context);
        tvText.setText(text);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the label fill the space between icon and value, pushing
        // the value to the right end.
        addView(tvText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView tvValue = new TextView(context);
        // A missing value attribute leaves this view with no text, so the row shows only its icon
        // and label.
        tvValue.setText(value);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
