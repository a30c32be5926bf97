package com.selvolio.chainup.base;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selvolio.chainup.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/** Base of the older screens: an AppCompat activity that is also an Rx lifecycle provider. */
public abstract class BaseActivity extends RxAppCompatActivity {

    /** A Toolbar @id/toolbar in the content view is the action bar, where the screen's options menu shows. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) setSupportActionBar((Toolbar) toolbar);
    }

    /** Opens the activity of that class. */
    public void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Opens the activity the intent names. */
    public void jumpToActivity(Intent intent) {
        startActivity(intent);
    }
}
