/*
 * Writes small mini-program folders into a temporary directory, launches them through the same
 * host-activity path as the work table, and checks what the page's native views show. Each test
 * writes app.json, app.js and page files, then calls launch to get a running PageActivity with the
 * looper already idled, and finds views by their shown text. A tap is sent through the window's
 * decor view and then the main looper is idled, so a handler's setData has reached the views
 * before the next assertion reads them.
 */
package com.selsatra.morecross.core.app;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.onePage;
import static com.selsatra.morecross.core.MiniPrograms.tap;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selsatra.morecross.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

/** A mini-program folder is launched, laid out, bound to its data and tapped. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so the fixed folder name mp never
     * clashes between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone: the tab icon is sized from the screen's width
    public void launchShowsFirstPageWithTitleTabBarAndLayout() throws Exception {
        // There are two pages, and the tab bar lists both. The index page's json gives the
        // navigation title, and its markup puts a fixed text and a bound text in two flex cells of
        // a 300px row.
        File dir = miniProgram(tmp.newFolder("mp"),
                "{\"pages\":[\"pages/index/index\",\"pages/me/me\"],"
                        + "\"tabBar\":{\"list\":[{\"pagePath\":\"pages/index/index\",\"text\":\"Home\"},"
                        + "{\"pagePath\":\"pages/me/me\",\"text\":\"Me\"}]}}",
                "App({ onLaunch: function (o) { this.launchedWith = o; } });",
                "pages/index/index.mcml", "<view class=\"row\"><view class=\"cell\"><text>Left</text></view>"
                        + "<view class=\"cell\"><text>{{launch}}</text></view></view>",
                "pages/index/index.mcss", ".row { flex-direction: row; width: 300px; } .cell { flex-grow: 1; }",
                "pages/index/index.js", "Page({ data: { launch: '' }, onLoad: function () {"
                        + " this.setData({ launch: getApp().launchedWith.data.user }); } });",
                "pages/index/index.json", "{\"navigationBarTitleText\":\"Index title\"}",
                "pages/me/me.mcml", "<view><text>Me page</text></view>",
                "pages/me/me.mcss", "", "pages/me/me.js", "Page({});", "pages/me/me.json", "{}");
        // The params reach onLaunch as o.data, so o.data.user is alice here, and onLoad copies it
        // into the page's launch field.
        HashMap<String, String> params = new HashMap<>();
        params.put("user", "alice");
        PageActivity activity = launch(dir, params);

        // text() only looks at shown views and turns en spaces back into spaces, so a found title
        // is both present and visible.
        assertNotNull("navigation bar title from the page json", text(activity, "Index title"));
        assertNotNull("tab bar item", text(activity, "Home"));
        assertNotNull("tab bar item", text(activity, "Me"));
        TextView left = text(activity, "Left");
        TextView right = text(activity, "alice");
        assertNotNull(left);
        assertNotNull("onLaunch received the params and the page shows them", right);
        // Each text sits directly inside its cell, so its parent is the flex child. With flex-grow
        // 1 on both cells, the 300px row splits evenly, e.g. 150 and 150, whatever the texts' own
        // widths.
        View leftCell = (View) left.getParent();
        View rightCell = (View) right.getParent();
        assertEquals(leftCell.getWidth(), rightCell.getWidth());
        assertTrue(leftCell.getWidth() > 0);
        // The title view is also looked up by its resource id, to check that the bar holds this
        // page's title and gave it a nonzero width.
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("Index title", title.getText().toString());
        assertTrue("the first tab's title is laid out with its text", title.getWidth() > 0);
        View bar = activity.findViewById(R.id.tabbarBox);
        TextView home = text(activity, "Home");
        // Both positions are screen locations, so they share one origin. The label's top plus the
        // height of its text layout must not pass the bar's bottom edge.
        int[] barAt = new int[2], homeAt = new int[2];
        bar.getLocationOnScreen(barAt);
        home.getLocationOnScreen(homeAt);
        assertTrue("the tab label fits in the bar", homeAt[1] + home.getLayout().getHeight() <= barAt[1] + bar.getHeight());
    }

    @Test
    public void importantDeclarationsWinAndFaintColoursKeepTheirHue() throws Exception {
        // Other carries both a and c. By order alone the later c rule would win, but a's
        // !important wins. Same is styled by two d rules with the later one plain, so the earlier
        // !important holds.
        PageActivity activity = launch(onePage(tmp.newFolder("mp"), "<view><text class=\"a c\">Other</text>"
                        + "<text class=\"d\">Same</text><text style=\"color: rgba(255, 255, 255, 0.3)\">Faint</text>"
                        + "<text style=\"opacity: 0.5; color: #ff0000\">Half</text></view>",
                ".a { color: #ff0000 !important; } .c { color: #0000ff; } .d { color: #00ff00 !important; } .d { color: #0000ff; }",
                "Page({});"), new HashMap<>());

        assertEquals("!important beats another rule", Color.RED, text(activity, "Other").getCurrentTextColor());
        assertEquals("!important beats a later rule of its selector", Color.GREEN, text(activity, "Same").getCurrentTextColor());
        // An alpha of 0.3 times 255 is 76.5, which comes out as 76 while the white hue is kept.
        assertEquals(Color.argb(76, 255, 255, 255), text(activity, "Faint").getCurrentTextColor());
        // Opacity 0.5 is folded into the text colour: 0.5 times 255 is 127.5, which comes out as
        // 127 on pure red.
        assertEquals("opacity scales a text's colour", Color.argb(127, 255, 0, 0), text(activity, "Half").getCurrentTextColor());
    }

    @Test
    public void bindingsFollowDataAndTapRunsHandler() throws Exception {
        // :if and :else pick one of two texts from shown. :for repeats its view for each entry of
        // items, using the default names index and item.
        File dir = miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text id=\"greet\" bindtap=\"rename\">Hi {{name}}</text>"
                        + "<text :if=\"{{shown}}\">Shown</text><text :else>Hidden</text>"
                        + "<view :for=\"{{items}}\"><text>item {{index}}={{item}}</text></view></view>",
                "pages/index/index.mcss", "",
                "pages/index/index.js", "Page({ data: { name: 'Ann', shown: true, items: ['a', 'b'] },"
                        + " rename: function (e) { this.setData({ name: 'Bob', shown: false, items: ['c'] }); } });",
                "pages/index/index.json", "{}");
        PageActivity activity = launch(dir, new HashMap<>());

        assertNotNull(text(activity, "Hi Ann"));
        assertNotNull(text(activity, "Shown"));
        // A branch that is not rendered is not found, so text() returns null.
        assertEquals(null, text(activity, "Hidden"));
        assertNotNull(text(activity, "item 0=a"));
        assertNotNull(text(activity, "item 1=b"));

        // The tap lands in the middle of the greeting and runs rename, which changes all three
        // bound values in one setData.
        tap(activity, text(activity, "Hi Ann"));

        assertNotNull("the handler's setData changes the text", text(activity, "Hi Bob"));
        assertNotNull(text(activity, "Hidden"));
        assertEquals(null, text(activity, "Shown"));
        assertNotNull(text(activity, "item 0=c"));
        // The list shrinks from two entries to one, so the second row's view must be gone, not
        // just left holding its old text.
        assertEquals(null, text(activity, "item 1=b"));
    }

    @Test
    public void nestedForKeepsEarlierRowsWhenLaterRowChanges() throws Exception {
        // The outer :for names its entry row, while the inner :for keeps the default item. The
        // handler sets only the path rows[1].cells, so only the second row's inner list changes.
        File dir = onePage(tmp.newFolder("mp"),
                "<view><view :for=\"{{rows}}\" :for-item=\"row\"><text bindtap=\"grow\">row {{row.n}}</text>"
                        + "<view :for=\"{{row.cells}}\"><text>cell {{item}}</text></view></view></view>", "",
                "Page({ data: { rows: [{ n: 1, cells: ['a'] }, { n: 2, cells: ['b'] }] },"
                        + " grow: function () { this.setData({ 'rows[1].cells': ['b', 'c'] }); } });");
        PageActivity activity = launch(dir, new HashMap<>());
        assertNotNull(text(activity, "cell a"));

        // Both row labels run grow, and grow ignores which row was tapped, so tapping row 2 is
        // just a way to run it.
        tap(activity, text(activity, "row 2"));

        assertNotNull("the second row's list rebuilt", text(activity, "cell c"));
        assertNotNull(text(activity, "cell b"));
        // Rebuilding the second row's list must leave the first row's inner list in place.
        assertNotNull("the first row keeps its items", text(activity, "cell a"));
    }

    @Test
    public void componentPropertyShowsAndFollowsData() throws Exception {
        // my-card is registered in app.json's usingComponents, and the page's own json is empty,
        // so the page uses it without listing it. Its title property is bound to the page's head.
        File dir = miniProgram(tmp.newFolder("mp"),
                "{\"pages\":[\"pages/index/index\"],\"usingComponents\":{\"my-card\":\"components/card/card\"}}",
                "App({});",
                "pages/index/index.mcml",
                "<view><text bindtap=\"change\">Page</text><my-card title=\"{{head}}\"></my-card></view>",
                "pages/index/index.mcss", "", "pages/index/index.json", "{}", "pages/index/index.js",
                "Page({ data: { head: 'One' }, change: function () { this.setData({ head: 'Two' }); } });",
                "components/card/card.mcml", "<view><text>card {{title}}</text></view>",
                "components/card/card.mcss", "", "components/card/card.json", "{}",
                "components/card/card.js", "Component({ properties: { title: String } });");
        PageActivity activity = launch(dir, new HashMap<>());
        assertNotNull("the component shows its property", text(activity, "card One"));

        // Tapping Page runs change, which sets head to Two. The new value has to flow into the
        // component's property and re-render its text.
        tap(activity, text(activity, "Page"));

        assertNotNull("the property follows the page's data", text(activity, "card Two"));
    }

    @Test
    public void componentPropertyKeepsAnApostrophe() throws Exception {
        // A literal attribute value with an apostrophe must reach the component's text unchanged.
        File dir = miniProgram(tmp.newFolder("mp"),
                "{\"pages\":[\"pages/index/index\"],\"usingComponents\":{\"my-card\":\"components/card/card\"}}",
                "App({});",
                "pages/index/index.mcml", "<view><my-card title=\"Ann's\"></my-card></view>",
                "pages/index/index.mcss", "", "pages/index/index.json", "{}", "pages/index/index.js", "Page({});",
                "components/card/card.mcml", "<view><text>card {{title}}</text></view>",
                "components/card/card.mcss", "", "components/card/card.json", "{}",
                "components/card/card.js", "Component({ properties: { title: String } });");
        PageActivity activity = launch(dir, new HashMap<>());
        assertNotNull(text(activity, "card Ann's"));
    }

    @Test
    public void tapOnChildTextBubblesToParentBindtapUnlessCaught() throws Exception {
        // The outer view has bindtap pick and holds two texts: Label has no handler, and Caught
        // has a catchtap whose handler does nothing. Each call of pick raises n by one.
        File dir = onePage(tmp.newFolder("mp"),
                "<view><view bindtap=\"pick\"><text>Label</text><text catchtap=\"stop\">Caught</text></view>"
                        + "<text>n {{n}}</text></view>", "",
                "Page({ data: { n: 0 }, pick: function () { this.setData({ n: this.data.n + 1 }); },"
                        + " stop: function () {} });");
        PageActivity activity = launch(dir, new HashMap<>());

        // Label has no handler of its own, so the tap bubbles to the parent's pick and n goes from
        // 0 to 1.
        tap(activity, text(activity, "Label"));
        assertNotNull("the parent's bindtap runs", text(activity, "n 1"));

        // catchtap handles the tap and stops it there, so pick does not run and n stays at 1.
        tap(activity, text(activity, "Caught"));
        assertNotNull("catchtap stops the bubble", text(activity, "n 1"));
    }
}
