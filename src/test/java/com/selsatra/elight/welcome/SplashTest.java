package com.selsatra.elight.welcome;

import static com.selsatra.elight.AppStart.fresh;
import static com.selsatra.elight.AppStart.next;
import static com.selsatra.elight.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the app starts from the launcher, counts down and opens the login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public ServerRule server = new ServerRule();

    Application app;

    @Before
    public void setUp() {
        app = fresh();
    }

    private void saveLogin(String loginId, String pwd) {
        UserInfo.loginId = loginId;
        UserInfo.pwd = pwd;
        Config.autoLogin = true;
        Config.writeConfig(Config.getConfigFile(app));
    }

    @Test
    public void withoutSavedLoginCountdownOpensLoginScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        assertEquals("", ((android.widget.EditText) welcome.findViewById(com.selsatra.elight.R.id.welcomeAccount)).getText().toString());
    }

    @Test
    public void savedLoginReachesMainScreen() {
        saveLogin("zhangsan", "123456");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        MainActivity main = next(welcome, MainActivity.class);
        assertEquals("张三", UserInfo.name);
    }

    @Test
    public void wrongSavedPasswordLandsOnLoginScreen() {
        saveLogin("zhangsan", "wrong");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
