/*
 * Filters edits to a numeric text field. filter builds the text the edit would produce, then
 * accepts the edit (null), rejects it (""), or rewrites a leading point.
 */
package com.selvolio.chainup.otc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number field take at most digitsAfterPoint decimals (none and no point for 0); a typed
 * point first becomes "0.".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digitsAfterPoint;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        this.digitsAfterPoint = digitsAfterPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text after the edit: the part before the replaced range, the new characters, then
        // the rest. Typing "5" after "1.2" gives "1.25".
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point < 0) return null;
        if (digitsAfterPoint <= 0) return "";
        if (result.indexOf('.', point + 1) >= 0) return "";
        // Counts the digits after the point; with 2 allowed, "1.25" passes and "1.256" is refused.
        if (result.length() - point - 1 > digitsAfterPoint) return "";
        // Only a point typed at the very start is rewritten, so "." typed into an empty field
        // becomes "0.".
        if (point == 0 && dstart == 0 && source.toString().startsWith(".")) {
            return "0" + source.subSequence(start, end);
        }
        return null;
    }
}
