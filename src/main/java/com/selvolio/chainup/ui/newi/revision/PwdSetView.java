/*
 * Builds an input row entirely in code. A title line stays hidden until setTitle is called; below
 * it is a horizontal row with an area-code label and an edit field that takes the remaining width.
 * The hint and input type come from the layout attributes, and the input type also decides whether
 * the area-code label shows: only the phone class shows it. Callers read the value with getText or
 * reach the inner views directly, and setOnTextListener receives the full text after each change.
 */
package com.selvolio.chainup.ui.newi.revision;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input row of the registration / password screens: an optional title, an area-code label (phone
 * input only) and the text field. Every edit is reported to the OnTextListener.
 * Layout attributes: android:hint, android:inputType.
 */
public class PwdSetView extends LinearLayout {

    public interface OnTextListener {
        /**
         * This view ignores the returned String.
         */
        String showText(String text);
    }

    private final TextView titleView;
    private final TextView chooseAreaView;
    private final EditText editText;
    /**
     * Null until it is set, so edits made before then are not reported.
     */
    private OnTextListener onTextListener;

    public PwdSetView(Context context) {
        this(context, null);
    }

    public PwdSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Indexes 0 and 1 below follow the order of this array, so the two reads depend on it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        String hint = a.getString(0);
        // Without android:inputType the field is plain text and the area label stays hidden.
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        chooseAreaView = new TextView(context);
        // This is the default area-code text; callers change it through getChooseAreaView.
        chooseAreaView.setText("86");
        // Masking keeps only the class bits. For example, textPassword is the text class with a
        // password variation, so it masks to TYPE_CLASS_TEXT and the label stays hidden.
        chooseAreaView.setVisibility((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE ? VISIBLE : GONE);
        row.addView(chooseAreaView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        // Width 0 with weight 1 lets the field take whatever width the label leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for text set in code through getEditText, not only for typing.
                if (onTextListener != null) onTextListener.showText(s.toString());
            }
        });
    }

    public void setOnTextListener(OnTextListener onTextListener) {
        this.onTextListener = onTextListener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public TextView getChooseAreaView() {
        return chooseAreaView;
    }

    public EditText getEditText() {
        return editText;
    }
}
