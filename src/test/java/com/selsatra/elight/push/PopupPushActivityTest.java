/*
 * Simulates tapping a push notification: PopupPushActivity is started with a title, a summary and
 * an extras bundle, and the app comes up through Splash and WelcomeActivity to the main screen.
 * The main screen routes by the extras' type: "02" opens the article named in params, "03" shows
 * the to-do page, and no type leaves the first page. Each test first logs in and exits the app, so
 * the notification starts it from a user who has logged in before. The last test also checks the
 * notification channel the Application created.
 */
package com.selsatra.elight.push;

import static com.selsatra.elight.PushCrashStart.logIn;
import static com.selsatra.elight.PushCrashStart.next;
import static com.selsatra.elight.PushCrashStart.skipSplash;
import static com.selsatra.elight.PushCrashStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.application.App;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.PushCache;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.news.NewsDetailActivity;
import com.selsatra.elight.welcome.Splash;
import com.selsatra.elight.welcome.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A tapped notification starts the app through Splash, and the main screen routes it. */
@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** zhangsan logged in earlier and left the app; tapping the notification brings it up again. */
    private MainActivity tapNotification(String type, String params) {
        // Logs in and exits the app, so the notification finds a user who has logged in but has no
        // screen open.
        logIn();
        App.getInstance().exit();
        Bundle extras = new Bundle();
        // A null type leaves the extras bundle empty, which is the no-type case.
        if (type != null) {
            extras.putString("type", type);
            extras.putString("params", params);
        }
        // Type and params travel in a Bundle under "extras", next to the title and summary.
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "ELight").putExtra("summary", "新消息").putExtra("extras", extras);
        Robolectric.buildActivity(PopupPushActivity.class, notice).setup();
        // Walks the started activities in order: Splash, then WelcomeActivity, then the main
        // screen.
        skipSplash(next(Splash.class), WelcomeActivity.class);
        return next(MainActivity.class);
    }

    @Test
    public void articleNoticeOpensThatArticle() {
        // params is a JSON string naming the article to open.
        tapNotification("02", "{\"id\":\"N002\"}");
        WebView web = next(NewsDetailActivity.class).findViewById(R.id.newsDetailWebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Opening the article counted one read on the server, which then holds 31 for N002.
        assertEquals(31, server.server.readTimes("N002"));
        assertEquals("http://127.0.0.1:" + server.server.port() + "/getfile?fileId=article2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void todoNoticeShowsTheTodoList() {
        MainActivity main = tapNotification("03", "{}");
        ShadowLooper.idleMainLooper();
        // Type "03" moves the pager to item 1, the to-do page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.ViewPagerLayout)).getCurrentItem());
        assertTrue(main.isTodoShow());
    }

    @Test
    public void noticeWithoutTypeOnlyOpensTheMainScreen() {
        MainActivity main = tapNotification(null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.ViewPagerLayout)).getCurrentItem());
        // No other activity was started, and the pending push data is left empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", PushCache.pushData);
        // The Application made the channel the notifications come on.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel the notifications use has high importance, as the Application set it up.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(Config.push_channel_id).getImportance());
    }
}
