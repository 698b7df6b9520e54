/*
 * Shows the user's apps as a four-column grid that ends with an add cell, with a rotating banner
 * above it, and handles downloading, installing, upgrading, launching and removing those apps.
 * WorkTablePresenter is attached in initAllMembersView and reports back through setListData,
 * setUpdateFlag and initBanner, each of which moves its work onto the UI thread. A long press
 * stores the cell position in selected and opens a two-entry menu; both entries change AppInfo and
 * then reload the list. Progress, install-finished, launch and download-failed events arrive as
 * Messages on mHandler, which finds the app's grid cell by TAI_ID before acting.
 */
package com.selsatra.elight.worktable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.elight.H5.ELH5App;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.discovery.DiscoveryActivity;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.Base64Util;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.ZipUtils;
import com.selsatra.elight.widget.ProgressImage;
import com.selsatra.elight.widget.RoundedCornersTransformation;
import com.selsatra.elight.widget.banner.Banner;
import com.selsatra.elight.widget.banner.listener.OnBannerListener;
import com.selsatra.elight.widget.popmenu.DropPopMenu;
import com.selsatra.elight.widget.popmenu.MenuItem;
import com.selsatra.morecross.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WorkTableFragment extends BaseFragment implements WorkTableView {

    /**
     * Both views are null until ButterKnife.bind runs in initAllMembersView.
     */
    @BindView(R.id.worktable)
    RecyclerView recyclerView;
    @BindView(R.id.banner)
    Banner banner;

    WorkTablePresenter presenter;
    DropPopMenu mDropPopMenu;
    /**
     * Backing list for the grid. The adapter holds this same instance, so the list is cleared and
     * refilled in place rather than replaced; after setListData its last entry is the add
     * sentinel.
     */
    JSONArray appList;
    /**
     * Grid position of the last long-pressed app cell, read by the pop-menu handler; stays -1
     * until the first long press.
     */
    int selected = -1;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding has to come first, because the grid setup below and the later banner and grid
        // callbacks use the bound views.
        ButterKnife.bind(this, mRootView);
        initPopMenu();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list exists before the presenter is asked for data, so setListData always has a list
        // to refill.
        appList = new JSONArray();
        presenter = new WorkTablePresenter();
        presenter.attachView(this);
        presenter.getBanner();
        presenter.getAppList();
    }

    @Override
    protected void lazyLoad() {
        // Reloads the grid each time the base fragment's lazy-load hook fires, so installs and
        // removals made elsewhere show up.
        presenter.getAppList();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_worktable;
    }

    @Override
    public void setListData(JSONArray list) {
        // Presenter results can arrive off the main thread, so the list is only refilled and the
        // adapter only created or notified on the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appList.clear();
                appList.addAll(list);
                // Appends the sentinel cell matched by onBindViewHolder and the click handlers.
                // For example, three apps from the presenter give four cells: positions 0 to 2 are
                // apps and 3 is the add cell.
                JSONObject add = new JSONObject();
                add.put("id", "app___add");
                add.put("name", "新增");
                appList.add(add);
                // The adapter is created only for the first result. Later results only notify it,
                // which is enough because it reads the same appList.
                if(recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new ListAdapter(mContext, appList));
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setUpdateFlag(JSONArray updateList) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compares every cell id with every TAI_ID in the update list. Only cells that are
                // laid out get the badge, because off-screen positions give a null view. Any
                // rebind in onBindViewHolder hides the badge again.
                for (int i = 0; i < appList.size(); i++) {
                    for(int j = 0; j < updateList.size(); j++) {
                        if(appList.getJSONObject(i).getString("id").equals(updateList.getJSONObject(j).getString("TAI_ID"))) {
                            View view = recyclerView.getLayoutManager().findViewByPosition(i);
                            if(view == null) continue;
                            ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder)recyclerView.getChildViewHolder(view);
                            holder.ivUpdate.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initBanner(JSONArray list) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Server banners are used when any are returned. Otherwise the three bundled
                // images are shown, with no click listener.
                if(list.size() > 0) {
                    //放图片地址的集合
                    List<String> imagesArrayList = new ArrayList<>();
                    for(int i = 0; i < list.size(); i++) {
                        String fileId = list.getJSONObject(i).getString("FILE_ID");
                        imagesArrayList.add(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + fileId);
                    }
                    //设置图片加载器
                    banner.setImageLoader(new GlideImageLoader());
                    //设置图片集合
                    banner.setImages(imagesArrayList);
                    //设置指示器的位置，小点点，左中右。
                    banner.setIndicatorGravity(7);
                    //点击事件
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The position maps straight into list because the images were added
                            // in list order.
                            JSONObject banner = list.getJSONObject(position);
                            String tbi_type = banner.getString("TBI_TYPE");
                            String tbi_parm = banner.getString("TBI_PARM");
                            String tai_id = banner.getString("TAI_ID");
                            String tai_name = banner.getString("TAI_NAME");
                            String tbi_url = banner.getString("TBI_URL");
                            // Type 01 launches an installed app by TAI_ID. Type 02 opens TBI_URL
                            // through CommonUtil.openApp with strict SSO parameters. Any other
                            // type does nothing.
                            if("01".equals(tbi_type)) {
                                // Called before AppInfo.appList is read; both the lookup below and
                                // startAppFromOutSide search that list.
                                AppInfo.getAppList();
                                JSONArray appList = AppInfo.appList;
                                int index = -1;
                                if(appList.size() > 0) {
                                    for (int i = 0; i < appList.size(); i++) {
                                        if(tai_id.equals(appList.getJSONObject(i).getString("id"))) {
                                            index = i;
                                        }
                                    }
                                    if(index != -1) {
                                        // Only the TAI_ID is passed on; startAppFromOutSide finds
                                        // the full app record again in AppInfo.appList.
                                        JSONObject object = new JSONObject();
                                        object.put("TAI_ID", tai_id);
                                        startAppFromOutSide(object, tbi_parm);
                                    } else {
                                        showToast("未安装应用:" + tai_name);
                                    }
                                } else {
                                    showToast("未安装应用:" + tai_name);
                                }
                            } else if("02".equals(tbi_type)) {
                                CommonUtil.openApp(mContext, "02", tbi_url, tai_name, CommonUtil.getStrictSSOParam(tbi_parm), null);
                            }
                        }
                    });
                    //开始轮播
                    banner.start();
                } else {
                    //放图片地址的集合
                    List<Integer> imagesArrayList = new ArrayList<>();
                    imagesArrayList.add(R.drawable.localbanner1);
                    imagesArrayList.add(R.drawable.localbanner2);
                    imagesArrayList.add(R.drawable.localbanner3);
                    //设置图片加载器
                    banner.setImageLoader(new GlideImageLoader());
                    //设置图片集合
                    banner.setImages(imagesArrayList);
                    //设置指示器的位置，小点点，左中右。
                    banner.setIndicatorGravity(7);

                    //开始轮播
                    banner.start();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay is started and stopped with the fragment's visible lifetime, so the banner does
        // not rotate while the fragment is stopped.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    public void initPopMenu() {
        mDropPopMenu = new DropPopMenu(mContext);
        mDropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem item) {
                // Uses the position stored by the last long press. The add cell never sets
                // selected, so it cannot reach this handler.
                String tai_id = appList.getJSONObject(selected).getString("id");
                if(position == 0) {
                    String tai_type = appList.getJSONObject(selected).getString("type");
                    String tai_code = appList.getJSONObject(selected).getString("code");
                    // Removal depends on type. Type 02 only drops the record. Type 01 also deletes
                    // the unpacked directory under files/mcapps/<id>. Type 03 uninstalls the
                    // package named by code.
                    if(tai_type.equals("02")) {
                        AppInfo.delApp(tai_id);
                        presenter.getAppList();
                    } else if(tai_type.equals("01")) {
                        String path = mContext.getFilesDir().getAbsolutePath() + "/mcapps/" + tai_id;
                        File file = new File(path);
                        FileUtils.deleteDirRecursive(file);
                        AppInfo.delApp(tai_id);
                        presenter.getAppList();
                    } else if(tai_type.equals("03")) {
                        Log.e("===============code", tai_code);
                        if(CommonUtil.isApkInstalled(mContext, tai_code)) {
                            // For installed packages the record is dropped only inside this
                            // callback, stored under the package name. The list therefore changes
                            // when that CallbackMap entry is invoked, not when the uninstall
                            // screen opens.
                            CallbackMap.callbackMap.put(tai_code, new OnCallback() {
                                @Override
                                public void callback() {
                                    AppInfo.delApp(tai_id);
                                    presenter.getAppList();
                                }
                            });
                            //通过程序的包名创建URI
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + tai_code));
                            //执行卸载程序
                            mContext.startActivity(intent);
                        } else {
                            // The package is already gone from the device, so only the stored
                            // record is removed.
                            AppInfo.delApp(tai_id);
                            presenter.getAppList();
                        }
                    }
                } else if(position == 1) {
                    // Moves the app to the front of the stored list, then reloads the grid to show
                    // the new order.
                    AppInfo.toTop(tai_id);
                    presenter.getAppList();
                }

            }
        });
        // Menu order matters, because the click handler reads the position: 0 is delete and 1 is
        // pin to top.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(1, "删除"));
        menuItems.add(new MenuItem(2, "置顶"));
        mDropPopMenu.setMenuList(menuItems);
    }

    public void startAppFromOutSide(JSONObject appInfo, String thirdParam) {
        String tai_id = appInfo.getString("TAI_ID");
        int index = -1;
        // Keeps the last matching index. If the id is not in AppInfo.appList, nothing is launched.
        for (int i = 0; i < AppInfo.appList.size(); i++) {
            if (tai_id.equals(AppInfo.appList.getJSONObject(i).getString("id"))) {
                index = i;
            }
        }
        if (index != -1) {
            JSONObject application = AppInfo.appList.getJSONObject(index);
            presenter.startApp(application, thirdParam);
        }
    }

    /**
     * Public reload hook; the type 03 upgrade callback in mHandler uses it.
     */
    public void getAppList() {
        presenter.getAppList();
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the first list has built the adapter are dropped.
            if (recyclerView.getAdapter() == null) {
                return;
            }
            // Payload keys read below: appInfoStr (the app as JSON with TAI_* fields), thirdParam,
            // progress, installUrl and pass.
            JSONObject appInfo = JSON.parseObject(msg.getData().getString("appInfoStr"));

            String tai_id = appInfo.getString("TAI_ID");
            String tai_code = appInfo.getString("TAI_CODE");
            String tai_name = appInfo.getString("TAI_NAME");
            String type = appInfo.getString("TAI_TYPE");
            String entry = appInfo.getString("TAI_ENTRY_NAME");
            String version = appInfo.getString("TAI_VERSION");
            String url = appInfo.getString("H5_URL");
            String thirdParam = msg.getData().getString("thirdParam");

            if (!TextUtils.isEmpty(tai_id)) {
                int index = -1;
                // The last match wins. Events for apps that are not in the grid are ignored.
                for (int i = 0; i < appList.size(); i++) {
                    if (tai_id.equals(appList.getJSONObject(i).getString("id"))) {
                        index = i;
                    }
                }
                if (index != -1) {

                    int progress = msg.getData().getInt("progress");
                    View view = recyclerView.getLayoutManager().findViewByPosition(index);
                    // holder is null when the cell is off-screen. Case 5200 then returns, and case
                    // 5202 skips clearing the badge.
                    ListAdapter.ViewHolder holder = view == null ? null : (ListAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
                    switch (msg.what) {
                        // 下载进度
                        case 5200:
                            if (holder == null) return;
                            holder.ivImage.setProgress(progress);
                            // Forwards the first delivery to MainActivity once. The copy shares
                            // msg's Bundle, so setting pass to 1 marks both. A message that comes
                            // back with pass 1 only updates the progress ring and is not forwarded
                            // again.
                            if(!"1".equals(msg.getData().getString("pass"))) {
                                Message msg2 = new Message();
                                msg2.what = msg.what;
                                msg2.setData(msg.getData());
                                msg2.getData().putString("pass", "1");
                                ((MainActivity)mContext).sentFragmentMsg(3, msg2);
                            }
                            break;
                        // 安装完成
                        case 5202:
                            if ("02".equals(type)) {
                                AppInfo.updateApp(appInfo);
                                // For type 02, a finished install saves the record and posts a
                                // 5204 to this handler with the same thirdParam, so the app
                                // launches at once.
                                Message msg2 = Message.obtain();
                                msg2.what = 5204;
                                Bundle data = new Bundle();
                                data.putString("appInfoStr", appInfo.toJSONString());
                                data.putString("thirdParam", thirdParam);
                                msg2.setData(data);
                                sendMessage(msg2);
                                presenter.getAppList();
                            } else if ("01".equals(type)) {
                                // Type 01 unzips the package at installUrl into files/mcapps/<id>/
                                // and deletes the archive. Any exception shows the
                                // extraction-failure toast and skips AppInfo.updateApp.
                                String path = mContext.getFilesDir().getAbsolutePath() + "/mcapps/" + tai_id + "/";
                                try {
                                    String installUrl = msg.getData().getString("installUrl");
                                    ZipUtils.unZip(new FileInputStream(installUrl), path);
                                    File ins = new File(installUrl);
                                    ins.delete();
                                    File root = new File(path).listFiles()[0];
                                    mContext.showToast("已升级应用:" + tai_name);
                                    AppInfo.updateApp(appInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mContext.showToast("解压morecross插件包失败");
                                }

                            } else if ("03".equals(type)) {
                                String filePath = msg.getData().getString("installUrl");
                                // Type 03 stores a success callback under TAI_CODE and passes a
                                // failure callback to InstallUtil. On success, the record is
                                // saved, the downloaded APK is deleted if it still exists, and the
                                // grid reloads.
                                CallbackMap.callbackMap.put(appInfo.getString("TAI_CODE"), new OnCallback() {
                                    @Override
                                    public void callback() {
                                        mContext.showToast("已升级应用:" + tai_name);
                                        AppInfo.updateApp(appInfo);
                                        File fileInstall = new File(filePath);
                                        if(fileInstall.exists()) {
                                            fileInstall.delete();
                                        }
                                        getAppList();
                                    }
                                });
                                InstallUtil.checkInstallPermissionAndInstall(mContext, filePath, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        mContext.showToast("升级失败");
                                    }
                                });
                            }
                            // Hides the update badge on the cell, but only when that cell is on
                            // screen.
                            for (int i = 0; i < appList.size(); i++) {
                                if (tai_id.equals(appList.getJSONObject(i).getString("id")) && holder != null) {
                                    holder.ivUpdate.setVisibility(View.GONE);
                                }
                            }
                            break;
                        // 启动应用
                        case 5204:
                            // thirdParam is parsed and then merged over each type's SSO parameters
                            // by putAll, so the caller's values win when keys are the same.
                            HashMap<String, String> sOriParam = new HashMap<>();
                            if (!TextUtils.isEmpty(thirdParam)) {
                                sOriParam = CommonUtil.getParam(thirdParam);
                            }
                            if ("01".equals(type)) {
                                HashMap<String, String> param = CommonUtil.getSSOParam(appInfo.getString("TAI_PARM"));
                                param.putAll(sOriParam);
                                String path = mContext.getFilesDir().getAbsolutePath() + "/mcapps/" + tai_id;
                                String tai_icon_id = appInfo.getString("ICON_FILE_ID");
                                // The first entry in the app's directory is used as its root. The
                                // info JSON is Base64-encoded and passed to openApp as the app
                                // argument.
                                File root = new File(path).listFiles()[0];
                                JSONObject info = new JSONObject();
                                info.put("mcRootPath", root.getAbsolutePath());
                                info.put("mcAppId", tai_code);
                                info.put("mcAppName", tai_name);
                                info.put("mcAppIcon", tai_icon_id);
                                CommonUtil.openApp(mContext, type, Base64Util.encodeToString(info.toJSONString()), null, param, null);
                            } else if ("02".equals(type)) {
                                HashMap<String, String> param = CommonUtil.getH5SSOParam(appInfo.getString("TAI_PARM"));
                                param.putAll(sOriParam);
                                // Reuses the ELH5App already registered for this code, and creates
                                // one only when none is found.
                                ELH5App app = ELH5App.getApp(tai_code);
                                if (app == null)
                                    app = new ELH5App(tai_code);
                                String paramStr = CommonUtil.getParamStr(param);
                                if (!StringUtils.isEmpty(paramStr)) {
                                    if (url.indexOf("?") >= 0) {
                                        url += "&";
                                    } else {
                                        url += "?";
                                    }
                                    url += paramStr;
                                }
                                app.launch(mContext, tai_name, version, url);
                            } else if ("03".equals(type)) {
                                HashMap<String, String> param = CommonUtil.getSSOParam(appInfo.getString("TAI_PARM"));
                                param.putAll(sOriParam);
                                // The callback reloads the grid once openApp invokes it.
                                CommonUtil.openApp(mContext, type, tai_code, entry, param, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        presenter.getAppList();
                                    }
                                });
                            }
                            break;
                        // 下载失败
                        case 5201:
                            // A failed download only shows a toast. The progress ring keeps
                            // whatever value it last had.
                            mContext.showToast("升级失败");
                            break;
                    }

                }
            }
        }
    };

    /**
     * Shares the fragment's appList instance, so notifyDataSetChanged picks up refills without a
     * new adapter.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray appList;

        public ListAdapter(Context context, JSONArray appList) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            this.appList = appList;
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.app_cell, viewGroup, false);
            return new ListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int index) {
            final JSONObject appInfo = appList.getJSONObject(index);
            final String id = appInfo.getString("id");
            String name = appInfo.getString("name");
            String imageId = appInfo.getString("image_id");
            String type = appInfo.getString("type");

            viewHolder.tvId.setText(name);

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.appicon);
            options.error(R.drawable.appicon);
            options.transform(new RoundedCornersTransformation(CommonUtil.dp2px(mContext, 10.0f), 0));
            // Builds the icon URL the same way as the banner. Without an image id, any pending
            // Glide load is cleared so a recycled view cannot show the previous app's icon.
            if (!TextUtils.isEmpty(imageId)) {
                Glide.with(mContext).load(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + imageId).apply(options).into(viewHolder.ivImage);
            } else {
                Glide.with(mContext).clear(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.appicon);
            }
            // Progress 100 means idle; the click handler only launches at 100, and 5200 messages
            // lower it during a download.
            viewHolder.ivImage.setProgress(100);
            viewHolder.ivUpdate.setVisibility(View.GONE);
            // The add cell replaces whatever icon was chosen above with the add image.
            if ("app___add".equals(id)) {
                Glide.with(mContext).load(R.drawable.appadd).apply(options).into(viewHolder.ivImage);
            }

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!"app___add".equals(id)) {
                        // The bind-time index is what the pop menu uses to look up appList, so the
                        // menu acts on the pressed cell.
                        selected = index;
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        mDropPopMenu.show(view);
                        return true;
                    }
                    // For the add cell, returning false leaves the long press unconsumed, so the
                    // click handler may still run when the finger is lifted.
                    return false;
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                /**
                 * Called when a view has been clicked.
                 *
                 * @param viewTmp The view that was clicked.
                 */
                @Override
                public void onClick(View viewTmp) {
                    if ("app___add".equals(id)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DiscoveryActivity.class);
                        mContext.startActivity(intent);
                    } else if(viewHolder.ivImage.progress == 100){
                        presenter.startApp(appInfo, null);
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            TextView tvId;
            TextView tvTime;
            ProgressImage ivImage;
            ImageView ivUpdate;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // tvId is the label that onBindViewHolder fills with the app name.
                tvId = itemView.findViewById(R.id.appName);
                ivImage = itemView.findViewById(R.id.appIcon);
                ivUpdate = itemView.findViewById(R.id.appUpdate);
            }
        }
    }
}
