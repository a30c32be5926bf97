package com.selvolio.chainup.ui.newi;

import java.util.ArrayList;
import java.util.List;

/** Holds the listeners for the return of the exchange's public info (one shared instance). */
public class PublicInfoReturnObserver {

    private static final PublicInfoReturnObserver INSTANCE = new PublicInfoReturnObserver();

    private final List<PublicInfoReturnListener> listeners = new ArrayList<>();

    public static PublicInfoReturnObserver getInstance() {
        return INSTANCE;
    }

    public void addObserver(PublicInfoReturnListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }
}
