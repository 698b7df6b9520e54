package com.selsatra.elight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A logged-in main screen for the tab tests (el5): the login screen's form is filled with the seed
 * account and submitted against the stand-in, and the MainActivity it opens is set up. The login
 * screen stays alive under it, as on a phone.
 */
public final class LoggedIn {
    public static WelcomeActivity welcome;
    /** The intent the login screen opened the main screen with (for a result). */
    public static Intent mainIntent;

    public static MainActivity main() {
        // What Splash's initLocalData does before the login screen: this test's files, no auto-login.
        Config.init(RuntimeEnvironment.getApplication());
        Config.autoLogin = false;
        AppInfo.init(RuntimeEnvironment.getApplication());
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStart.typeAndLogin(welcome, "zhangsan", "123456");
        mainIntent = until(() -> shadowOf(welcome).peekNextStartedActivity() != null) ? shadowOf(welcome).getNextStartedActivity() : null;
        assertNotNull("login opens the main screen", mainIntent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();
        return main;
    }

    /** Idles the main looper until the condition holds (network replies are posted to it), 10 s at most. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        Robolectric.flushForegroundThreadScheduler();
    }

    /** The activity the given one started last, set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the login screen that an expired session (code "A02") sends the user back to, and checks its note. */
    public static WelcomeActivity expiredLogin(Activity from) {
        assertTrue("the expired session returns to the login screen", until(() -> shadowOf(from).peekNextStartedActivity() != null));
        WelcomeActivity login = next(from, WelcomeActivity.class);
        assertTrue("the login screen tells that the session expired", login.findViewById(R.id.welcomeTimeout).isShown());
        return login;
    }

    public static void tap(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /** Taps the button with this text in the dialog shown last (an action sheet or an alert). */
    public static void dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        for (Button b : all(dialog.getWindow().getDecorView(), Button.class))
            if (b.isShown() && text.contentEquals(b.getText())) {
                tap(b);
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Taps the main screen's bottom tab at index (0 news, 1 reminders, 2 work, 3 contacts, 4 mine). */
    public static void tab(MainActivity main, int index) {
        tap(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(index));
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The texts of the views with this id in the rows shown by a list, top down. */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    /** The user's pull-down on a refresh layout (taken only while its spinner is not running): the spinner shows and the layout calls its refresh listener. */
    public static void pull(SwipeRefreshLayout refresh) {
        assertFalse("the last refresh has ended", refresh.isRefreshing());
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        idle();
    }
}
