/*
 * Shows a paged, searchable list of apps from DiscoveryPresenter and drives each row's install,
 * update and open button. Initial load, search submit, pull-to-refresh and scrolling to the last
 * row set currentPage and keyword and call the presenter. The presenter returns each page through
 * setListData, which merges it into discoveryList, the array the adapter reads. Row clicks start
 * downloads through the presenter, and progress and completion come back as messages to mHandler.
 * mHandler updates the button and the status maps, installs an APK or unzips a package under
 * files/mcapps/<TAI_ID>/, and records the app in AppInfo; the presenter and both lists are created
 * in initAllMembersView, so loading needs that to have run first.
 */
package com.selsatra.elight.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.ZipUtils;
import com.selsatra.elight.widget.ProgressButton;
import com.selsatra.elight.widget.RoundedCornersTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 应用发现
 */
public class DiscoveryFragment extends BaseFragment implements DiscoveryView {
    @BindView(R.id.discoveryList)
    RecyclerView recyclerView;
    @BindView(R.id.discoveryRefresh)
    SwipeRefreshLayout discoveryRefresh;
    /**
     * Shown in place of the list when discoveryList is empty; the list and this view are toggled
     * as a pair.
     */
    @BindView(R.id.discoveryNoData)
    LinearLayout tvNoData;
    @BindView(R.id.discoverySearch)
    SearchView discoverySearch;

    /**
     * The same instance is handed to ListAdapter, so it is only cleared and refilled, never
     * reassigned; a new array here would leave the adapter showing the old one.
     */
    JSONArray discoveryList;
    /**
     * Refilled only while the search box is empty, and copied back into discoveryList when the
     * search close button is pressed, so clearing a search needs no request.
     */
    JSONArray discoveryMainList; //保存默认的列表

    /**
     * Created and attached in initAllMembersView; every request goes through it.
     */
    DiscoveryPresenter presenter;

    /**
     * One-based page index; a value of 1 makes the next result replace the list instead of
     * appending to it.
     */
    int currentPage = 1;

    /**
     * Also used to decide whether more pages exist and when scrolling should request the next one.
     */
    int pageSize = 20;

    /**
     * Sent with every request, including later pages, so paging stays within the current search.
     */
    String keyword = ""; //搜索关键字，默认为空

    /**
     * Passed to the presenter; pull-to-refresh turns it off for one request because the swipe
     * spinner is already showing, and setListData turns it back on.
     */
    boolean showLoading = true;

    /**
     * Keyed by TAI_ID; mHandler writes 2 on download progress, 0 on message 5201 and 3 when a
     * package finishes downloading, and onBindViewHolder only acts on 2.
     */
    HashMap<String, Integer> statusMap = new HashMap<>();
    /**
     * Last download progress per TAI_ID, used to put the bar back when a downloading row is bound
     * again.
     */
    HashMap<String, Integer> progressMap = new HashMap<>();

    /**
     * Set once a page returns fewer than pageSize items, and blocks the scroll-triggered request
     * for the next page.
     */
    boolean noMoredata = false;

    @Override
    protected void lazyLoad() {
        keyword = discoverySearch.getQuery().toString(); //初始化的时候，若有默认关键字，可以附加；若无，则为空
        // currentPage starts at 1, so the first result replaces the empty list.
        loadData();
    }

    public void loadData() {
        getData();
    }

    /**
     * The page number is raised before the request, so setListData sees a page above 1 and
     * appends.
     */
    public void moreData() {
        currentPage++;
        getData();
    }

    /**
     * Sends the current page, size, keyword and loading flag as they stand at call time.
     */
    public void getData() {
        presenter.getDiscoveryList(currentPage, pageSize, keyword, showLoading);
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding must come first because both init methods below use the bound views.
        ButterKnife.bind(this, mRootView);
        initSearchView();
        initRecyclerView();
        discoveryList = new JSONArray();
        discoveryMainList = new JSONArray();
        presenter = new DiscoveryPresenter();
        presenter.attachView(this);
    }

    /**
     * Wires the search box: focus hides the results, submit runs a new search from page 1, and the
     * close button restores the saved default list.
     */
    public void initSearchView() {
        discoverySearch.setSubmitButtonEnabled(false);
        discoverySearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the field has focus neither the list nor the empty view shows behind it.
                if (hasFocus) {
                    recyclerView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                } else {
                    // On losing focus, shows whichever of the two views matches the current list
                    // contents.
                    if (discoveryList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        discoverySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                discoverySearch.clearFocus();
                // Resetting the page makes the search result replace the list rather than append
                // to it.
                currentPage = 1;
                keyword = query;
                loadData();
                // Returning false leaves the SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true consumes each keystroke, so typing alone never searches; only
                // submit does.
                return true;
            }
        });

        // Reaches the appcompat SearchView's internal text field and plate by their library ids to
        // restyle them.
        final TextView textView = discoverySearch.findViewById(androidx.appcompat.R.id.search_src_text);
        textView.setHintTextColor(Color.parseColor("#c2c2c2"));
        View plate = discoverySearch.findViewById(androidx.appcompat.R.id.search_plate);
        if (plate != null) {
            // Colour 0 is fully transparent, which removes the plate's background.
            plate.setBackgroundColor(0);
        }
        ImageView imageView = (ImageView) discoverySearch.findViewById(androidx.appcompat.R.id.search_close_btn);
        // The close button gets a listener of its own so that clearing restores the default list
        // locally.
        if (imageView.isClickable()) {

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    discoverySearch.clearFocus();
                    textView.setText(null);
                    // Swaps the search results back to the saved default list without a network
                    // request.
                    discoveryList.clear();
                    discoveryList.addAll(discoveryMainList);
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    keyword = "";
                    // Rounds up to the number of pages the default list covered, with at least 1;
                    // for 45 items and a page size of 20, (45 + 19) / 20 = 3.
                    currentPage = Math.max(1, (discoveryMainList.size() + pageSize - 1) / pageSize);
                    // A size that is not a multiple of pageSize means the last page was partial:
                    // 45 % 20 = 5 gives true, while 40 % 20 = 0 gives false and lets scrolling
                    // fetch page 3.
                    noMoredata = discoveryMainList.size() % pageSize != 0;
                    if (discoveryList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Reads the theme attribute color_loginbtn_bg for the refresh spinner, falling back to
        // black, and the TypedArray must be recycled after use.
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        discoveryRefresh.setColorSchemeColors(color);
        // Pull-to-refresh reloads from page 1 with the current keyword.
        discoveryRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                // The swipe spinner is already visible, so the presenter is asked not to show its
                // own loading view.
                showLoading = false;
                loadData();
            }
        });
    }


    @Override
    public void setListData(final JSONArray discoveryListTemp) {

        // runOnUiThread runs the block at once if already on the UI thread and posts it otherwise,
        // so view changes never happen off the main thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page 1 means a new load, search or refresh, so old rows are dropped before
                // adding.
                if (currentPage == 1) {
                    discoveryList.clear();
                }
                discoveryList.addAll(discoveryListTemp);
                // Saves a copy of the unfiltered list only when no query is set, so search results
                // never overwrite the default list.
                if (TextUtils.isEmpty(discoverySearch.getQuery())) {
                    discoveryMainList.clear();
                    discoveryMainList.addAll(discoveryList);
                }
                if (discoveryList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and bound to
                    // discoveryList; after that, refills only need a notify.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, discoveryList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // A short page ends paging: with a page size of 20, a page of 15 sets
                    // noMoredata, and a full page of 20 leaves it false.
                    if (discoveryListTemp.size() < pageSize) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }
                } else {
                    // Reached only when the whole list is empty after merging; an empty later page
                    // still has earlier rows and takes the branch above.
                    noMoredata = true;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Stops the swipe spinner and restores showLoading for the next request, whichever
                // path was taken.
                discoveryRefresh.setRefreshing(false);
                showLoading = true;
            }
        });
    }

    /**
     * Both this method and refreshWorktable cast mContext, so the fragment must be hosted by
     * MainActivity.
     */
    public void startApp(JSONObject appInfo) {
        ((MainActivity) mContext).startApp(appInfo, null);
    }

    public void refreshWorktable() {
        ((MainActivity) mContext).refreshWorkTable();
    }

    /**
     * Throws unless the canonical runtime directory lies inside baseDir. For baseDir files/mcapps,
     * the id "abc" resolves to files/mcapps/abc and passes, while "../x" resolves to files/x and
     * is rejected; the separator appended to base also rejects a sibling such as files/mcapps2.
     */
    private static void checkAppRuntimePath(String appRuntimePath, File baseDir) throws IOException {
        String base = baseDir.getCanonicalPath() + File.separator;
        if (!new File(appRuntimePath).getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid app id: " + appRuntimePath);
        }
    }

    /** Takes the view updates of a row that is not laid out. */
    private ListAdapter.ViewHolder offScreenHolder;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the first page built the adapter are dropped.
            if (recyclerView.getAdapter() == null) {
                return;
            }
            // The bundle carries the row's JSON as appInfoStr, plus progress, btnstatus,
            // installUrl and pass depending on the message.
            final JSONObject appInfo = JSON.parseObject(msg.getData().getString("appInfoStr"));
            final String taiId = appInfo.getString("TAI_ID");
            final String taiCode = appInfo.getString("TAI_CODE");
            final String TAI_NAME = appInfo.getString("TAI_NAME");
            final String appEntryName = appInfo.getString("TAI_ENTRY_NAME");
            final String appH5Url = appInfo.getString("H5_URL");
            final String paramStr = appInfo.getString("TAI_PARM");
            CommonUtil.getSSOParam(paramStr);
            if (!TextUtils.isEmpty(taiId)) {
                int index = -1;
                // Looks up the row by TAI_ID without breaking, so if ids repeat, the last match
                // wins.
                for (int i = 0; i < discoveryList.size(); i++) {
                    if (taiId.equals(discoveryList.getJSONObject(i).getString("TAI_ID"))) {
                        index = i;
                    }
                }
                if (index != -1) {
                    // Bundle.getInt returns 0 for a missing key, so messages without these fields
                    // read as 0.
                    final int progress = msg.getData().getInt("progress");
                    final int btnstatus = msg.getData().getInt("btnstatus");
                    // Only a row that is currently laid out has a view. Any other row's view updates
                    // go to one holder that is never shown, so the maps and the install go ahead.
                    View view = recyclerView.getLayoutManager().findViewByPosition(index);
                    // The hidden holder is inflated once and shared by every off-screen row.
                    if (view == null && offScreenHolder == null) {
                        offScreenHolder = ((ListAdapter) recyclerView.getAdapter()).onCreateViewHolder(recyclerView, 0);
                    }

                    final ListAdapter.ViewHolder viewholder = view == null ? offScreenHolder : (ListAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
                    switch (msg.what) {
                        case 5200: //下载进度
                            statusMap.put(taiId, 2);
                            progressMap.put(taiId, progress);
                            viewholder.btn.setProgress(progress);
                            // Clicks on the button do nothing while the download runs.
                            viewholder.btn.setOnClickListener(null);
                            String passFlag = msg.getData().getString("pass");
                            // Forwards each progress message once to MainActivity's fragment 2;
                            // the pass flag marks the copy so it is not forwarded again if it
                            // comes back here.
                            if (!"1".equals(passFlag)) {
                                Message msgGlobal = new Message();
                                msgGlobal.what = msg.what;
                                // setData stores the bundle reference, so marking pass on the copy
                                // also marks the original bundle.
                                msgGlobal.setData(msg.getData());
                                msgGlobal.getData().putString("pass", "1");
                                ((MainActivity) mContext).sentFragmentMsg(2, msgGlobal);
                            }
                            break;

                        case 5201: //恢复按钮状态
                            // 5201 clears the downloading state and puts back the button status
                            // captured before the download began.
                            statusMap.put(taiId, 0);
                            viewholder.btn.setStatus(btnstatus);
                            break;

                        case 5202: //安装包下载完成，安装应用
                            // Status 3 is set before the type check, so both the APK path and the
                            // unzip path start from it.
                            statusMap.put(taiId, 3);
                            viewholder.btn.setStatus(3);
                            final String installUrlNew = msg.getData().getString("installUrl");
                            if ("03".equals(appInfo.getString("TAI_TYPE"))) { //若为普通apk，则回调
                                // Stores a callback under TAI_CODE in the shared CallbackMap; when
                                // it runs, it turns the button into an open button, adds the app,
                                // refreshes the worktable and deletes the APK.
                                CallbackMap.callbackMap.put(taiCode, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        viewholder.btn.setStatus(4);
                                        mContext.showToast("已安装应用:" + TAI_NAME);
                                        viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startApp(appInfo);
                                            }
                                        });
                                        AppInfo.addApp(appInfo);
                                        refreshWorktable();
                                        //安装后，删除安装包
                                        File installApk = new File(installUrlNew);
                                        if (installApk.exists()) {
                                            installApk.delete();
                                        }
                                    }
                                });
                                // The second callback handles a failed install; it restores the
                                // prior button status and makes a click retry.
                                InstallUtil.checkInstallPermissionAndInstall(mContext, installUrlNew, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        viewholder.btn.setStatus(btnstatus); //安装失败：恢复按钮状态，点击可重新安装
                                        viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retrying posts a 5202 message with the same
                                                // status, path and JSON, which runs this branch
                                                // again from the top.
                                                Message msg = Message.obtain();
                                                msg.what = 5202;
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("btnstatus", btnstatus);
                                                bundle.putString("installUrl", installUrlNew);
                                                bundle.putString("appInfoStr", appInfo.toJSONString());
                                                msg.setData(bundle);
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                                    }
                                });
                                // Ends handling here, so the unzip path below is only for non-APK
                                // types.
                                return;
                            }
                            // Each package gets its own directory named by TAI_ID under the app's
                            // private files/mcapps folder.
                            String appRuntimePath = mContext.getFilesDir().getAbsolutePath() + "/mcapps/" + taiId + "/";
                            try {
                                // The path check runs before unzipping, and a rejected path goes
                                // straight to the catch below.
                                checkAppRuntimePath(appRuntimePath, new File(mContext.getFilesDir(), "mcapps"));
                                ZipUtils.unZip(new FileInputStream(installUrlNew), appRuntimePath); //解压插件包
                                //解压后，删除安装包
                                new File(installUrlNew).delete();
                                File rootPath = new File(appRuntimePath);
                                // An extraction that leaves the directory empty makes this index
                                // throw, which also lands in the catch.
                                File appRuntimeFile = rootPath.listFiles()[0];
                                viewholder.btn.setStatus(4);

                                mContext.showToast("已安装应用:" + TAI_NAME);
                                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startApp(appInfo);
                                    }
                                });
                                // A new app is added and the worktable refreshed; the 5203 branch
                                // below only updates the stored entry.
                                AppInfo.addApp(appInfo);
                                refreshWorktable();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mContext.showToast("解压morecross插件包失败");
                            }
                            break;
                        // Mirrors 5202 for updates: AppInfo.updateApp replaces addApp, and the
                        // worktable is not refreshed.
                        case 5203: //更新包下载完成，安装应用
                            statusMap.put(taiId, 3);
                            viewholder.btn.setStatus(3);
                            final String installUrl = msg.getData().getString("installUrl");
                            if ("03".equals(appInfo.getString("TAI_TYPE"))) { //若为普通apk，则回调
                                CallbackMap.callbackMap.put(taiCode, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        viewholder.btn.setStatus(4);
                                        mContext.showToast("已安装应用:" + TAI_NAME);
                                        viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startApp(appInfo);
                                            }
                                        });
                                        // Updates the stored app entry instead of adding a second
                                        // one.
                                        AppInfo.updateApp(appInfo);
                                        //安装后，删除安装包
                                        File installApk = new File(installUrl);
                                        if (installApk.exists()) {
                                            installApk.delete();
                                        }
                                    }
                                });
                                InstallUtil.checkInstallPermissionAndInstall(mContext, installUrl, new OnCallback() {
                                    @Override
                                    public void callback() {
                                        viewholder.btn.setStatus(btnstatus); //安装失败：恢复按钮状态，点击可重新安装
                                        viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retrying posts 5203, so an update is retried as an
                                                // update.
                                                Message msg = Message.obtain();
                                                msg.what = 5203;
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("btnstatus", btnstatus);
                                                bundle.putString("installUrl", installUrl);
                                                bundle.putString("appInfoStr", appInfo.toJSONString());
                                                msg.setData(bundle);
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                                    }
                                });
                                return;
                            }
                            // Overwrites the same TAI_ID directory that the first install used.
                            String appRuntimePathNew = mContext.getFilesDir().getAbsolutePath() + "/mcapps/" + taiId + "/";
                            try {
                                checkAppRuntimePath(appRuntimePathNew, new File(mContext.getFilesDir(), "mcapps"));
                                ZipUtils.unZip(new FileInputStream(installUrl), appRuntimePathNew); //解压插件包
                                //解压后，删除安装包
                                new File(installUrl).delete();
                                File rootPathNew = new File(appRuntimePathNew);
                                File appRuntimeFile = rootPathNew.listFiles()[0];

                                viewholder.btn.setStatus(4);

                                mContext.showToast("已安装应用:" + TAI_NAME);
                                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startApp(appInfo);
                                    }
                                });
                                // Records the new version of the unzipped package in AppInfo.
                                AppInfo.updateApp(appInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mContext.showToast("解压morecross插件包失败");
                            }
                            break;
                        // Any other message code is ignored.
                        default:
                            break;
                    }

                }
            }
        }
    };


    /**
     * Binds each app JSON to a row and sets the button's status and click action from what AppInfo
     * already holds.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * The same array as the fragment's discoveryList, so the fragment's clear and addAll
         * followed by notifyDataSetChanged reach this adapter.
         */
        private JSONArray discoveryList;

        public ListAdapter(Context context, JSONArray discoveryList) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.discoveryList = discoveryList;

        }

        /**
         * Holds the row views; mHandler reaches btn through it to show progress and status.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tvName;
            TextView tvVersion;
            TextView tvSize;
            TextView tvMemo;
            TextView tvInstall;
            ImageView ivImage;
            ProgressButton btn;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvName = itemView.findViewById(R.id.discoveryName);
                tvVersion = itemView.findViewById(R.id.discoveryVersion);
                tvSize = itemView.findViewById(R.id.discoverySize);
                tvMemo = itemView.findViewById(R.id.discoveryRemark);
                tvInstall = itemView.findViewById(R.id.discoveryInstall);
                ivImage = itemView.findViewById(R.id.appIcon);
                btn = itemView.findViewById(R.id.discoveryBtn);
            }
        }

        @Override
        public int getItemCount() {
            return discoveryList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = layoutInflater.inflate(R.layout.discovery_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewholder, int position) {
            // Holders are not recycled, so a holder that scrolls away is dropped rather than
            // rebound, and a holder mHandler finds by position always belongs to that row.
            viewholder.setIsRecyclable(false);
            final JSONObject appInfo = discoveryList.getJSONObject(position);
            final String TAI_NAME = appInfo.getString("TAI_NAME");
            viewholder.tvName.setText(TAI_NAME);
            viewholder.tvVersion.setText(appInfo.getString("TAI_VERSION"));
            viewholder.tvInstall.setText(appInfo.getInteger("INSTALL_TIMES") + "人已安装");
            long sizeAll = appInfo.getLong("TAI_FILE_SIZE");
            String sizeStr = CommonUtil.getSizeStr(sizeAll);
            viewholder.tvSize.setText(sizeStr);
            String remark = appInfo.getString("TAI_REMARK");
            // With no remark the layout's default text stays, since a fresh holder never carries
            // another row's text.
            if (!TextUtils.isEmpty(remark)) {
                viewholder.tvMemo.setText(remark);
            }
            String iconId = appInfo.getString("ICON_FILE_ID");
            final String TAI_TYPE = appInfo.getString("TAI_TYPE");
            // Web apps show a label instead of a file size.
            if ("02".equals(TAI_TYPE)) {
                viewholder.tvSize.setText("Web应用");
            }
            final String taiId = appInfo.getString("TAI_ID");
            // A row bound again mid-download gets back the progress last stored by mHandler.
            if (statusMap.containsKey(taiId) && statusMap.get(taiId) == 2) { //下载中，恢复进度
                viewholder.btn.setProgress(progressMap.get(taiId));
            }
            final String version = appInfo.getString("TAI_VERSION");
            final String appEntryName = appInfo.getString("TAI_ENTRY_NAME");
            final String appH5Url = appInfo.getString("H5_URL");
            final String TAI_CODE = appInfo.getString("TAI_CODE"); //包名
            final String paramStr = appInfo.getString("TAI_PARM");
            CommonUtil.getSSOParam(paramStr);
            if (!TextUtils.isEmpty(iconId)) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.appicon);
                options.error(R.drawable.appicon);
                // Corners are rounded by 10dp converted to pixels, and the placeholder and error
                // images are both the default icon.
                options.transform(new RoundedCornersTransformation(CommonUtil.dp2px(mContext, 10), 0));
                // The icon is fetched by file id from the server address held in Config.
                Glide.with(mContext).load(Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + iconId).apply(options).into(viewholder.ivImage);
            } else {
                // Cancels any pending Glide load on the view before showing the default icon.
                Glide.with(mContext).clear(viewholder.ivImage);
                viewholder.ivImage.setImageResource(R.drawable.appicon);
            }
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            boolean isInstalled = false;
            boolean isUpdated = false;
            // Matches the row against the installed apps by TAI_ID; a positive compareVersion of
            // the local version against the listed one marks it updatable, and any other match
            // marks it only installed.
            for (int i = 0; i < AppInfo.appList.size(); i++) {
                if (taiId.equals(AppInfo.appList.getJSONObject(i).getString("id"))) {
                    if (CommonUtil.compareVersion(AppInfo.appList.getJSONObject(i).getString("version"), version) > 0) { //本地版本低，就更新
                        isInstalled = true;
                        isUpdated = true;
                    } else { //本地版本高，则不更新
                        isInstalled = true;
                    }
                }
            }

            if (isInstalled) { //已安装
                if (isUpdated) { //可更新
                    // Status 1 marks an updatable row; a click updates in place for web apps and
                    // otherwise asks the presenter to download.
                    viewholder.btn.setStatus(1);
                    viewholder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ("02".equals(TAI_TYPE)) {
                                viewholder.btn.setStatus(4);
                                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startApp(appInfo);
                                    }
                                });
                                AppInfo.updateApp(appInfo);
                            } else {
                                if ("01".equals(TAI_TYPE)) { //更新
                                    // The status before switching to 2 is captured and sent to the
                                    // presenter, so messages 5201 and a failed install can put it
                                    // back.
                                    int btnstatus = viewholder.btn.getStatus();
                                    viewholder.btn.setStatus(2);
                                    // Type "01" goes through checkUpdate, while any other non-web
                                    // type fetches the file with the update flag set to true.
                                    presenter.checkUpdate(btnstatus, appInfo);
                                } else { //更新
                                    int btnstatus = viewholder.btn.getStatus();
                                    viewholder.btn.setStatus(2);
                                    presenter.getFile(btnstatus, appInfo, true);
                                }
                            }

                        }
                    });
                } else { //不可更新
                    viewholder.btn.setStatus(4); //打开应用
                    viewholder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startApp(appInfo);
                        }
                    });
                }
            } else { //未安装
                // Status 0 marks a row that is not installed.
                viewholder.btn.setStatus(0);
                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("02".equals(TAI_TYPE)) { //Web应用直接加入
                            viewholder.btn.setStatus(4);
                            viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startApp(appInfo);
                                }
                            });
                            AppInfo.addApp(appInfo);
                            refreshWorktable();
                        } else {
                            // Captured before any change so a later failure can restore this
                            // status.
                            int btnstatus = viewholder.btn.getStatus();
                            if (CommonUtil.checkApkExist(mContext, TAI_CODE)) { //若安装则修改按钮为打开 并将应用加入到“我的应用”中去
                                viewholder.btn.setStatus(4);
                                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startApp(appInfo);
                                    }
                                });
                                appInfo.put("TAI_VERSION", CommonUtil.getAppVersion(mContext, TAI_CODE)); //应用已安装，替换为实际安装版本，后面加入“我的应用”
                                AppInfo.addApp(appInfo);
                                refreshWorktable();
                            } else {
                                // Starts the download; progress and completion come back to
                                // mHandler as messages.
                                viewholder.btn.setStatus(2);
                                presenter.getFile(btnstatus, appInfo, false);
                            }
                        }
                    }
                });
            }
            if (position == getItemCount() - 1) { //显示到最后一项时自动加载下一页
                // Fetches only while more pages may exist and the list holds at least the pages
                // already requested: with 20 rows on page 1 the next page loads, while 35 rows on
                // page 2 do not reach 40 and stop paging.
                if (!noMoredata && getItemCount() >= currentPage * pageSize) {
                    moreData();
                }
            }
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_discovery;
    }
}
