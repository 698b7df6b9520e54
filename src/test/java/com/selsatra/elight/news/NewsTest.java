/*
 * Checks the news tab of the main screen against the stub server's article data, which the tests
 * change while they run. The list must load its first page, load a second when scrolled to the
 * end, stop paging after that, and show a newly added article after a pull to refresh. Opening an
 * article must raise its read count on the server and show it in a WebView. A removed article must
 * give the no-data page, and an expired session must send the user back to login.
 */
package com.selsatra.elight.news;

import static com.selsatra.elight.LoggedIn.texts;
import static com.selsatra.elight.LoggedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The news tab lists the server's articles, pages, refreshes and opens one. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void listPagesRefreshesAndOpensAnArticle() {
        MainActivity main = LoggedIn.main();
        RecyclerView list = main.findViewById(R.id.newsList);
        // until polls its condition, here waiting for rows to be bound, before the list is read.
        assertTrue(until(() -> list.getChildCount() > 1));
        assertEquals(Arrays.asList("移动办公平台上线", "食堂菜单更新"), texts(list, R.id.newsTitle).subList(0, 2));
        assertEquals("101", texts(list, R.id.newsRead).get(0));

        // A scroll far past the end reaches the last row, which makes the list ask for the second
        // page; the two pages hold 7 articles in all.
        list.scrollBy(0, 100000);
        assertTrue("the last row asks for the next page", until(() -> list.getAdapter().getItemCount() == 7));
        // A second scroll to the end must not ask for more, and idling lets any request it did
        // start finish before the count is checked.
        list.scrollBy(0, 100000);
        LoggedIn.idle();
        assertEquals("a short page ends the paging", 7, list.getAdapter().getItemCount());
        assertEquals("公司年度表彰大会圆满举行", texts(list, R.id.newsTitle).get(texts(list, R.id.newsTitle).size() - 1));

        // Added on the server after the list has loaded, so only a refresh can show it, and it
        // must be first.
        server.server.data().getJSONArray("articles").add(new JSONObject().fluentPut("TAD_ID", "N008")
                .fluentPut("TAD_TITLE", "新文章").fluentPut("PUBLISH_TIME", 1717891200000L).fluentPut("TAD_TYPE", "1")
                .fluentPut("TAD_IMAGE_ID", "news1.png").fluentPut("TAD_READ_TIMES", 0));
        // Returns to the top first, so the pull gesture starts from the first row.
        list.scrollToPosition(0);
        LoggedIn.idle();
        LoggedIn.pull(main.findViewById(R.id.newsRefresh));
        assertTrue("refresh reloads the newest page", until(() -> texts(list, R.id.newsTitle).get(0).equals("新文章")));

        // After the refresh the new article is row 0, so row 1 is the former first row, N007,
        // whose read count goes from 101 to 102.
        LoggedIn.tap(list.getChildAt(1));
        NewsDetailActivity detail = LoggedIn.next(main, NewsDetailActivity.class);
        assertTrue("the read count goes up on the server", until(() -> server.server.readTimes("N007") == 102));
        WebView web = detail.findViewById(R.id.newsDetailWebView);
        // Image articles are shown as HTML passed to loadDataWithBaseURL, and that HTML must point
        // at the image's getfile URL.
        assertTrue("an image article shows its image", until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("getfile?fileId=news1.png")));
    }

    /** Opening an article the server no longer has, or with an expired session. */
    @Test
    public void missingArticleShowsNoDataPageAndExpiredSessionReturnsToLogin() {
        MainActivity main = LoggedIn.main();
        RecyclerView list = main.findViewById(R.id.newsList);
        assertTrue(until(() -> list.getChildCount() > 1));
        // The list is not refreshed, so row 0 still shows N007 although the server no longer has
        // it.
        server.server.data().getJSONArray("articles").removeIf(a -> "N007".equals(((JSONObject) a).getString("TAD_ID")));
        LoggedIn.tap(list.getChildAt(0));
        WebView web = LoggedIn.next(main, NewsDetailActivity.class).findViewById(R.id.newsDetailWebView);
        // String.valueOf turns a not-yet-loaded null URL into text, so the check can run before
        // anything loads.
        assertTrue(until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("file:///android_asset/www/nodatas.html?msg=")));

        // With every session cleared, the next detail request must lead the user back to login,
        // which expiredLogin checks.
        server.server.clearSessions();
        LoggedIn.tap(list.getChildAt(1));
        LoggedIn.expiredLogin(LoggedIn.next(main, NewsDetailActivity.class));
    }
}
