/*
 * A Robolectric test that turns the fingerprint and gesture switches on and then off, and checks
 * Config after each round. The helper restart makes a new start: it changes both values in memory
 * and then calls Config.init. The asserts after it can therefore pass only with what was written
 * to the config file. Gesture strokes use GestureLockTest.draw.
 */
package com.selsatra.elight.setting;

import static com.selsatra.elight.LoggedIn.tap;
import static com.selsatra.elight.setting.GestureLockTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Checkable;

import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The security settings' switches change the config, which a new start reads back. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void switchesChangeConfigAndSurviveRestart() {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 4);
        tap(main.findViewById(R.id.mineSecurityBlock));
        SecuritySettingActivity security = LoggedIn.next(main, SecuritySettingActivity.class);
        Checkable fingerprint = security.findViewById(R.id.biometricSwitch);
        Checkable gesture = security.findViewById(R.id.gestureSwitch);

        // The shadow PackageManager reports no fingerprint feature here, so this tap is refused
        // with a toast and the switch stays off.
        tap((android.view.View) fingerprint);
        assertEquals("a phone without a fingerprint reader keeps the switch off", "设备不支持指纹识别", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerprint.isChecked());
        // Before the second tap, three things are set up: the system feature, hardware detection
        // on the shadow FingerprintManager, and one enrolled fingerprint.
        shadowOf(security.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(security.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        tap((android.view.View) fingerprint);
        assertTrue(fingerprint.isChecked());
        assertTrue(Config.biometricEnable);

        tap((android.view.View) gesture);
        Intent set = shadowOf(security).peekNextStartedActivity();
        GestureLockActivity lock = LoggedIn.next(security, GestureLockActivity.class);
        draw(lock, 2, 5, 8, 9);
        draw(lock, 2, 5, 8, 9);
        shadowOf(security).receiveResult(set, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(gesture.isChecked());
        restart(main);
        assertTrue(Config.biometricEnable);
        assertEquals("2589", Config.gesturePass);

        // Turning the gesture switch off opens the lock screen. It takes the current pattern once,
        // and no second stroke is needed.
        tap((android.view.View) gesture);
        Intent close = shadowOf(security).peekNextStartedActivity();
        lock = LoggedIn.next(security, GestureLockActivity.class);
        draw(lock, 2, 5, 8, 9);
        shadowOf(security).receiveResult(close, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
        // The fingerprint switch turns off with a single tap and no check.
        tap((android.view.View) fingerprint);
        assertFalse(gesture.isChecked());
        assertFalse(fingerprint.isChecked());
        restart(main);
        assertFalse(Config.biometricEnable);
        assertEquals("", Config.gesturePass);
    }

    /** What a new start keeps: the config file, read as the app's start reads it. */
    private static void restart(MainActivity main) {
        // Flipping the flag and putting "?" into the pattern makes sure the asserts cannot pass on
        // stale memory. Config.init must overwrite both from the file; for example, true becomes
        // false here and is read back as true.
        Config.biometricEnable = !Config.biometricEnable;
        Config.gesturePass = "?";
        Config.init(main);
    }
}
