/*
 * Builds the shared title bar from its layout and four XML attributes. The title, back-arrow
 * visibility, right-hand text and right-hand icon are set once from those attributes; only the
 * title and the back arrow can change later. The back arrow finds the hosting Activity through the
 * context chain and calls its onBackPressed.
 */
package com.selvolio.chainup.ui.newi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * A screen's title bar: a back arrow that closes the screen, the title, and on the right an
 * optional text menu (tv_menu) and icon (iv_right) whose clicks the screen sets.
 */
public class ComTitleView extends RelativeLayout {

    private final ImageView ivBack;
    private final TextView tvTitle;

    public ComTitleView(Context context) {
        this(context, null);
    }

    public ComTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.com_title_view, this, true);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        TextView tvMenu = findViewById(R.id.tv_menu);
        ImageView ivRight = findViewById(R.id.iv_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComTitleView);
        tvTitle.setText(a.getString(R.styleable.ComTitleView_ctv_title));
        // The back arrow is shown unless the attribute turns it off.
        setShowBackIcon(a.getBoolean(R.styleable.ComTitleView_ctv_showBack, true));
        String menu = a.getString(R.styleable.ComTitleView_ctv_menuText);
        // The menu text and right icon stay hidden unless given, so screens that set neither get a
        // plain bar.
        if (!TextUtils.isEmpty(menu)) {
            tvMenu.setText(menu);
            tvMenu.setVisibility(VISIBLE);
        }
        int rightIcon = a.getResourceId(R.styleable.ComTitleView_ctv_rightIcon, 0);
        if (rightIcon != 0) {
            ivRight.setImageResource(rightIcon);
            ivRight.setVisibility(VISIBLE);
        }
        a.recycle();

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is looked up at click time, not cached, so the view holds no
                // reference to it.
                Activity activity = findActivity(getContext());
                if (activity != null) activity.onBackPressed();
            }
        });
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setShowBackIcon(boolean show) {
        ivBack.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A view's context may be a wrapper, such as a theme wrapper, around the Activity. Walking
     * getBaseContext finds it, and the result is null if the chain ends without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
