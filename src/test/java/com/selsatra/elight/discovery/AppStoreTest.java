/*
 * Checks the app store screen against the stub server held by ServerRule, from opening it off a
 * work table through paging, search and installing apps. Tests that need paging first add apps to
 * the server's live data, which the store then serves. Install tests check three places: the store
 * row's button, the static AppInfo.appList and the work table's cell, then the install or download
 * reports the stub server collected. Each waitFor condition returns null rather than false, so the
 * wait goes on until the condition holds.
 */
package com.selsatra.elight.discovery;

import static com.selsatra.elight.WorkTables.cell;
import static com.selsatra.elight.WorkTables.openStore;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.row;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app store, opened from the work table's add cell. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, since the install tests read index 0 of the static
        // AppInfo.appList and expect their own app there.
        reset();
    }

    /** Twenty more store apps, so the list has more than one page. */
    private void addTwentyApps() {
        // This is the server's live data, so the rows added here are served to any store opened
        // afterwards; call it before openStore.
        JSONArray apps = server.server.data().getJSONArray("apps");
        for (int i = 1; i <= 20; i++) {
            // Cloning the fourth app keeps all of its fields; only the id and name change, to
            // unique values X1 to X20 and 报表1 to 报表20, so every added row is distinct.
            JSONObject app = apps.getJSONObject(3).clone();
            apps.add(app.fluentPut("TAI_ID", "X" + i).fluentPut("TAI_NAME", "报表" + i));
        }
    }

    @Test
    public void listsPagesAndSearches() {
        addTwentyApps();
        DiscoveryActivity store = openStore(workTable());
        RecyclerView list = store.findViewById(R.id.discoveryList);
        // With the 20 added apps the server holds 24, so the first page shows 20 and the remaining
        // 4 come with the second.
        assertEquals("the first page", 20, list.getAdapter().getItemCount());
        assertNotNull(row(store, "H5演示"));
        assertEquals("30人已安装", ((TextView) row(store, "H5演示").findViewById(R.id.discoveryInstall)).getText().toString());

        // Scrolling to the last row of the first page makes the list load the next page: 20 + 4 =
        // 24.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 24 ? true : null);

        SearchView search = store.findViewById(R.id.discoverySearch);
        // Passing true submits the query, so the search runs at once instead of only filling the
        // field.
        search.setQuery("考勤", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        assertNotNull(row(store, "考勤打卡"));

        // A query with no match hides the list and shows the no-data view instead.
        search.setQuery("没有这个应用", true);
        waitFor(() -> store.findViewById(R.id.discoveryNoData).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void closingASearchLetsTheListPageOnAgain() {
        addTwentyApps();
        DiscoveryActivity store = openStore(workTable());
        RecyclerView list = store.findViewById(R.id.discoveryList);
        SearchView search = store.findViewById(R.id.discoverySearch);
        search.setQuery("考勤", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1 ? true : null);

        // The first page must be back straight after the close click, with no wait, and scrolling
        // must load page two again as it did before the search.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals("the first page is back", 20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 24 ? true : null);
    }

    @Test
    public void installsWebAppOntoWorkTable() {
        MainActivity main = workTable();
        DiscoveryActivity store = openStore(main);
        row(store, "H5演示").findViewById(R.id.discoveryBtn).performClick();
        // The button text changes at once, and the new app goes to the front of AppInfo.appList.
        assertEquals("打开", ((TextView) row(store, "H5演示").findViewById(R.id.discoveryBtn)).getText().toString());
        assertEquals("APP02", AppInfo.appList.getJSONObject(0).getString("id"));
        waitFor(() -> cell(main, "H5演示"));
        waitFor(() -> server.server.installReports().size() == 1 ? true : null);
    }

    @Test
    public void installsMiniProgramFromItsPackage() {
        MainActivity main = workTable();
        DiscoveryActivity store = openStore(main);
        row(store, "演示小程序").findViewById(R.id.discoveryBtn).performClick();
        waitFor(() -> cell(main, "演示小程序"));
        // The mini program's package is downloaded and unpacked under the app's files directory,
        // in mcapps/APP01/mp_demo.
        File root = new File(store.getFilesDir(), "mcapps/APP01/mp_demo");
        assertTrue(new File(root, "project.config.json").isFile());
        assertTrue(new File(root, "pages/index/index.mcml").isFile());
        // Type "01" marks the installed entry as a mini program.
        assertEquals("01", AppInfo.appList.getJSONObject(0).getString("type"));
        waitFor(() -> server.server.downloadReports().size() == 1 ? true : null);
        assertEquals("APP01", server.server.downloadReports().getJSONObject(0).getString("TAI_ID"));
    }
}
