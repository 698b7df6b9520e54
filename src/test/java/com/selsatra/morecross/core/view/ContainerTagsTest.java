/*
 * Tests the swiper and scroll-view tags by launching one-page mini programs under Robolectric and
 * driving them with synthetic touch streams sent through the window's decor view. drag sends a
 * down, ten evenly spaced moves and an up, then runs the main looper so handlers and data updates
 * take effect before the next assertion. The swiper test checks the starting page, that a non-item
 * child is left out, that a swipe fires the change event, and that autoplay turns pages. The
 * scroll-view test checks that content follows the scroll offset and that items dropped from the
 * data disappear.
 */
package com.selsatra.morecross.core.view;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.onePage;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static com.selsatra.morecross.core.MiniPrograms.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Containers: swiper pages turn and report it, scroll-view content scrolls and follows its data. */
@RunWith(RobolectricTestRunner.class)
public class ContainerTagsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A finger drags across the view by (dx, dy) from its middle, through the window. */
    private static void drag(PageActivity activity, View view, float dx, float dy) {
        // The touch starts at the view's centre in window coordinates, because the events go to
        // the decor view rather than to the view itself.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, cover the distance in equal tenths; for dx = -250, each step
        // moves the finger 25 px further left.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The up lands at the full offset, 110 ms after the down, so the last move and the release
        // share the same position.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    private static boolean onScreen(View v) {
        // getGlobalVisibleRect returns false when no part of the view is visible, so a swiper page
        // scrolled out of its frame counts as off screen even though its view exists.
        return v.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void swiperStartsAtCurrentTurnsAndReportsChange() throws Exception {
        PageActivity activity = launch(onePage(tmp.newFolder("mp"), "<view>"
                        + "<swiper id=\"sw\" current=\"1\" indicator-dots=\"true\" bindchange=\"show\">"
                        + "<swiper-item><text>One</text></swiper-item><swiper-item><text>Two</text></swiper-item>"
                        + "<swiper-item><text>Three</text></swiper-item><text>Stray</text></swiper>"
                        + "<swiper autoplay=\"true\" interval=\"200\" bindchange=\"moved\" style=\"height:40px\">"
                        + "<swiper-item><text>A</text></swiper-item><swiper-item><text>B</text></swiper-item></swiper>"
                        + "<text>got {{got}}</text><text>auto {{auto}}</text></view>", "",
                "Page({ data: { got: '', auto: '' }, show: function (e) { this.setData({ got: e.detail.current }); },"
                        + " moved: function (e) { this.setData({ auto: 'moved' }); } });"), new HashMap<>());

        assertTrue("current=1 shows the second page", onScreen(text(activity, "Two")));
        assertFalse(onScreen(text(activity, "One")));
        assertNull("a swiper shows only its swiper-items", text(activity, "Stray"));
        // A 250 px leftward drag from the middle should turn from index 1 to index 2, which the
        // show handler writes into the "got" text.
        drag(activity, view(activity, "sw"), -250, 0);
        assertNotNull("a swipe turns to the next page", text(activity, "got 2"));

        // Autoplay runs on real time, so this loop sleeps 20 ms per pass, for up to about 2 s,
        // while running the looper; that is well past the 200 ms interval.
        for (int i = 0; i < 100 && text(activity, "auto moved") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("autoplay turns the other swiper", text(activity, "auto moved"));
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView()); // stops autoplay's timer
    }

    @Test
    public void scrollViewScrollsAndDropsRemovedChildren() throws Exception {
        PageActivity activity = launch(onePage(tmp.newFolder("mp"), "<view>"
                        + "<scroll-view id=\"sv\" scroll-y style=\"height:100px\">"
                        + "<view :for=\"{{items}}\" style=\"height:60px\"><text>item {{item}}</text></view></scroll-view>"
                        + "<button bindtap=\"drop\">Drop</button></view>", "",
                "Page({ data: { items: [0, 1, 2] }, drop: function () { this.setData({ items: [0] }); } });"),
                new HashMap<>());

        View sv = view(activity, "sv");
        int[] before = new int[2];
        text(activity, "item 0").getLocationInWindow(before);
        drag(activity, sv, 0, -80);
        // The content is 3 × 60 = 180 px tall inside a 100 px frame, so an 80 px upward drag has
        // room to scroll.
        assertTrue(sv.getScrollY() > 0);
        int[] after = new int[2];
        text(activity, "item 0").getLocationInWindow(after);
        // Scrolling by s px must move the first item up by exactly s px in the window.
        assertEquals("the content moves with the scroll", before[1] - sv.getScrollY(), after[1]);

        tap(activity, text(activity, "Drop"));
        assertNotNull(text(activity, "item 0"));
        // After drop sets items to [0], text is expected to find nothing for the two items that
        // left the data.
        assertNull("removed children leave the screen", text(activity, "item 2"));
        assertNull(text(activity, "item 1"));
    }
}
