/*
 * Launches a one-page mini program whose onLoad starts three timers: a 1000 ms timeout with an
 * extra argument, a 500 ms timeout that it cancels at once, and a 20 ms interval that cancels
 * itself after three runs. Each callback appends letters to the page's log text. The test first
 * polls in real time for "[III]". It then advances the main looper's clock in two 500 ms steps to
 * check that the cancelled timeout stays silent and that the 1000 ms timeout fires last.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static com.selsatra.morecross.core.MiniPrograms.text;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;

/** Timers set and cleared by the page script. */
@RunWith(RobolectricTestRunner.class)
public class TimerApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void timeoutFiresOnTheClockIntervalRepeatsAndClearedOnesStop() throws Exception {
        Activity page = launch(miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view><text>[{{log}}]</text></view>",
                "pages/index/index.js", "Page({ data: { log: '' },"
                        + " add: function (s) { this.setData({ log: this.data.log + s }); },"
                        + " onLoad: function () { var p = this, n = 0;"
                        + "  setTimeout(function (x) { p.add('T' + x); }, 1000, 'a');"
                        + "  clearTimeout(setTimeout(function () { p.add('C'); }, 500));"
                        + "  var i = setInterval(function () { p.add('I'); if (++n === 3) clearInterval(i); }, 20); } });",
                "pages/index/index.json", "{}"), new HashMap<>());

        // The interval runs on its own timer thread in real time; its calls reach the page's looper.
        for (long end = System.currentTimeMillis() + 5000; text(page, "[III]") == null && System.currentTimeMillis() < end; ) {
            // The loop polls for up to about 5 s of wall time; each pass sleeps 10 ms, then runs
            // whatever has been posted to the main looper.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("three interval runs, then cleared", text(page, "[III]"));
        // The page's clock stands still meanwhile; launching took it less than 500 ms past the calls.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Had clearTimeout not cancelled it, the 500 ms timeout would have appended "C" by this
        // point.
        assertNotNull("nothing more: the cleared timeout never runs", text(page, "[III]"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The page's clock is now at least 1000 ms past the calls. The extra argument 'a' arrives
        // as the callback's x, so 'T' + x appends "Ta".
        assertNotNull("the timeout, with its extra argument", text(page, "[IIITa]"));
    }
}
