package com.selsatra.elight.main;

import static com.selsatra.elight.AppStart.login;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.util.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 3: the main screen's five tabs, its client update check and double back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void tabsSwitchPagesAndTitle() {
        MainActivity main = login();
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        assertEquals(5, tabs.getChildCount());
        String[] labels = {"资讯", "待办", "工作", "通讯录", "我的"};
        ViewPager pager = main.findViewById(R.id.ViewPagerLayout);
        TextView title = main.findViewById(R.id.tv_back);
        for (int i = labels.length - 1; i >= 0; i--) {
            TextView label = tabs.getChildAt(i).findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_title);
            assertEquals(labels[i], label.getText().toString());
            tabs.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(labels[i], title.getText().toString());
        }
    }

    @Test
    public void newerClientVersionShowsUpdateDialog() {
        server.server.data().getJSONObject("client").put("TEI_VERSION", "1.0.3");
        login();
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updateVersion) != null
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        assertEquals("版本:1.0.3", ((TextView) dialog.findViewById(R.id.updateVersion)).getText().toString());
        long size = new File("stubs/server/files/client_update.apk").length();
        assertEquals("大小:" + CommonUtil.getSizeStr(size), ((TextView) dialog.findViewById(R.id.updateSize)).getText().toString());
    }

    @Test
    public void doubleBackExits() {
        MainActivity main = login();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
