/*
 * Shows a paged, searchable list of apps and lets the user install, update or open each one from a
 * progress button on its row. Requests go to DiscoveryPresenter with the paging and search fields.
 * Pages come back through setListData into discoveryList, which the inner ListAdapter shares and
 * binds. Each row's button status comes from AppInfo.appList and, for packages, from what is on
 * the device. Clicks hand downloads to the presenter. mHandler takes progress and completion
 * messages keyed by TAI_ID, updates the matching row, and then either installs an APK or unzips a
 * package under the app's files directory. statusMap and progressMap keep download progress so a
 * rebound row can show it again.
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
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.ProgressUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.util.ZipUtils;
import com.selsatra.elight.widget.CustomTitleBar;
import com.selsatra.elight.widget.ProgressButton;
import com.selsatra.elight.widget.RoundedCornersTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class DiscoveryActivity extends BaseActivity implements DiscoveryView {
	@BindView(R.id.discoveryTitle) CustomTitleBar titleBar;
	@BindView(R.id.discoveryRefresh) SwipeRefreshLayout discoveryRefresh;
	@BindView(R.id.discoveryList) RecyclerView recyclerView;
	@BindView(R.id.discoveryNoData) LinearLayout tvNoData;
	DiscoveryPresenter presenter;
	/**
	 * Pages are 1-based: on page 1 setListData replaces discoveryList, and on any later page it
	 * appends.
	 */
	int currentPage = 1;
	int pageSize = 20;
	String keyword = "";
	/**
	 * Sent to the presenter with every request; pull-to-refresh clears it for one request and
	 * setListData sets it back to true.
	 */
	boolean showLoading = true;
	@BindView(R.id.discoverySearch) SearchView discoverySearch;
	/**
	 * discoveryList is the list the adapter shows, while discoveryMainList keeps the rows loaded
	 * while the search box was empty, so the close button can restore them without a new request.
	 */
	JSONArray discoveryList;
	JSONArray discoveryMainList;
	/**
	 * Both maps are keyed by TAI_ID. onBindViewHolder only acts on status 2, which mHandler stores
	 * together with the latest progress, so a row bound again mid-download shows that progress.
	 */
	HashMap<String,Integer> statusMap = new HashMap<>();
	HashMap<String,Integer> progressMap = new HashMap<>();

	public void loadData() {
		getData();
	}
	/**
	 * Raises the page before requesting so that setListData appends rather than replaces;
	 * onBindViewHolder calls this when the last row binds.
	 */
	public void moreData() {
		currentPage++;
		getData();
	}
	/**
	 * Set when a page brings fewer than pageSize rows or none, and by the close button; while
	 * true, binding the last row loads no further page.
	 */
	boolean noMoredata = false;
	public void getData() {
		presenter.getDiscoveryList(currentPage, pageSize, keyword, showLoading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discovery);
		ButterKnife.bind(this);

		ProgressUtil.dismiss();

		StatusBarUtil.initTranparentStatusBar(this);
		initTtileBar();
		initSearchView();
		initRecyclerView();

		discoveryList = new JSONArray();
		discoveryMainList = new JSONArray();
		presenter = new DiscoveryPresenter();
		presenter.attachView(this);

		// The first request is filtered by whatever text the search box holds at creation.
		keyword = discoverySearch.getQuery().toString();

		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
		// Drops any queued progress or install messages so handleMessage does not run against this
		// screen after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Takes the view updates of a row that is not laid out. */
	private ListAdapter.ViewHolder offScreenHolder;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Before the first non-empty page there is no adapter and no row to update, so the
			// message is ignored.
			if(recyclerView.getAdapter()==null) return;
			Bundle bundle = msg.getData();
			// Every message must carry appInfoStr as JSON; the row, the install path and the
			// callbacks are all taken from it.
			JSONObject appInfo = JSON.parseObject(bundle.getString("appInfoStr"));
			String appId = appInfo.getString("TAI_ID");
			String appCode = appInfo.getString("TAI_CODE");
			String TAI_NAME = appInfo.getString("TAI_NAME");
			String TAI_ENTRY_NAME = appInfo.getString("TAI_ENTRY_NAME");
			String H5_URL = appInfo.getString("H5_URL");
			HashMap<String, String> SSOParam = CommonUtil.getSSOParam(appInfo.getString("TAI_PARM"));
			if(TextUtils.isEmpty(appId)) {
				return;
			}
			int i = -1;
			// No break, so if TAI_ID appears twice the last matching row is used; an app not in
			// the current, possibly filtered, list drops the message.
			for(int j=0;j<discoveryList.size();j++) {
				if(appId.equals(discoveryList.getJSONObject(j).getString("TAI_ID"))) {
					i = j;
				}
			}
			if(i==-1) return;
			// Bundle.getInt returns 0 for a missing key, so a message without progress or
			// btnstatus uses 0.
			int progress = msg.getData().getInt("progress");
			int btnstatus = msg.getData().getInt("btnstatus");
			View view = recyclerView.getLayoutManager().findViewByPosition(i);
			// A row that is not laid out on screen has no view; its view updates go to one holder
			// that is never shown, so that the install and statusMap still go ahead.
			if(view==null && offScreenHolder==null) {
				offScreenHolder = ((ListAdapter) recyclerView.getAdapter()).onCreateViewHolder(recyclerView, 0);
			}
			final ListAdapter.ViewHolder viewHolder = view==null ? offScreenHolder : (ListAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
			switch (msg.what) {
				// Records the progress in both maps before touching the view, so the value
				// survives even if the row is rebound; the click listener is removed so the button
				// cannot start a second download while progress is shown.
				case 5200:
					statusMap.put(appId,2);
					progressMap.put(appId,progress);
					viewHolder.btn.setProgress(progress);
					viewHolder.btn.setOnClickListener(null);
					// A copy marked pass="1" goes to MainActivity's fragment index 2; a message
					// already carrying that mark is not forwarded again, which keeps the two
					// screens from passing it back and forth.
					if(!"1".equals(msg.getData().getString("pass"))) {
						Message msg1 = new Message();
						msg1.what = msg.what;
						msg1.setData(msg.getData());
						msg1.getData().putString("pass","1");
						((MainActivity)App.getInstance().getActivity(MainActivity.class)).sentFragmentMsg(2,msg1);
					}
					break;
				// Puts the row back to the btnstatus carried in the message and clears the
				// in-progress status.
				case 5201:
					statusMap.put(appId,0);
					viewHolder.btn.setStatus(btnstatus);
					break;
				// Finishes a first install: TAI_TYPE "03" is handed to the package installer, and
				// any other type is unzipped into its own folder.
				case 5202:
					statusMap.put(appId,3);
					viewHolder.btn.setStatus(3);
					String installUrl = msg.getData().getString("installUrl");
					if("03".equals(appInfo.getString("TAI_TYPE"))) {
						// Marking the row installed (status 4, open listener, AppInfo.addApp,
						// refreshing the work table, deleting the downloaded file) waits for this
						// callback, which is stored under TAI_CODE in CallbackMap, not done here.
						CallbackMap.callbackMap.put(appCode, new OnCallback() {
							public void callback() {
								viewHolder.btn.setStatus(4);
								showToast("\u5df2\u5b89\u88c5\u5e94\u7528:" + TAI_NAME);
								viewHolder.btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startApp(appInfo);
									}
								});
								AppInfo.addApp(appInfo);
								refreshWorktable();
								File file = new File(installUrl);
								if(file.exists()) {
									file.delete();
								}
							}
						});
						// The callback given to InstallUtil puts the button back to btnstatus and
						// makes its click resend this same 5202 message with the same file, so the
						// install can be tried again.
						InstallUtil.checkInstallPermissionAndInstall(DiscoveryActivity.this, installUrl, new OnCallback(){
							@Override
							public void callback() {
								viewHolder.btn.setStatus(btnstatus);
								viewHolder.btn.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Message msg1 = Message.obtain();
										msg1.what = 5202;
										Bundle bundle = new Bundle();
										bundle.putInt("btnstatus", btnstatus);
										bundle.putString("installUrl", installUrl);
										bundle.putString("appInfoStr", appInfo.toJSONString());
										msg1.setData(bundle);
										mHandler.sendMessage(msg1);
									}
								});
							}
						});
					}else {
						// getAppUnzipPath throws for an appId that resolves outside the mcapps
						// folder, so that case ends in the failure toast with nothing unzipped.
						try {
							String unzipPath = getAppUnzipPath(appId);
							ZipUtils.unZip(new FileInputStream(installUrl), unzipPath);
							new File(installUrl).delete();

							// If unzipping leaves the folder empty or unreadable, indexing
							// listFiles() throws and the catch shows the failure toast instead of
							// marking the app installed.
							File entrance = new File(unzipPath).listFiles()[0];
							viewHolder.btn.setStatus(4);
							showToast("\u5df2\u5b89\u88c5\u5e94\u7528:" + TAI_NAME);
							viewHolder.btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startApp(appInfo);
								}
							});
							AppInfo.addApp(appInfo);
							refreshWorktable();
						} catch (Exception e) {
							e.printStackTrace();
							showToast("\u89e3\u538bmorecross\u63d2\u4ef6\u5305\u5931\u8d25");
						}
					}
					break;
				// Same flow as 5202 for an update, except the stored record is replaced with
				// AppInfo.updateApp and the work table is not refreshed.
				case 5203:
					statusMap.put(appId,3);
					viewHolder.btn.setStatus(3);
					String installUrl1 = msg.getData().getString("installUrl");
					if("03".equals(appInfo.getString("TAI_TYPE"))) {
						CallbackMap.callbackMap.put(appCode, new OnCallback() {
							public void callback() {
								viewHolder.btn.setStatus(4);
								showToast("\u5df2\u5b89\u88c5\u5e94\u7528:" + TAI_NAME);
								viewHolder.btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startApp(appInfo);
									}
								});
								AppInfo.updateApp(appInfo);
								File file = new File(installUrl1);
								if(file.exists()) {
									file.delete();
								}
							}
						});
						InstallUtil.checkInstallPermissionAndInstall(DiscoveryActivity.this, installUrl1, new OnCallback(){
							@Override
							public void callback() {
								viewHolder.btn.setStatus(btnstatus);
								viewHolder.btn.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Message msg1 = Message.obtain();
										msg1.what = 5203;
										Bundle bundle = new Bundle();
										bundle.putInt("btnstatus", btnstatus);
										bundle.putString("installUrl", installUrl1);
										bundle.putString("appInfoStr", appInfo.toJSONString());
										msg1.setData(bundle);
										mHandler.sendMessage(msg1);
									}
								});
							}
						});
					}else {
						try {
							String unzipPath = getAppUnzipPath(appId);
							ZipUtils.unZip(new FileInputStream(installUrl1), unzipPath);
							new File(installUrl1).delete();

							File entrance = new File(unzipPath).listFiles()[0];
							viewHolder.btn.setStatus(4);
							showToast("\u5df2\u5b89\u88c5\u5e94\u7528:" + TAI_NAME);
							viewHolder.btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startApp(appInfo);
								}
							});
							AppInfo.updateApp(appInfo);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("\u89e3\u538bmorecross\u63d2\u4ef6\u5305\u5931\u8d25");
						}
					}
					break;
			}
		}
	};

	public void initSearchView() {
		discoverySearch.setSubmitButtonEnabled(false);
		// While the search box has focus both the list and the empty view are hidden; on losing
		// focus, whichever matches discoveryList's size is shown again.
		discoverySearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					recyclerView.setVisibility(View.GONE);
					tvNoData.setVisibility(View.GONE);
				}else {
					if(discoveryList.size()>0) {
						recyclerView.setVisibility(View.VISIBLE);
					}else {
						tvNoData.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		discoverySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				discoverySearch.clearFocus();
				currentPage = 1;
				keyword = query;

				loadData();
				// Returning false leaves SearchView to run its default submit handling as well.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Typing alone sends no request; only a submit searches.
				return true;
			}
		});

		final TextView textView = (TextView) discoverySearch.findViewById(R.id.search_src_text);
		textView.setHintTextColor(Color.parseColor("#c2c2c2"));
		View plate = discoverySearch.findViewById(R.id.search_plate);
		if (plate != null) plate.setBackgroundColor(Color.TRANSPARENT);
		ImageView closeButton = (ImageView) discoverySearch.findViewById(R.id.search_close_btn);
		// The close button empties the box and restores the unfiltered rows from discoveryMainList
		// locally rather than requesting them again.
		if(closeButton.isClickable()) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					discoverySearch.clearFocus();
					textView.setText(null);
					discoveryList.clear();
					discoveryList.addAll(discoveryMainList);

					if(recyclerView.getAdapter()==null) {
						recyclerView.setAdapter(new ListAdapter(DiscoveryActivity.this, discoveryList));
					}else {
						recyclerView.getAdapter().notifyDataSetChanged();
					}

					keyword = "";
					// The page number is rebuilt from the restored rows: 45 rows give (45+19)/20 =
					// 3 and 45 < 60, so noMoredata is true; 40 rows give page 2 and 40 < 40 is
					// false, so scrolling may load page 3; 0 rows give page 1.
					currentPage = Math.max(1, (discoveryMainList.size() + pageSize - 1) / pageSize);
					noMoredata = discoveryMainList.size() < currentPage * pageSize;
					if(discoveryList.size()>0) {
						recyclerView.setVisibility(View.VISIBLE);
					}else {
						tvNoData.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void initRecyclerView() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// The spinner colour comes from the theme attribute color_loginbtn_bg, falling back to
		// black if the theme lacks it.
		int[] attrs = {R.attr.color_loginbtn_bg};
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		int resourceId = ta.getColor(0, Color.BLACK);
		ta.recycle();
		discoveryRefresh.setColorSchemeColors(resourceId);
		discoveryRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 with the current keyword and asks the presenter
				// not to show its loading indicator.
				currentPage = 1;
				showLoading = false;

				loadData();
			}
		});
	}

	@Override
	public void setListData(final JSONArray discoveryListTemp) {
		// The list and the views are only changed on the UI thread, whichever thread delivers the
		// page.
		runOnUiThread(new Runnable(){
			public void run() {
				if(currentPage==1) {
					discoveryList.clear();
				}
				discoveryList.addAll(discoveryListTemp);
				// discoveryMainList is only updated while the search box is empty, so it always
				// holds the unfiltered rows for the close button.
				if(TextUtils.isEmpty(discoverySearch.getQuery())) {
					discoveryMainList.clear();
					discoveryMainList.addAll(discoveryList);
				}
				if (discoveryList.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(new ListAdapter(DiscoveryActivity.this, discoveryList));
					} else {
						recyclerView.getAdapter().notifyDataSetChanged();
					}
					// A page of exactly pageSize rows counts as possibly more; e.g. 20 rows keep
					// paging on, 19 stop it.
					if(discoveryListTemp.size()<pageSize) {
						noMoredata = true;
					}else{
						noMoredata = false;
					}
				} else {
					noMoredata = true;
					tvNoData.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}

				// Ends the pull-to-refresh spinner and restores the loading indicator for the next
				// request.
				discoveryRefresh.setRefreshing(false);
				showLoading = true;
			}
		});
	}

	public void initTtileBar() {
		titleBar.setTitleText("\u53d1\u73b0");
		titleBar.setTitleTextColor("#000000");
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscoveryActivity.this.finish();
			}
		});
	}

	/**
	 * Both helpers look up the MainActivity instance registered with App and cast it, so they
	 * depend on that activity still being registered.
	 */
	public void startApp(JSONObject appInfo) {
		((MainActivity)App.getInstance().getActivity(MainActivity.class)).startApp(appInfo, null);
	}
	public void refreshWorktable() {
		((MainActivity)App.getInstance().getActivity(MainActivity.class)).refreshWorkTable();
	}
	/**
	 * Gives each app its own folder files/mcapps/<appId>/, with a trailing slash. The
	 * canonical-path check rejects an appId that resolves elsewhere: "../x" resolves to files/x,
	 * and an empty id resolves to mcapps itself, which lacks the trailing separator.
	 */
	private String getAppUnzipPath(String appId) throws IOException {
		File base = new File(getFilesDir(), "mcapps");
		File dir = new File(base, appId);
		if (!dir.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid app id: " + appId);
		}
		return getFilesDir().getAbsolutePath() + "/mcapps/" + appId + "/";
	}
	/**
	 * Holds the activity's own discoveryList object, so appends and clears made by the activity
	 * show up after notifyDataSetChanged.
	 */
	private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>{
		private LayoutInflater layoutInflater;
		private Context context;
		private JSONArray discoveryList;

		public ListAdapter (Context context, JSONArray discoveryList){
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.discoveryList = discoveryList;
		}

		@Override
		public int getItemCount() {
			return discoveryList.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder{
			View itemView;
			TextView tvName, tvVersion, tvInstall, tvSize, tvMemo;
			ImageView ivImage;
			ProgressButton btn;
			public ViewHolder(View itemView) {
				super(itemView);

				this.itemView = itemView;
				this.tvName = itemView.findViewById(R.id.discoveryName);
				this.tvVersion = itemView.findViewById(R.id.discoveryVersion);
				this.tvSize = itemView.findViewById(R.id.discoverySize);
				this.tvMemo = itemView.findViewById(R.id.discoveryRemark);
				this.tvInstall = itemView.findViewById(R.id.discoveryInstall);
				this.ivImage = itemView.findViewById(R.id.appIcon);
				btn = itemView.findViewById(R.id.discoveryBtn);
			}
		}

		@Override
		public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
			View view = layoutInflater.inflate(R.layout.discovery_item, parent, false);
			return new ListAdapter.ViewHolder(view);
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(final ListAdapter.ViewHolder viewHolder, int i) {
			// Keeping bound holders out of the recycle pool means the button state and listeners
			// that mHandler sets stay with this app's row and are not reused for another.
			viewHolder.setIsRecyclable(false);

			final JSONObject appInfo = discoveryList.getJSONObject(i);
			String TAI_NAME = appInfo.getString("TAI_NAME");
			viewHolder.tvName.setText(TAI_NAME);
			viewHolder.tvVersion.setText(appInfo.getString("TAI_VERSION"));
			viewHolder.tvInstall.setText(appInfo.getInteger("INSTALL_TIMES") + "\u4eba\u5df2\u5b89\u88c5");
			long TAI_FILE_SIZE = appInfo.getLong("TAI_FILE_SIZE");
			viewHolder.tvSize.setText(CommonUtil.getSizeStr(TAI_FILE_SIZE));
			String remark = appInfo.getString("TAI_REMARK");
			if(!TextUtils.isEmpty(remark)) {
				viewHolder.tvMemo.setText(remark);
			}

			String iconId = appInfo.getString("ICON_FILE_ID");
			final String TAI_TYPE = appInfo.getString("TAI_TYPE");
			// For TAI_TYPE "02" a fixed label replaces the file size.
			if("02".equals(TAI_TYPE)) {
				viewHolder.tvSize.setText("Web\u5e94\u7528");
			}
			final String appId = appInfo.getString("TAI_ID");
			if(statusMap.containsKey(appId) && statusMap.get(appId)==2) {
				viewHolder.btn.setProgress(progressMap.get(appId));
			}
			final String TAI_VERSION = appInfo.getString("TAI_VERSION");
			String TAI_ENTRY_NAME = appInfo.getString("TAI_ENTRY_NAME");
			String H5_URL = appInfo.getString("H5_URL");
			final String TAI_CODE = appInfo.getString("TAI_CODE");
			HashMap<String, String> SSOParam = CommonUtil.getSSOParam(appInfo.getString("TAI_PARM"));

			if(!TextUtils.isEmpty(iconId)) {
				RequestOptions requestOptions = new RequestOptions();
				requestOptions.placeholder(R.drawable.appicon);
				requestOptions.error(R.drawable.appicon);

				int dp = 10;
				RoundedCornersTransformation transformation = new RoundedCornersTransformation(CommonUtil.dp2px(DiscoveryActivity.this, dp), 0);
				requestOptions.transform(transformation);

				// The icon is fetched from the configured server's getfile endpoint by
				// ICON_FILE_ID, with the default icon shown while loading and on error.
				Glide.with(DiscoveryActivity.this)
						.load(Config.protocol+"://"+Config.server+":"+Config.port+"/getfile?fileId="+iconId)
						.apply(requestOptions).into(viewHolder.ivImage);
			} else {
				// Clearing cancels any earlier Glide load into this ImageView so it cannot replace
				// the default icon later.
				Glide.with(DiscoveryActivity.this).clear(viewHolder.ivImage);
				viewHolder.ivImage.setImageResource(R.drawable.appicon);
			}

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			// The app counts as installed if its TAI_ID matches an id in AppInfo.appList; an
			// update is offered when compareVersion of the stored version against TAI_VERSION
			// returns a positive value.
			boolean exist = false;
			boolean update = false;
			for(int j=0;j<AppInfo.appList.size();j++) {
				if(appId.equals(AppInfo.appList.getJSONObject(j).getString("id"))) {
					exist = true;
					int compareRes = CommonUtil.compareVersion(AppInfo.appList.getJSONObject(j).getString("version"),TAI_VERSION);
					if(compareRes>0) {
						update = true;
					}
				}
			}
			if(exist){
				if(update) {
					//应用已存在，有更新，显示“更新”
					viewHolder.btn.setStatus(1);
					viewHolder.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A web app needs no download, so the stored record is just replaced;
							// type "01" goes to the presenter's checkUpdate, and any other type
							// downloads its file with the update flag set.
							if("02".equals(TAI_TYPE)) {
								viewHolder.btn.setStatus(4);
								viewHolder.btn.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										startApp(appInfo);
									}
								});
								AppInfo.updateApp(appInfo);
							}else if("01".equals(TAI_TYPE)) {
								// The status is read before the button is switched to 2, so the
								// presenter gets the status to go back to if the download does not
								// go ahead.
								int status = viewHolder.btn.getStatus();
								viewHolder.btn.setStatus(2);
								presenter.checkUpdate(status, appInfo);
							}else {
								int status = viewHolder.btn.getStatus();
								viewHolder.btn.setStatus(2);
								presenter.getFile(status, appInfo, true);
							}
						}
					});
				}else{
					//应用已存在，无更新，显示“打开”
					viewHolder.btn.setStatus(4);
					viewHolder.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startApp(appInfo);
						}
					});
				}
			}else {
				//应用不存在，显示“安装”
				viewHolder.btn.setStatus(0);
				viewHolder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if("02".equals(TAI_TYPE)) {
							viewHolder.btn.setStatus(4);
							viewHolder.btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startApp(appInfo);
								}
							});
							AppInfo.addApp(appInfo);
							refreshWorktable();
						}else {
							int status = viewHolder.btn.getStatus();
							// If a package with TAI_CODE is already on the device, nothing is
							// downloaded: it is recorded under its installed version and offered
							// as an update only when compareVersion(TAI_VERSION, currentVersion)
							// returns -1.
							if (CommonUtil.checkApkExist(DiscoveryActivity.this, TAI_CODE)) {
								String currentVersion = CommonUtil.getAppVersion(DiscoveryActivity.this, TAI_CODE);
								if (CommonUtil.compareVersion(TAI_VERSION, currentVersion) == -1) {
									viewHolder.btn.setStatus(1);
									viewHolder.btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											presenter.getFile(1, appInfo, true);
										}
									});
								}else {
									viewHolder.btn.setStatus(4);
									viewHolder.btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startApp(appInfo);
										}
									});
								}
								appInfo.put("TAI_VERSION", currentVersion);
								AppInfo.addApp(appInfo);
								refreshWorktable();
							} else {
								// Otherwise the download starts through the presenter with the
								// update flag off, and its progress and result come back to
								// mHandler.
								viewHolder.btn.setStatus(2);
								presenter.getFile(status, appInfo, false);
							}
						}
					}
					});
			}

			// Binding the last row loads the next page only when more may remain and the list is
			// full up to the current page: with 40 rows on page 2, binding row 39 gives 40 >= 40
			// and requests page 3.
			if (i == getItemCount() - 1&&!noMoredata && getItemCount() >= currentPage * pageSize) {
				moreData();
			}
		}
	}
}
