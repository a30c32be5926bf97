/*
 * Shows a list of picture addresses as pages of a ViewPager that the constructor builds, and moves
 * on by itself every TURN_MS milliseconds, wrapping from the last page to the first. Each page is
 * an ImageView that Glide fills when the adapter creates it. The adapter reads the shared urls
 * list directly, so setImgUrl and the adapter always see the same data. One repeating Runnable
 * does the turning: it is posted on attach or when new addresses arrive while attached, and
 * removed on detach. A tap on a page passes that page's index to the listener, if one is set.
 */
package com.selvolio.chainup.wedegit.circleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one picture per address, turning to the next page every few seconds and back to the
 * first after the last. A tap on a page reports its index.
 */
public class CircleViewPager extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int page);
    }

    private static final long TURN_MS = 3000;

    private final ViewPager viewPager;
    private final List<String> urls = new ArrayList<>();
    private OnPageClickListener onPageClickListener;

    /**
     * Turns by one page and wraps: with 3 addresses on page 2, (2 + 1) % 3 = 0 goes back to the
     * first page. With fewer than two addresses nothing moves, but the Runnable still reposts
     * itself, so the loop runs until it is removed.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size(), true);
            }
            postDelayed(this, TURN_MS);
        }
    };

    public CircleViewPager(Context context) {
        this(context, null);
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new BannerAdapter());
    }

    /** The pictures to show, replacing earlier ones. */
    public void setImgUrl(List<String> imgUrls) {
        // The list is refilled in place rather than swapped, because the adapter holds no list of
        // its own and reads this field. A null argument simply leaves the banner empty.
        urls.clear();
        if (imgUrls != null) urls.addAll(imgUrls);
        // The adapter answers POSITION_NONE, so this notification drops every page that exists and
        // creates it again from the new list.
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        // Removing before posting keeps at most one turn queued. When the view is not attached,
        // onAttachedToWindow starts the loop later.
        removeCallbacks(turn);
        if (isAttachedToWindow()) postDelayed(turn, TURN_MS);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.onPageClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means an attach after setImgUrl has already posted the turn still leaves
        // only one turn queued.
        removeCallbacks(turn);
        postDelayed(turn, TURN_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page count as stale after a data change, so a page is never left showing
            // an old address.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured when the page is created. Pages are rebuilt after
                    // every data change, so it still matches the list.
                    if (onPageClickListener != null) onPageClickListener.onPageClick(position);
                }
            });
            Glide.with(container.getContext()).load(urls.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
