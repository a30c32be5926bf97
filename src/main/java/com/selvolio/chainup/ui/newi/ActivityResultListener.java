package com.selvolio.chainup.ui.newi;

/** Told when a quotes detail screen hands a result back to the main screen. */
public interface ActivityResultListener {
    void setActivityResult();
}
