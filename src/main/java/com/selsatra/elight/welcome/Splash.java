/*
 * Runs the launch screen. On create it finishes at once if other activities are already open.
 * Otherwise it starts an advertising-picture fetch, stores any push type and parameters from the
 * launching intent, and asks for missing permissions before loading local data. initLocalData
 * loads the caches and, when auto-login is set, logs in. The login reply can change the countdown
 * length and the skip rule, or open an update dialog instead of starting the countdown. The
 * countdown in initTimers, or a tap on the skip area, calls goToWelcome. The isSkip flag lets that
 * call run only once. It routes to the welcome screen, to a biometric or gesture check, or to the
 * main screen. The permission prompt and the update prompt share the mPermissionDialog field, and
 * each builds it only while that field is null.
 */
package com.selsatra.elight.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.CancellationSignal;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.DeviceInfo;
import com.selsatra.elight.cache.PushCache;
import com.selsatra.elight.cache.TempCache;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.constant.Constant;
import com.selsatra.elight.discovery.DiscoveryCallback;
import com.selsatra.elight.discovery.DiscoveryModel;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.setting.GestureLockActivity;
import com.selsatra.elight.util.BiometricUtil;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.OkHttpUtil;
import com.selsatra.elight.util.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Splash extends BaseActivity {
    @BindView(R.id.skipSec)
    TextView skipSec;
    @BindView(R.id.skipText)
    TextView skipText;
    /**
     * Container for the countdown and skip label. It is looked up by id in onCreate rather than
     * bound, and it stays fully transparent until initTimers reveals it.
     */
    LinearLayout skip;
    /**
     * Seconds left on the countdown. It defaults to 3 and can be replaced by SKIPSEC from the
     * login reply. The timer task decrements it once per tick.
     */
    int sec = 3;
    /**
     * Created only by the first initTimers call, which checks for null. goToWelcome and onDestroy
     * cancel it.
     */
    Timer timer;
    TimerTask task;
    /**
     * Becomes false when the login reply's ENABLESKIP is "0". The skip label is then blanked and
     * taps are ignored, but the countdown still ends normally.
     */
    boolean enableSkip = true;
    Timer adTimer;
    /**
     * Set by the first goToWelcome call, so a later tap or countdown tick cannot navigate a second
     * time.
     */
    boolean isSkip = false;
    AlertDialog mBiometricDialog;
    /**
     * Replaced with a fresh signal before each biometric attempt. It is cancelled on success, on
     * failure, or from the dialog's cancel button.
     */
    CancellationSignal cancelSignal = new CancellationSignal();
    AlertDialog mPermissionDialog;
    /**
     * Permissions still denied, rebuilt from scratch on each initPermission call.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * True while download progress is arriving. Install-button clicks are ignored while it is set.
     */
    boolean isUpgrading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Finishes when another activity is first in the app's list or the list holds more than
        // one entry. The return skips all remaining setup. Example: a list holding only a Splash
        // continues, while [MainActivity] or [Splash, X] finishes.
        if ((App.getInstance().getActivityList().size() > 0 && !(App.getInstance().getActivityList().get(0) instanceof Splash)) || App.getInstance().getActivityList().size() > 1) {
            finish();
            return;
        }
        this.skip = findViewById(R.id.skip);
        // Hidden until a countdown starts, so the skip control cannot be tapped before a route is
        // known.
        this.skip.setAlpha(0.0f);
        //获取广告图片
        adTimer = new Timer();
        // The task runs on the timer's thread and posts getAd back to the UI thread. getAd itself
        // only enqueues an asynchronous request.
        TimerTask adTask = new TimerTask() {
            @Override
            public void run() {
                Splash.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAd();
                    }
                });
            }
        };
        // Zero delay with no period, so the ad fetch runs once, right away.
        adTimer.schedule(adTask, 0l);
        //获取开发模式
        boolean isDevelop = Config.isDevelop;
        //获取隐式启动信息
        getElightOpenAction();
        //沉浸式全屏
        StatusBarUtil.initTranparentStatusBar(this);
        // Runtime permissions exist only from API 23. Older systems grant them at install, so
        // local data is loaded directly.
        if (Build.VERSION.SDK_INT >= 23) {
            initPermission();
        } else {
            //初始化参数
            initLocalData();
        }
        // Shows a picture saved by an earlier getAdPic run, named from the stored picture id plus
        // ".png" in the app's files directory.
        if (!TextUtils.isEmpty(Config.ad_pic_id)) {
            File file = new File(getFilesDir().getPath(), Config.ad_pic_id + ".png");
            RelativeLayout bg = (RelativeLayout) findViewById(R.id.splash_bg);
            bg.setBackgroundDrawable(Drawable.createFromPath(file.getAbsolutePath()));
        }
    }

    /**
     * Copies the push type and parameter extras into a JSON string with keys "type" and "params"
     * and stores it in PushCache.pushData. A missing extra yields a null value under its key.
     */
    public void getElightOpenAction() {
        Intent intent = getIntent();
        String pushType = intent.getStringExtra("elightPushType");
        String pushParam = intent.getStringExtra("elightPushParam");
        JSONObject object = new JSONObject();
        object.put("type", pushType);
        object.put("params", pushParam);
        PushCache.pushData = object.toJSONString();
    }


    /**
     * Type 1 comes from a failed login and always leads to the welcome screen. Otherwise, with
     * auto-login on and a stored id and password, it prefers biometric checking, then a stored
     * gesture password, then the plain welcome screen.
     */
    public void goToWelcome(int type) {
        if (isSkip) {
            return;
        }
        isSkip = true;
        // Stops the countdown so its task cannot fire again after navigation has started.
        if (timer != null) {
            timer.cancel();
        }
        if (type == 1) {
            startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            finish();
            return;
        }
        if (Config.autoLogin) {
            if (!TextUtils.isEmpty(UserInfo.loginId) && !TextUtils.isEmpty(UserInfo.pwd) && Config.autoLogin) {
                if (Config.biometricEnable) {
                    // A cancelled CancellationSignal stays cancelled, so each attempt needs a new
                    // one.
                    cancelSignal = new CancellationSignal();
                    // Success opens the main screen and failure opens the welcome screen. Both
                    // first cancel the signal and close the prompt dialog.
                    BiometricUtil.authenticate(Splash.this.getContext(), new OnCallback() {
                        //成功的回调（已通过生物识别）
                        @Override
                        public void callback() {
                            Splash.this.cancelSignal.cancel();
                            Splash.this.cancelBiometricDialog();
                            Intent intent = new Intent();
                            intent.setClass(Splash.this.getContext(), MainActivity.class);
                            Splash.this.startActivity(intent);
                            Splash.this.finish();
                        }
                    }, new OnCallback() {
                        //失败的回调（未通过生物识别）
                        @Override
                        public void callback() {
                            Splash.this.cancelSignal.cancel();
                            Splash.this.cancelBiometricDialog();
                            Intent intent = new Intent(Splash.this.getApplicationContext(), WelcomeActivity.class);
                            Splash.this.startActivity(intent);
                            Splash.this.finish();
                        }
                    }, this.cancelSignal);
                    //显示指纹验证弹窗
                    showBiometricDialog();
                } else if (!TextUtils.isEmpty(Config.gesturePass)) {
                    Intent intent = new Intent();
                    intent.setClass(this.getContext(), GestureLockActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "check");
                    intent.putExtras(bundle);
                    // Request code 102 is matched in onActivityResult, and the "check" type is
                    // passed to the gesture screen in the extras bundle.
                    startActivityForResult(intent, 102);
                } else {
                    startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                    finish();
                }
            }
        } else {
            startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            finish();
        }
    }

    /**
     * Posts the user's TUI_ID to GetLastAdvertInfo. On code "200", a non-empty ANDROID_PHONE_IMG
     * that differs from the stored id starts a download. An empty one clears the stored id and
     * saves the config. The callbacks run on OkHttp's worker thread.
     */
    public void getAd() {
        JSONObject json = new JSONObject();
        json.put("TUI_ID", UserInfo.tuiId);
        String jsonStr = json.toJSONString();
        OkHttpClient client = OkHttpUtil.getOkHttpClientWithCookie();
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/ELightClient/GetLastAdvertInfo")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the log line
                // and the parse.
                String responseString = response.body().string();
                System.err.println("=-=-=-=-=-=-=-" + responseString);
                try {
                    JSONObject obj = JSON.parseObject(responseString);
                    if ("200".equals(obj.getString("code"))) {
                        String fileId = obj.getString("ANDROID_PHONE_IMG");
                        if (!TextUtils.isEmpty(fileId)) {
                            // When the id matches the stored one, the picture already on disk is
                            // kept and nothing is downloaded.
                            if (!fileId.equals(Config.ad_pic_id)) {
                                //获取广告图片文件
                                getAdPic(fileId);
                            }
                        } else {
                            Config.ad_pic_id = "";
                            Config.writeConfig(Config.getConfigFile(getContext()));
                        }
                    }
                } catch (Exception e) {
                    Log.e("getAd", e.toString());
                    showToast("请求失败");
                }

            }
        });
    }

    /**
     * Downloads the file with the given id into the files directory as <fileId>.png. The id is
     * recorded in Config only after the whole file has been written, so a failed download leaves
     * the earlier id in place.
     */
    public void getAdPic(String fileId) {
        OkHttpClient client = OkHttpUtil.getOkHttpClientWithCookie();
        Request request = new Request.Builder()
                .url(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + fileId)
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    File file = new File(getFilesDir().getPath(), fileId + ".png");
                    // The file id comes from the server reply. A name that resolves outside the
                    // files directory, such as one containing "../", is rejected before anything
                    // is written.
                    if (!isInsideDir(getFilesDir(), file)) {
                        response.close();
                        return;
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    //设置输出流
                    FileOutputStream out = null;
                    out = new FileOutputStream(file);
                    try {
                        //循环读取文件
                        int len = 0;
                        // Copies in 2048-byte chunks. read returns -1 at end of stream, and each
                        // pass writes exactly the len bytes it read.
                        byte[] bytes = new byte[2048];
                        while ((len = in.read(bytes)) != -1) {
                            //写入文件
                            out.write(bytes, 0, len);
                        }
                    } finally {
                        // The output stream closes even if the copy throws. The response itself
                        // closes in the outer finally.
                        out.close();
                    }
                    // Saved only after a complete write, so the splash background never points at
                    // a partly written file.
                    Config.ad_pic_id = fileId;
                    Config.writeConfig(Config.getConfigFile(getContext()));
                }
                } finally {
                    response.close();
                }
            }
        });
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The base gets a trailing
     * separator so a sibling is not matched. Example: base /data/files does not match
     * /data/files2/x, because the prefix tested is /data/files/.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Caches are initialised first because checkClientUpdate reads Config.autoLogin and the stored
     * UserInfo credentials.
     */
    public void initLocalData() {
        //初始化参数
        Config.init(this);
        AppInfo.init(this);
        DeviceInfo.init(this);
        //检查更新
        checkClientUpdate();
        //同步服务器应用
        WelcomeModel.syncAppEntery();
    }

    //检查更新
    public void checkClientUpdate() {
        if (Config.autoLogin) {
            // Logs in with the stored credentials. Only a reply with code "200" fills Config.auth,
            // UserInfo and TempCache. Any other code is handled as an error.
            WelcomeModel.login(UserInfo.loginId, UserInfo.pwd, new WelcomeCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    if ("200".equals(data.getString("code"))) {
                        Config.auth = data.getString("auth");
                        Config.readUserConfig();
                        UserInfo.tuiId = data.getString("TUI_ID");
                        UserInfo.name = data.getString("TUI_NAME");
                        UserInfo.deptName = data.getString("TDI_NAME");
                        UserInfo.sex = data.getString("TUI_SEX");

                        //用户配置
                        TempCache.deptId = data.getString("TDI_ID");
                        TempCache.copyright = data.getString("CopyRight");
                        TempCache.deptName = data.getString("TDI_NAME");
                        //获取广告信息
                        try {
                            JSONObject adInfo = data.getJSONObject("adInfo");
                            // Ad settings are optional. A missing adInfo or a non-numeric SKIPSEC
                            // throws and is caught, leaving the defaults of 3 seconds and skip
                            // enabled. Example: SKIPSEC "5" with ENABLESKIP "0" gives a 5-second
                            // countdown with skipping disabled.
                            sec = Integer.parseInt(adInfo.getString("SKIPSEC"));
                            enableSkip = !"0".equals(adInfo.getString("ENABLESKIP"));
                        } catch (Exception e) {
                            Log.e("error=====", e.getLocalizedMessage());
                        }
                        //登录成功，上传登录信息到服务器
                        WelcomeModel.uploadLoginInfo();
                        Config.autoLogin = true;
                        Config.writeConfig(Config.getConfigFile(getContext()));
                        // When NEED_UPDATE is "1", no countdown starts. The splash stays on the
                        // update dialog until the user installs or cancels, and cancelling ends
                        // the process.
                        if ("1".equals(data.getJSONObject("versionInfo").getString("NEED_UPDATE"))) {
                            showUpdateDialog(data.getJSONObject("versionInfo"));
                        } else {
                            initTimers(0);
                        }
                    } else {
                        // onFailure does nothing here. onError starts the countdown with index 1,
                        // so goToWelcome goes straight to the welcome screen and skips the
                        // biometric and gesture checks.
                        onFailure(data.getString("msg"));
                        onError();
                    }
                }

                @Override
                public void onFailure(String throwable) {
                }

                @Override
                public void onError() {
                    //未知错误
                    initTimers(1);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            initTimers(0);
        }
    }

    /**
     * The index is passed unchanged to goToWelcome by both the tap handler and the countdown. View
     * changes are posted to the UI thread so this can be called from any thread.
     */
    public void initTimers(int index) {
        if (this.skip != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With skipping disabled, the label is cleared and its margins zeroed, so only
                    // the seconds number shows.
                    if (!enableSkip) {
                        skipText.setText("");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(skipText.getLayoutParams());
                        layoutParams.setMargins(0, 0, 0, 0);
                        skipText.setLayoutParams(layoutParams);
                    }
                    skip.setAlpha(1.0f);
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (enableSkip) {
                                goToWelcome(index);
                            }
                        }
                    });
                }
            });
        }
        // Guard so a second call cannot start a second countdown.
        if (timer == null) {
            timer = new Timer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    skipSec.setText(sec + "");
                }
            });
            // Trace with sec = 3: at 1 s it shows 3 and sec becomes 2, at 2 s it shows 2 and sec
            // becomes 1, at 3 s it shows 1 and sec reaches 0, so goToWelcome runs about three
            // seconds after the start.
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a tap has already navigated, the next tick only stops the
                            // timer.
                            if (isSkip) {
                                timer.cancel();
                                return;
                            }
                            skipSec.setText(sec + "");
                            sec--;
                            if (sec <= 0) {
                                goToWelcome(index);
                            }
                        }
                    });
                }
            };
            // First tick after 1000 ms, then one every 1000 ms.
            timer.schedule(this.task, 1000, 1000);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Collects the denied entries of Constant.permissions but requests the whole array under code
     * 100. If nothing is denied, local data is loaded at once.
     */
    private void initPermission() {
        // 清空没有通过的权限
        mPermissionList.clear();
        // 逐个判断你要的权限是否已经通过, 没通过添加到列表
        for (int i = 0; i < Constant.permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, Constant.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Constant.permissions[i]);
            }
        }
        // 有未通过的权限则申请, 否则初始化本地数据
        if (mPermissionList.size() > 0) {
            // 申请权限
            ActivityCompat.requestPermissions(this, Constant.permissions, 100);
        } else {
            //说明权限都已经通过
            initLocalData();
        }
    }

    // 请求权限后回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 100, any result equal to -1 (PERMISSION_DENIED) opens the permission dialog.
        // Otherwise local data is loaded. An empty result array leaves the flag false and so takes
        // the loading branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (100 == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                showPermissionDialog();
            } else {
                //权限已被获取
                initLocalData();
            }
        }
    }

    /**
     * Reads the version fields before posting to the UI thread. TEI_FILE_SIZE must parse as a long
     * for the size text.
     */
    private void showUpdateDialog(JSONObject versionInfo) {
        String fileId = versionInfo.getString("FILE_ID");
        String TEI_FILE_SIZE = versionInfo.getString("TEI_FILE_SIZE");
        String TEI_VERSION = versionInfo.getString("TEI_VERSION");
        String TEI_REMARK = versionInfo.getString("TEI_REMARK");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = (LinearLayout) Splash.this.getLayoutInflater().inflate(R.layout.activity_update, null);
                ((TextView) view.findViewById(R.id.updateVersion)).setText("版本:" + TEI_VERSION);
                ((TextView) view.findViewById(R.id.updateSize)).setText("大小:" + CommonUtil.getSizeStr(Long.parseLong(TEI_FILE_SIZE)));
                ((TextView) view.findViewById(R.id.updateRemark)).setText(TEI_REMARK);

                // Built only while the shared dialog field is null. The positive button gets no
                // listener here because it is replaced after show.
                if (mPermissionDialog == null) {
                    mPermissionDialog = new AlertDialog.Builder(Splash.this).setMessage("发现新版本")
                            .setView(view)
                            .setPositiveButton("立即安装", null)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelPermissionDialog();
                                    // Cancelling the update ends the process rather than
                                    // continuing into the app.
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false).create();
                }
                mPermissionDialog.show();
                // getButton returns the button only after show. A View.OnClickListener set on it
                // replaces the default handler, so a click does not dismiss the dialog.
                mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // While progress is arriving, repeated clicks cannot start a second
                        // download.
                        if (!isUpgrading) {
                            view.findViewById(R.id.updateDescription).setVisibility(View.GONE);
                            view.findViewById(R.id.updateProgress).setVisibility(View.VISIBLE);
                            mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                            // Swaps the description for the progress view and hides the button.
                            // Progress callbacks update the percentage. Success shows 100%,
                            // re-shows the button so installation can be retried, and hands the
                            // downloaded file path to the installer.
                            DiscoveryModel.getFile(fileId, new DiscoveryCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView) mPermissionDialog.findViewById(R.id.updateId)).setText("100%");
                                            isUpgrading = false;
                                            mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                        }
                                    });
                                    String filePath = data.getString("filePath");
                                    InstallUtil.checkInstallPermissionAndInstall(Splash.this, filePath, new OnCallback() {
                                        @Override
                                        public void callback() {

                                        }
                                    });

                                }

                                @Override
                                public void onProgress(int progress) {
                                    Log.e("progress===", progress + "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isUpgrading = true;
                                            ((TextView) mPermissionDialog.findViewById(R.id.updateId)).setText(progress + "%");
                                        }
                                    });
                                }

                                // Failure paths show a toast and restore the install button so the
                                // download can be started again.
                                @Override
                                public void onFailure(String throwable) {
                                    showToast("请求失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onError() {
                                    showToast("下载文件失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    // 显示缺失权限提示
    private void showPermissionDialog() {
        // The settings button opens this app's detail page in system settings. The cancel button
        // ends the process.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this).setMessage("已禁用权限，请手动授予").setPositiveButton("设置", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelPermissionDialog();
                                // "package:" followed by the package name is the URI form that
                                // ACTION_APPLICATION_DETAILS_SETTINGS expects.
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                        })

                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            System.exit(0);
                        }
                    })

                    .create();
        }
        mPermissionDialog.show();
    }

    // 关闭对话框
    private void cancelPermissionDialog() {
        // Closes whichever dialog is held in the shared field. It is reached only from that
        // dialog's own buttons, so the field is already set.
        mPermissionDialog.cancel();
    }

    /**
     * Download callbacks may arrive off the UI thread, so the flag reset and the button change are
     * posted to the UI thread.
     */
    private void showInstallButtonAgain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpgrading = false;
                mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only RESULT_OK with request code 102 is handled. A "gestuireResult" of 0 or a missing extra
     * opens the welcome screen, 1 opens the main screen, and any other value leaves the splash on
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    int result = data.getIntExtra("gestuireResult", 0);
                    switch (result) {
                        case 0:
                            startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                            finish();
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(Splash.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Built once and reused. It is not cancelable, so only its button closes it, and that button
     * also cancels the current biometric signal.
     */
    private void showBiometricDialog() {
        if (mBiometricDialog == null) {
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_biometric, null);
            mBiometricDialog = new AlertDialog.Builder(Splash.this.getContext()).setMessage("请验证指纹").setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Splash.this.cancelSignal.cancel();
                    cancelBiometricDialog();
                }
            })
                    .setCancelable(false).create();
        }
        mBiometricDialog.show();
    }

    private void cancelBiometricDialog() {
        mBiometricDialog.cancel();
    }

    /**
     * Cancels both timers so their tasks stop posting to a destroyed activity. The null checks
     * cover the early-finish path in onCreate, where neither timer exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (adTimer != null) {
            adTimer.cancel();
        }
    }
}
