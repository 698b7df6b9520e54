/*
 * Robolectric tests that drive the gesture lock screen with synthetic touch strokes and read back
 * its hint text, its result and Config.gesturePass. They cover setting a pattern from the security
 * settings, changing it, the check at the next start, and the count of tries left. The static
 * helpers check, hint and draw are shared, and SecuritySettingTest imports draw. Results travel
 * back by hand: the lock activity's result code and intent are passed to the launching activity's
 * shadow with receiveResult. Config.gesturePass is static state that every step here reads or
 * writes.
 */
package com.selsatra.elight.setting;

import static com.selsatra.elight.LoggedIn.tap;
import static com.selsatra.elight.LoggedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.TextView;

import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.application.App;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.welcome.Splash;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock is set from the security settings, checked, modified and asked for at the next start. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void setCheckModifyAndAskAtNextStart() {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 4);
        tap(main.findViewById(R.id.mineSecurityBlock));
        SecuritySettingActivity security = LoggedIn.next(main, SecuritySettingActivity.class);
        tap(security.findViewById(R.id.gestureSwitch));
        Intent setIntent = shadowOf(security).peekNextStartedActivity();
        GestureLockActivity set = LoggedIn.next(security, GestureLockActivity.class);
        // Three nodes are one fewer than the four the hint asks for, so this stroke is refused and
        // nothing is stored.
        draw(set, 1, 2, 3);
        assertEquals("至少链接4个点,请重新绘制", hint(set));
        draw(set, 1, 2, 3, 6);
        assertEquals("请再次绘制解锁图案", hint(set));
        draw(set, 1, 2, 3, 6);
        assertTrue(set.isFinishing());
        assertEquals("1236", Config.gesturePass);
        // The settings screen turns its switch on and shows the toast only once it receives this
        // result.
        shadowOf(security).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("手势密码已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(((Checkable) security.findViewById(R.id.gestureSwitch)).isChecked());

        tap(security.findViewById(R.id.gestureModifyBlock));
        GestureLockActivity modify = LoggedIn.next(security, GestureLockActivity.class);
        // Modifying first asks for the current pattern; 1-4-7-8 is wrong, so one of five tries is
        // used and four are left.
        draw(modify, 1, 4, 7, 8);
        assertEquals("a wrong pattern is refused", "手势密码不正确,剩余尝试次数4次", hint(modify));
        draw(modify, 1, 2, 3, 6);
        // The right pattern starts a second lock screen from the modify screen, and that screen
        // takes the new pattern twice.
        GestureLockActivity modifySet = LoggedIn.next(modify, GestureLockActivity.class);
        draw(modifySet, 7, 8, 9, 6);
        draw(modifySet, 7, 8, 9, 6);
        assertEquals("7896", Config.gesturePass);

        // The user leaves the app and starts it again: the gesture is asked for after the auto-login.
        App.getInstance().exit();
        // The server's ad info is changed before the new start reads it.
        server.server.data().getJSONObject("adInfo").put("SKIPSEC", "1");
        // The storage permissions are granted, so Splash goes on instead of stopping at the
        // permission request that SplashTest covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The auto-login is asynchronous, so until polls, and the assert checks that an activity
        // was finally started.
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent checkIntent = shadowOf(splash).peekNextStartedActivity();
        GestureLockActivity check = LoggedIn.next(splash, GestureLockActivity.class);
        assertEquals("check", checkIntent.getExtras().getString("type"));
        draw(check, 7, 8, 9, 6);
        // The check reports success as 1 in the extra named gestuireResult. The default of 0 makes
        // a missing extra fail the assert.
        assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("gestuireResult", 0));
        shadowOf(splash).receiveResult(checkIntent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        // Splash goes on to the main screen only after it receives the check's result.
        LoggedIn.next(splash, MainActivity.class);
    }

    /** Four wrong patterns leave one try, which still takes the right pattern; five wrong ones end the check and clear the gesture. */
    @Test
    public void theLastTryLeftStillTakesTheRightPattern() {
        // The pattern is stored directly rather than through the settings, so the check screen has
        // something to compare against.
        Config.gesturePass = "1236";
        GestureLockActivity check = check();
        // After each of the first four wrong strokes the hint counts down the tries left: 4, 3, 2,
        // 1.
        for (int left = 4; left > 0; left--) {
            draw(check, 1, 4, 7, 8);
            assertEquals("手势密码不正确,剩余尝试次数" + left + "次", hint(check));
        }
        draw(check, 1, 2, 3, 6);
        // The default of -1 tells a missing extra apart from the failure value 0.
        assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("gestuireResult", -1));

        // A new check screen starts again with five tries.
        check = check();
        for (int i = 0; i < 5; i++) draw(check, 1, 4, 7, 8);
        assertEquals(0, shadowOf(check).getResultIntent().getIntExtra("gestuireResult", -1));
        assertEquals("手势密码校验失败", ShadowToast.getTextOfLatestToast());
        // A failed check clears the stored pattern to the empty string.
        assertEquals("", Config.gesturePass);
    }

    /** The lock screen as Splash opens it at start. */
    static GestureLockActivity check() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "check");
        return Robolectric.buildActivity(GestureLockActivity.class, new Intent(RuntimeEnvironment.getApplication(), GestureLockActivity.class)
                .putExtras(bundle)).setup().get();
    }

    /**
     * Reads the text view where the screen shows its prompts and errors.
     */
    static String hint(GestureLockActivity lock) {
        return ((TextView) lock.findViewById(R.id.hint_desc_tv)).getText().toString();
    }

    /** The finger goes down on the first node, over the others in turn, and up. Nodes are 1-9, row by row. */
    static void draw(GestureLockActivity lock, int... nodes) {
        android.view.View pad = lock.findViewById(R.id.lock_9_view);
        // The grid is taken as a square of side min(width, height), centred in the pad. For a
        // 900x1200 pad, cell is 300, the left margin is 0 and the top margin is 150.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            // The column is (n-1)%3 and the row is (n-1)/3. For node 6 on the 900x1200 pad that
            // gives column 2 and row 1, so x = 0 + 600 + 150 = 750 and y = 150 + 300 + 150 = 600.
            float x = (pad.getWidth() - 3 * cell) / 2 + cell * ((nodes[i] - 1) % 3) + cell / 2;
            float y = (pad.getHeight() - 3 * cell) / 2 + cell * ((nodes[i] - 1) / 3) + cell / 2;
            // All events share downTime t, and the event time grows by 1 ms per node. The first
            // event is DOWN and each later one is MOVE, so the stroke passes through the nodes in
            // order.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // UP is sent at the last node's position to end the stroke. With a single node, that
            // node gets both DOWN and UP.
            if (i == nodes.length - 1) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
        }
        // LoggedIn.idle runs before any caller reads the hint or the result.
        LoggedIn.idle();
    }
}
