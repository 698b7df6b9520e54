/*
 * Drives sign-in. onCreate runs the cache initialisation if needed, wires the form, and may start
 * login() at once with the remembered credentials. login() checks the fields, blocks repeat
 * requests through isLogining, and sends the request through WelcomeModel. A success stores the
 * reply in UserInfo, TempCache and Config, saves the config and opens MainActivity, while a
 * connection error reveals the offline entry. The success and error screen steps are posted with
 * runOnUiThread, and onActivityResult refills the form when MainActivity returns.
 */
package com.selsatra.elight.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.cache.TempCache;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.worktable.OffLineWorkTableActivity;

/**
 * 登录页：账号密码登录，登录成功后记住账号密码用于自动登录（打开本页时用记住的账号密码自动登录）。
 * It stays under MainActivity (started for a result): when MainActivity returns RESULT_OK
 * (logout), the login form shows again. Started with sessiontimeout "1" it tells the user that the
 * session has expired. When the server can't be reached it offers the offline work table.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Lets onActivityResult recognise MainActivity's return.
     */
    private static final int REQUEST_MAIN = 101;

    EditText welcomeAccount;
    EditText welcomePassword;
    Button welcomeLogin;
    TextView welcomeTimeout;
    TextView welcomeOffline;

    /**
     * True from the moment a request is sent until its outcome is handled; while it is set,
     * login() returns at once, so a tap, the keyboard action and auto-login cannot send two
     * requests.
     */
    boolean isLogining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StatusBarUtil.initTranparentStatusBar(this);
        // A process started again on this screen has not run Splash's initialisation.
        if (AppInfo.db == null) {
            Config.init(this);
            AppInfo.init(this);
            DeviceInfo.init(this);
        }

        welcomeAccount = findViewById(R.id.welcomeAccount);
        welcomePassword = findViewById(R.id.welcomePassword);
        welcomeLogin = findViewById(R.id.welcomeLogin);
        welcomeTimeout = findViewById(R.id.welcomeTimeout);
        welcomeOffline = findViewById(R.id.welcomeOffline);

        // 登录过期提示
        boolean sessionTimeout = "1".equals(getIntent().getStringExtra("sessiontimeout"));
        if (sessionTimeout) {
            welcomeTimeout.setVisibility(View.VISIBLE);
        }
        initForm();

        welcomeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        welcomePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action logs in; returning true consumes it, and other
                // actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
        // 离线工作台
        welcomeOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, OffLineWorkTableActivity.class));
            }
        });

        // 自动登录：用记住的账号密码登录。Not after the session expired, and not while a gesture or
        // fingerprint lock is set (Splash checks those before it opens the main screen itself).
        if (!sessionTimeout && Config.autoLogin && !TextUtils.isEmpty(UserInfo.loginId) && !TextUtils.isEmpty(UserInfo.pwd)
                && TextUtils.isEmpty(Config.gesturePass) && !Config.biometricEnable) {
            // login() reads the form, which initForm has just filled with the saved account and,
            // because autoLogin is true here, the saved password.
            login();
        }
    }

    /**
     * 填充账号；自动登录仍开启时（如自动登录失败）同时填充密码
     */
    private void initForm() {
        welcomeAccount.setText(UserInfo.loginId == null ? "" : UserInfo.loginId);
        welcomePassword.setText(Config.autoLogin && UserInfo.pwd != null ? UserInfo.pwd : "");
    }

    public void login() {
        // The account is trimmed, but the password is used exactly as typed.
        final String loginId = welcomeAccount.getText().toString().trim();
        final String pwd = welcomePassword.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        // The guard comes after the field checks, so an empty field still gets its toast while a
        // request is running.
        if (isLogining) {
            return;
        }
        isLogining = true;
        showLoading("登录中");
        WelcomeModel.login(loginId, pwd, new WelcomeCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply's code is compared as a string; anything other than "200" counts as a
                // refusal and shows the server's msg.
                if ("200".equals(data.getString("code"))) {
                    Config.auth = data.getString("auth");
                    UserInfo.loginId = loginId;
                    UserInfo.pwd = pwd;
                    // 读取该账号的配置
                    Config.readUserConfig();
                    UserInfo.tuiId = data.getString("TUI_ID");
                    UserInfo.name = data.getString("TUI_NAME");
                    UserInfo.deptName = data.getString("TDI_NAME");
                    UserInfo.sex = data.getString("TUI_SEX");

                    TempCache.deptId = data.getString("TDI_ID");
                    TempCache.copyright = data.getString("CopyRight");
                    TempCache.deptName = data.getString("TDI_NAME");

                    // 记住账号密码，下次启动自动登录
                    Config.autoLogin = true;
                    Config.writeConfig(Config.getConfigFile(getContext()));
                    // 登录成功，上传登录信息到服务器
                    WelcomeModel.uploadLoginInfo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLogining = false;
                            // 当前账号的应用列表
                            AppInfo.getAppList();
                            welcomeTimeout.setVisibility(View.GONE);
                            welcomeOffline.setVisibility(View.GONE);
                            // The loading stays until MainActivity has started (it dismisses it).
                            startActivityForResult(new Intent(WelcomeActivity.this, MainActivity.class), REQUEST_MAIN);
                        }
                    });
                } else {
                    // isLogining is cleared here so the user can try again; what was typed stays
                    // in the form.
                    isLogining = false;
                    hideLoading();
                    showToast(data.getString("msg"));
                }
            }

            @Override
            public void onError() {
                // 无法连接服务器：提供离线工作台
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLogining = false;
                        hideLoading();
                        // The offline entry stays visible until a later login succeeds and hides
                        // it.
                        welcomeOffline.setVisibility(View.VISIBLE);
                    }
                });
                showToast("无法连接服务器");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注销后重新显示登录表单
        if (requestCode == REQUEST_MAIN && resultCode == RESULT_OK) {
            // hideLoading covers a loading dialog still showing from the login; initForm re-reads
            // UserInfo and Config, so the password is filled only if autoLogin is still true.
            hideLoading();
            initForm();
        }
    }
}
