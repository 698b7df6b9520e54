/*
 * Chainable setters store the images, loader, listener and dot position. start() then builds one
 * ImageView and one dot per image, installs a fresh adapter over those views and marks the first
 * dot. Autoplay is a Runnable on a main-thread Handler that reposts itself every DELAY_TIME ms.
 * Every other place that posts it first removes any pending copy, so at most one turn is queued.
 * Page changes, from a swipe or from the timer, reach selectDot through onPageSelected. The images
 * and the loader are read only by start(), so changing them needs another start().
 */
package com.selsatra.elight.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsatra.elight.widget.banner.listener.OnBannerListener;
import com.selsatra.elight.widget.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a pager of images (loaded by the ImageLoader) with a row of dots. While autoplay
 * is on it turns to the next page every few seconds; a tap on a page reports its position.
 */
public class Banner extends FrameLayout {
    /** setIndicatorGravity values: dots on the left, in the centre, on the right. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    /**
     * Milliseconds between automatic page turns.
     */
    private static final int DELAY_TIME = 3000;

    private ViewPager viewPager;
    private LinearLayout indicator;
    /**
     * Element type is open, so each entry is passed as-is to the ImageLoader, e.g. a URL or a
     * drawable id.
     */
    private List<?> imageUrls = new ArrayList<>();
    /**
     * Index i in imageViews, dots and imageUrls always refers to the same page; start() rebuilds
     * the two view lists together.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean autoPlay = false;
    /**
     * Main looper, so the turn runs on the UI thread where the pager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // Wraps around, e.g. with 3 pages the turn after page 2 is (2+1)%3 = 0. When autoplay
            // is off or there are fewer than 2 pages, the chain stops and only start,
            // startAutoPlay or re-attaching posts it again.
            int count = imageViews.size();
            if (autoPlay && count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                handler.postDelayed(task, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        viewPager = new ViewPager(context);
        // The pager is added first, so the indicator row is drawn on top of the images.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp2px(10);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        // Null is treated as an empty list; the list is kept by reference and read only in
        // start().
        this.imageUrls = imageUrls == null ? new ArrayList<>() : imageUrls;
        return this;
    }

    /**
     * 5 left, 6 centre, 7 right.
     */
    public Banner setIndicatorGravity(int type) {
        // Any value other than LEFT or RIGHT, including CENTER, centres the dots.
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (type == LEFT) {
            gravity = Gravity.START;
        } else if (type == RIGHT) {
            gravity = Gravity.END;
        }
        // The indicator got FrameLayout params in initView, so this cast holds; the new gravity
        // applies at once, without start().
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | gravity;
        indicator.setLayoutParams(params);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the pages from the images given so far and starts turning them if autoplay is on.
     */
    public Banner start() {
        // Drops the old pages, dots and any pending turn, so start() can be called again with new
        // images.
        handler.removeCallbacks(task);
        imageViews.clear();
        dots.clear();
        indicator.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            // Uses the loader's view when one is set and it returns non-null; otherwise a plain
            // ImageView.
            ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
            if (imageView == null) {
                imageView = new ImageView(getContext());
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page's click listener captures its own index, which is the same index as in the
            // images list.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            if (imageLoader != null) {
                // Without a loader the pages stay empty.
                imageLoader.displayImage(getContext(), imageUrls.get(i), imageView);
            }
            imageViews.add(imageView);

            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp2px(6), dp2px(6));
            dotParams.leftMargin = dp2px(3);
            dotParams.rightMargin = dp2px(3);
            indicator.addView(dot, dotParams);
            dots.add(dot);
        }
        // The dots are hidden when there are 0 or 1 images.
        indicator.setVisibility(imageViews.size() > 1 ? VISIBLE : GONE);
        // A new adapter makes the pager read the new page count; the first dot is then marked
        // directly.
        viewPager.setAdapter(new BannerPagerAdapter());
        selectDot(0);
        if (autoPlay) {
            handler.postDelayed(task, DELAY_TIME);
        }
        return this;
    }

    public void startAutoPlay() {
        // Sets the flag and queues exactly one turn DELAY_TIME ms from now.
        autoPlay = true;
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY_TIME);
    }

    public void stopAutoPlay() {
        // Clearing the flag also stops a chain that is already running, since the task checks
        // autoPlay before reposting.
        autoPlay = false;
        handler.removeCallbacks(task);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending turn but kept autoPlay, so turning resumes once the view
        // is shown again.
        if (autoPlay) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, DELAY_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(task);
        super.onDetachedFromWindow();
    }

    /**
     * Builds a fresh oval for each dot on every call: the selected dot is white and the rest
     * half-transparent white. A position outside the list leaves all dots dim.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dots.get(i).setBackground(drawable);
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Serves the prebuilt page views; because instantiateItem returns the view itself, an identity
     * check is enough to match a view to its page.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view lets the same instance be added again when its page returns, since
            // a view can have only one parent.
            container.removeView((View) object);
        }
    }
}
