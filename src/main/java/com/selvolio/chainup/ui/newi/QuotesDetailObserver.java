package com.selvolio.chainup.ui.newi;

import java.util.ArrayList;
import java.util.List;

/** Holds the listeners for a quotes detail screen's result (one shared instance). */
public class QuotesDetailObserver {

    private static final QuotesDetailObserver INSTANCE = new QuotesDetailObserver();

    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public static QuotesDetailObserver getQuotesDetailObserver() {
        return INSTANCE;
    }

    public void addActivityResultObserver(ActivityResultListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** A quotes detail screen has picked a pair to trade: tells every listener. */
    public void notifyActivityResult() {
        for (ActivityResultListener listener : listeners) listener.setActivityResult();
    }
}
