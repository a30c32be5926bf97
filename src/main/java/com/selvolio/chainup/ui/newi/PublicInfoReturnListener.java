package com.selvolio.chainup.ui.newi;

/** Told when the exchange's public info has come back. */
public interface PublicInfoReturnListener {
    void dataReturned();
}
