/*
 * Tests the main screen reached after login: its tabs, the client-update dialog and download, the
 * notification prompt on first open, and leaving by pressing back twice. The update tests set the
 * server's client version to 1.0.3, newer than the client's own, before logging in, because the
 * check happens as the main screen opens. Dialogs are found by polling Robolectric's shown
 * dialogs, and the update dialog is told apart from others by its updateVersion view. The download
 * is judged done when the install intent has been started.
 */
package com.selsatra.elight.main;

import static com.selsatra.elight.AppStart.login;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen's five tabs, its client update check and double back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void tabsSwitchPagesAndTitle() {
        MainActivity main = login();
        // The tab container is a view of the bottom-navigation library, so its id comes from that
        // library's R class, not the app's.
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        assertEquals(5, tabs.getChildCount());
        String[] labels = {"资讯", "待办", "工作", "通讯录", "我的"};
        ViewPager pager = main.findViewById(R.id.ViewPagerLayout);
        TextView title = main.findViewById(R.id.tv_back);
        // The tabs are walked from last to first; the pager starts on item 0, so each click moves
        // it to a different page.
        for (int i = labels.length - 1; i >= 0; i--) {
            TextView label = tabs.getChildAt(i).findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_title);
            assertEquals(labels[i], label.getText().toString());
            tabs.getChildAt(i).performClick();
            // Runs pending main-looper work, so the page switch and the title change have taken
            // place before the asserts.
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(labels[i], title.getText().toString());
        }
    }

    @Test
    public void newerClientVersionShowsUpdateDialogAndInstalls() {
        server.server.data().getJSONObject("client").put("TEI_VERSION", "1.0.3");
        MainActivity main = login();
        // Checking for updateVersion skips any other dialog that is the latest at the time, such
        // as the notification prompt.
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updateVersion) != null
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        assertEquals("版本:1.0.3", ((TextView) dialog.findViewById(R.id.updateVersion)).getText().toString());
        // The expected size is read from the stub server's file and formatted with
        // CommonUtil.getSizeStr, so the assert matches the dialog text whatever the file's size.
        long size = new File("stubs/server/files/client_update.apk").length();
        assertEquals("大小:" + CommonUtil.getSizeStr(size), ((TextView) dialog.findViewById(R.id.updateSize)).getText().toString());

        // Grants the permission to install packages, so pressing the positive button leads on to
        // the install intent.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.updateId)).getText().toString());
        // The saved file must be exactly as long as the server's file, in ELightData under
        // external storage.
        assertEquals(size, new File(Environment.getExternalStorageDirectory(), "ELightData/client_update.apk").length());
    }

    @Test
    public void firstOpenWithNotificationsOffPromptsAndStillShowsUpdate() {
        server.server.data().getJSONObject("client").put("TEI_VERSION", "1.0.3");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before login so that the first open meets them off.
        shadowOf(nm).setNotificationsEnabled(false);
        login();
        Dialog update = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.updateVersion) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("版本:1.0.3", ((TextView) update.findViewById(R.id.updateVersion)).getText().toString());
        // Looks through every shown dialog, since the latest one is the update dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && "请设置应用允许通知".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        // The first-open flag is cleared once the first main screen has opened.
        assertFalse(Config.isFirstOpen);
    }

    @Test
    public void doubleBackExits() {
        MainActivity main = login();
        // The first press only warns with a toast; a second press straight after finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
