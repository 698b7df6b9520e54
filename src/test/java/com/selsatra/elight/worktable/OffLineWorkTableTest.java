/*
 * A Robolectric test of the offline work table. Three apps are recorded as installed, and then the
 * server is stopped so the login fails to connect. The offline button on the login screen opens
 * OffLineWorkTableActivity, which lists two of the three apps. The test then checks that tapping
 * the mini-program opens its first page. WorkTables.reset runs before the test.
 */
package com.selsatra.elight.worktable;

import static com.selsatra.elight.WorkTables.installed;
import static com.selsatra.elight.WorkTables.logIn;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.welcome.WelcomeActivity;
import com.selsatra.morecross.core.MiniPrograms;
import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offline work table, from the login screen when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class OffLineWorkTableTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void listsInstalledAppsButWebAppsAndOpensMiniProgram() throws Exception {
        installed(server.server, "APP01", "APP02", "APP03");
        // Stopping the server after the apps are recorded makes the login fail while the local
        // records remain.
        server.server.stop();
        WelcomeActivity welcome = logIn();
        View offline = welcome.findViewById(R.id.welcomeOffline);
        // The supplier returns null until the button is visible, so waitFor keeps polling.
        waitFor(() -> offline.getVisibility() == View.VISIBLE ? true : null);
        offline.performClick();

        // visible() makes the RecyclerView lay out its children; without a layout getChildCount
        // would be 0.
        OffLineWorkTableActivity table = Robolectric.buildActivity(OffLineWorkTableActivity.class, started(welcome)).setup().visible().get();
        RecyclerView grid = table.findViewById(R.id.worktable);
        // Only two of the three installed apps get a cell: the H5 app is not listed offline.
        assertEquals(2, grid.getChildCount());
        assertEquals("演示小程序", ((TextView) grid.getChildAt(0).findViewById(R.id.appName)).getText().toString());
        assertEquals("安卓演示", ((TextView) grid.getChildAt(1).findViewById(R.id.appName)).getText().toString());

        grid.getChildAt(0).performClick();
        // The mini-program page is built from the intent the offline table started.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, started(table)).setup().get();
        waitFor(() -> MiniPrograms.text(page, "演示小程序首页"));
    }
}
