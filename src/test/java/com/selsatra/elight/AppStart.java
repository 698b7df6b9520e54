package com.selsatra.elight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/**
 * Starting the app in tests as a user does: waiting while the main looper runs (replies and timers
 * arrive from other threads), following the screen an activity starts, and logging in on the
 * login screen. For tests that begin on the login screen or the main screen.
 */
public class AppStart {

    /** A freshly installed app: permissions granted, the app's state read from its empty files dir. */
    public static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.init(app);
        AppInfo.init(app);
        DeviceInfo.init(app);
        return app;
    }

    /** Idles the main looper until value gives non-null (at most 8 s), and returns it. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until from starts an activity, checks its class and brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types the account and password into the login screen and taps login. */
    public static void typeAndLogin(WelcomeActivity welcome, String account, String password) {
        ((EditText) welcome.findViewById(R.id.welcomeAccount)).setText(account);
        ((EditText) welcome.findViewById(R.id.welcomePassword)).setText(password);
        welcome.findViewById(R.id.welcomeLogin).performClick();
    }

    /** Logs in with the seed account on the login screen and returns the main screen it opens. */
    public static MainActivity login() {
        fresh();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        typeAndLogin(welcome, "zhangsan", "123456");
        MainActivity main = next(welcome, MainActivity.class);
        assertNotNull(main);
        return main;
    }
}
