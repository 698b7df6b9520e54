/*
 * Robolectric tests of the login screen, each with a new application and a WelcomeActivity built
 * in setUp. typeAndLogin fills the two fields and submits, and ServerRule's server answers. Each
 * test then checks one of these: toasts, the next started intent, the config file on disk, the
 * isLogining flag or the server's recorded login reports. The cases are a good login, empty
 * fields, a wrong password, an expired session and an unreachable server.
 */
package com.selsatra.elight.welcome;

import static com.selsatra.elight.AppStart.fresh;
import static com.selsatra.elight.AppStart.next;
import static com.selsatra.elight.AppStart.typeAndLogin;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.worktable.OffLineWorkTableActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The login screen logs in, remembers the login, refuses bad input and reports failures. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    Application app;
    /**
     * Built in setUp, so each test starts from an untouched login screen.
     */
    WelcomeActivity welcome;

    @Before
    public void setUp() {
        app = fresh();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void loginOpensMainScreenAndRemembersLogin() throws Exception {
        typeAndLogin(welcome, "zhangsan", "123456");
        next(welcome, MainActivity.class);
        // The config file is parsed as JSON from disk, which proves the login was written out and
        // not only kept in memory.
        JSONObject saved = JSON.parseObject(new String(Files.readAllBytes(Config.getConfigFile(app).toPath()), StandardCharsets.UTF_8));
        assertEquals("zhangsan", saved.getString("loginId"));
        assertEquals("123456", saved.getString("pwd"));
        assertTrue(saved.getBooleanValue("autoLogin"));
        // The server records one login report for the successful login.
        assertEquals(1, server.server.loginReports().size());
    }

    @Test
    public void emptyFieldsAreRefused() {
        typeAndLogin(welcome, "", "123456");
        // idleMainLooper runs the posted work so the toast is shown before it is read. Empty
        // fields are refused without a login, so isLogining stays false.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        typeAndLogin(welcome, "zhangsan", "");
        ShadowLooper.idleMainLooper();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isLogining);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        typeAndLogin(welcome, "zhangsan", "654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // A failed login leaves autoLogin false, so the next start will not try the wrong password
        // again.
        assertFalse(Config.autoLogin);
    }

    @Test
    public void expiredSessionShowsNoteAndDoesNotLogInAgain() {
        typeAndLogin(welcome, "zhangsan", "123456");
        Intent toMain = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        // Clearing the server's sessions makes the session from this login unknown, so the next
        // request is answered as expired.
        server.server.clearSessions();
        // The main screen's first page asks for the news and the server answers A02.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent intent = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The returned login screen shows the timeout note and fills in the account from the
        // expired login.
        assertEquals(View.VISIBLE, again.findViewById(R.id.welcomeTimeout).getVisibility());
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.welcomeAccount)).getText().toString());
        assertFalse(again.isLogining);
    }

    @Test
    public void unreachableServerOffersOfflineWorkTable() {
        // With the port set to 1, where the test server does not listen, the login cannot connect.
        Config.port = "1";
        typeAndLogin(welcome, "zhangsan", "123456");
        View offline = welcome.findViewById(R.id.welcomeOffline);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
        offline.performClick();
        assertEquals(OffLineWorkTableActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
