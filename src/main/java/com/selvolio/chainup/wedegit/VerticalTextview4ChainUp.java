/*
 * Cycles through a list of texts inside a TextSwitcher. A main-thread runnable moves an index one
 * step and animates to that line, then posts itself again while scrolling is on. The tap handler
 * reads the same index, so a tap reports the line last switched to. setTextList resets to the
 * first line without animation; startAutoScroll and stopAutoScroll start and end the cycle, and
 * detaching from the window also ends it.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * One line of a list of texts at a time, rolling up to the next after a pause and round again;
 * a tap reports the index of the line shown.
 */
public class VerticalTextview4ChainUp extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The view's own copy of the caller's list, so later changes to the caller's list do not reach
     * the view.
     */
    private final ArrayList<String> textList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float textSize = 14f;
    private int padding = 0;
    private int textColor = Color.BLACK;
    private long stillTime = 3000;
    /**
     * -1 means no line is shown; the click handler ignores that value.
     */
    private int currentId = -1;
    private boolean scrolling = false;
    private OnItemClickListener onItemClickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!textList.isEmpty()) {
                // Wraps round: with three lines, index 2 moves on to 0. An empty list changes no
                // text but keeps the timer going while scrolling is on.
                currentId = (currentId + 1) % textList.size();
                VerticalTextview4ChainUp.super.setText(textList.get(currentId));
            }
            if (scrolling) handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextview4ChainUp(Context context) {
        this(context, null);
    }

    public VerticalTextview4ChainUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory makes the switcher's two text views right away, so later styling must go
        // through setText(float, int, int).
        setFactory(this);
        setAnimTime(300);
    }

    /** Text size (sp), padding (px) and colour of the lines. */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Restyles the views already made; makeView applies the same values to any view made
        // later.
        for (int i = 0; i < getChildCount(); i++) {
            style((TextView) getChildAt(i));
        }
    }

    /** How long each line stays, in ms. */
    public void setTextStillTime(long time) {
        this.stillTime = time;
    }

    /** How long the roll to the next line takes, in ms. */
    public void setAnimTime(long animDuration) {
        AnimationSet in = new AnimationSet(true);
        // The incoming line slides up from one height below while fading in, and the outgoing line
        // slides up one height while fading out.
        in.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0));
        in.addAnimation(new AlphaAnimation(0f, 1f));
        in.setDuration(animDuration);
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f));
        out.addAnimation(new AlphaAnimation(1f, 0f));
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** The lines to show; the first is shown at once. */
    public void setTextList(ArrayList<String> titles) {
        textList.clear();
        if (titles != null) textList.addAll(titles);
        currentId = -1;
        if (!textList.isEmpty()) {
            currentId = 0;
            // setCurrentText switches without animation; a pending roll then moves on to index 1.
            setCurrentText(textList.get(0));
        } else {
            setCurrentText("");
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void startAutoScroll() {
        // Keeps the runnable from being posted twice, which would roll the lines at double speed.
        if (scrolling) return;
        scrolling = true;
        handler.postDelayed(next, stillTime);
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback keeps the roll from running on a detached view. Scrolling is
        // reset, so a later startAutoScroll posts the runnable again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
        if (scrolling) scrolling = false;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        style(textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check also covers an empty list, where currentId stays -1.
                if (onItemClickListener != null && currentId >= 0 && currentId < textList.size()) {
                    onItemClickListener.onItemClick(currentId);
                }
            }
        });
        return textView;
    }

    private void style(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
    }
}
