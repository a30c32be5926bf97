package com.selvolio.chainup.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the fragments: shows the layout setLayoutId() names, and is an Rx lifecycle provider.
 * Subclasses need a public no-argument constructor (tab hosts create them from their class).
 */
public abstract class BaseFragment extends RxFragment {

    /** The layout of this fragment. */
    public abstract int setLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutId(), container, false);
    }

    /** The fragment's view; there is none before onCreateView or after onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    /** Opens the activity of that class. */
    public void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /** Opens the activity the intent names. */
    public void jumpToActivity(Intent intent) {
        startActivity(intent);
    }
}
