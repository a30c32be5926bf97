/* Stand-in for MPAndroidChart's Legend (chart renderer stand-in): keeps what it is given. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private boolean mWordWrapEnabled;

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
