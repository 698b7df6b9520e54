/*
 * Tests the reminders tab, the second tab of the main screen, whose TabLayout has a to-do page and
 * a message page. The to-do test adds ten older to-dos on the server so that the list needs a
 * second page, then ignores one, which the server must record, and opens another, which must start
 * its H5 app. On the message page it marks every message read and then clears them all, each
 * action through the title bar's dialog. The other tests check that a to-do refresh recovers after
 * a failed connection, and that a long press on a message opens only its menu.
 */
package com.selsatra.elight.remind;

import static com.selsatra.elight.LoggedIn.dialogButton;
import static com.selsatra.elight.LoggedIn.tap;
import static com.selsatra.elight.LoggedIn.texts;
import static com.selsatra.elight.LoggedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.worktable.Html5Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/** The reminders tab, its to-dos and its messages. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void todosPageIgnoreAndOpenThenMessagesMarkReadAndClear() {
        // Adds T010 to T019, with creation times one apart; with the server's own 3 to-dos, 13
        // rows in all, more than one page.
        for (int i = 10; i < 20; i++)
            server.server.data().getJSONArray("todos").add(new JSONObject().fluentPut("TTI_ID", "T0" + i).fluentPut("TUI_ID", "U001")
                    .fluentPut("CREATE_TIME", 1717000000000L + i).fluentPut("TTI_TITLE", "旧待办" + i).fluentPut("TTI_CONTENT", "")
                    .fluentPut("TAI_ID", "APP02").fluentPut("TTI_JSON", "{\"type\":\"02\",\"param\":\"http://example.com/\"}").fluentPut("TTI_STATUS", "0"));
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 1);
        TabLayout tabs = main.findViewById(R.id.remindTab);
        RecyclerView todos = main.findViewById(R.id.todoList);
        assertTrue(until(() -> todos.getChildCount() > 0));
        assertEquals("合同会签", texts(todos, R.id.todoTitle).get(0));
        todos.scrollBy(0, 100000);
        // The second page brings the list to 13 rows, and the tab title shows that count.
        assertTrue("the last row asks for the next page", until(() -> todos.getAdapter().getItemCount() == 13));
        assertEquals("待办(13)", tabs.getTabAt(0).getText().toString());

        // Returns to the top, so row 0 is the first to-do again before its ignore button is
        // tapped.
        todos.scrollToPosition(0);
        LoggedIn.idle();
        tap(todos.getChildAt(0).findViewById(R.id.todoIgnore));
        dialogButton("确认忽略");
        // Ignoring asks for a confirm, then sets the to-do's status to "2" on the server, which is
        // checked for T003.
        assertTrue(until(() -> "2".equals(server.server.todoStatus("T003"))));
        assertTrue("the ignored to-do leaves the list", until(() -> !texts(todos, R.id.todoTitle).contains("合同会签")));
        assertEquals("待办(12)", tabs.getTabAt(0).getText().toString());

        // The ignored to-do is gone, so row 0 is now the next to-do, which belongs to an H5 app.
        tap(todos.getChildAt(0));
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("a to-do of an H5 app opens that app", Html5Activity.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getExtras().getString("url").endsWith("fileId=h5demo.html"));

        // The first child of a TabLayout holds the tab views; its second child here is the
        // messages tab.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        RecyclerView msgs = main.findViewById(R.id.msgList);
        assertTrue(until(() -> msgs.getAdapter() != null && msgs.getAdapter().getItemCount() == 3));
        assertEquals("会议通知", texts(msgs, R.id.msgTitle).get(0));
        // Only rows that are bound count, so this compares bound rows with the unread dots among
        // them.
        assertEquals("every row is marked unread", msgs.getChildCount(), unread(msgs));
        TextView more = main.findViewById(R.id.mainTitle).findViewById(R.id.tv_more);
        assertEquals("the title bar offers its actions", "\ue637", more.getText().toString());
        tap(more);
        dialogButton("全部标记已读");
        // The dots go at once; the read receipts reach the server later, one for each of the 3
        // messages.
        assertEquals(0, unread(msgs));
        assertTrue("read receipts reach the server", until(() -> server.server.readReceipts().size() == 3));

        tap(more);
        // Clearing needs two steps: the action from the menu, then a confirm.
        dialogButton("清空消息");
        dialogButton("确定清空");
        assertEquals(0, msgs.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.msgNoData).isShown());
    }

    /** A to-do refresh while the server can't be reached tells so, and the next refresh loads again. */
    @Test
    public void todoRefreshWorksAgainAfterTheServerWasUnreachable() throws Exception {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 1);
        RecyclerView todos = main.findViewById(R.id.todoList);
        assertTrue(until(() -> todos.getChildCount() > 0));
        // Keeps the real port to put back later.
        String port = Config.port;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the pull below cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.port = String.valueOf(closed.getLocalPort());
        }
        LoggedIn.pull(main.findViewById(R.id.todoRefresh));
        assertTrue(until(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // Restores the port before the next pull; the to-do added after the failure must show up,
        // proving loading works again.
        Config.port = port;
        server.server.data().getJSONArray("todos").add(new JSONObject().fluentPut("TTI_ID", "T100").fluentPut("TUI_ID", "U001")
                .fluentPut("CREATE_TIME", 1718000000000L).fluentPut("TTI_TITLE", "新待办").fluentPut("TAI_ID", "APP02").fluentPut("TTI_STATUS", "0"));
        LoggedIn.pull(main.findViewById(R.id.todoRefresh));
        assertTrue(until(() -> texts(todos, R.id.todoTitle).contains("新待办")));
    }

    /** A long press on a message opens its menu only: releasing it neither opens the message's app nor marks it read. */
    @Test
    public void longPressOnAMessageOnlyOpensItsMenu() {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 1);
        TabLayout tabs = main.findViewById(R.id.remindTab);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        RecyclerView msgs = main.findViewById(R.id.msgList);
        assertTrue(until(() -> msgs.getChildCount() > 0));
        // Drains the activity the login started, so the later assertNull sees only what the long
        // press might start.
        shadowOf(main).getNextStartedActivity(); // what the login started before
        View row = msgs.getChildAt(0);
        // The same down time is used for both events, so the up event ends the gesture the down
        // event began.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the main looper's clock to twice the long-press timeout while the finger is down,
        // e.g. 800 ms if the timeout is 400 ms, so the long press fires.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        LoggedIn.idle();
        assertNull("no app is opened", shadowOf(main).getNextStartedActivity());
        assertEquals("the message stays unread", View.VISIBLE, row.findViewById(R.id.msgTip).getVisibility());
    }

    /**
     * Counts only the bound child rows whose unread dot is visible, not every item in the adapter.
     */
    private static int unread(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.msgTip).getVisibility() == View.VISIBLE) n++;
        return n;
    }
}
