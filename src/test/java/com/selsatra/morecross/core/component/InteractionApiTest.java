/*
 * Tests for toast, loading, modal and action sheet, with scripts run in a page via ApiPages.open
 * and the page's callback log read via ApiPages.log. Log entries have the form name.ok or
 * name.fail with the JSON result, then name.done. dialogWith finds a shown dialog by a view id and
 * optional text, and button finds a visible action-sheet item by its label. Tests click dialog
 * buttons or send keys, idle the main looper where callbacks are posted, and then check both the
 * log and which dialogs are still showing.
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.component.ApiPages.log;
import static com.selsatra.morecross.core.component.ApiPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Toast, loading, modal and action sheet, called from a page's script. */
@RunWith(RobolectricTestRunner.class)
public class InteractionApiTest {
    /**
     * Each test writes its mini-program into its own fresh folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shown dialog holding a view with this id and, if given, this text. */
    private static Dialog dialogWith(int id, String text) {
        // getShownDialogs also holds dialogs shown earlier and since dismissed, so the isShowing
        // check keeps only those still up. The first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            // A null text matches any dialog that has the view. Otherwise the view must be a
            // TextView whose text equals text exactly.
            if (d.isShowing() && v != null && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return d;
            }
        }
        return null;
    }

    /**
     * Only direct children of the item area are searched, and hidden buttons are skipped. Returns
     * null when no visible button has this label.
     */
    private static Button button(Dialog sheet, String text) {
        ViewGroup area = sheet.findViewById(R.id.actionsheet_addarea);
        for (int i = 0; i < area.getChildCount(); i++) {
            View v = area.getChildAt(i);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        return null;
    }

    @Test
    public void toastLoadingModalAndActionSheetAnswerThePage() throws Exception {
        // the modal's answer hides the toast and the loading box
        PageActivity page = open(tmp.newFolder("mp"),
                "mc.showToast(cb('toast', { title: 'Saved', icon: 'none', duration: 3000 }));"
                + "mc.showLoading(cb('load', { title: 'Wait' }));"
                + "mc.showModal(cb('modal', { title: 'Delete?', content: 'For good' },"
                + " function () { mc.hideToast(cb('hide')); mc.hideLoading(cb('unload')); }));"
                + "mc.showActionSheet(cb('sheet', { itemList: ['Copy', 'Move', 'Drop'], itemColor: '#ff0000' }));");
        // showToast without mask uses a custom Toast, which ShadowToast records.
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(ShadowToast.showedCustomToast("Saved", R.id.toast_text));
        // icon 'none' hides the success mark.
        assertEquals(View.GONE, toast.getView().findViewById(R.id.fontView).getVisibility());
        // The loading box is a Dialog sharing the toast_text view, told apart here by its title
        // "Wait".
        Dialog loading = dialogWith(R.id.toast_text, "Wait");
        assertNotNull(loading);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.avi).getVisibility());
        Dialog modal = dialogWith(R.id.title, "Delete?");
        // The action sheet is the only shown dialog with an item area, so no text is needed to
        // find it.
        Dialog sheet = dialogWith(R.id.actionsheet_addarea, null);

        // Confirming the modal runs its callback, which calls hideToast and hideLoading.
        modal.findViewById(R.id.confirm).performClick();
        // "Move" is the second item, so the sheet reports tapIndex 1.
        button(sheet, "Move").performClick();
        // Runs callbacks the clicks posted, so the log is complete before it is read.
        ShadowLooper.idleMainLooper();

        String log = log(page);
        // showToast answers ok as soon as the toast is shown, followed straight away by done.
        assertTrue(log, log.contains("toast.ok {\"errMsg\":\"showToast:ok\"} ; toast.done"));
        assertTrue(log, log.contains("modal.ok {\"cancel\":false,\"confirm\":true}"));
        assertTrue(log, log.contains("modal.done {\"errMsg\":\"showModal:complete\"}"));
        assertTrue(log, log.contains("hide.ok {\"errMsg\":\"hideToast:ok\"}"));
        assertTrue(log, log.contains("unload.ok {\"errMsg\":\"hideLoading:ok\"}"));
        assertTrue(log, log.contains("sheet.ok {\"tapIndex\":1} ; sheet.done {\"errMsg\":\"showActionSheet:complete\"}"));
        assertFalse(modal.isShowing());
        assertFalse(sheet.isShowing());
        assertFalse("hideLoading closes the box", loading.isShowing());
        assertTrue("hideToast cancels a toast without mask", shadowOf(toast).isCancelled());
    }

    @Test
    public void maskedToastShowsThePageImageForItsDurationAndMaskedLoadingDims() throws Exception {
        // The PNG is written into the page's own folder. A relative image path is resolved next to
        // the page script.
        File dir = tmp.newFolder("mp");
        new File(dir, "pages/index").mkdirs();
        Files.write(new File(dir, "pages/index/ok.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg=="));
        // With mask set, both calls show a Dialog rather than a Toast, so dialogWith finds them.
        open(dir, "mc.showToast({ title: 'Done', image: 'ok.png', mask: true, duration: 2000 });"
                + "mc.showLoading({ title: 'Busy', mask: true });");
        Dialog toast = dialogWith(R.id.toast_text, "Done");
        ImageView image = toast.findViewById(R.id.toast_image);
        // The image is set asynchronously. Polls for up to 200 × 10 ms, idling the main looper
        // each round, until a drawable appears.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the image beside the page's script is shown", image.getDrawable());
        assertEquals("an image replaces the success mark", View.GONE, toast.findViewById(R.id.fontView).getVisibility());
        // Waits 2500 ms, beyond the 2000 ms duration, and idling then runs the pending dismissal.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertFalse("gone after its duration", toast.isShowing());

        Dialog loading = dialogWith(R.id.toast_text, "Busy");
        // mask sets FLAG_DIM_BEHIND on the loading window.
        assertTrue("mask dims the page", (loading.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    }

    @Test
    public void cancelsAndBadOptionsReachTheRightCallbacks() throws Exception {
        // Seven items exceed the limit of six, an empty list is below one, and a nine-character
        // confirmText exceeds four. All three fail without waiting for the user.
        PageActivity page = open(tmp.newFolder("mp"),
                "mc.showActionSheet(cb('seven', { itemList: ['1', '2', '3', '4', '5', '6', '7'] }));"
                + "mc.showActionSheet(cb('none', { itemList: [] }));"
                + "mc.showModal(cb('long', { title: 'Long', confirmText: 'Confirmed' }));"
                + "mc.showModal(cb('modal', { title: 'Leave?' }));"
                + "mc.showActionSheet(cb('sheet', { itemList: ['Copy'] }));");
        // The rejected modal never showed, so no dialog carries its title.
        assertNull("a rejected modal shows nothing", dialogWith(R.id.title, "Long"));
        dialogWith(R.id.title, "Leave?").findViewById(R.id.cancel).performClick();
        // Cancelling the action sheet reports fail "cancel" followed by done, never ok.
        dialogWith(R.id.actionsheet_addarea, null).findViewById(R.id.actionsheet_cancel).performClick();

        String log = log(page);
        assertTrue(log, log.contains("seven.fail {\"errMsg\":\"showActionSheet:fail itemList should not be large than 6\"} ; seven.done"));
        assertTrue(log, log.contains("none.fail {\"errMsg\":\"showActionSheet:fail itemList should have at least 1 item\"}"));
        assertTrue(log, log.contains("long.fail {\"errMsg\":\"showModal:fail confirmText length should not larger than 4 Chinese characters\"} ; long.done"));
        // A cancelled modal still answers through success, with cancel true and confirm false.
        assertTrue(log, log.contains("modal.ok {\"cancel\":true,\"confirm\":false} ; modal.done"));
        assertTrue(log, log.contains("sheet.fail {\"errMsg\":\"showActionSheet:fail cancel\"} ; sheet.done"));
        assertFalse(log, log.contains("sheet.ok"));
    }

    @Test
    public void eachModalAnswersItsOwnCaller() throws Exception {
        // Three modals are open at once. Each answer must reach its own callbacks, whichever order
        // they are answered in.
        PageActivity page = open(tmp.newFolder("mp"), "mc.showModal(cb('first', { title: 'First' }));"
                + "mc.showModal(cb('second', { title: 'Second' }));mc.showModal(cb('third', { title: 'Third' }));");
        Dialog first = dialogWith(R.id.title, "First"), second = dialogWith(R.id.title, "Second");
        dialogWith(R.id.title, "Third").findViewById(R.id.confirm).performClick();
        // A back key on the second modal answers it as cancel.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.findViewById(R.id.cancel).performClick();

        String log = log(page);
        assertTrue(log, log.contains("third.ok {\"cancel\":false,\"confirm\":true} ; third.done"));
        assertTrue("back answers cancel", log.contains("second.ok {\"cancel\":true,\"confirm\":false} ; second.done"));
        assertTrue(log, log.contains("first.ok {\"cancel\":true,\"confirm\":false} ; first.done"));
        // Splitting on ".ok " gives one more piece than there are matches, so this checks exactly
        // three ok callbacks: one per modal, none twice.
        assertEquals(log, 3, log.split("\\.ok ").length - 1);
        assertFalse(first.isShowing() || second.isShowing());
    }
}
