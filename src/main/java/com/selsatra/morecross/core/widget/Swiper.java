/*
 * A carousel container that fills itself with a ViewPager and overlays a bottom strip of dot
 * indicators. Pages are SwiperItem views held in lists, and addItem adds one dot per item so list
 * index and dot index stay aligned. The adapter reuses those views and hides them instead of
 * removing them. onPageSelected recolours the dots and forwards the page index to the listener.
 * Autoplay runs a java.util.Timer whose task posts page advances to the UI thread through the
 * weakly held Activity; it starts on attach when autoplay is on and stops on detach.
 */
package com.selsatra.morecross.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.view.ContainerBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮播
 */
public class Swiper extends ContainerBase implements ViewPager.OnPageChangeListener {
    /**
     * 轮播指示点高度
     */
    private int height = 30;

    /**
     * Width and height in pixels of each indicator dot.
     */
    private int indicatorSize = 10;

    /**
     * 轮播切换交织时间
     */
    private int interval = 5000;

    /**
     * 轮播是否自动播放
     */
    private boolean autoplay = false;

    /**
     * Requested page index; it may point past the current items until addItem reaches it.
     */
    private int current = 0;

    /**
     * Dot colours are read only when a dot is created or the page changes, so changing them later
     * repaints nothing until the next page selection.
     */
    private int indicatorColor = Color.rgb(127, 127, 127);
    private int indicatorActiveColor = Color.rgb(0, 0, 0);
    /**
     * Applied to the strip only in init, during construction.
     */
    private int indicatorBackgroundColor = Color.TRANSPARENT;

    private ViewPager viewPager;
    private Timer timer;

    private MyTimerTask task;

    private SwiperAdapter swiperAdapter;
    private LinearLayout linearLayout;

    /**
     * Page views in display order; also the adapter's data, and each index matches the dot view at
     * the same index in linearLayout.
     */
    private List<SwiperItem> lists = new ArrayList<SwiperItem>();

    /**
     * Set only when the context is an Activity; without it the timer never starts, since its task
     * needs the Activity to reach the UI thread.
     */
    private WeakReference<Activity> weak;
    private SwiperEventListener listener;

    public Swiper(Context context) {
        super(context);
        if (Activity.class.isAssignableFrom(context.getClass())) {
            weak = new WeakReference<Activity>((Activity) context);
        }
        // init runs after weak is set and builds the pager and the dot strip.
        init();
    }

    public void setEventListener(SwiperEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or removes the dot strip from layout.
     */
    public void setIndicatorDots(boolean indicatorDots) {
        linearLayout.setVisibility(indicatorDots ? VISIBLE : GONE);
    }

    public void setCurrent(int current) {
        // Compared before clamping. A page beyond the items is kept; addItem applies it once
        // that item exists.
        if (this.current == current && viewPager.getCurrentItem() == current) {
            return;
        }

        if (current < 0) {
            current = 0;
        }

        this.current = current;
        viewPager.setCurrentItem(this.current);
    }

    /**
     * Only stores the flag; the timer starts on the next attach to a window or on a changed
     * interval.
     */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setInterval(int interval) {
        if (this.interval == interval) {
            return;
        }

        // A running timer is replaced so the new interval takes effect immediately.
        this.interval = interval;
        if (autoplay) {
            startScrollPager();
        }
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public int getIndicatorActiveColor() {
        return indicatorActiveColor;
    }

    public void setIndicatorActiveColor(int indicatorActiveColor) {
        this.indicatorActiveColor = indicatorActiveColor;
    }

    public int getIndicatorBackgroundColor() {
        return indicatorBackgroundColor;
    }

    public void setIndicatorBackgroundColor(int indicatorBackgroundColor) {
        this.indicatorBackgroundColor = indicatorBackgroundColor;
    }

    public void init(){
        viewPager = new ViewPager(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        swiperAdapter = new SwiperAdapter();
        viewPager.setAdapter(swiperAdapter);
        // The Swiper itself receives page changes to keep the dots in step.
        viewPager.addOnPageChangeListener(this);
        swiperAdapter.notifyDataSetChanged();


        linearLayout = new LinearLayout(getContext());

        // The strip is 30 px tall, spans the width and is pinned to the bottom-left of the
        // container.
        ConstraintLayout.LayoutParams imageLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        linearLayout.setBackgroundColor(indicatorBackgroundColor);
        linearLayout.setGravity(Gravity.CENTER);
        imageLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        imageLayoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        linearLayout.setLayoutParams(imageLayoutParams);
        // Adding the pager first puts the strip on top of the pages.
        addView(viewPager);
        addView(linearLayout);
    }

    public void addItem(SwiperItem item){
        lists.add(item);
        SwiperPointer swiperPointer = new SwiperPointer(getContext());
        // Only the first dot starts in the active colour, matching page 0.
        if (lists.size() == 1) {
            swiperPointer.setBackgroundColor(indicatorActiveColor);
        } else {
            swiperPointer.setBackgroundColor(indicatorColor);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
        // Dots sit 10 px apart.
        layoutParams.rightMargin = 10;
        linearLayout.addView(swiperPointer,layoutParams);
        swiperAdapter.notifyDataSetChanged();
        // Applies a page chosen earlier by setCurrent once that index exists, e.g. setCurrent(2)
        // before any items takes effect when the third item is added.
        if(lists.size() -1 == current){
            viewPager.setCurrentItem(current);
        }
    }
    public void removeItem(SwiperItem item){
        // The dot at the same index is removed so dots stay aligned with the list; the pager is
        // asked to remove the view whether or not it was in the list.
        int index = lists.indexOf(item);
        if(index > -1){
            lists.remove(index);
            linearLayout.removeViewAt(index);
        }
        viewPager.removeView(item);
        swiperAdapter.notifyDataSetChanged();
    }

    /**
     * 改变点点状态
     *
     * @param position
     */
    private void changeImageState(int position) {
        // Every strip child is cast to SwiperPointer, so the strip must contain only dots.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            SwiperPointer swiperPointer = (SwiperPointer) linearLayout.getChildAt(i);
            if (position == i) {
                swiperPointer.setBackgroundColor(indicatorActiveColor);
            } else {
                swiperPointer.setBackgroundColor(indicatorColor);
            }
        }
    }

    /**
     * 创建内部类 ，底部圆点处的View类
     */
    private class SwiperPointer extends View {
        private Paint backgroundPaint = new Paint();

        public SwiperPointer(Context context) {
            super(context);
            // Placeholder colour; addItem replaces it right after creation.
            backgroundPaint.setColor(Color.rgb(175, 175, 175));
        }

        @Override
        public void setBackgroundColor(int color) {
            backgroundPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), backgroundPaint);
        }
    }

    /**
     * ViewPager 切换时调用
     *
     * @param i
     */
    @Override
    public void onPageSelected(int i) {
        MLog.error("swiperIndex===" + i);
        // The pager's current index modulo the item count picks the dot to highlight.
        changeImageState(viewPager.getCurrentItem() % lists.size());
        if (listener != null) {
            listener.change(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Stopping first keeps at most one timer; the first advance comes after interval ms and
     * repeats every interval ms, e.g. every 5 s by default.
     */
    public void startScrollPager(){
        stopScrollPager();
        if(weak != null && isAttachedToWindow()){
            timer = new Timer();
            task = new MyTimerTask();
            timer.schedule(task,interval,interval);
        }
    }

    /**
     * Both timer and task are cancelled and cleared so a later start begins fresh.
     */
    public void stopScrollPager(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrollPager();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoplay){
            startScrollPager();
        }
    }

    /**
     * Runs on the Timer's background thread, so the page change is posted to the Activity's UI
     * thread.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (weak != null) {
                weak.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advances one page and wraps to 0 after the last, e.g. with 3 items 0, 1,
                        // 2, 0.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 >= lists.size() ? 0 : viewPager.getCurrentItem() + 1);
                    }
                });
            }
        }
    }

    private class SwiperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is added to the pager only the first time; afterwards it was hidden by
            // destroyItem and is just made visible again.
            SwiperItem item = lists.get(position % lists.size());
            if(item.getParent() == null){
                container.addView(item);
            }else{
                item.setVisibility(VISIBLE);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hiding instead of removing keeps the view a child of the pager for reuse.
            View item = (View) object;
            item.setVisibility(GONE);
        }

        @Override
        public int getItemPosition(Object object) {
            // Items no longer in the list report POSITION_NONE, so notifyDataSetChanged drops
            // their pages.
            int index = lists.indexOf(object);
            return index > -1 ? index : POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view.
            return arg0 == arg1;
        }
    }

    public interface SwiperEventListener {

        public void change(int current);
    }


}
