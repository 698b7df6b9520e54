/*
 * Checks the script-facing key/value storage calls of a mini program run under Robolectric: `open`
 * runs a script snippet in a folder, and `log` returns the text log the test searches. The first
 * test stores values through both the sync calls and the callback calls, then reads them back. It
 * then launches again on the same folder to show the values survive. The second test removes,
 * inspects and clears keys. Each assertion looks for one fragment of that log, so the checks
 * depend on the order in which the script writes its entries.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.component.ApiPages.log;
import static com.selsatra.morecross.core.component.ApiPages.open;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Key/value storage, sync and async, kept across a relaunch. */
@RunWith(RobolectricTestRunner.class)
public class StorageApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storedValuesComeBackSyncAndAsyncAndAfterARelaunch() throws Exception {
        // Both launches below get this same folder; a fresh folder for the second launch would
        // find nothing stored.
        File dir = tmp.newFolder("mp");
        String first = log(open(dir, "mc.setStorageSync('name', 'Ann');"
                + "mc.setStorageSync('user', { id: 7, tags: ['a'] });"
                + "mc.setStorage(cb('set', { key: 'count', data: 3 }));"
                + "put('sync ' + mc.getStorageSync('name') + ' ' + JSON.stringify(mc.getStorageSync('user')));"
                + "mc.getStorage(cb('get', { key: 'name' }));"
                + "put('keys ' + mc.getStorageInfoSync().keys.sort());"));
        assertTrue(first, first.contains("set.ok {\"errMsg\":\"setStorage:ok\"} ; set.done {\"errMsg\":\"setStorage:complete\"}"));
        assertTrue(first, first.contains("sync Ann {\"id\":7,\"tags\":[\"a\"]}"));
        assertTrue(first, first.contains("get.ok {\"data\":\"Ann\"} ; get.done {\"errMsg\":\"getStorage:complete\"}"));
        // The script sorts the keys, so "count,name,user" holds whatever order the storage lists
        // them in.
        assertTrue(first, first.contains("keys count,name,user"));

        // 'count' was stored only through the callback form, with the number 3, so reading 3 here
        // shows that asynchronous writes reach what a later launch reads.
        String again = log(open(dir, "put('relaunched ' + mc.getStorageSync('name') + ' ' + mc.getStorageSync('count'));"));
        assertTrue(again, again.contains("relaunched Ann 3"));
    }

    @Test
    public void removeAndClearDropKeysAndInfoCountsTheFile() throws Exception {
        String log = log(open(tmp.newFolder("mp"), "mc.setStorageSync('a', '1'); mc.setStorageSync('b', '2');"
                + "mc.setStorageSync('c', '3'); mc.setStorageSync('d', '4');"
                + "mc.removeStorageSync('a'); mc.removeStorage(cb('remove', { key: 'b' }));"
                + "mc.getStorageInfo(cb('info'));"
                + "put('missing [' + mc.getStorageSync('a') + ']'); mc.getStorage(cb('get', { key: 'b' }));"
                + "mc.clearStorage(cb('clear')); put('cleared ' + mc.getStorageInfoSync().keys.length);"
                + "mc.setStorageSync('e', '5'); mc.clearStorageSync(); put('then ' + mc.getStorageInfoSync().keys.length);"));
        assertTrue(log, log.contains("remove.ok {\"errMsg\":\"removeStorage:ok\"} ; remove.done"));
        // String.matches must fit the whole log, and '.' does not match line breaks, so this check
        // holds only while the log is one line. The pattern accepts the remaining keys c and d in
        // either order, and currentSize only has to be zero point something.
        assertTrue(log, log.matches(".*info.ok \\{\"currentSize\":0\\.[0-9]+,\"keys\":\\[\"[cd]\",\"[cd]\"\\],\"limitSize\":0\\}.*"));
        // A missing key, read synchronously ('a') or through the callback ('b'), is expected to
        // give an empty string rather than a failure.
        assertTrue(log, log.contains("missing [] ; get.ok {\"data\":\"\"}"));
        assertTrue(log, log.contains("clear.ok {\"errMsg\":\"clearStorage:ok\"} ; clear.done {\"errMsg\":\"clearStorage:complete\"} ; cleared 0"));
        assertTrue(log, log.contains("then 0"));
    }
}
