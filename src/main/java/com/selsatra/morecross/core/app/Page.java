package com.selsatra.morecross.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.dom.AppMetrics;
import com.selsatra.morecross.core.dom.DOMTAGS;
import com.selsatra.morecross.core.entity.app.Config;
import com.selsatra.morecross.core.entity.app.PageInfo;
import com.selsatra.morecross.core.entity.app.TabbarItem;
import com.selsatra.morecross.core.utils.ColorUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.widget.CustomTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A page of the app: the root component of its own DOM (tag "page"), shown by a PageActivity.
 * open registers the page with its App and starts the activity, which finds the page again by the
 * ids in its intent and loads it. A tab bar host page is never loaded itself: its activity shows
 * one Page per tab item, and closing the host closes those too.
 */
public class Page extends Component {

    /**
     * Started PageActivities per app. The app gets onShow when the first one starts and onHide when
     * the last one stops, so moving between pages does not hide and show the app.
     */
    private static HashMap<App, Integer> startedPageCount = new HashMap<>();

    // uids of the position:fixed elements; PageActivity moves their views into its fixed frame
    public List<String> fixedDomIds = new ArrayList<>();

    private PageActivity activity;

    private PageInfo pageInfo;

    private AppMetrics appMetrics;

    // query parameters of the route, handed to methods.onLoad
    private HashMap<String, String> query = new HashMap<>();

    // every child component of the page at any depth, in creation order
    private LinkedHashMap<String, Component> childComponents = new LinkedHashMap<>();

    // pages shown as tabs in this page's activity (tab bar host only)
    private List<Page> tabPages = new ArrayList<>();

    private boolean isLoaded = false;

    public Page(App app, String route) {
        super(DOMTAGS.PAGE, app, route);
        this.root = this;
    }

    /**
     * Opens the page in a new PageActivity. A route listed in the tab bar opens a tab bar host
     * with that tab selected. Returns false when the route is neither in app.json pages nor has a
     * template file.
     */
    public boolean open(Context context, HashMap<String, String> params) {
        if (!checkRoute()) {
            MLog.error("page not found: " + getRoute());
            return false;
        }
        if (params != null) {
            this.query = params;
        }
        int tabbarIndex = getTabbarIndex();

        // PageActivity looks the page up by these ids, so it is registered before the start.
        app.putPage(this);
        app.setCurrentPage(this);

        Intent intent = new Intent(context, PageActivity.class);
        intent.putExtra(CONSTANT.APP_APPID_TAG, app.getSettingInfo().appid);
        intent.putExtra(CONSTANT.APP_PAGEID_TAG, this.id);
        intent.putExtra(CONSTANT.IS_TABBAR_PAGE, tabbarIndex != -1);
        intent.putExtra(CONSTANT.TABBAR_PAGE_INDEX, tabbarIndex != -1 ? tabbarIndex : 0);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens this page, then finishes the activities of every page open before it. The new page is
     * registered first, so the app does not exit when the old pages close. False when the page
     * does not exist.
     */
    public boolean reLaunch(Context context, HashMap<String, String> params) {
        List<String> oldPageIds = new ArrayList<>(app.pageStack);
        if (open(context, params)) {
            for (String pageId : oldPageIds) {
                // An unknown id gives the current page, which is now this one.
                Page page = app.getPage(pageId);
                if (page != null && page != this && page.getActivity() != null) {
                    page.getActivity().finish();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Index of this route in the tab bar list, or -1. An empty list means no tab bar.
     */
    private int getTabbarIndex() {
        List<TabbarItem> list = app.getAppInfo().tabbarInfo.getList();
        String route = getRoute().startsWith("/") ? getRoute() : "/" + getRoute();
        for (int i = 0; i < list.size(); i++) {
            if (route.equals(list.get(i).getPagePath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The route is valid when app.json lists it (with or without the leading "/") or its template
     * file exists.
     */
    @Override
    protected boolean checkRoute() {
        String route = trimSlash(getRoute());
        for (String pagePath : app.getAppInfo().pages) {
            if (trimSlash(pagePath).equals(route)) {
                return true;
            }
        }
        this.getFilePath();
        return new File(FileUtils.getAbsolutePath(app.getSettingInfo().projectDir, this.xmlAppPath)).exists();
    }

    private static String trimSlash(String route) {
        return route.startsWith("/") ? route.substring(1) : route;
    }

    /**
     * Loads the files and renders the page; false when either step fails.
     */
    @Override
    public boolean load() {
        isLoaded = super.load() && render();
        return isLoaded;
    }

    /**
     * Child components keep their binds in their own document roots, so they are watched and
     * initialised here, before the page renders, and get their ready call after it.
     */
    @Override
    protected boolean render() {
        try {
            for (Component child : childComponents.values()) {
                if (child.getDomComponent() != null) {
                    child.watchComponentData(child.getDomComponent().getBinds());
                    child.initComponentData();
                    child.onLoad();
                }
            }
        } catch (Exception ex) {
            MLog.error(ex);
            return false;
        }
        boolean result = super.render();
        for (Component child : childComponents.values()) {
            if (child.getDomComponent() != null) {
                child.onReady();
            }
        }
        return result;
    }

    @Override
    protected Config parseJSON(String path) {
        pageInfo = new PageInfo(path, app.getAppInfo());
        return pageInfo;
    }

    /**
     * Parsed on first use, so a page that is never loaded (a tab bar host) still has its config.
     */
    public PageInfo getPageInfo() {
        if (pageInfo == null) {
            this.getFilePath();
            pageInfo = new PageInfo(FileUtils.getAbsolutePath(app.getSettingInfo().projectDir, this.jsonAppPath), app.getAppInfo());
        }
        return pageInfo;
    }

    public PageActivity getActivity() {
        return activity;
    }

    /**
     * A page given an activity that already shows another page is a tab of that page.
     */
    public void setActivity(PageActivity activity) {
        this.activity = activity;
        Page host = activity.getPage();
        if (host != null && host != this && !host.tabPages.contains(this)) {
            host.tabPages.add(this);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Built from the activity's display metrics; reLayout drops it so it is built again.
     */
    @Override
    public AppMetrics getAppMetrics() {
        if (appMetrics == null) {
            appMetrics = new AppMetrics(activity.getResources().getDisplayMetrics());
        }
        return appMetrics;
    }

    public void putComponent(Component component) {
        childComponents.put(component.id, component);
    }

    @Override
    public void addView(View view) {
        activity.addView(view);
    }

    @Override
    public void removeView(View view) {
        activity.removeView(view);
    }

    @Override
    protected void onLoad() {
        this.exectueFunction("methods.onLoad", query);
    }

    @Override
    protected void onReady() {
        this.exectueFunction("methods.onReady");
    }

    @Override
    protected void onUnload() {
        this.exectueFunction("methods.onUnload");
    }

    protected void onStart() {
        Integer count = startedPageCount.get(app);
        startedPageCount.put(app, count == null ? 1 : count + 1);
        if (count == null) {
            app.onShow();
        }
    }

    protected void onStop() {
        Integer count = startedPageCount.get(app);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            startedPageCount.remove(app);
            app.onHide();
        } else {
            startedPageCount.put(app, count - 1);
        }
    }

    /**
     * The shown page becomes the app's current page and sets up the title bar.
     */
    protected void onShow() {
        app.setCurrentPage(this);
        setupTitlebar();
        if (isLoaded) {
            this.exectueFunction("methods.onShow");
        }
    }

    protected void onHide() {
        if (isLoaded) {
            this.exectueFunction("methods.onHide");
        }
    }

    /**
     * Unloads and destroys the page, its child components and, for a tab bar host, its tab pages,
     * then removes it from the app; the app exits when no page is left.
     */
    public void closePage() {
        for (Page tabPage : tabPages) {
            tabPage.closePage();
        }
        tabPages.clear();
        if (isLoaded) {
            onUnload();
        }
        for (Component child : childComponents.values()) {
            if (child.getDomComponent() != null) {
                child.onUnload();
            }
            child.destory();
        }
        childComponents.clear();
        isLoaded = false;
        this.destory();
        app.removePage(this.id);
    }

    /**
     * Lays the page (and a host's tab pages) out again with fresh metrics, e.g. after rotation.
     */
    public void reLayout() {
        appMetrics = null;
        if (isLoaded && domComponent != null) {
            domComponent.relayout();
        }
        for (Page tabPage : tabPages) {
            tabPage.reLayout();
        }
    }

    /**
     * Applies the page config to the activity's title bar: hidden for navigationStyle "custom",
     * otherwise title text, background colour, text style (black or white) and title alignment
     * ("center", otherwise left next to the back icon). The back icon closes the page.
     */
    public void setupTitlebar() {
        if (activity == null) {
            return;
        }
        CustomTitleBar titleBar = activity.findViewById(R.id.pageTitleBar);
        if (titleBar == null) {
            return;
        }
        PageInfo info = getPageInfo();
        if ("custom".equals(info.getNavigationStyle())) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(ColorUtils.parseColor(info.getNavigationBarBackgroundColor()));
        String textColor = "white".equals(info.getNavigationBarTextStyle()) ? "#FFFFFF" : "#000000";
        titleBar.setTitleText(info.getNavigationBarTitleText());
        titleBar.setTitleTextColor(textColor);
        titleBar.setLeftIconColor(textColor);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        TextView title = titleBar.findViewById(R.id.tv_title);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
        if ("center".equals(info.getNavigationBarTitleAlign())) {
            layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.leftToRight = R.id.iv_back;
        }
        title.setLayoutParams(layoutParams);
    }

}
