/*
 * Shows the about screen and runs two server calls whose URL is built from Config.protocol, server
 * and port. Tapping the update block posts this build's version as JSON. When the reply asks for
 * an update, a dialog that cannot be dismissed shows the version, size and remarks. Confirming
 * downloads the file through DiscoveryModel.getFile, shows a percentage label as it goes, and
 * passes the saved path to InstallUtil. Tapping the logo enough times zips error.log from the app
 * files directory and uploads it as a multipart form. OkHttp replies arrive off the main thread,
 * so view changes go through runOnUiThread, and the isUpgrading flag is shared between the dialog
 * button and the download callbacks.
 */
package com.selsatra.elight.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseSwipeBackActivity;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.TempCache;
import com.selsatra.elight.discovery.DiscoveryCallback;
import com.selsatra.elight.discovery.DiscoveryModel;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.OkHttpUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.util.ZipUtils;
import com.selsatra.elight.widget.CustomTitleBar;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AboutActivity extends BaseSwipeBackActivity {

    /**
     * These fields are package-visible because AboutActivity_ViewBinding assigns them directly
     * when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.settingAboutTitle)
    CustomTitleBar settingAboutTitle;
    @BindView(R.id.about_anme)
    TextView about_anme;
    @BindView(R.id.about_version)
    TextView about_version;
    @BindView(R.id.updateBlock)
    ConstraintLayout updateBlock;
    @BindView(R.id.copyright)
    TextView copyright;

    /**
     * Counts logo taps toward a crash upload; it returns to 0 only when an upload attempt starts.
     */
    int reportFlag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        //进入时的动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // Binding must follow setContentView, because the binding looks each view up in the
        // window's decor view and throws if a required id is not there yet.
        ButterKnife.bind(this);
        StatusBarUtil.initTranparentStatusBar(this);
        settingAboutTitle.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // This literal must match the TEI_VERSION sent in checkClientUpdate, or the screen and the
        // server check will report different versions.
        about_version.setText("1.0.2");
        updateBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkClientUpdate();
            }
        });

        // Reads the static TempCache value once at creation; later changes to it do not reach this
        // screen.
        copyright.setText(TempCache.copyright);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The transition override has to come right after finish so that Android applies it to the
     * closing of this activity.
     */
    public void back(){
        finish();
        //返回到上一个Activity时的动画
        overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_right);
    }



    /**
     * Reached through the binding's debouncing listener. Each tap while the counter is below 6
     * only increments it. With taps 1 to 6 the counter goes from 0 to 6 and the method returns, so
     * the seventh tap is the first to reset the counter and go on.
     */
    @OnClick(R.id.about_logo)
    public void reportCrash(){
        //每连续点击图标6次后 上传log文件
        if (reportFlag < 6){
            reportFlag ++;
            return;
        }
        reportFlag = 0;


        final MediaType fileType = MediaType.parse("application/octet-stream");
        String mDirPath = getFilesDir().getPath();
        String filename = "error.log";
        String filenameZip = "error.zip";
        final File crashFile = new File(mDirPath, filename);
        // A missing or empty error.log gives length 0, so nothing is sent. The counter is already
        // back at 0, so another seven taps are needed.
        if (crashFile.length() == 0)
            return;
        final File crashZip = new File(mDirPath, filenameZip);
        // The single log file is zipped next to it. Any failure shows a toast and stops before a
        // request is built.
        try {
            ZipUtils.ZipFolder(crashFile.getAbsolutePath(), crashZip.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            showToast("日志压缩失败");
            return;
        }
        // OkHttp reads the zip's bytes when it writes the request body, so the file must still
        // exist while the call is in flight.
        RequestBody fileBody = RequestBody.create(fileType, crashZip);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("file", crashZip.getName(), fileBody)
                .build();
        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();
        // The URL is read from Config at call time, so a server change takes effect on the next
        // upload.
        Request request = new Request.Builder().url(Config.protocol+"://"+Config.server+":"+Config.port+"/ELightClient/ReportAppCrash").post(requestBody).build();
        //新建一个Call对象
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            // On a network failure nothing is shown and both files are kept, so a later upload can
            // resend the same log.
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败的时候回调
                e.printStackTrace();
            }
            // Runs on an OkHttp worker thread. Only a JSON code of "200" deletes the log and the
            // zip; any other code keeps them. A body that cannot be parsed makes parseObject
            // return null or throw, and that ends in the catch.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功的时候回调
                String remoteInfo = response.body().string();
                try {
                    System.err.println("=-=-=-=-=-=-=-"+remoteInfo);
                    JSONObject dataJson = JSON.parseObject(remoteInfo);
                    //code 200 成功  其他失败
                    if ("200".equals(dataJson.getString("code"))){
                        showToast("上报crash信息成功");
                        crashFile.delete();
                        crashZip.delete();
                    }else {
                        showToast("上报crash信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求失败");
                }
            }
        });

    }



    //检测服务器客户端升级信息
    AlertDialog mPermissionDialog;
    /**
     * The loading indicator is shown first. hideLoading runs on failure and after the try/catch in
     * onResponse, so every path, including a parse exception, clears it.
     */
    public void checkClientUpdate() {
        showLoading("获取新版本");
        JSONObject postJson = new JSONObject();
        // These three fields identify the app, the installed version and the target system to the
        // server.
        postJson.put("TEI_CODE", "com.doosan.elight");
        postJson.put("TEI_VERSION", "1.0.2");
        postJson.put("TEI_FIT_SYSTEM", "1");

        String postData = postJson.toJSONString();
        //获取client实例
        OkHttpClient okHttpClient = OkHttpUtil.getOkHttpClientWithCookie();
        //创建request请求
        Request request = new Request.Builder()
                .url(Config.protocol+"://"+Config.server+":"+Config.port+"/ELightClient/CheckELightVersionUpdate").post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postData))
                .build();
        //新建一个Call对象
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败的时候回调
                e.printStackTrace();
                showToast("获取客户端升级信息失败");
                hideLoading();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功的时候回调
                try {
                    String remoteInfo = response.body().string();
                    System.err.println("=-=-=-=-=-=-=-"+remoteInfo);
                    JSONObject dataJson = JSON.parseObject(remoteInfo);
                    //code 200 成功  其他失败
                    if ("200".equals(dataJson.getString("code"))){
                        // Only NEED_UPDATE equal to "1" opens the dialog. Any other value, or no
                        // value, is reported as already up to date.
                        if ("1".equals(dataJson.getString("NEED_UPDATE"))){
                            showUpdateDialog(dataJson);
                        }else {
                            showToast("已经是最新版");
                        }
                    }else {
                        showToast("获取客户端升级信息失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求失败");
                }
                hideLoading();
            }
        });

    }

    /**
     * The reply fields are read on the caller's thread and the dialog is built on the main thread.
     * TEI_FILE_SIZE must be a decimal byte count, because Long.parseLong parses it inside the UI
     * runnable, outside checkClientUpdate's try.
     */
    private void showUpdateDialog(JSONObject dataJson){
        final String fileId = dataJson.getString("FILE_ID");
        final String TEI_FILE_SIZE = dataJson.getString("TEI_FILE_SIZE");
        final String TEI_VERSION = dataJson.getString("TEI_VERSION");
        final String TEI_REMARK = dataJson.getString("TEI_REMARK");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_update, null);
                ((TextView)view.findViewById(R.id.updateVersion)).setText("版本:"+TEI_VERSION);
                ((TextView)view.findViewById(R.id.updateSize)).setText("大小:"+CommonUtil.getSizeStr(Long.parseLong(TEI_FILE_SIZE)));
                ((TextView)view.findViewById(R.id.updateRemark)).setText(TEI_REMARK);
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog. The positive button is given a null listener here and gets its real
                // handler after show.
                if (mPermissionDialog == null) {
                    mPermissionDialog = new AlertDialog.Builder(AboutActivity.this)
                    .setMessage("发现新版本")
                    .setView(view)
                    .setPositiveButton("立即安装", null)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        // Canceling ends the whole process through System.exit(0), not just this
                        // screen.
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            cancelPermissionDialog();
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .create();
                }
                mPermissionDialog.show();


                // getButton only returns a button once the dialog is shown, which is why this
                // comes after show. Replacing the listener also removes the default close on
                // click, so the dialog stays open while the download runs.
                mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isUpgrading){

                            view.findViewById(R.id.updateDescription).setVisibility(View.GONE);
                            view.findViewById(R.id.updateProgress).setVisibility(View.VISIBLE);
                            mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                            DiscoveryModel.getFile(fileId, new DiscoveryCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject fileInfo) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView)mPermissionDialog.findViewById(R.id.updateId)).setText("100%");
                                            isUpgrading = false;
                                            mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                        }
                                    });
                                    String filePath = fileInfo.getString("filePath");
                                    // The completion callback is empty, so the dialog stays open
                                    // after control passes to the installer.
                                    InstallUtil.checkInstallPermissionAndInstall(AboutActivity.this, filePath, new OnCallback() {
                                        @Override
                                        public void callback() {

                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String code) {
                                    // Both failure paths bring the button back through
                                    // showInstallButtonAgain. The progress area stays visible and
                                    // the description stays hidden.
                                    showToast("请求失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onError() {
                                    showToast("下载文件失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onProgress(final int progress) {
                                    Log.e("progress===",progress+"");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isUpgrading = true;
                                            ((TextView)mPermissionDialog.findViewById(R.id.updateId)).setText(progress+"%");
                                        }
                                    });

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
    /**
     * Written only inside runOnUiThread blocks. It is true from the first progress update until a
     * success or failure resets it.
     */
    boolean isUpgrading = false;
    /**
     * Assumes the dialog already exists; it is only called from that dialog's own negative button.
     */
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

    /**
     * Posts to the main thread because download callbacks may arrive on other threads.
     */
    private void showInstallButtonAgain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpgrading = false;
                mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        });
    }
}
