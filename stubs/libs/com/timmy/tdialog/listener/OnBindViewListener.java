/* Stand-in for TDialog's OnBindViewListener (com.timmy.tdialog.listener): called once the dialog's layout is inflated. */
package com.timmy.tdialog.listener;

import com.timmy.tdialog.base.BindViewHolder;

public interface OnBindViewListener {
    void bindView(BindViewHolder viewHolder);
}
