/*
 * Exercises the mini-program network APIs end to end against a real HTTP server started on a free
 * localhost port before each test and stopped after it. Each test opens a page whose script is
 * prefixed by js(), so URL points at that server. answer() records every request into seen and
 * replies by path, while the script's callbacks write tagged entries to the page log. Tests wait
 * for the tags they need, then check both sides: the log text the page produced, and the request
 * lines the server recorded, looked up through seen(String). JUnit builds a new instance per test,
 * so server and seen never carry over between tests.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.component.ApiPages.open;
import static com.selsatra.morecross.core.component.ApiPages.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** request, downloadFile and uploadFile against a server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {
    /**
     * A fresh folder per test holds the mini-program that open() builds, and the rule deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created anew in startServer for every test; js() reads its bound port.
     */
    private HttpServer server;
    /** "METHOD uri content-type body" of each request the server got. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, so tests never clash on a fixed one; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so answer() decides all responses.
        server.createContext("/", this::answer);
        // Without an executor the server handles exchanges on its own dispatcher thread, so the
        // two-second /slow sleep would hold back every request queued behind it; a pool lets
        // requests run side by side.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** /json a JSON object, /bytes three bytes, /file 40000 bytes, /missing 404, /slow after 2 s, else "ok". */
    private void answer(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        // A record reads like "GET /json?q=a+b&n=1 null ", with the full URI and "null" for a
        // missing Content-Type since getFirst gives null. ISO-8859-1 maps each byte to one char,
        // so binary multipart bodies can still be searched as text.
        seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                + " " + new String(body, StandardCharsets.ISO_8859_1));
        String path = ex.getRequestURI().getPath();
        // Any path not matched below, such as /echo or /upload, gets 200 with the body "ok".
        byte[] out = "ok".getBytes(StandardCharsets.UTF_8);
        int code = 200;
        if (path.equals("/json")) {
            out = "{\"name\":\"mc\",\"n\":1}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/bytes")) {
            out = new byte[]{1, 2, 3};
        } else if (path.equals("/file")) {
            // 40000 zero bytes; the download test checks both the saved file and the final
            // progress event against this length.
            out = new byte[40000];
        } else if (path.equals("/missing")) {
            // Only the status changes, so a 404 still carries the "ok" body; the failure test
            // expects it to reach fail anyway.
            code = 404;
        } else if (path.equals("/slow")) {
            try {
                // The two-second delay keeps the call open long enough for the script's abort() to
                // cancel it before any answer.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // When interrupted, the exchange ends without a response being sent.
                return;
            }
        }
        // The request test expects this header back under the lowercase name "x-test", with its
        // value in an array.
        ex.getResponseHeaders().add("X-Test", "yes");
        // A length of -1 tells the server that no body follows, which is what a HEAD answer needs;
        // every other method gets a fixed-length body.
        ex.sendResponseHeaders(code, ex.getRequestMethod().equals("HEAD") ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            // Closing the stream in try-with-resources ends the exchange; HEAD writes nothing, to
            // match the -1 length.
            os.write(ex.getRequestMethod().equals("HEAD") ? new byte[0] : out);
        }
    }

    /**
     * Prefixes the script with a URL variable holding the live server's address, so scripts can
     * build paths like URL + '/json'.
     */
    private String js(String script) {
        return "var URL = 'http://127.0.0.1:" + server.getAddress().getPort() + "';" + script;
    }

    /**
     * Returns the first recorded request that starts with the given prefix, such as "POST
     * /upload". The list is locked while iterating because handler threads may add to it
     * meanwhile. With no match it returns a text listing everything seen, which then shows as the
     * failure message.
     */
    private String seen(String start) {
        synchronized (seen) {
            for (String s : seen) {
                if (s.startsWith(start)) return s;
            }
        }
        return "none of " + seen;
    }

    @Test
    public void requestSendsEachMethodAndHandsBackBodyStatusAndHeaders() throws Exception {
        // Seven calls, one per method or response type; cb's first argument tags each call's log
        // entries as name.ok, name.fail and name.done.
        PageActivity page = open(tmp.newFolder("mp"), js(
                "mc.request(cb('get', { url: URL + '/json', data: { q: 'a b', n: 1 }, header: { 'X-Token': 't1' } }));"
                + "mc.request(cb('post', { url: URL + '/echo', method: 'POST', data: { a: 1 } }));"
                + "mc.request(cb('form', { url: URL + '/form', method: 'POST', data: { a: '1', b: 'x y' },"
                + " header: { 'Content-Type': 'application/x-www-form-urlencoded' } }));"
                + "mc.request(cb('put', { url: URL + '/put', method: 'PUT', data: 'p1', dataType: 'text' }));"
                + "mc.request(cb('delete', { url: URL + '/delete', method: 'DELETE', dataType: 'text' }));"
                + "mc.request(cb('head', { url: URL + '/head', method: 'HEAD' }));"
                + "mc.request(cb('bytes', { url: URL + '/bytes', responseType: 'arraybuffer' }));"));
        // The calls may finish in any order, so each tag is awaited in turn; log keeps the last
        // result, which the checks below expect to hold the entries of all seven calls.
        String log = waitFor(page, "get.done");
        for (String tag : new String[]{"post.done", "form.done", "put.done", "delete.done", "head.done", "bytes.done"}) {
            log = waitFor(page, tag);
        }
        // The /json body comes back parsed into an object, not as a string.
        assertTrue(log, log.contains("get.ok {\"data\":{\"name\":\"mc\",\"n\":1},\"header\":{"));
        assertTrue(log, log.contains("\"x-test\":[\"yes\"]"));
        // Entries are joined by " ; ", so a call's success entry is expected right before its
        // complete entry.
        assertTrue(log, log.contains("\"statusCode\":200} ; get.done {\"errMsg\":\"request:complete\"}"));
        assertTrue("a body that isn't JSON stays text", log.contains("post.ok {\"data\":\"ok\""));
        assertTrue(log, log.contains("put.ok {\"data\":\"ok\""));
        assertTrue(log, log.contains("bytes.ok {\"data\":[1,2,3]"));
        // Object data on a GET goes into the query string, with the space in 'a b' encoded as '+'.
        String get = seen("GET /json");
        assertTrue(get, get.contains("q=a+b") && get.contains("n=1"));
        // Object data on a POST with no header is sent as JSON, with a utf-8 JSON content type.
        assertTrue(seen("POST /echo"), seen("POST /echo").endsWith(" application/json; charset=utf-8 {\"a\":1}"));
        String form = seen("POST /form");
        // The form content type turns the same kind of object into url-encoded pairs, so 'x y'
        // arrives as x+y.
        assertTrue(form, form.contains("application/x-www-form-urlencoded") && form.contains("a=1") && form.contains("b=x+y"));
        assertTrue(seen("PUT /put"), seen("PUT /put").endsWith(" p1"));
        assertTrue(seen("DELETE /delete"), seen("DELETE /delete").startsWith("DELETE"));
        assertTrue(seen("HEAD /head"), seen("HEAD /head").startsWith("HEAD"));
    }

    @Test
    public void requestOfAnotherBodyTypeOrMethodOrBarePairsIsSent() throws Exception {
        // A text/plain POST, a PATCH with string data, and a GET whose data is already a pair
        // string.
        PageActivity page = open(tmp.newFolder("mp"), js(
                "mc.request(cb('text', { url: URL + '/text', method: 'POST', data: 'hello', header: { 'Content-Type': 'text/plain' } }));"
                + "mc.request(cb('patch', { url: URL + '/patch', method: 'PATCH', data: 'p2' }));"
                + "mc.request(cb('pairs', { url: URL + '/pairs', data: 'a=&b=2' }));"));
        waitFor(page, "text.done");
        waitFor(page, "patch.done");
        String log = waitFor(page, "pairs.done");
        assertTrue(log, log.contains("text.ok {\"data\":\"ok\""));
        assertTrue(log, log.contains("patch.ok {\"data\":\"ok\""));
        assertTrue(log, log.contains("pairs.ok {\"data\":\"ok\""));
        assertTrue(seen("POST /text"), seen("POST /text").endsWith(" hello"));
        assertTrue(seen("PATCH /patch"), seen("PATCH /patch").endsWith(" p2"));
        // The pair string 'a=&b=2' is added to the GET query; only b=2 is checked.
        assertTrue(seen("GET /pairs"), seen("GET /pairs").contains("b=2"));
    }

    @Test
    public void downloadReportsProgressAndItsFileWhichUploadSendsWithFormData() throws Exception {
        // Granted in advance, so the download goes ahead without asking for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The script counts download progress events in n and keeps the last one in last. On
        // success it logs them, then uploads the downloaded file with an extra form field, logging
        // 'sending' at the first upload progress event and logging the event whose progress is 1.
        PageActivity page = open(tmp.newFolder("mp"), js(
                "var n = 0, last, m = 0;"
                + "mc.downloadFile(cb('down', { url: URL + '/file', filePath: 'docs' }, function (r) {"
                + "  put('progress ' + n + ' ' + JSON.stringify(last));"
                + "  mc.uploadFile(cb('up', { url: URL + '/upload', name: 'doc', filePath: r.tempFilePath, formData: { kind: 'report' } }))"
                + "    .onProgressUpdate(function (p) { if (m++ == 0) put('sending'); if (p.progress == 1) put('sent ' + JSON.stringify(p)); });"
                + "})).onProgressUpdate(function (p) { n++; last = p; });"));
        // up.done comes last in this chain, so by then the download's entries are logged too.
        String log = waitFor(page, "up.done");
        // The saved path sits under a Download folder, then one more folder, one or two slashes,
        // the requested docs folder, and a 36-character name of hex digits and dashes in UUID
        // shape.
        assertTrue(log, log.matches(".*down.ok \\{\"statusCode\":200,\"tempFilePath\":\"file://[^\"]*/Download/[^/\"]+//?docs/[-0-9a-f]{36}\"\\}.*"));
        // At least one progress event arrived, and the last one reported all 40000 bytes with
        // progress 1.
        assertTrue(log, log.matches(".*progress [1-9][0-9]* \\{\"progress\":1,\"totalBytesExpectedToWrite\":40000,\"totalBytesWritten\":40000\\}.*"));
        assertTrue(log, log.contains("sending"));
        assertTrue(log, log.matches(".*sent \\{\"progress\":1,\"totalBytesExpectedToWrite\":[0-9]+,\"totalBytesWritten\":[0-9]+\\}.*"));
        assertTrue(log, log.contains("up.ok {\"data\":\"ok\",\"statusCode\":200} ; up.done {\"errMsg\":\"request:complete\"}"));
        String saved = log.replaceAll(".*\"tempFilePath\":\"file://([^\"]*)\".*", "$1");
        assertTrue(saved, new java.io.File(saved).length() == 40000);
        String upload = seen("POST /upload");
        assertTrue(upload, upload.contains("multipart/form-data"));
        // The formData field goes as its own multipart part named kind.
        assertTrue(upload, upload.contains("name=\"kind\"") && upload.contains("report"));
        // The file part takes its field name from the name option and its filename from the saved
        // file.
        assertTrue(upload, upload.contains("name=\"doc\"; filename=\"" + new java.io.File(saved).getName() + "\""));
    }

    @Test
    public void failedRefusedAndAbortedRequestsReachFail() throws Exception {
        // Binding port 0 and closing at once yields a port with nothing listening on it, so the
        // first call's connection is refused.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        // Four calls: a refused connection, a 404, a call aborted right after it starts, and an
        // OPTIONS request.
        PageActivity page = open(tmp.newFolder("mp"), js(
                "mc.request(cb('closed', { url: 'http://127.0.0.1:" + closed + "/' }));"
                + "mc.request(cb('missing', { url: URL + '/missing' }));"
                + "mc.request(cb('slow', { url: URL + '/slow' })).abort();"
                + "mc.request(cb('options', { url: URL + '/options', method: 'OPTIONS', dataType: 'text' }));"));
        // Each wait replaces log; the last one holds the entries of all four calls.
        String log = waitFor(page, "closed.done");
        log = waitFor(page, "missing.done");
        log = waitFor(page, "slow.done");
        log = waitFor(page, "options.done");
        // The client's connect error text follows "request:fail " and ends with the closed port.
        assertTrue(log, log.contains("closed.fail {\"errMsg\":\"request:fail Failed to connect to /127.0.0.1:" + closed));
        // A 404 counts as a failure even though the server sent a body.
        assertTrue(log, log.contains("missing.fail {\"errMsg\":\"request:fail request failed, response code is 404\"} ; missing.done"));
        // okhttp words an abort by how far the call got: "Canceled", "Socket is closed", "Socket closed"
        assertTrue(log, log.matches(".*slow\\.fail \\{\"errMsg\":\"request:fail (Canceled|Socket is closed|Socket closed)\"\\} ; slow\\.done.*"));
        // OPTIONS is sent like any other method and succeeds.
        assertTrue(log, log.contains("options.ok {\"data\":\"ok\""));
        assertTrue(seen("OPTIONS /options"), seen("OPTIONS /options").startsWith("OPTIONS"));
    }

    @Test
    public void uploadStaysInTheProjectAndDownloadInItsFolderOrAsksForStorage() throws Exception {
        // The path and text after the script add data/up.txt to the project for the first upload;
        // the upload check expects that text in the request.
        PageActivity page = open(tmp.newFolder("mp"), js(
                "mc.uploadFile(cb('up', { url: URL + '/upload', name: 'f', filePath: 'data/up.txt' }));"
                + "mc.uploadFile(cb('out', { url: URL + '/upload', name: 'f', filePath: '../secret.txt' }));"
                + "mc.uploadFile(cb('noname', { url: URL + '/upload', filePath: 'data/up.txt' }));"
                + "mc.downloadFile(cb('escape', { url: URL + '/file', filePath: '../../x' }));"
                + "mc.downloadFile(cb('denied', { url: URL + '/file' }));"),
                "data/up.txt", "uploaded text");
        // the user allows the first download's storage request and refuses the second's
        int second = shadowOf(page).getLastRequestedPermission().requestCode;
        // The two storage permissions the downloads ask for.
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Result codes 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED; the first
        // download's request is taken to have the code just below the second's.
        page.onRequestPermissionsResult(second - 1, storage, new int[]{0, 0});
        page.onRequestPermissionsResult(second, storage, new int[]{-1, -1});

        // Only up.done is awaited; the checks below expect the rejected calls to have logged by
        // then.
        String log = waitFor(page, "up.done");
        assertTrue(log, log.contains("up.ok {\"data\":\"ok\",\"statusCode\":200}"));
        assertTrue(seen("POST /upload"), seen("POST /upload").contains("filename=\"up.txt\"") && seen("POST /upload").contains("uploaded text"));
        // A path climbing out of the project with ../ is refused with this message.
        assertTrue(log, log.contains("out.fail {\"errMsg\":\"request:fail property filePath is invalid\"} ; out.done"));
        // Without a name option the upload fails.
        assertTrue(log, log.contains("noname.fail {\"errMsg\":\"request:fail property name is need\"} ; noname.done"));
        // Even with storage allowed, a filePath leaving the download folder is refused.
        assertTrue(log, log.contains("escape.fail {\"errMsg\":\"request:fail property filePath is invalid\"} ; escape.done"));
        // The refused download is reported by a custom toast in the toast_text view, not by a log
        // entry.
        assertTrue("the refusal is told", ShadowToast.showedCustomToast("用户取消授权", R.id.toast_text));
    }
}
