/*
 * Lets the user set, check or change a pattern lock drawn on a Lock9View. The saved pattern lives
 * in Config.gesturePass and is persisted with Config.writeConfig. With no saved pattern, a setup
 * flow runs: the first drawing of at least four nodes is held as tmp_password in
 * SharedPreferences, and a matching second drawing becomes the pattern. With a saved pattern, each
 * drawing is checked against it and error_count counts down from 5. In modify mode a correct
 * drawing clears the pattern and restarts this screen to set a new one. Callers get a
 * gestuireResult extra: 0 for giving up or lockout, 1 for verified, 2 for newly set.
 */
package com.selsatra.elight.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.welcome.WelcomeActivity;
import com.selsatra.elight.widget.TextAvatar;
import com.selsatra.elight.widget.gesturelock.LinkageGroup;
import com.selsatra.elight.widget.gesturelock.Lock9View;

public class GestureLockActivity extends BaseActivity {

    private Lock9View lock9View;
    private LinkageGroup linkageParentView;
    private TextView hintTv;
    private TextView hintDescTv;
    private TextAvatar userIconIv;

    private SharedPreferences spref; // 存储错误次数
    private String type; // 打开方式: check 或 modify
    private String password; // 初始化密码


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock);
        StatusBarUtil.initTranparentStatusBar(this);


        // Callers must start this screen with extras that carry "type", or getExtras() returns
        // null here.
        type  = getIntent().getExtras().getString("type");

        userIconIv = findViewById(R.id.user_icon_iv);
        linkageParentView = findViewById(R.id.linkage_parent_view);
        hintTv = findViewById(R.id.hint_tv);
        hintDescTv = findViewById(R.id.hint_desc_tv);
        lock9View = findViewById(R.id.lock_9_view);


        spref = getSharedPreferences("spref", Context.MODE_PRIVATE);
        // Clearing tmp_password on every creation stops a half-finished setup from an earlier
        // visit from counting as the first drawing.
        spref.edit().putString("tmp_password", "").commit();
        if (TextUtils.isEmpty(Config.gesturePass)) {
            // The count is reset only when no pattern is saved, so remaining attempts carry over
            // between visits while a pattern exists.
            spref.edit().putInt("error_count", 5).commit();
        }

        // This snapshot is used for checking; onBackPressed reads Config again instead.
        password = Config.gesturePass;
        // 手势密码设置模式

        if(TextUtils.isEmpty(password)) {
            linkageParentView.setVisibility(View.VISIBLE);
            userIconIv.setVisibility(View.GONE);
            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(@NonNull int[] mChoose) {
                    // 更新联动布局
                    if(linkageParentView.getVisibility() == View.VISIBLE) {
                        linkageParentView.autoLinkage(mChoose, lock9View.lineColor);
                    }
                }
                @Override
                public boolean onGestureFinished(@NonNull int[] mChoose) {
                    // The pattern is the node numbers joined in drawing order; for example, nodes
                    // 1, 2, 5, 9 give "1259".
                    StringBuilder result = new StringBuilder();
                    for (int integer : mChoose) {
                        result.append(integer);
                    }

                    String tmpPassword = spref.getString("tmp_password", "");
                    // An empty tmp_password means this is the first drawing of the pair.
                    if(TextUtils.isEmpty(tmpPassword)) {
                        // A drawing shorter than four nodes is rejected and tmp_password stays
                        // empty, so the next drawing counts as the first again.
                        if (mChoose.length < 4) {
                            hintDescTv.setTextColor(Color.RED);
                            hintDescTv.setText("至少链接4个点,请重新绘制");
                            if (linkageParentView.getVisibility() == View.VISIBLE) {
                                linkageParentView.clearLinkage();
                            }
                            return true;
                        }

                        if (linkageParentView.getVisibility() == View.VISIBLE) {
                            linkageParentView.clearLinkage();
                        }
                        hintDescTv.setTextColor(0xff888888);
                        hintDescTv.setText("请再次绘制解锁图案");
                        spref.edit().putString("tmp_password", result.toString()).commit();
                    } else {
                        //重绘

                        if (mChoose.length < 4) {
                            // A short second drawing also clears tmp_password, so the user starts
                            // over from the first drawing.
                            spref.edit().putString("tmp_password", "").commit();
                            hintDescTv.setTextColor(Color.RED);
                            hintDescTv.setText("至少链接4个点,请重新绘制");
                            if (linkageParentView.getVisibility() == View.VISIBLE) {
                                linkageParentView.clearLinkage();
                            }
                            return true;
                        }

                        // A mismatch sends the flow back to the first drawing rather than allowing
                        // another try at the second.
                        if (!tmpPassword.equals(result.toString())) {
                            if (linkageParentView.getVisibility() == View.VISIBLE) {
                                linkageParentView.clearLinkage();
                            }
                            hintDescTv.setText(("两次绘制不一致,请重新绘制"));
                            hintDescTv.setTextColor(Color.RED);
                            spref.edit().putString("tmp_password", "").commit();

                            return true;

                        }

                        hintDescTv.setText("设置手势密码成功");
                        hintDescTv.setTextColor(0xff888888);
                        spref.edit().putString("tmp_password", "").commit();



                        // The pattern is saved in memory and then written to the config file, so
                        // it survives a restart.
                        Config.gesturePass = result.toString();

                        Config.writeConfig(Config.getConfigFile(GestureLockActivity.this));
                        if(linkageParentView.getVisibility() == View.VISIBLE) {
                            linkageParentView.clearLinkage();
                        }

                        // In modify mode no result is set, because that instance is opened with
                        // startActivity from the check step and no caller waits for a result.
                        if (!"modify".equals(type)){
                            Intent data = new Intent();
                            data.putExtra("gestuireResult",2);// 至此页面结束，并返回2
                            setResult(RESULT_OK,data);
                        }
                        finish();
                    }

                    return false;
                }
            });
        } else {
            // 1 进入修改手势密码
            // 2 打开app先验证手势  check
            if ("check".equals(type)){
                // Only check mode shows this box. If WelcomeActivity is still tracked by App,
                // tapping it just finishes; otherwise it returns 0.
                TextView changeBox = findViewById(R.id.changeBox);
                changeBox.setVisibility(View.VISIBLE);
                changeBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (App.getInstance().getActivity(WelcomeActivity.class) != null){
                            finish();
                        }else {
                            Intent data = new Intent();
                            data.putExtra("gestuireResult",0);// 至此页面结束，并返回0
                            setResult(RESULT_OK,data);
                            finish();
                        }
                    }
                });
            }

            lock9View.setSettingMode(false);
            linkageParentView.setVisibility(View.GONE);
            userIconIv.setVisibility(View.VISIBLE);

            userIconIv.setText(CommonUtil.getAvatarTextByName(UserInfo.name));
            userIconIv.invalidate();

            hintTv.setText(UserInfo.name);
            hintTv.setTextColor(0xff888888);
            hintDescTv.setText("请输入密码");

            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(@NonNull int[] mChoose) {

                }

                @Override
                public boolean onGestureFinished(@NonNull int[] mChoose) {
                    int errorCount = spref.getInt("error_count", 5);
                    StringBuilder result = new StringBuilder();
                    for (int integer : mChoose) {
                        result.append(integer);
                    }
                    // Worked example: a stored count of 5 shows 4 tries left and stores 4, and so
                    // on down to a stored 1. The next wrong drawing has 1 - 1 = 0, so it takes
                    // this branch. That makes the fifth wrong drawing in a row the one that ends
                    // the screen.
                    if (!password.equals(result.toString()) && errorCount - 1 <= 0) {

                        // Outside modify mode the pattern is cleared and saved, so the next
                        // creation resets error_count to 5. In modify mode the pattern and the
                        // stored count of 1 are kept, so one wrong drawing on a later visit ends
                        // the screen at once.
                        if(!"modify".equals(type)) {
                            Intent data = new Intent();
                            data.putExtra("gestuireResult",0);// 至此页面结束，并返回0，清空手势密码
                            setResult(RESULT_OK,data);
                            // 重置密码
                            Config.gesturePass = "";
                            Config.writeConfig(Config.getConfigFile(GestureLockActivity.this));
                        }

                        showToast("手势密码校验失败");
                        finish();
                    } else {
                        if (!password.equals(result.toString())) {
                            hintDescTv.setTextColor(Color.RED);
                            hintDescTv.setText("手势密码不正确,剩余尝试次数" + (errorCount - 1) + "次");
                            spref.edit().putInt("error_count", errorCount - 1).commit();
                        } else {

                            hintDescTv.setTextColor(0xff888888);
                            hintDescTv.setText("验证成功");
                            // A correct drawing restores the full five attempts.
                            spref.edit().putInt("error_count", 5).commit();
                            if ("modify".equals(type)){

                                Config.gesturePass = "";
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), GestureLockActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("type", "modify");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }else {
                                Intent data = new Intent();
                                data.putExtra("gestuireResult",1);// 至此页面结束，并返回1
                                setResult(RESULT_OK,data);
                                finish();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The value is read again from Config. With no pattern saved (setup mode), back does
        // nothing, because super is never called.
        password = Config.gesturePass;
        /**设置密码界面不能用返回键*/
        if(!TextUtils.isEmpty(password)) {
            if (App.getInstance().getActivity(WelcomeActivity.class) != null){
                finish();
            }else {
                Intent data = new Intent();
                data.putExtra("gestuireResult",0);// 至此页面结束，并返回0
                setResult(RESULT_OK,data);
                finish();

            }

        }
    }


}
