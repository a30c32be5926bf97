/*
 * A numeric code field limited to CODE_LENGTH digits. A length filter caps the text, and a watcher
 * reports each change to the listener, then reports completion when the text reaches exactly that
 * length. clearText empties the field, which the watcher reports as a change when a listener is
 * set.
 */
package com.selvolio.chainup.ui.newi.revision;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Verification-code input: reports every change, and reports completion once CODE_LENGTH
 * characters have been typed.
 */
public class Super4EditText extends EditText {

    public interface TextChangedListener {
        void textChanged(CharSequence text);

        void textCompleted(CharSequence text);
    }

    /**
     * Both the input filter and the completion check use this value, so changing it changes both.
     */
    public static final int CODE_LENGTH = 6;
    private TextChangedListener listener;

    public Super4EditText(Context context) {
        this(context, null);
    }

    public Super4EditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter also cuts pasted or set text, so the length never exceeds CODE_LENGTH and the
        // completion check needs only equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener nothing is reported, not even completion.
                if (listener == null) return;
                listener.textChanged(s);
                // Completion fires again on any edit that leaves the text at full length, such as
                // replacing one selected digit.
                if (s.length() == CODE_LENGTH) listener.textCompleted(s);
            }
        });
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        setText("");
    }
}
