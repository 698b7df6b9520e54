/*
 * Logs in, opens the fifth tab and checks the user's name, department and drawn avatar, then logs
 * out. Logging out must turn auto-login off both in Config and in the saved JSON config file, and
 * finish the main screen with RESULT_OK. The login screen below is then handed that result and
 * must show its form with the account kept and the password empty. Native graphics mode makes
 * Robolectric draw real pixels, which the avatar check reads.
 */
package com.selsatra.elight.mine;

import static com.selsatra.elight.LoggedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/** The mine tab shows the user and logs out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void showsUserAndLogoutReturnsToLogin() throws Exception {
        MainActivity main = LoggedIn.main();
        // The login set auto-login on, so finding it off later shows that the logout turned it
        // off.
        assertTrue("the login turned auto-login on", Config.autoLogin);
        LoggedIn.tab(main, 4);
        assertEquals("张三", ((TextView) main.findViewById(R.id.mineName)).getText().toString());
        assertEquals("移动开发组", ((TextView) main.findViewById(R.id.mineDept)).getText().toString());
        // the avatar, drawn as its parent draws it (the canvas follows the view's scroll): a
        // circle of the theme colour with the initials in white
        View avatar = main.findViewById(R.id.mineLogo);
        // The bitmap has the size of the laid-out avatar view, so every pixel of it is checked.
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.translate(-avatar.getScrollX(), -avatar.getScrollY());
        avatar.draw(canvas);
        // The sample point lies at half the width and four fifths of the height, e.g. (50, 80) in
        // a 100 by 100 view, inside the circle.
        assertEquals(0xFF1E88E5, drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() * 4 / 5));
        int[] pixels = new int[avatar.getWidth() * avatar.getHeight()];
        drawn.getPixels(pixels, 0, avatar.getWidth(), 0, 0, avatar.getWidth(), avatar.getHeight());
        // Any pure white pixel counts as part of the white initials.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));

        tap(main.findViewById(R.id.logoutBlock));
        assertFalse(Config.autoLogin);
        // Reads the saved config file back and parses it as JSON to check the stored flag, not
        // only the in-memory one.
        assertFalse("auto-login is off in the saved config", JSON.parseObject(new String(Files.readAllBytes(
                Config.getConfigFile(main).toPath()), "UTF-8")).getBooleanValue("autoLogin"));
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The login screen under it gets the result and shows its form again.
        shadowOf(LoggedIn.welcome).receiveResult(LoggedIn.mainIntent, Activity.RESULT_OK, null);
        assertEquals("zhangsan", ((EditText) LoggedIn.welcome.findViewById(R.id.welcomeAccount)).getText().toString());
        assertEquals("", ((EditText) LoggedIn.welcome.findViewById(R.id.welcomePassword)).getText().toString());
    }
}
