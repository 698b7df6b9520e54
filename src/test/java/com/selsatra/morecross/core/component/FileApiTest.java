/*
 * Exercises the saved-file, file-info, document and file-system-manager APIs through the ApiPages
 * page, whose script logs every callback payload into one text that the test reads back. Paths in
 * the scripts are relative to the mini-program folder, and the files to work on are written there
 * first by open or by zip. Later calls in a script use the results of earlier ones, so each test
 * relies on the callbacks having run in order by the time log reads the text. The test then checks
 * the folder, the cache directory and the started intents directly.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.component.ApiPages.log;
import static com.selsatra.morecross.core.component.ApiPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Saved files, file info and the file-system manager, with paths under the mini-program's folder. */
@RunWith(RobolectricTestRunner.class)
public class FileApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries are given as name, text pairs and written as UTF-8. Names are stored as given, so an
     * entry can carry a parent-folder path.
     */
    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    @Test
    public void savedFileIsListedDescribedOpenedAndRemoved() throws Exception {
        File dir = tmp.newFolder("mp");
        // saved is set inside save's success and read by the calls after it, so those calls only
        // get the saved path if that success ran before the next statement.
        PageActivity page = open(dir, "mc.getFileInfo(cb('info', { filePath: 'docs/a.txt', digestAlgorithm: 'md5' }));"
                + "mc.getFileInfo(cb('sha1', { filePath: 'docs/a.txt', digestAlgorithm: 'sha1' }));"
                + "var saved; mc.saveFile(cb('save', { tempFilePath: 'docs/a.txt' }, function (r) { saved = r.savedFilePath; }));"
                + "mc.getSavedFileList(cb('list'));"
                + "mc.getSavedFileInfo({ filePath: saved, success: function (r) { put('size ' + r.size + (r.createTime > 0)); } });"
                + "mc.openDocument(cb('open', { filePath: saved }));"
                + "mc.removeSavedFile(cb('remove', { filePath: saved }));"
                + "mc.getSavedFileList({ success: function (r) { put('left ' + r.fileList.length); } });",
                "docs/a.txt", "hello");
        String log = log(page);
        // The expected digest is the lowercase hex MD5 of the five bytes of hello, reported
        // together with the size. The done entry follows the ok entry.
        assertTrue(log, log.contains("info.ok {\"digest\":\"5d41402abc4b2a76b9719d911017c592\",\"size\":5} ; info.done"));
        assertTrue(log, log.contains("sha1.ok {\"digest\":\"aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d\",\"size\":5}"));
        String saved = log.replaceAll(".*save.ok \\{\"savedFilePath\":\"file://([^\"]*)\"\\}.*", "$1");
        assertEquals(new File(page.getCacheDir(), "file/a.txt").getAbsolutePath(), saved);
        // Saving moves the file out of the project folder rather than copying it.
        assertFalse("moved from the project", new File(dir, "docs/a.txt").exists());
        assertTrue(log, log.matches(".*list.ok \\{\"fileList\":\\[\\{\"createTime\":[0-9]+,\"filePath\":\"file://" + saved + "\",\"size\":5\\}\\]\\}.*"));
        assertTrue(log, log.contains("size 5true"));
        assertTrue(log, log.contains("open.ok {\"errMsg\":\"openDocument:ok\"}"));
        // openDocument starts a view intent typed text/plain for the .txt file, and passes a
        // content URI rather than a file path.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(log, log.contains("remove.ok {\"errMsg\":\"removeSavedFile:ok\"} ; remove.done"));
        assertTrue(log, log.contains("left 0"));
        // Once the scheme is cut, the saved path is a plain file path, so File can check that the
        // removal deleted it.
        assertFalse(new File(saved).exists());
    }

    @Test
    public void fileSystemManagerWorksInTheProjectFolder() throws Exception {
        File dir = tmp.newFolder("mp");
        // The archive holds one entry, in/z.txt, which unzip must write under unz in the project
        // folder.
        zip(new File(dir, "pack.zip"), "in/z.txt", "zipped");
        // The calls work on the same files in sequence. a.txt holds one, then one two. b.txt is
        // written synchronously with an apostrophe and a newline. c.txt is copied from a.txt and
        // renamed d.txt, then unlinked, so the later access must fail.
        PageActivity page = open(dir, "var fs = mc.getFileSystemManager();"
                + "fs.mkdir(cb('mkdir', { dirPath: 'out/deep', recursive: true }));"
                + "fs.writeFile(cb('write', { filePath: 'out/deep/a.txt', data: 'one' }));"
                + "fs.appendFile(cb('append', { filePath: 'out/deep/a.txt', data: ' two' }));"
                + "fs.readFile(cb('read', { filePath: 'out/deep/a.txt', encoding: 'utf8' }));"
                + "put('sync ' + fs.writeFileSync('out/b.txt', 'it\\'s\\nhere', 'utf8') + ' ' + JSON.stringify(fs.readFileSync('out/b.txt', 'utf8')));"
                + "fs.copyFile(cb('copy', { srcPath: 'out/deep/a.txt', destPath: 'out/c.txt' }));"
                + "fs.rename(cb('rename', { oldPath: 'out/c.txt', newPath: 'out/d.txt' }));"
                + "fs.readdir({ dirPath: 'out', success: function (r) { put('dir ' + r.files.sort()); } });"
                + "fs.stat({ path: 'out/d.txt', success: function (r) {"
                + "  put('stat ' + r.stats.size + ' ' + r.stats.isFile() + ' ' + r.stats.isDirectory()); } });"
                + "fs.stat({ path: 'out/deep', success: function (r) { put('dirstat ' + r.stats.isDirectory()); } });"
                + "put('made ' + fs.mkdirSync('made/x', 'true') + ' ' + fs.statSync('made/x', 'false').stats.isDirectory());"
                + "fs.unlink(cb('unlink', { filePath: 'out/d.txt' }));"
                + "fs.access(cb('access', { path: 'out/d.txt' }));"
                + "fs.unzip(cb('unzip', { zipFilePath: 'pack.zip', targetPath: 'unz' }));"
                + "fs.rmdir(cb('rmdir', { dirPath: 'out', recursive: true }));");
        String log = log(page);
        assertTrue(log, log.contains("mkdir.ok {\"errMsg\":\"mkdir:ok\"} ; mkdir.done"));
        assertTrue(log, log.contains("write.ok {\"errMsg\":\"writeFile:ok\"}"));
        assertTrue(log, log.contains("append.ok {\"errMsg\":\"appendFile:ok\"}"));
        // readFile with utf8 returns text, and its complete payload carries readFile:complete
        // rather than ok.
        assertTrue(log, log.contains("read.ok {\"data\":\"one two\"} ; read.done {\"errMsg\":\"readFile:complete\"}"));
        // JSON.stringify shows the newline as an escape, so the expected log text holds a
        // backslash followed by n.
        assertTrue(log, log.contains("sync success \"it's\\nhere\""));
        assertTrue(log, log.contains("copy.ok {\"errMsg\":\"copyFile:ok\"}"));
        assertTrue(log, log.contains("rename.ok {\"errMsg\":\"rename:ok\"}"));
        // out holds b.txt, d.txt and the deep folder, because c.txt is gone after the rename. sort
        // puts the names in this order.
        assertTrue(log, log.contains("dir b.txt,d.txt,deep"));
        // d.txt is a copy of one two, which is seven bytes.
        assertTrue(log, log.contains("stat 7 true false"));
        assertTrue(log, log.contains("dirstat true"));
        // mkdirSync and statSync receive their flags as the strings true and false here, and they
        // still make the folder and stat it.
        assertTrue(log, log.contains("made success true"));
        assertTrue(log, log.contains("unlink.ok {\"errMsg\":\"unlink:ok\"}"));
        assertTrue(log, log.contains("access.fail {\"errMsg\":\"access:fail no such file or directory out/d.txt\"} ; access.done"));
        assertTrue(log, log.contains("unzip.ok {\"errMsg\":\"unzip:ok\"}"));
        assertEquals("zipped", new String(Files.readAllBytes(new File(dir, "unz/in/z.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(log, log.contains("rmdir.ok {\"errMsg\":\"rmdir:ok\"}"));
        // rmdir with recursive removes out together with the folder and file still inside it.
        assertFalse(new File(dir, "out").exists());
    }

    @Test
    public void fileSystemManagerSavesToTheGivenPath() throws Exception {
        File dir = tmp.newFolder("mp");
        // Both saves name a destination, so the files land under kept in the project folder rather
        // than in the cache.
        PageActivity page = open(dir, "var fs = mc.getFileSystemManager();"
                + "put('sync ' + fs.saveFileSync('a.txt', 'kept/a.txt'));"
                + "fs.saveFile(cb('save', { tempFilePath: 'b.txt', filePath: 'kept/b.txt' }));",
                "a.txt", "one", "b.txt", "two");
        String log = log(page);
        // The trailing separator checks that the logged path ends exactly there.
        assertTrue(log, log.contains("sync file://" + new File(dir, "kept/a.txt").getCanonicalPath() + " ; "));
        assertTrue(log, log.contains("save.ok {\"savedFilePath\":\"file://" + new File(dir, "kept/b.txt").getCanonicalPath() + "\"}"));
        assertEquals("one", new String(Files.readAllBytes(new File(dir, "kept/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("two", new String(Files.readAllBytes(new File(dir, "kept/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void syncCallsTakeTheirOptionalArgumentsAsOptional() throws Exception {
        File dir = tmp.newFolder("mp");
        // The encoding and the recursive flag are left out. readFileSync without an encoding still
        // returns a value that joins into the string as one two.
        PageActivity page = open(dir, "var fs = mc.getFileSystemManager();"
                + "put('write ' + fs.writeFileSync('a.txt', 'one') + ' ' + fs.appendFileSync('a.txt', ' two'));"
                + "put('read ' + fs.readFileSync('a.txt'));"
                + "put('dir ' + fs.mkdirSync('d') + ' ' + fs.statSync('d').stats.isDirectory());");
        String log = log(page);
        assertTrue(log, log.contains("write success success ; read one two ; dir success true"));
    }

    @Test
    public void missingFilesAndEscapingPathsFail() throws Exception {
        File dir = tmp.newFolder("mp");
        // The entry's name climbs one level, so extracting it under unz would put evil.txt in the
        // project folder itself.
        zip(new File(dir, "evil.zip"), "../evil.txt", "out of the folder");
        PageActivity page = open(dir, "var fs = mc.getFileSystemManager();"
                + "fs.readFile(cb('read', { filePath: 'none.txt' }));"
                + "put('sync ' + fs.readFileSync('none.txt', 'utf8').substring(0, 4));"
                + "fs.copyFile(cb('copy', { srcPath: 'none.txt', destPath: 'copy.txt' }));"
                + "fs.unzip(cb('unzip', { zipFilePath: 'evil.zip', targetPath: 'unz' }));"
                + "mc.openDocument(cb('open', { filePath: 'doc.pdf' }));"
                + "mc.openDocument(cb('gone', { filePath: 'none.pdf' }));",
                "doc.pdf", "%PDF");
        String log = log(page);
        assertTrue(log, log.contains("read.fail {\"errMsg\":\"readFile:fail"));
        // On a missing file, readFileSync returns a value that begins with fail, so put still
        // runs.
        assertTrue(log, log.contains("sync fail"));
        assertTrue(log, log.contains("copy.fail {\"errMsg\":\"copyFile:fail"));
        // unzip fails as a whole with a bare fail message, and nothing is written above the target
        // folder.
        assertTrue(log, log.contains("unzip.fail {\"errMsg\":\"unzip:fail\"} ; unzip.done"));
        assertFalse(new File(dir, "evil.txt").exists());
        assertTrue("a project file lies outside the viewer's shared folders",
                log.contains("open.fail {\"errMsg\":\"openDocument:fail\"} ; open.done"));
        assertTrue(log, log.contains("gone.fail {\"errMsg\":\"openDocument:fail\"} ; gone.done"));
        // Neither openDocument call starts an activity, so no intent is queued.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
