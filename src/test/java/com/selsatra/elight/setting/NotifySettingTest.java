/*
 * A Robolectric test that opens the notification settings from tab 4 of the main screen and checks
 * the on/off text against the shadow NotificationManager. It sets that shadow to off before the
 * screen opens and then taps through to the system settings intent. It then sets the shadow to on
 * and checks that a pause and resume refresh the same text view.
 */
package com.selsatra.elight.setting;

import static com.selsatra.elight.LoggedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The notification settings show whether notifications are allowed and open the system's settings. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void showsWhetherAllowedAndOpensSystemSettings() {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 4);
        // Notifications are disabled before the screen is built, so its first read sees them off.
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        tap(main.findViewById(R.id.mineNotifyBlock));
        // The screen is built from the intent the main screen started, so it gets the same extras.
        // getNextStartedActivity consumes that intent.
        ActivityController<NotifySettingActivity> screen = Robolectric.buildActivity(NotifySettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        NotifySettingActivity notify = screen.get();
        TextView state = notify.findViewById(R.id.notifyState);
        assertEquals("已关闭", state.getText().toString());

        tap(notify.findViewById(R.id.notifyBlock));
        Intent settings = shadowOf(notify).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(notify.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The user allows them there and comes back.
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // Pause then resume is the lifecycle of coming back from the system screen. Because the
        // same TextView is checked, the state must be read again on resume, not only at creation.
        screen.pause().resume();
        assertEquals("已开启", state.getText().toString());
    }
}
