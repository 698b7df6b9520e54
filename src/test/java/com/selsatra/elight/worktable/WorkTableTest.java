/*
 * Robolectric tests of the work table tab. Each test resets, records apps on the server and
 * locally with installed, opens the main screen on the work table with workTable, and finds cells
 * by their shown name with cell. The app types used are APP01 (a mini-program), APP02 (an H5 app),
 * APP03 (an Android app) and APP04. The tests cover opening each type, updates, an uninstalled
 * Android app, deleting and pinning through the long-press menu, and the banner with its web
 * viewer.
 */
package com.selsatra.elight.worktable;

import static com.selsatra.elight.WorkTables.cell;
import static com.selsatra.elight.WorkTables.grid;
import static com.selsatra.elight.WorkTables.installed;
import static com.selsatra.elight.WorkTables.menu;
import static com.selsatra.elight.WorkTables.reset;
import static com.selsatra.elight.WorkTables.started;
import static com.selsatra.elight.WorkTables.storeApp;
import static com.selsatra.elight.WorkTables.waitFor;
import static com.selsatra.elight.WorkTables.workTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatra.elight.H5.ELH5Activity;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.Base64Util;
import com.selsatra.morecross.core.MiniPrograms;
import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The work table tab of the main screen, its apps of every type, update, delete, pin, banner. */
@RunWith(RobolectricTestRunner.class)
public class WorkTableTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void showsInstalledAppsAndBanner() throws Exception {
        installed(server.server, "APP01", "APP02", "APP03");
        MainActivity main = workTable();
        // Cells follow the install order, with the add cell last.
        String[] names = {"演示小程序", "H5演示", "安卓演示", "新增"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid(main).getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        ImageView icon = cell(main, "H5演示").findViewById(R.id.appIcon);
        // The icon loads asynchronously, so waitFor polls until a bitmap is set.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable ? true : null);
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is the pager, and the server data gives it two pages.
        waitFor(() -> pager.getChildCount() == 2 ? true : null);
    }

    @Test
    public void opensMiniProgram() throws Exception {
        installed(server.server, "APP01");
        MainActivity main = workTable();
        cell(main, "演示小程序").performClick();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, started(main)).setup().get();
        waitFor(() -> MiniPrograms.text(page, "演示小程序首页"));
    }

    @Test
    public void opensH5AppWithItsUrlAndVersion() throws Exception {
        installed(server.server, "APP02");
        MainActivity main = workTable();
        cell(main, "H5演示").performClick();
        Intent intent = started(main);
        assertEquals(ELH5Activity.class.getName(), intent.getComponent().getClassName());
        // The URL is the server's getfile address for the app's file, plus its params with the
        // login id and _ver_ set to the installed version.
        assertEquals("http://127.0.0.1:" + server.server.port() + "/getfile?fileId=h5demo.html&user=zhangsan&_ver_=1.0.0",
                intent.getStringExtra("url"));
        assertEquals("H5演示", intent.getStringExtra("title"));
        assertEquals("com.example.h5demo", intent.getStringExtra("appId"));
    }

    @Test
    public void opensH5AppWhoseParamsHaveEmptyAndReservedValues() throws Exception {
        installed(server.server, "APP02");
        // TAI_PARM is changed on every app record on the server before the work table reads it.
        for (Object o : server.server.data().getJSONArray("apps")) {
            ((com.alibaba.fastjson.JSONObject) o).put("TAI_PARM", "user=${username}&from=&note=a b=c");
        }
        MainActivity main = workTable();
        cell(main, "H5演示").performClick();
        String url = started(main).getStringExtra("url");
        // ${username} is replaced by the login id, and the empty from= is accepted. The value "a
        // b=c" is percent-encoded: the space becomes %20 and the = becomes %3D, so it stays one
        // parameter.
        assertTrue(url, url.contains("user=zhangsan") && url.contains("note=a%20b%3Dc"));
    }

    @Test
    public void opensAndroidAppWithItsParams() throws Exception {
        installed(server.server, "APP03");
        MainActivity main = workTable();
        cell(main, "安卓演示").performClick();
        Intent intent = started(main);
        assertEquals("com.example.androiddemo", intent.getComponent().getPackageName());
        assertEquals("com.example.androiddemo.MainActivity", intent.getComponent().getClassName());
        // The user extra is the Base64 of the login id, encoded with Base64Util.
        assertEquals(Base64Util.encodeToString("zhangsan"), intent.getStringExtra("user"));

        // removed from the device while the app was not running: the record goes at the next tap
        shadowOf(main.getPackageManager()).removePackage("com.example.androiddemo");
        cell(main, "安卓演示").performClick();
        waitFor(() -> cell(main, "安卓演示") == null ? true : null);
        assertEquals("该应用已被卸载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionShowsBadgeAndUpdatesOnOpen() throws Exception {
        installed(server.server, "APP01", "APP02");
        // TAI_VERSION on the server is raised to 1.1.0, above the installed 1.0.0, for every app,
        // so each cell should show the update badge.
        for (Object o : server.server.data().getJSONArray("apps")) {
            ((com.alibaba.fastjson.JSONObject) o).put("TAI_VERSION", "1.1.0");
        }
        MainActivity main = workTable();
        waitFor(() -> cell(main, "H5演示").findViewById(R.id.appUpdate).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.VISIBLE, cell(main, "演示小程序").findViewById(R.id.appUpdate).getVisibility());

        cell(main, "演示小程序").performClick();
        // The mini-program updates when opened. It downloads the new version, stores it under
        // mcapps/APP01, reports the download and raises the version in AppInfo.appList to 1.1.0.
        waitFor(() -> "已升级应用:演示小程序".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals("1.1.0", AppInfo.appList.getJSONObject(0).getString("version"));
        assertTrue(new File(main.getFilesDir(), "mcapps/APP01/mp_demo/app.json").isFile());
        assertEquals("APP01", server.server.downloadReports().getJSONObject(0).getString("TAI_ID"));

        cell(main, "H5演示").performClick();
        // The H5 app updates without a download: opening it puts the new version in the URL and
        // hides the badge.
        assertTrue(started(main).getStringExtra("url").endsWith("&_ver_=1.1.0"));
        assertEquals("1.1.0", AppInfo.appList.getJSONObject(1).getString("version"));
        assertEquals(View.GONE, cell(main, "H5演示").findViewById(R.id.appUpdate).getVisibility());
    }

    @Test
    public void longPressOnAnAppIsConsumedSoLiftingTheFingerOpensNothing() throws Exception {
        installed(server.server, "APP01");
        MainActivity main = workTable();
        // a consumed long press keeps the view from clicking when the finger lifts
        assertTrue(cell(main, "演示小程序").performLongClick());
    }

    @Test
    public void deleteRemovesAppAndPinMovesItFirst() throws Exception {
        installed(server.server, "APP01", "APP02", "APP04");
        MainActivity main = workTable();

        // menu opens an app's long-press menu and picks an item. Pinning moves APP04's cell to
        // index 0.
        menu(main, "考勤打卡", "置顶");
        waitFor(() -> cell(main, "考勤打卡") == grid(main).getChildAt(0) ? true : null);

        menu(main, "演示小程序", "删除");
        waitFor(() -> cell(main, "演示小程序") == null ? true : null);
        // Deleting the mini-program also removes its files directory.
        assertFalse(new File(main.getFilesDir(), "mcapps/APP01").exists());
        menu(main, "H5演示", "删除");
        waitFor(() -> cell(main, "H5演示") == null ? true : null);
        // After two deletes, one of the three records remains.
        assertEquals(1, AppInfo.appList.size());
    }

    @Test
    public void bannerOpensAppsAndWebViewerWhoseBackWalksHistory() throws Exception {
        // twenty apps ahead of the mini-program: its cell is below the grid's first screen
        installed(server.server);
        // The APP02 record from storeApp is reused with TAI_ID F0 to F19, once for each record
        // added.
        com.alibaba.fastjson.JSONObject filler = storeApp(server.server, "APP02");
        for (int i = 0; i < 20; i++) {
            filler.put("TAI_ID", "F" + i);
            AppInfo.addApp(filler);
        }
        installed(server.server, "APP01");
        MainActivity main = workTable();
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() == 2 ? true : null);

        // The first banner page opens the mini-program, whose cell is off the first screen.
        pager.getChildAt(0).performClick();
        assertEquals(PageActivity.class.getName(), started(main).getComponent().getClassName());

        pager.getChildAt(1).performClick();
        Intent intent = started(main);
        // The banner URL carries the user as the Base64 of the login id, URI-encoded, and has no
        // _ver_.
        String url = "http://127.0.0.1:" + server.server.port() + "/getfile?fileId=h5demo.html&user=" + Uri.encode(Base64Util.encodeToString("zhangsan"));
        assertEquals(url, intent.getStringExtra("url"));
        Html5Activity viewer = Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
        assertEquals("H5演示", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        WebView web = viewer.findViewById(R.id.newsDetailWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a link in the page opens in the viewer; back returns to the first page, then leaves
        String link = "http://127.0.0.1:" + server.server.port() + "/getfile?fileId=article2.html";
        // false means the WebView loads the link itself instead of handing it elsewhere.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        // History entries are pushed by hand on the shadow WebView so that back has a page to
        // return to.
        shadowOf(web).pushEntryToHistory(url);
        web.loadUrl(link);
        shadowOf(web).pushEntryToHistory(link);
        viewer.onBackPressed();
        // Back goes back one page once and does not finish the viewer.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(viewer.isFinishing());
        // The title bar's back button finishes the viewer even while history remains.
        viewer.findViewById(R.id.iv_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
