/*
 * Robolectric tests of what Splash opens at start, each on a new application from AppStart.fresh.
 * The countdown leads to WelcomeActivity, which performs a login saved in the config file and then
 * opens the main screen or stays. The tests also cover the gesture check between login and main
 * screen, the skip button with the ad download, and the dialog after permissions are denied. The
 * helper saveLogin writes the static UserInfo and Config fields to the config file that a start
 * reads.
 */
package com.selsatra.elight.welcome;

import static com.selsatra.elight.AppStart.fresh;
import static com.selsatra.elight.AppStart.next;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.constant.Constant;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.setting.GestureLockActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The app starts from the launcher, counts down and opens the login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set in setUp; used for the config file's path and the files directory.
     */
    Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    /**
     * Writes the credentials and autoLogin to the config file, which is where Splash reads a saved
     * login.
     */
    private void saveLogin(String loginId, String pwd) {
        UserInfo.loginId = loginId;
        UserInfo.pwd = pwd;
        Config.autoLogin = true;
        Config.writeConfig(Config.getConfigFile(app));
    }

    @Test
    public void withoutSavedLoginCountdownOpensLoginScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        // An empty account field shows that no saved login was filled in.
        assertEquals("", ((EditText) welcome.findViewById(R.id.welcomeAccount)).getText().toString());
    }

    @Test
    public void savedLoginReachesMainScreen() {
        saveLogin("zhangsan", "123456");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Even with a saved login, Splash first opens WelcomeActivity, which logs in and then
        // starts the main screen.
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        next(welcome, MainActivity.class);
        // UserInfo.name is filled from the server's answer to the login.
        assertEquals("张三", UserInfo.name);
    }

    @Test
    public void wrongSavedPasswordLandsOnLoginScreen() {
        saveLogin("zhangsan", "wrong");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        // The login answer arrives asynchronously, so waitFor polls until a toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // No activity is started, so the app stays on the login screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void gestureLockChecksBeforeMainScreen() {
        // The pattern is set only while saveLogin writes the file and is then cleared in memory.
        // The check can therefore come only from what the start reads back from the file.
        Config.gesturePass = "1235";
        saveLogin("zhangsan", "123456");
        Config.gesturePass = "";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent check = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(GestureLockActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("check", check.getStringExtra("type"));
        // Passing the check is handed to Splash as RESULT_OK with gestuireResult 1. These are the
        // values the lock screen returns on success in GestureLockTest.
        shadowOf(splash).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("gestuireResult", 1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensLoginAtOnceAndTheAdShowsOnNextStart() {
        ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
        // Skip opens the login screen at once, without waiting for the countdown.
        first.get().findViewById(R.id.skip).performClick();
        Intent intent = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        waitFor(() -> "ad1.png".equals(Config.ad_pic_id));
        assertTrue(new File(app.getFilesDir(), "ad1.png.png").length() > 0);
        // The first Splash is destroyed before the second is built, as on a real new start.
        first.pause().stop().destroy();
        Splash second = Robolectric.buildActivity(Splash.class).setup().get();
        // A bitmap background shows that the second start used the ad file downloaded during the
        // first.
        assertTrue(second.findViewById(R.id.splash_bg).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void deniedPermissionsLeadToAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(Constant.permissions, request.requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        // Robolectric does not answer the request, so the result is delivered by hand with both
        // permissions denied.
        splash.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已禁用权限，请手动授予", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the app's details page in the system settings, with a package:
        // URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
