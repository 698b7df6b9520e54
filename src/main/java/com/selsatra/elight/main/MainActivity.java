/*
 * Runs the main screen: a five-page ViewPager of fragments kept in step with a bottom navigation
 * bar, under a title bar whose left text follows the selected tab. onCreate depends on its order:
 * views are bound first, the fragment list is filled before the adapter is built from it, and the
 * pager gets its adapter before the bar's listener can move it. Push handling and the update check
 * are posted to run after that setup. Public methods reach a page's fragment by fixed position (0
 * news, 1 remind, 2 work table, 3 contact, 4 mine), so the order in initFragmetList is shared by
 * all of them. The presenter reports a new version through showUpdateDialog, which downloads the
 * package and hands it to the installer, with isUpgrading and mPermissionDialog used by both the
 * dialog's click handler and the download callbacks.
 */
package com.selsatra.elight.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.selsatra.elight.R;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.MsgInfo;
import com.selsatra.elight.cache.PushCache;
import com.selsatra.elight.contact.ContactFragment;
import com.selsatra.elight.discovery.DiscoveryActivity;
import com.selsatra.elight.discovery.DiscoveryCallback;
import com.selsatra.elight.discovery.DiscoveryModel;
import com.selsatra.elight.mine.MineFragment;
import com.selsatra.elight.news.NewsFragment;
import com.selsatra.elight.receiver.AppStatusReceiver;
import com.selsatra.elight.remind.RemindFragment;
import com.selsatra.elight.util.ColorUtil;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.InstallUtil;
import com.selsatra.elight.util.ProgressUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.ActionSheet;
import com.selsatra.elight.widget.CustomTitleBar;
import com.selsatra.elight.worktable.WorkTableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements MvpView {
    private static final String TAG = "MineActivity.TAG";
    public static boolean isFirstFragmentLoad;
    /**
     * Filled by ButterKnife.bind in onCreate through MainActivity_ViewBinding, so these three
     * views are null before that call and must not be used earlier.
     */
    @BindView(R.id.ViewPagerLayout)
    ViewPager mViewPager;

    @BindView(R.id.bottom_navigation_bar)
    com.ashokvarma.bottomnavigation.BottomNavigationBar bottomNavigationBar;

    @BindView(R.id.mainTitle)
    CustomTitleBar titleBar;

    ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    FragmentManager mFragmentManager;

    /**
     * Each fragment's position in this list is its page index, and every lookup by number in this
     * class depends on that order.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    MvpPresenter presenter;

    String[] actionSheetList;
    /**
     * Keys must equal the labels in actionSheetList exactly, because ActionSheet receives both and
     * takes each label's callback from this map.
     */
    HashMap<String,OnCallback> actionSheepMap;

    /**
     * One badge instance attached to the to-do tab; showMsgTip and hideMsgTip toggle this same
     * object, which is shown from start-up.
     */
    ShapeBadgeItem msgShapeBadgeItem = new ShapeBadgeItem();

    AppStatusReceiver appStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before any bound view is used; the title bar, pager and navigation bar set up
        // below all depend on it.
        ButterKnife.bind(this);
        ProgressUtil.dismiss();
        // Runs before the views are configured and may show the notification prompt dialog at
        // once.
        checkNotifySetting();
        // 是否已第一次加载完fragment
        isFirstFragmentLoad = false;
        StatusBarUtil.initTranparentStatusBar(MainActivity.this);
        initTtileBar();
        //注册自定义监听者

        appStatusReceiver = new AppStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        //必须要有此行，否则无法收到广播
        intentFilter.addDataScheme("package");
        // Registered on this activity, so the receiver hears package added, removed and replaced
        // broadcasts only from here until onDestroy unregisters it.
        registerReceiver(appStatusReceiver, intentFilter);
        presenter = new MvpPresenter();
        // Attached before anything calls the presenter, including the posted checkClientUpdate
        // that can call back into showUpdateDialog.
        presenter.attachView(this);
        initFragmetList();

        // The adapter is built from mFragmentList, which initFragmetList must already have filled;
        // initViewPager then installs it before initBottomNavigationBar adds the listener that
        // calls setCurrentItem.
        mFragmentManager = getSupportFragmentManager();
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        initViewPager();
        initBottomNavigationBar();
        // 初始化消息类
        MsgInfo.init(this);
        // A Handler made here is bound to the main thread's looper; posting defers push handling
        // and the update check until onCreate has returned and the screen is set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                resolvePushData();
                // 检查应用更新
                presenter.checkClientUpdate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        appStatusReceiver.clearAbortBroadcast();
        unregisterReceiver(appStatusReceiver);
    }

    public void resolvePushData() {
        // TextUtils.isEmpty is true for both null and "", so with no pending push nothing happens;
        // after handling, the cache is set to "" so the same payload is not handled again on a
        // later call.
        if (!TextUtils.isEmpty(PushCache.pushData)) {
            JSONObject pushData = JSON.parseObject(PushCache.pushData);
            CommonUtil.resolvePushData(pushData, getContext());
            PushCache.pushData = "";
        }
    }

    public void turnToDiscovery() {
        // Page 3 is the fourth entry of mFragmentList; the page listener then moves the bottom bar
        // to the same tab.
        mViewPager.setCurrentItem(3);
    }

    public void turnToRemind(int newsType) {
        // Skips setCurrentItem when page 1 is already showing, then asks the remind fragment at
        // index 1 to switch to the tab for newsType.
        if (mViewPager.getCurrentItem() != 1) {
            mViewPager.setCurrentItem(1);
        }
        RemindFragment remindFragment = (RemindFragment) ((ViewPagerFragmentAdapter) mViewPager.getAdapter()).getItem(1);
        remindFragment.turnToIndex(newsType);
    }

    public void initTtileBar() {
        // The left text starts as a fixed label and is replaced by the tab label on every tab
        // selection.
        titleBar.setLeftText("消息");
        titleBar.setLeftTextColor("#000000");
        titleBar.hideLeftIcon();
        // The right-hand text is drawn with this asset font; showTitlebarRightIcon writes the same
        // character back after it has been cleared.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "elight_iconfont.ttf");
        titleBar.setRightTypeface(fontFace);
        titleBar.setRightText("\ue637");
        actionSheetList = new String[]{"全部标记已读", "清空消息"};
        actionSheepMap = new HashMap<>();
        // Both action callbacks act on the page-1 fragment cast to RemindFragment, so they depend
        // on its position in mFragmentList.
        actionSheepMap.put("全部标记已读", new OnCallback() {
            @Override
            public void callback() {

                RemindFragment fragment = (RemindFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
                fragment.setAllRead();
            }
        });
        actionSheepMap.put("清空消息", new OnCallback() {
            @Override
            public void callback() {
                RemindFragment fragment = (RemindFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
                fragment.clearAllMsg();
            }
        });
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new action sheet from the current label array and callback map.
                ActionSheet.startActionSheet(getContext(), actionSheetList, "#000000", actionSheepMap);
            }
        });
    }

    public void initBottomNavigationBar() {
        // 主题色
        int[] attr = new int[1];
        // Reads the theme's color_loginbtn_bg attribute, falling back to black if the theme does
        // not set it; recycle returns the TypedArray after this single read.
        attr[0] = R.attr.color_loginbtn_bg;
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attr);
        int theme_color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();

        bottomNavigationBar.setMode(1)
                .setActiveColor(ColorUtil.convertToRGB(theme_color))
                .setInActiveColor("#a2a2a2");
        // Labels are indexed like mFragmentList and are reused by the tab listener for the title
        // text, so both lists must keep the same order.
        List<String> btnStringList = new ArrayList<>();
        btnStringList.add("资讯");
        btnStringList.add("待办");
        btnStringList.add("工作");
        btnStringList.add("通讯录");
        btnStringList.add("我的");
        List<BottomNavigationItem> btnItemList = new ArrayList<>();
        Resources resources = getResources();

        // Each tab gets a selected icon tinted with the theme color and an inactive icon tinted
        // grey #a2a2a2; SRC_ATOP keeps each icon's shape and replaces its color.
        Drawable newsSelected = resources.getDrawable(R.drawable.news_selected);
        newsSelected.setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
        Drawable newsIcon = resources.getDrawable(R.drawable.news);
        newsIcon.setColorFilter(Color.parseColor("#a2a2a2"), PorterDuff.Mode.SRC_ATOP);
        btnItemList.add(new BottomNavigationItem(
                newsSelected
                , btnStringList.get(0)
        ).setInactiveIcon(newsIcon));

        Drawable msgSelected = resources.getDrawable(R.drawable.msg_selected);
        msgSelected.setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
        Drawable msgIcon = resources.getDrawable(R.drawable.msg);
        msgIcon.setColorFilter(Color.parseColor("#a2a2a2"), PorterDuff.Mode.SRC_ATOP);
        // A red oval dot, 8 by 8 dp, attached to the to-do tab and shown straight away, so it
        // stays visible until hideMsgTip is called.
        msgShapeBadgeItem.setShape(ShapeBadgeItem.SHAPE_OVAL)
                .setShapeColor("red")
                .setSizeInDp(this, 8, 8)
                .setEdgeMarginInDp(this, 7);
        btnItemList.add(new BottomNavigationItem(
                msgSelected
                , btnStringList.get(1)
        ).setInactiveIcon(msgIcon)
                .setBadgeItem(msgShapeBadgeItem));
        msgShapeBadgeItem.show();

        Drawable workSelected = resources.getDrawable(R.drawable.work_selected);
        workSelected.setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
        Drawable workIcon = resources.getDrawable(R.drawable.work);
        workIcon.setColorFilter(Color.parseColor("#a2a2a2"), PorterDuff.Mode.SRC_ATOP);
        btnItemList.add(new BottomNavigationItem(workSelected, btnStringList.get(2)).setInactiveIcon(workIcon));

        Drawable contactSelected = resources.getDrawable(R.drawable.contact_selected);
        contactSelected.setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
        Drawable contactIcon = resources.getDrawable(R.drawable.contact);
        contactIcon.setColorFilter(Color.parseColor("#a2a2a2"), PorterDuff.Mode.SRC_ATOP);
        btnItemList.add(new BottomNavigationItem(contactSelected, btnStringList.get(3)).setInactiveIcon(contactIcon));

        Drawable mySelected = resources.getDrawable(R.drawable.my_selected);
        mySelected.setColorFilter(theme_color, PorterDuff.Mode.SRC_ATOP);
        Drawable myIcon = resources.getDrawable(R.drawable.my);
        myIcon.setColorFilter(Color.parseColor("#a2a2a2"), PorterDuff.Mode.SRC_ATOP);
        btnItemList.add(new BottomNavigationItem(mySelected, btnStringList.get(4)).setInactiveIcon(myIcon));
        // Items are added in page order, so tab position equals page index; tab 0 is selected
        // before initialise draws the bar.
        bottomNavigationBar.addItem(btnItemList.get(0))
                .addItem(btnItemList.get(1))
                .addItem(btnItemList.get(2))
                .addItem(btnItemList.get(3))
                .addItem(btnItemList.get(4))
                .setFirstSelectedPosition(0)
                .initialise();

        // Tab taps move the pager here, and swipes move the bar through onPageSelected, which
        // keeps both on the same index. Any tab other than the to-do label clears the title's
        // right text, and this listener never writes it back, so showTitlebarRightIcon is how it
        // reappears.
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // 设置当前显示的Fragment
                mViewPager.setCurrentItem(position);
                titleBar.setLeftText(btnStringList.get(position));
                if(!"待办".equals(btnStringList.get(position))){
                    titleBar.setRightText("");
                }
            }
            @Override
            public void onTabUnselected(int position) {
            }
            @Override
            public void onTabReselected(int position) {
            }

        });
    }

    public void hideTitlebarRightIcon() {
        titleBar.setRightText("");
    }

    public void showTitlebarRightIcon() {
        titleBar.setRightText("\ue637");
    }

    // 初始化viewpager
    public void initViewPager() {
        // With five pages, a limit of 4 keeps every page within range of whichever page is
        // current, so swiping never tears down a page's fragment view.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPagetOnPagerChangedLisenter());
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
    }

    // 初始化Fragment列表
    public void initFragmetList() {
        RemindFragment remindFragment = new RemindFragment();
        NewsFragment newsFragment = new NewsFragment();
        WorkTableFragment workTableFragment = new WorkTableFragment();
        ContactFragment contactFragment = new ContactFragment();
        MineFragment mineFragment = new MineFragment();
        // Add order, not construction order, sets the indices: 0 news, 1 remind, 2 work table, 3
        // contact, 4 mine.
        mFragmentList.add(newsFragment);
        mFragmentList.add(remindFragment);
        mFragmentList.add(workTableFragment);
        mFragmentList.add(contactFragment);
        mFragmentList.add(mineFragment);
    }

    public boolean isTodoShow() {
        // True only while page 1 is showing and its remind fragment reports the to-do view as
        // shown; any other page gives false.
        if (mViewPager.getCurrentItem() == 1) {
            RemindFragment fragment = (RemindFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
            return fragment.isTodoShow();
        }
        return false;
    }

    // 是否第一次返回
    boolean isFirstBack = false;

    // 是否正在下载升级包
    boolean isUpgrading = false;

    /**
     * isFirstBack is armed by the first press and cleared 3.5 s later, with both writes on the
     * main thread. For example, a press at 0 s shows the toast, a second press at 2 s calls
     * App.getInstance().exit(), and a press at 4 s finds the flag cleared and starts over. super
     * is never called, so back never simply finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // 第二次返回
        if (isFirstBack) {
            App.getInstance().exit();
            // 第一次返回，等待第二次
        } else {
            Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            isFirstBack = true;
            // 执行异步任务
            Timer timer = new Timer();
            // Timer runs its task on its own thread; cancel stops that thread after the single
            // run, and the flag reset is posted back to the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstBack = false;
                        }
                    });
                }
            }, 3500);
        }
    }

    public void sentFragmentMsg(int index, Message msg) {

        // Index 2 goes to the work-table fragment's handler, and index 3 goes to DiscoveryActivity
        // only if App currently returns one, otherwise the message is dropped; any other index
        // ignores the message.
        switch (index) {
            case 2:
                WorkTableFragment fragment = (WorkTableFragment) mViewPager.getAdapter().instantiateItem(mViewPager, index);
                fragment.mHandler.sendMessage(msg);
                break;
            case 3:
                DiscoveryActivity discoveryActivity = (DiscoveryActivity) App.getInstance().getActivity(DiscoveryActivity.class);
                if (discoveryActivity != null) {
                    discoveryActivity.mHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /* 改变通知 */
    public void refreshRemindVp(int type) {
        // Forwards type to the remind fragment on page 1.
        RemindFragment fragment = (RemindFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
        fragment.refreshVp(type);
    }

    /* 启动应用 */
    public void startApp(JSONObject params, String appName) {
        // Asks the page-2 fragment to start the named app with params.
        WorkTableFragment fragment = (WorkTableFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
        fragment.startAppFromOutSide(params, appName);
    }

    /* 刷新工作台 */
    public void refreshWorkTable() {
        // Makes the work-table fragment on page 2 reload its app list.
        WorkTableFragment fragment = (WorkTableFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
        fragment.getAppList();
    }

    // 拉取未读消息总数
    public void pullCount(int msgNum) {
        // msgNum selects the action: 1 pulls the unread count, 2 pulls the to-do list, and any
        // other value does nothing.
        RemindFragment fragment = (RemindFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
        if (msgNum == 1) {
            fragment.pullCount(msgNum);
        } else if (msgNum == 2) {
            fragment.pullTodo();
        }
    }

    // viewpager变换监听
    class ViewPagetOnPagerChangedLisenter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int select) {
            // The only callback that acts: it moves the bottom bar to the page that was swiped to.
            bottomNavigationBar.selectTab(select);
        }

    }

    public NewsFragment getNewsFragment() {
        // Page 0 holds the news fragment in mFragmentList.
        return (NewsFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
    }

    /* 消息小红点显示与隐藏 */
    public void showMsgTip() {
        msgShapeBadgeItem.show();
    }

    public void hideMsgTip() {
        msgShapeBadgeItem.hide();
    }



    /**
     * 检查通知是否开启
     */
    private void checkNotifySetting() {
        // Prompts only when notifications are off and Config.isFirstOpen is set; the flag is
        // cleared and written to the config file at once, so later launches that read that file
        // skip the prompt even if notifications stay off.
        boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isNotificationEnabled && Config.isFirstOpen) {
            showPushDialog();
            Config.isFirstOpen = false;
            Config.writeConfig(Config.getConfigFile(this));
        }
    }
    /**
     * Holds either the notification prompt or the update dialog. showUpdateDialog builds its own
     * dialog while this field holds no update dialog.
     */
    AlertDialog mPermissionDialog;
    /**
     * Tries the per-app notification settings screen, passing the package name and uid both under
     * the platform extra names and as app_package and app_uid; if starting it throws, falls back
     * to this package's app details screen.
     */
    private void setPush(){
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void showPushDialog() {
        // Not cancelable, so the user must press a button: the positive one opens settings and the
        // negative one closes the dialog through cancelDialog.
        mPermissionDialog = new AlertDialog.Builder(this)
                .setMessage("请设置应用允许通知")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPush();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog();
                    }
                })
                .setCancelable(false)
                .create();
        mPermissionDialog.show();
    }


    // 关闭弹框
    private void cancelDialog() {
        // Cancels whichever dialog mPermissionDialog holds at the moment of the call.
        mPermissionDialog.cancel();
    }

    private void showInstallButtonAgain() {
        // Download callbacks call this, so the flag reset and button restore are posted to the UI
        // thread; the visible install button lets the user start the download again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpgrading = false;
                mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        });
    }

    /* 显示升级文案 */
    @Override
    public void showUpdateDialog(JSONObject clientDate) {
        // The four values are read before posting; TEI_FILE_SIZE must be a whole number, otherwise
        // Long.parseLong throws on the UI thread.
        String fileId = clientDate.getString("FILE_ID");
        String TEI_FILE_SIZE = clientDate.getString("TEI_FILE_SIZE");
        String TEI_VERSION = clientDate.getString("TEI_VERSION");
        String TEI_REMARK = clientDate.getString("TEI_REMARK");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_update, null);
                ((TextView) view.findViewById(R.id.updateVersion)).setText("版本:" + TEI_VERSION);
                ((TextView) view.findViewById(R.id.updateSize)).setText("大小:" + CommonUtil.getSizeStr(Long.parseLong(TEI_FILE_SIZE)));
                ((TextView) view.findViewById(R.id.updateRemark)).setText(TEI_REMARK);
                // Builds a new dialog unless the held one already contains the updateId view,
                // which the notification prompt lacks, so an earlier prompt is replaced and an
                // earlier update dialog is reused.
                if (mPermissionDialog == null || mPermissionDialog.findViewById(R.id.updateId) == null) {
                    mPermissionDialog = new AlertDialog.Builder(MainActivity.this)
                            .setMessage("发现新版本")
                            .setView(view)
                            .setPositiveButton("立即安装", null)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelDialog();
                                    // Declining the update closes the dialog and then ends the
                                    // process.
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                mPermissionDialog.show();
                // The positive button was given a null listener and gets its real one only after
                // show, because AlertDialog buttons exist once the dialog is shown. A listener set
                // directly on the button also skips the default dismiss, so the dialog stays open
                // during the download.
                mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isUpgrading is set by progress callbacks and reset on success, failure
                        // or error; while it is true, a tap starts no second download. The
                        // description is then swapped for the progress area, and the button stays
                        // hidden until the download ends.
                        if(!isUpgrading){
                            view.findViewById(R.id.updateDescription).setVisibility(View.GONE);
                            view.findViewById(R.id.updateProgress).setVisibility(View.VISIBLE);
                            mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                            DiscoveryModel.getFile(fileId, new DiscoveryCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    // Callbacks may arrive off the main thread, so every view
                                    // change is posted with runOnUiThread; here the text shows
                                    // 100% and the button returns.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView) mPermissionDialog.findViewById(R.id.updateId)).setText("100%");
                                            isUpgrading = false;
                                            mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                                        }
                                    });
                                    // The downloaded file path from the result goes to
                                    // InstallUtil, which checks the install permission and
                                    // installs; its completion callback does nothing.
                                    String filePath = result.getString("filePath");
                                    InstallUtil.checkInstallPermissionAndInstall(MainActivity.this, filePath, new OnCallback() {
                                        @Override
                                        public void callback() {
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    // Failure and error both show a toast and restore the install
                                    // button so the download can be retried.
                                    showToast("请求失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onError() {
                                    showToast("下载文件失败");
                                    showInstallButtonAgain();
                                }

                                @Override
                                public void onProgress(int progress) {
                                    Log.e("progress===", "" + progress);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marks the download as running and shows the
                                            // percentage; for example, progress 42 gives "42%".
                                            isUpgrading = true;
                                            ((TextView) mPermissionDialog.findViewById(R.id.updateId)).setText(progress + "%");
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
     * This view ignores showData.
     */
    @Override
    public void showData(String data) {
    }
}
