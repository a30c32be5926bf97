/*
 * Callback pair that implementers supply to handle two separate clicks.
 */
package com.selvolio.chainup.ui.newi;

public interface LineSelectOnclickListener {

    void sendOnclickMsg();

    /**
     * 切换line
     */
    void lineOnclick();
}
