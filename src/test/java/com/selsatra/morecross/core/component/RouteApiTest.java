/*
 * Tests page routing by building small mini-programs from generated pages, launching them from a
 * plain host activity, and driving every PageActivity through Robolectric controllers kept in
 * pages. Tapping a numbered text runs one route call. next() then starts the activity that call
 * asked for, and settle() closes the finished ones and brings back the new top, as the system
 * would. Checks read page texts, App.pageStack sizes, and whether AppManager still knows the app.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.App;
import com.selsatra.morecross.core.app.AppManager;
import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The route APIs open and close page activities; the app ends with its last page. */
@RunWith(RobolectricTestRunner.class)
public class RouteApiTest {
    /**
     * Each test builds its mini-program in a fresh folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // page activities, the newest last, driven through their lifecycle as the system would
    private final List<ActivityController<PageActivity>> pages = new ArrayList<>();

    /** A page whose texts "<path> <i>" call route API i when tapped; its data show its query and the results. */
    private static String[] page(String path, String... calls) {
        // The first text shows the route and the JSON of the load query; the second shows the
        // accumulated callback messages in brackets.
        StringBuilder mcml = new StringBuilder("<view><text>{{route}} {{q}}</text><text>[{{msg}}]</text>");
        // done() returns a callback that appends r.errMsg and ';' to msg, so several calls leave
        // text such as "[navigateTo:fail;redirectTo:fail;]".
        StringBuilder js = new StringBuilder("Page({ data: { route: '" + path + "', q: '', msg: '' },"
                + " onLoad: function (q) { this.setData({ q: JSON.stringify(q) }); },"
                + " done: function () { var p = this; return function (r) { p.setData({ msg: p.data.msg + r.errMsg + ';' }); }; }");
        for (int i = 0; i < calls.length; i++) {
            // Call i gets a text "<path> i" whose tap runs handler go<i>.
            mcml.append("<text bindtap=\"go").append(i).append("\">").append(path).append(' ').append(i).append("</text>");
            // Each handler makes its own done callback before the call text runs, so the call can
            // pass done as both success and fail.
            js.append(", go").append(i).append(": function () { var done = this.done(); ").append(calls[i]).append(" }");
        }
        // Path and content pairs for markup, script and an empty page config, in the shape app()
        // flattens.
        return new String[]{path + ".mcml", mcml + "</view>", path + ".js", js + " });", path + ".json", "{}"};
    }

    /**
     * call("navigateBack", "delta: 5,") gives mc.navigateBack({delta: 5, success: done, fail:
     * done});, so options must end with a comma.
     */
    private static String call(String api, String options) {
        return "mc." + api + "({" + options + " success: done, fail: done });";
    }

    private File app(String appJson, String[]... pageFiles) throws Exception {
        List<String> files = new ArrayList<>();
        for (String[] p : pageFiles) {
            files.addAll(Arrays.asList(p));
        }
        // The flattened pairs follow the app config and an empty App script.
        return miniProgram(tmp.newFolder("mp"), appJson, "App({});", files.toArray(new String[0]));
    }

    private PageActivity launch(File dir) {
        // A plain started activity serves only to start the first page; its next started intent is
        // that page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new App(dir.getAbsolutePath()).launch(host, new HashMap<>());
        return next(host);
    }

    /** Starts the page activity `from` asked for last; the one below pauses and stops. */
    private PageActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a page activity was started", intent);
        // Pausing the page below before the new one is set up, and stopping it afterwards, follows
        // the order Android uses when one activity covers another.
        ActivityController<PageActivity> below = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (below != null) below.pause();
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class, intent).setup();
        if (below != null) below.stop();
        pages.add(page);
        // Runs posted main-thread work so the new page has rendered before the test reads its
        // texts.
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    /** Closes the finished activities; the one left on top comes back. */
    private void settle() {
        // Remembered before the loop so a change of top can be detected afterwards.
        ActivityController<PageActivity> top = pages.get(pages.size() - 1);
        // Iterates over a copy because finished entries are removed from pages meanwhile.
        for (ActivityController<PageActivity> page : new ArrayList<>(pages)) {
            if (page.get().isFinishing()) {
                page.close();
                pages.remove(page);
            }
        }
        if (!pages.isEmpty() && pages.get(pages.size() - 1) != top) {
            // The uncovered page goes through restart, start and resume, as an activity returning
            // to the foreground does.
            pages.get(pages.size() - 1).restart().start().resume();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void navigateToBackRedirectAndTheLastPageEndsTheApp() throws Exception {
        PageActivity index = launch(app("{\"pages\":[\"pages/index/index\",\"pages/a/a\",\"pages/b/b\"]}",
                page("pages/index/index", call("navigateTo", "url: 'pages/a/a?x=1',"), call("redirectTo", "url: '/pages/b/b',")),
                page("pages/a/a", call("navigateTo", "url: '/pages/b/b',")),
                page("pages/b/b", call("navigateBack", "delta: 5,"))));
        App app = AppManager.getApp("test-app");

        // Runs navigateTo to page a with the query x=1.
        tap(index, text(index, "pages/index/index 0"));
        PageActivity a = next(index);
        assertNotNull("the new page shows, with its query", text(a, "pages/a/a {\"x\":\"1\"}"));
        // The calling page gets its success callback as well.
        assertNotNull(text(index, "[navigateTo:ok;]"));
        tap(a, text(a, "pages/a/a 0"));
        PageActivity b = next(a);
        // index, a and b are now all open.
        assertEquals(3, app.pageStack.size());

        // Only two pages sit above the first, so a delta of 5 overshoots; the check expects it to
        // stop at the first page.
        tap(b, text(b, "pages/b/b 0"));
        assertTrue("a delta past the first page closes all the others", a.isFinishing() && b.isFinishing());
        assertFalse(index.isFinishing());
        settle();
        assertEquals(1, app.pageStack.size());

        // redirectTo replaces index with b.
        tap(index, text(index, "pages/index/index 1"));
        PageActivity redirected = next(index);
        assertTrue(index.isFinishing());
        settle();
        assertNotNull(text(redirected, "pages/b/b {}"));
        assertEquals(1, app.pageStack.size());

        // Back is pressed on the only page left.
        redirected.onBackPressed();
        settle();
        assertNull("closing the last page ends the app", AppManager.getApp("test-app"));
    }

    @Test
    public void switchTabInATabBarAppAndReLaunch() throws Exception {
        // A tab bar app where home and me are tabs and detail is not.
        PageActivity tabs = launch(app("{\"pages\":[\"pages/home/home\",\"pages/me/me\",\"pages/detail/detail\"],"
                        + "\"tabBar\":{\"list\":[{\"pagePath\":\"pages/home/home\",\"text\":\"Home\"},"
                        + "{\"pagePath\":\"pages/me/me\",\"text\":\"Me\"}]}}",
                page("pages/home/home", call("switchTab", "url: 'pages/detail/detail',"), call("switchTab", "url: '/pages/me/me?z=1',")),
                page("pages/me/me", call("reLaunch", "url: 'pages/detail/detail?y=2',")),
                page("pages/detail/detail")));
        App app = AppManager.getApp("test-app");

        tap(tabs, text(tabs, "pages/home/home 0"));
        // The first call targets detail, which has no tab, so it fails.
        assertNotNull(text(tabs, "[switchTab:fail openpage is not in tabBar list;]"));
        tap(tabs, text(tabs, "pages/home/home 1"));
        // The second tab, at index 1, is me.
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.tabbarViewpager)).getCurrentItem());
        assertNotNull("the tab's page shows; switchTab drops the query", text(tabs, "pages/me/me {}"));
        assertNotNull(text(tabs, "[switchTab:fail openpage is not in tabBar list;switchTab:ok;]"));

        // reLaunch from the me tab to detail, with y=2.
        tap(tabs, text(tabs, "pages/me/me 0"));
        PageActivity detail = next(tabs);
        assertTrue("reLaunch closes the pages open before", tabs.isFinishing());
        settle();
        assertNotNull(text(detail, "pages/detail/detail {\"y\":\"2\"}"));
        assertEquals(1, app.pageStack.size());
        assertNotNull("the app lives on in the new page", AppManager.getApp("test-app"));
    }

    @Test
    public void aRouteToAMissingPageFailsAndLeavesThePagesAsTheyAre() throws Exception {
        // One page whose three texts call navigateTo, redirectTo and reLaunch for a page the app
        // doesn't list.
        PageActivity index = launch(app("{\"pages\":[\"pages/index/index\"]}",
                page("pages/index/index", call("navigateTo", "url: '/pages/none/none',"),
                        call("redirectTo", "url: 'pages/none/none?a=1',"), call("reLaunch", "url: 'pages/none/none',"))));

        tap(index, text(index, "pages/index/index 0"));
        tap(index, text(index, "pages/index/index 1"));
        tap(index, text(index, "pages/index/index 2"));
        // All three reach fail, in tap order.
        assertNotNull(text(index, "[navigateTo:fail;redirectTo:fail;reLaunch:fail;]"));
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(index.isFinishing());
    }
}
