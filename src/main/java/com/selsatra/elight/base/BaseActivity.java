/*
 * Base for screens that registers each activity with App's list for its lifetime and provides a
 * shared loading dialog, centred toasts, and hiding of the soft keyboard when a tap lands outside
 * the focused text field. dispatchTouchEvent checks each press with isShouldHideKeyboard, then
 * hideKeyboard closes the keyboard for that field's window. backToHome restarts the app at
 * WelcomeActivity in a fresh task.
 */
package com.selsatra.elight.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.util.ProgressUtil;
import com.selsatra.elight.welcome.WelcomeActivity;

// 父Activity，自动将所有Activity加入栈
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        App.getInstance().removeActivity(this);
    }

    // ===============================加载框相关================================
    public void showLoading() {
        // The check keeps repeated calls from opening a second dialog while one is already shown.
        if (!ProgressUtil.isShowing()) {
            ProgressUtil.showDialogForLoading(this, "");
        }
    }

    public void showLoading(String content) {
        if (!ProgressUtil.isShowing()) {
            ProgressUtil.showDialogForLoading(this, content);
        }
    }

    public void hideLoading() {
        if (ProgressUtil.isShowing()) {
            ProgressUtil.dismiss();
        }
    }

    public void showToast(final String msg) {
        // Posted to the UI thread so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public void showErr() {
        this.showToast(getResources().getString(R.string.api_error_msg));
    }

    // ===============================键盘相关================================
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only a press is checked; later moves and releases pass through untouched, and every
            // event still goes on below so the tap reaches its target.
            if (isShouldHideKeyboard(v, ev)) {
                v.clearFocus();
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    //点击位置在输入框之外时返回true
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // False unless the focused view is an EditText, so other focused views keep the keyboard.
        // Bounds are strict, so a tap exactly on the edge counts as outside. Example: a field at
        // (100, 200) sized 300×50 spans x 100–400 and y 200–250, so a tap at (50, 220) returns
        // true.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1],
                    bottom = top + v.getHeight(), right = left + v.getWidth();

            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    //使键盘隐藏
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void backToHome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes the whole current task, so WelcomeActivity
        // starts alone and receives the sessiontimeout extra set to 1.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("sessiontimeout", "1");
        startActivity(intent);
    }
}
