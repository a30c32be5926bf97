/* Stand-in for TDialog's OnViewClickListener (com.timmy.tdialog.listener): a tap on one of the ids given to Builder.addOnClickListener. */
package com.timmy.tdialog.listener;

import android.view.View;

import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;

public interface OnViewClickListener {
    void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog);
}
