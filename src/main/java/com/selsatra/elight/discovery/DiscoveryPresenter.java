/*
 * Connects DiscoveryView to DiscoveryModel. It loads the discovery list into the view and runs
 * update checks and file downloads. Download progress and outcomes go as Messages to mHandler of
 * the DiscoveryActivity that App currently holds, which is looked up again for each message. The
 * list callbacks check isViewAttached, because they arrive later on a network thread, after the
 * view may have detached. checkUpdate leads into getFile with isUpdate set when the server reports
 * an update. Every download message carries the serialised app info as appInfoStr.
 */
package com.selsatra.elight.discovery;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;
import com.selsatra.elight.cache.AppInfo;

//搜索发现 控制器
public class DiscoveryPresenter extends BasePresenter<DiscoveryView> {

    //获取搜索发现数据列表
    public void getDiscoveryList(int currentPage, int pageSize, String keyword, boolean showLoading) {
        // With no attached view, the method returns without sending any request.
        if (!isViewAttached()) {
            return;
        }
        if (showLoading) {
            getView().showLoading();
        }
        DiscoveryModel.getDiscoveryList(currentPage, pageSize, keyword, new DiscoveryCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply's code field picks the branch. "200" passes the list array to the
                // view. Any other code shows the reply's msg as a toast, and "A02" additionally
                // sends the hosting activity back home.
                String code = result.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        getView().setListData(result.getJSONArray("list"));
                    }
                } else {
                    onFailure(result.getString("msg"));
                    // The view's context is cast to BaseActivity to reach backToHome.
                    if ("A02".equals(code)) {
                        ((BaseActivity) getView().getContext()).backToHome();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showErr();
                }
            }

            @Override
            public void onComplete() {
                // The model calls onComplete after both success and error, so the loading
                // indicator is hidden either way, even when showLoading was false.
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        });
    }

    //下载文件，并通过 DiscoveryActivity 的 Handler 通知进度与结果
    public void getFile(int btnstatus, final JSONObject appInfo, final boolean isUpdate) {
        // TAI_ID is captured here because the download report is sent only after a successful
        // download.
        String fileId = appInfo.getString("FILE_ID");
        final String taiId = appInfo.getString("TAI_ID");
        DiscoveryModel.getFile(fileId, new DiscoveryCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Message.obtain takes a Message from the platform's pool instead of allocating
                // one.
                Message message = Message.obtain();
                //下载完成
                message.what = 5202;
                if (isUpdate) {
                    //更新下载完成
                    message.what = 5203;
                }
                // The bundle carries btnstatus, the local path from the model's filePath key, and
                // the serialised app info.
                Bundle bundle = new Bundle();
                bundle.putInt("btnstatus", btnstatus);
                bundle.putString("installUrl", jsonObject.getString("filePath"));
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                // When App holds no DiscoveryActivity, the message is dropped, but the download is
                // still reported below.
                if (App.getInstance().getActivity(DiscoveryActivity.class) != null) {
                    (((DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class)).mHandler).sendMessage(message);
                }
                //上报下载应用
                DiscoveryModel.ReportDownloadApp(taiId);
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                getView().showToast("下载文件失败");
                // The failure message carries btnstatus and the app info but no file path.
                Message message = Message.obtain();
                //下载失败
                message.what = 5201;
                Bundle bundle = new Bundle();
                bundle.putInt("btnstatus", btnstatus);
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                if (App.getInstance().getActivity(DiscoveryActivity.class) != null) {
                    (((DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class)).mHandler).sendMessage(message);
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onProgress(int progress) {
                Message message = Message.obtain();
                //下载进度
                message.what = 5200;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                // Each percentage is sent together with the serialised app info, so the handler
                // receives the app identity with every update.
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                if (App.getInstance().getActivity(DiscoveryActivity.class) != null) {
                    (((DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class)).mHandler).sendMessage(message);
                }
            }
        });

    }

    //检查更新
    public void checkUpdate(final int btnstatus, final JSONObject appInfo) {
        appInfo.getString("FILE_ID");
        String taiId = appInfo.getString("TAI_ID");
        String taiVersion = "";
        // Finds the installed version in AppInfo.appList, matching each entry's "id" against
        // TAI_ID. With no match the version stays "". With duplicate ids the last match wins.
        for (int i = 0; i < AppInfo.appList.size(); i++) {
            if (taiId.equals(AppInfo.appList.getJSONObject(i).getString("id"))) {
                taiVersion = AppInfo.appList.getJSONObject(i).getString("version");
            }
        }
        DiscoveryModel.checkUpdate(taiId, taiVersion, new DiscoveryCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String needUpdate = result.getString("NEED_UPDATE");
                // The FILE_ID from the reply overwrites the one in the caller's appInfo object, so
                // the following getFile downloads the file the server named.
                appInfo.put("FILE_ID", result.getString("FILE_ID"));
                // Only NEED_UPDATE equal to "1" starts a download, with isUpdate true so that
                // completion uses the update code. Any other value goes through the failure path.
                if ("1".equals(needUpdate)) {
                    getFile(btnstatus, appInfo, true);
                } else {
                    // this refers to the anonymous callback, so this call runs the failure handler
                    // below, with its toast and failure message.
                    this.onError();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                getView().showToast("下载文件失败");
                Message message = Message.obtain();
                //下载失败
                message.what = 5201;
                Bundle bundle = new Bundle();
                bundle.putInt("btnstatus", btnstatus);
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                if (App.getInstance().getActivity(DiscoveryActivity.class) != null) {
                    (((DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class)).mHandler).sendMessage(message);
                }
            }

            @Override
            public void onComplete() {
                // Runs right after onSuccess returns. The loading indicator is therefore hidden
                // while a download started there is still running.
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onProgress(int progress) {
                Message message = Message.obtain();
                //下载进度
                message.what = 5200;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                if (App.getInstance().getActivity(DiscoveryActivity.class) != null) {
                    (((DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class)).mHandler).sendMessage(message);
                }
            }
        });
    }

}
