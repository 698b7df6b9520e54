/*
 * Runs a page whose onLoad writes through console and through the manager from mc.getLogManager,
 * then reads Robolectric's captured log to check each message's level and text. Console messages
 * go under the tag console, and the manager's messages go under the tag log.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.MiniPrograms.launch;
import static com.selsatra.morecross.core.MiniPrograms.miniProgram;
import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Console and the log manager reach Android's log, each line at its own level. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void consoleAndLogManagerWriteAtTheirLevels() throws Exception {
        launch(miniProgram(tmp.newFolder("mp"), "{\"pages\":[\"pages/index/index\"]}", "App({});",
                "pages/index/index.mcml", "<view></view>",
                "pages/index/index.js", "Page({ onLoad: function () {"
                        + " console.log('a', 1, { b: [2] }); console.info('i'); console.warn('w'); console.error('e');"
                        + " var log = mc.getLogManager(); log.debug('d'); log.info('li'); log.log('ll'); log.warn('lw'); } });",
                "pages/index/index.json", "{}"), new HashMap<>());

        // Arguments are joined with spaces, objects appear as JSON, and console.log lands at the
        // same level as info.
        assertEquals("[I a 1 {\"b\":[2]}, I i, W w, E e]", lines("console"));
        assertEquals("[D d, I li, I ll, W lw]", lines("log"));
    }

    private static String lines(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The level constants run upward from VERBOSE at 2, so subtracting VERBOSE indexes
            // this string: ERROR at 6 gives 4, the letter E.
            out.add("VDIWE".charAt(item.type - Log.VERBOSE) + " " + item.msg);
        }
        return out.toString();
    }
}
