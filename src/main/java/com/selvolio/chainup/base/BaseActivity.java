package com.selvolio.chainup.base;

import android.content.Intent;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/** Base of the older screens: an AppCompat activity that is also an Rx lifecycle provider. */
public abstract class BaseActivity extends RxAppCompatActivity {

    /** Opens the activity of that class. */
    public void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Opens the activity the intent names. */
    public void jumpToActivity(Intent intent) {
        startActivity(intent);
    }
}
