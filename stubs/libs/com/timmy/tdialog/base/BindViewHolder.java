/*
 * Stand-in for TDialog's BindViewHolder (com.timmy.tdialog.base), a working replacement: view lookups and
 * setters over the dialog's inflated layout. Only the members the app calls.
 */
package com.timmy.tdialog.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.timmy.tdialog.TDialog;

public class BindViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View bindView;
    private final TDialog dialog;

    public BindViewHolder(View view, TDialog dialog) {
        this.bindView = view;
        this.dialog = dialog;
    }

    /** The view with that id in the dialog's layout, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = bindView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BindViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }
}
