/*
 * Runs the work-table screen for WorkTableView: it shows the cached app list and asks the server
 * which entries get update badges, loads banner data, and starts or updates apps through
 * DiscoveryModel. Download and launch results reach WorkTableFragment as Handler messages with
 * what codes 5200, 5201, 5202 or 5204, each carrying the app JSON under appInfoStr. The static
 * AppInfo.updateAppMap, keyed by TAI_ID, is the shared state that marks a download in progress, so
 * a second download of the same app is refused until the first ends in success, failure or error.
 * Every network callback checks isViewAttached before touching the view, since replies may come
 * after the view is gone.
 */
package com.selsatra.elight.worktable;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.discovery.DiscoveryCallback;
import com.selsatra.elight.discovery.DiscoveryModel;

public class WorkTablePresenter extends BasePresenter<WorkTableView> {

    /**
     * 获取应用列表
     */
    public void getAppList() {
        // AppInfo.getAppList() runs before the static appList is read, and checkAppList below
        // reads that same static list.
        AppInfo.getAppList();
        JSONArray list = AppInfo.appList;
        Log.e("appList", list.toJSONString());
        getView().setListData(list);
        // Badge data is requested only after the list has been handed to the view, so
        // setUpdateFlag works on rows that are already shown.
        checkAppList();
    }

    /**
     * 下载应用文件
     */
    public void getFile(final JSONObject appInfo, boolean isHotRefresh) {
        if (!isViewAttached()) {
            return;
        }
        String fileId = appInfo.getString("FILE_ID");
        final String TAI_ID = appInfo.getString("TAI_ID");
        // A present key works as a per-app lock: a repeat request while the key is set only shows
        // a toast and starts no download.
        if (AppInfo.updateAppMap.containsKey(TAI_ID)) {
            getView().showToast("应用升级中");
            return;
        }
        getView().showToast("开始应用升级");
        // The marker is stored before the request starts, so a second tap during the call is
        // refused.
        AppInfo.updateAppMap.put(TAI_ID, TAI_ID);
        DiscoveryModel.getFile(fileId, new DiscoveryCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject entity) {
                // The marker is cleared on success, failure and error, which lets the same app be
                // updated again; onComplete leaves it as it is.
                if (AppInfo.updateAppMap.containsKey(TAI_ID)) {
                    AppInfo.updateAppMap.remove(TAI_ID);
                }
                // Message 5202 carries the downloaded file path under installUrl together with the
                // app JSON this method was given.
                Message message = Message.obtain();
                message.what = 5202;
                Bundle bundle = new Bundle();
                bundle.putString("installUrl", entity.getString("filePath"));
                bundle.putString("appInfoStr", appInfo.toJSONString());
                message.setData(bundle);
                if (isViewAttached()) {
                    ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                }
                // The download is reported to the server after the install message, if the view is
                // still attached, has been queued for the fragment.
                DiscoveryModel.ReportDownloadApp(TAI_ID);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the marker is cleared first, so the app can be retried even when the
                // view is gone and no toast can be shown.
                AppInfo.updateAppMap.remove(TAI_ID);
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                // Message 5201 carries only the app JSON, with no file path.
                AppInfo.updateAppMap.remove(TAI_ID);
                if (isViewAttached()) {
                    Message message = Message.obtain();
                    message.what = 5201;
                    Bundle bundle = new Bundle();
                    bundle.putString("appInfoStr", appInfo.toJSONString());
                    message.setData(bundle);
                    ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                }
            }

            @Override
            public void onComplete() {
                // getFile never shows a loading indicator itself; this hides the one startApp
                // shows when an update is routed through getFile.
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onProgress(int progress) {
                // The in-progress marker is set when the request starts and again on every
                // progress tick.
                AppInfo.updateAppMap.put(TAI_ID, TAI_ID);
                if (isViewAttached()) {
                    Message message = Message.obtain();
                    message.what = 5200;
                    Log.e("progress", progress + "");
                    Bundle bundle = new Bundle();
                    // The progress value is passed to the fragment unchanged.
                    bundle.putInt("progress", progress);
                    bundle.putString("appInfoStr", appInfo.toJSONString());
                    message.setData(bundle);
                    ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 启动应用
     */
    public void startApp(final JSONObject appInfo, final String param) {
        if (!isViewAttached()) {
            return;
        }
        // Loading is hidden again at the end of onSuccess and in onComplete.
        getView().showLoading();
        String id = appInfo.getString("id");
        final String TAI_TYPE = appInfo.getString("type");
        String version = "";
        // The whole cached list is scanned and the last entry with a matching id wins; with no
        // match, version stays the empty string and is sent to checkUpdate as is.
        for (int i = 0; i < AppInfo.appList.size(); i++) {
            if (id.equals(AppInfo.appList.getJSONObject(i).getString("id"))) {
                version = AppInfo.appList.getJSONObject(i).getString("version");
            }
        }
        DiscoveryModel.checkUpdate(id, version, new DiscoveryCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject entity) {
                String code = entity.getString("code");
                // Only code "200" counts as success; any other code goes to onFailure with the
                // server msg, and code "A02" also calls backToHome on the hosting BaseActivity.
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        // With NEED_UPDATE "1", type "02" sends message 5202 with the server
                        // entity and the caller's param and downloads nothing; any other type, for
                        // example "01", goes to getFile(entity, true), so the entity must carry
                        // FILE_ID and TAI_ID.
                        if ("1".equals(entity.getString("NEED_UPDATE"))) {
                            if ("02".equals(TAI_TYPE)) {
                                Message message = Message.obtain();
                                message.what = 5202;
                                Bundle bundle = new Bundle();
                                bundle.putString("appInfoStr", entity.toJSONString());
                                bundle.putString("thirdParam", param);
                                message.setData(bundle);
                                ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                            } else {
                                getFile(entity, true);
                            }
                        } else {
                            // No update is needed, so message 5204 hands the server entity and the
                            // caller's param to the fragment.
                            Message message = Message.obtain();
                            message.what = 5204;
                            Bundle bundle = new Bundle();
                            bundle.putString("appInfoStr", entity.toJSONString());
                            bundle.putString("thirdParam", param);
                            message.setData(bundle);
                            ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                        }
                    }
                } else {
                    // This calls the callback's own onFailure, so the server msg appears as a
                    // toast.
                    onFailure(entity.getString("msg"));
                    if ("A02".equals(code) && isViewAttached()) {
                        ((BaseActivity) getView().getContext()).backToHome();
                    }
                }
                // Loading is hidden after every server reply, whatever its code.
                if (isViewAttached()) {
                    getView().hideLoading();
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
                // Unlike onSuccess, the error message carries the local appInfo and not a server
                // reply.
                if (isViewAttached()) {
                    Message message = Message.obtain();
                    message.what = 5201;
                    Bundle bundle = new Bundle();
                    bundle.putString("appInfoStr", appInfo.toJSONString());
                    message.setData(bundle);
                    ((WorkTableFragment) getView()).mHandler.sendMessage(message);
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
                if (isViewAttached()) {
                    Message message = Message.obtain();
                    message.what = 5200;
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", progress);
                    bundle.putString("appInfoStr", appInfo.toJSONString());
                    message.setData(bundle);
                    ((WorkTableFragment) getView()).mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获取轮播图
     */
    public void getBanner() {
        if (!isViewAttached()) {
            return;
        }
        // Only code "200" reaches the view; the failure, error and complete callbacks are empty,
        // so a failed load shows nothing to the user.
        WorkTableModel.getBannerList(new WorkTableCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject entity) {
                String code = entity.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        JSONArray list = entity.getJSONArray("list");
                        getView().initBanner(list);
                    }
                } else {
                    // The msg goes to an empty onFailure, so in practice only code "A02" has an
                    // effect, by returning to home.
                    onFailure(entity.getString("msg"));
                    if ("A02".equals(code) && isViewAttached()) {
                        ((BaseActivity) getView().getContext()).backToHome();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取展示图标角标的数据
     */
    public void checkAppList() {
        if (!isViewAttached()) {
            return;
        }
        JSONArray appList = AppInfo.appList;
        // An empty cached list makes no request, so no badges are set.
        if (appList.size() > 0) {
            WorkTableModel.checkAppList(appList, new WorkTableCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject entity) {
                    String code = entity.getString("code");
                    if ("200".equals(code)) {
                        if (isViewAttached()) {
                            JSONArray list = entity.getJSONArray("list");
                            // An empty reply list leaves any badges already set as they are.
                            if (list.size() > 0) {
                                getView().setUpdateFlag(list);
                            }
                        }
                    } else {
                        onFailure(entity.getString("msg"));
                        if ("A02".equals(code) && isViewAttached()) {
                            ((BaseActivity) getView().getContext()).backToHome();
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

}
