/*
 * Logs zhangsan in through LoggedIn.main and opens the contacts tab (index 3). It then checks the
 * department tree, a contact's detail screen, the search results and the my-department screen.
 * Rows are read with texts, which collects each row's visible text for an id from the top down.
 * The main screen stays alive under the screens it opens, so the tree can be tapped again after
 * the detail screen has been checked.
 */
package com.selsatra.elight.contact;

import static com.selsatra.elight.LoggedIn.tap;
import static com.selsatra.elight.LoggedIn.texts;
import static com.selsatra.elight.LoggedIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatra.elight.LoggedIn;
import com.selsatra.elight.R;
import com.selsatra.elight.ServerRule;
import com.selsatra.elight.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The contacts tab: department tree, search, contact detail, my department. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void treeExpandsSearchFindsAndDetailAndMyDepartmentShow() {
        MainActivity main = LoggedIn.main();
        LoggedIn.tab(main, 3);
        RecyclerView tree = main.findViewById(R.id.contactList);
        // The top level has three rows: the group and its two departments.
        assertTrue(until(() -> tree.getChildCount() == 3));
        assertEquals(Arrays.asList("示例集团", "信息技术部", "行政部"), texts(tree, R.id.treeNodeName));

        // Row 1 is 信息技术部. Opening it inserts one sub-department and one person below it, so the
        // count goes from 3 to 5.
        tap(tree.getChildAt(1));
        assertTrue("a department opens into its sub-departments and people", until(() -> tree.getChildCount() == 5));
        assertEquals(Arrays.asList("示例集团", "信息技术部", "移动开发组", "王五", "行政部"), texts(tree, R.id.treeNodeName));
        // After the expansion, row 3 is 王五, and tapping a person opens ContactDetailActivity.
        tap(tree.getChildAt(3));
        ContactDetailActivity detail = LoggedIn.next(main, ContactDetailActivity.class);
        // The detail fields fill in after a reply arrives, so the test waits for the name before
        // it reads the other fields.
        assertTrue(until(() -> "王五".contentEquals(((TextView) detail.findViewById(R.id.contactDetailName)).getText())));
        assertEquals("信息技术部", ((TextView) detail.findViewById(R.id.contactDetailDept)).getText().toString());
        assertEquals("13800000003", ((TextView) detail.findViewById(R.id.contactDetailTel)).getText().toString());
        assertEquals("wangwu@example.com", ((TextView) detail.findViewById(R.id.contactDetailMail)).getText().toString());

        // These two checks use no until: the closing and reopening must show at once, after tap's
        // idle, without waiting for a new reply.
        tap(tree.getChildAt(1));
        assertEquals("the department closes", 3, tree.getChildCount());
        tap(tree.getChildAt(1));
        assertEquals("and opens again from what was loaded", 5, tree.getChildCount());

        RecyclerView found = main.findViewById(R.id.searchList);
        search(main, "李");
        assertTrue(until(() -> found.isShown() && texts(found, R.id.searchName).equals(Arrays.asList("李四"))));
        search(main, "不存在的人");
        // The search that finds no one is confirmed by its toast. The extra idle then lets the
        // list settle before it is checked to be empty.
        assertTrue(until(() -> "暂无更多结果".equals(ShadowToast.getTextOfLatestToast())));
        LoggedIn.idle();
        assertEquals("a search that finds nobody shows nothing", 0, found.getChildCount());

        tap(main.findViewById(R.id.contactSearch).findViewById(R.id.search_close_btn));
        tap(main.findViewById(R.id.myDept));
        MyDeptActivity mine = LoggedIn.next(main, MyDeptActivity.class);
        RecyclerView dept = mine.findViewById(R.id.myDeptList);
        assertTrue(until(() -> dept.getChildCount() == 2));
        assertEquals("移动开发组", ((TextView) mine.findViewById(R.id.deptName)).getText().toString());
        assertEquals(Arrays.asList("张三", "李四"), texts(dept, R.id.treeNodeName));
    }

    /** The user taps the search box, types and presses the keyboard's search key. */
    private static void search(MainActivity main, String text) {
        // search_src_text and search_close_btn are the inner text field and close button of the
        // search view.
        EditText box = main.findViewById(R.id.contactSearch).findViewById(R.id.search_src_text);
        box.requestFocus();
        box.setText(text);
        // Sending IME_ACTION_SEARCH acts like the keyboard's search key. Focus is requested first,
        // as a user's tap on the box would do.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LoggedIn.idle();
    }
}
