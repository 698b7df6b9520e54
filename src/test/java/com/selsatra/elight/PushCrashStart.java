package com.selsatra.elight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selsatra.elight.constant.Constant;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.welcome.Splash;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The app started from the launcher and logged in as zhangsan through its own screens. */
public final class PushCrashStart {
    private PushCrashStart() {
    }

    /** Launcher → Splash (skip tapped) → login form (zhangsan / 123456) → the main screen. */
    public static MainActivity logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.permissions);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = skipSplash(Robolectric.buildActivity(Splash.class, launch).setup().get(), WelcomeActivity.class);
        AppStart.typeAndLogin(welcome, "zhangsan", "123456");
        return next(MainActivity.class);
    }

    /** Waits for Splash's skip box (shown once its start-up login is answered), taps it, returns the screen it opens. */
    public static <T extends Activity> T skipSplash(Splash splash, Class<T> then) {
        View skip = splash.findViewById(R.id.skip);
        waitFor(() -> skip.getAlpha() == 1f);
        skip.performClick();
        return next(then);
    }

    /** Waits for the app to start an activity, checks its class and brings it up. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        if (!LoggedIn.until(condition)) {
            throw new AssertionError("timed out");
        }
    }
}
