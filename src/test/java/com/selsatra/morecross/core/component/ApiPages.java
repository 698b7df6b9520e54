package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.texts;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.selsatra.morecross.core.app.PageActivity;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The API tests' mini-program: one page whose onLoad runs the given script. In it, cb('x', options,
 * then) adds success/fail/complete callbacks to the options (then also runs on success) and
 * rec('x') gives one callback; each payload is added to the page's log text as "x.ok {json}",
 * "x.fail {json}", "x.done {json}" (or "x {json}"), and put('text') adds any text.
 */
final class ApiPages {
    private ApiPages() {
    }

    static final String PAGE_JS = "var page, log = [];"
            + "function put(s) { log.push(s); page.setData({ log: log.join(' ; ') }); }"
            + "function rec(tag) { return function (r) { put(tag + ' ' + JSON.stringify(r)); }; }"
            + "function cb(tag, o, then) { o = o || {}; o.fail = rec(tag + '.fail'); o.complete = rec(tag + '.done');"
            + " o.success = function (r) { rec(tag + '.ok')(r); if (then) then(r); }; return o; }"
            + "Page({ data: { log: '' }, onLoad: function () { page = this; %s } });";

    /** Writes the mini-program into dir (extra files as path, text pairs) and opens its page. */
    static PageActivity open(File dir, String onLoad, String... files) throws Exception {
        String[] pages = {"pages/index/index.mcml", "<view><text>log:{{log}}</text></view>",
                "pages/index/index.mcss", "", "pages/index/index.json", "{}",
                "pages/index/index.js", String.format(PAGE_JS, onLoad)};
        String[] all = new String[pages.length + files.length];
        System.arraycopy(pages, 0, all, 0, pages.length);
        System.arraycopy(files, 0, all, pages.length, files.length);
        miniProgram(dir, "{\"pages\":[\"pages/index/index\"]}", "App({});", all);
        return launch(dir, new HashMap<>());
    }

    /** The page's log text (a shown space is an en space). */
    static String log(Activity activity) {
        ShadowLooper.idleMainLooper();
        for (TextView t : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            String s = t.getText().toString().replace('\u2002', ' ');
            if (s.startsWith("log:")) {
                return s.substring(4);
            }
        }
        return null;
    }

    /** Runs the main looper until the log holds part (callbacks from other threads), at most 10 s. */
    static String waitFor(Activity activity, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String log;
        while (!(log = log(activity)).contains(part)) {
            if (System.currentTimeMillis() > end) {
                fail("no '" + part + "' in the log: " + log);
            }
            Thread.sleep(10);
        }
        return log;
    }
}
