/*
 * Hosts one mini-app. The constructor reads project.config.json for the app id, and launch builds
 * a J2V8 JavaScript runtime with component, DOM and CSS managers, registers the app in AppManager,
 * pre-parses each listed page's CSS and script, runs the script's onLaunch and opens the first
 * page. Pages join through putPage and leave through removePage; when the last page leaves, exit
 * notifies the listener, destroys the component, unregisters it and destroys the runtime. Script
 * calls into Java arrive through onCallback and onVoidCallback and go to the component manager,
 * while Java reaches the script through executeJs and executeJsCallBack. The Context is held only
 * while launch runs.
 */
package com.selsatra.morecross.core.app;

import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.component.ComponetManager;
import com.selsatra.morecross.core.css.CSSManager;
import com.selsatra.morecross.core.css.CSSStyleSheet;
import com.selsatra.morecross.core.dom.DOMManager;
import com.selsatra.morecross.core.entity.app.AppInfo;
import com.selsatra.morecross.core.entity.app.Config;
import com.selsatra.morecross.core.entity.app.SettingInfo;
import com.selsatra.morecross.core.js.IJsCallBack;
import com.selsatra.morecross.core.js.IJsProvider;
import com.selsatra.morecross.core.js.J2V8Runtime;
import com.selsatra.morecross.core.js.JsArray;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.js.JsString;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * app应用
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class App extends BaseComponent implements IJsCallBack {

    // Static, so SoLoader and the shared OkHttp client are set up once for all App instances in
    // the process.
    private static boolean isInitYoga = false;

    private AppInfo appInfo;

    private SettingInfo settingInfo;

    private Context context;

    private IJsProvider jsProvider;

    public DOMManager domManager;

    public CSSManager cssManager;

    public ComponetManager comManager;

    private OnExitListener onExitListener;

    protected HashSet<String> defineHashSet = new HashSet<>();

    // Keyed by page id; when it becomes empty in removePage, the app exits.
    private HashMap<String, Page> pageMap = new HashMap<>();

    // Built in init, so it is null until launch runs.
    public HashMap<String, RequestCall> requestCallHashMap;

    // Holds the launch extras under "data"; onLaunch passes it to the script's onLaunch method.
    HashMap<String, Object> dataMap;

    // 页面堆栈（用于记录已打开的页面）
    public List<String> pageStack = new ArrayList<>();

    private Page currentPage = null; //最后一次打开的页面

    private Page homePage = null; //第一次打开的页面

    private boolean isErrorHanding = false;

    // Setting app to this lets inherited code reach this instance through the app field, as
    // parsePageCss does with app.cssManager.
    public App(String projectPath) {
        super("/app");
        settingInfo = new SettingInfo(FileUtils.getAbsolutePath(projectPath, "/project.config.json"));
        id = settingInfo.appid;
        app = this;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 启动app
     *
     * @param context 应用当前Activity
     */
    public synchronized void launch(Context context, HashMap<String, String> extData) {
        // The context must be set before init, because the component manager, SoLoader and
        // parseCss use it; it is cleared again once the home page has opened.
        this.context = context;
        init();
        // If loading fails, exit still runs cleanup, because init has already created the runtime
        // and registered the app.
        if (!load()) {
            MLog.error("failed to launch app.");
            exit();
        } else {
            // appInfo is set by parseJSON. For each page, index 2 of the path array is taken as
            // the CSS file and index 1 as the script, and the script is defined only when a CSS
            // path exists. Styles are keyed by the slash-prefixed route, while getFilePath
            // receives the path as listed.
            for (String pagePath : appInfo.pages) {
                String fixPagePath = pagePath.startsWith("/") ? pagePath : "/" + pagePath;
                String[] fileList = super.getFilePath(pagePath);
                if (!StringUtils.isEmpty(fileList[2])) {
                    parsePageCss(fixPagePath, fileList[2], "");
                    if (!StringUtils.isEmpty(fileList[1])) {
                        definePageJs(fixPagePath, fileList[1], "");
                    }
                }
            }

            // 获取第一个页面路由
            String firstPageRoute = appInfo.pages.length > 0 ? appInfo.pages[0] : "";
            // An empty pages array falls back to "/pages/index/index", and "pages/home/home"
            // becomes "/pages/home/home".
            if (firstPageRoute.length() <= 0) {
                firstPageRoute = "/pages/index/index";
            }
            if (!firstPageRoute.startsWith("/")) {
                firstPageRoute = "/" + firstPageRoute;
            }

            // 打开第一个页面
            dataMap = new HashMap<>();
            dataMap.put("data", extData);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("__opentype__", "0");
            // onLaunch runs before the first page opens, so the script sees the extras before any
            // page does.
            onLaunch();

            // This is null when the route cannot be opened, and onPageNotFound has already run by
            // then.
            homePage = openPage(context, firstPageRoute, headers);

            this.context = null;
        }
    }

    private void init() {
        // The app is registered before its runtime exists, so AppManager can return it while init
        // is still running.
        AppManager.putApp(settingInfo.appid, this);

        // 初始化js环境
        jsProvider = new J2V8Runtime();
        // Registering this as the callback routes script calls to onCallback, onVoidCallback and
        // onJsError.
        jsProvider.setCallBack(this);

        // 初始化component
        comManager = new ComponetManager(settingInfo.appid, context, jsProvider);
        comManager.init();

        // 初始化dom管理类
        domManager = new DOMManager(settingInfo.appid);

        // 初始化css样式解析管理类
        cssManager = new CSSManager();

        // 初始化SoLoader、okhttp3
        if (!isInitYoga) {
            SoLoader.init(context, false);
            isInitYoga = true;

            // 使用系统默认的证书校验
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        }
        requestCallHashMap = new HashMap<>();
    }

    public void exit() {
        // The listener runs before teardown, while the app is still registered.
        if (onExitListener != null) {
            onExitListener.onExit();
        }
        this.destory();
        AppManager.removeApp(settingInfo.appid);

        // The runtime is destroyed last, and any exception is logged and swallowed so that exit
        // always returns.
        try {
            jsProvider.destroy();
        } catch (Exception e) {
            MLog.error(e);
        }
    }

    private void onLaunch() {
        exectueFunction("methods.onLaunch", dataMap);
    }

    protected void onShow() {
        exectueFunction("methods.onShow");
    }

    protected void onHide() {
        exectueFunction("methods.onHide");
    }

    private void onError(String error) {
        // Line breaks are stripped before the text goes to the script, so "a\nb" arrives as "ab".
        error = error.replaceAll("[\\r\\n]", "");
        exectueFunction("methods.error", error);
    }

    protected void onPageNotFound() {
        exectueFunction("methods.onPageNotFound");
    }

    @Override
    Config parseJSON(String path) {
        appInfo = new AppInfo(path);
        return appInfo;
    }

    protected CSSStyleSheet parsePageCss(String pagePath, String cssPath, String appendText) {
        // Sheets are keyed by page path and parsed only while empty, so a later call for a page
        // that already has styles ignores both the file and appendText.
        CSSStyleSheet css = app.cssManager.create(pagePath);
        if (!css.hasStyles()) {
            css.parseFromFile(settingInfo.projectDir, cssPath);
            css.parseFromText(appendText, settingInfo.projectDir, cssPath);
        }
        return css;
    }

    @Override
    protected CSSStyleSheet parseCss(String cssPath) {
        CSSStyleSheet css = cssManager.create(this.getRoute());
        if (!css.hasStyles()) {
            // The built-in default styles are parsed before the app's own CSS file, so the app's
            // rules follow the defaults; this needs context, which is only set while launch runs.
            String defautlTextStyle = FileUtils.readFile(context.getResources().openRawResource(R.raw.style));
            css.parseFromText(defautlTextStyle, settingInfo.projectDir, cssAppPath);
            css.parseFromFile(settingInfo.projectDir, cssAppPath);
        }
        return css;
    }

    @Override
    public void setConfig(JSONObject config) {
        super.setConfig(config);
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    @Override
    protected void onCreated() {
        super.onCreated();
    }

    /**
     * 打开页面
     *
     * @param route 页面路由
     */
    public Page openPage(Context context, String route, HashMap<String, String> headers) {
        Page page = new Page(this, route);
        if (!page.open(context, headers)) {
            this.onPageNotFound();
            return null;
        } else {
            return page;
        }
    }

    public void putPage(Page page) {
        pageMap.put(page.id, page);
    }

    public void removePage(String id) {
        pageMap.remove(id);
        // Removing the last page clears currentPage and exits the whole app.
        if (pageMap.isEmpty()) {
            this.currentPage = null;
            this.exit();
        }
    }

    public Page getPage(String id) {
        // An empty or unknown id falls back to the most recently opened page.
        if (StringUtils.isEmpty(id) || !pageMap.containsKey(id)) {
            return currentPage;
        } else {
            return pageMap.get(id);
        }
    }

    protected void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public PageActivity getCurrentActivity() {
        if (currentPage == null || currentPage.isDestory()) {
            return null;
        } else {
            return currentPage.getActivity();
        }
    }

    public Page getHomePage() {
        return homePage;
    }

    public PageActivity getHomeActivity() {
        if (homePage == null || homePage.isDestory()) {
            return null;
        } else {
            return homePage.getActivity();
        }
    }

    /**
     * 定义js
     *
     * @param pagePath  页面路由
     * @param scriptURI js文件路径
     */
    public void definePageJs(String pagePath, String scriptURI, String appendText) {
        // Each page path gets its script only once, and appendText is added after the file
        // contents.
        if (!this.isDestory() && !comManager.hasDefineScript(pagePath)) {
            String script = FileUtils.readFile(FileUtils.getAbsolutePath(settingInfo.projectDir, scriptURI)) + appendText;
            this.defineJs(pagePath, script);
        }
    }

    @Override
    public void defineJs(String pagePath, String script) {
        if (!this.isDestory()) {
            comManager.defineScript(pagePath, script, false);
        }
    }

    @Override
    public void executeJs(String script) {
        if (!this.isDestory()) {
            jsProvider.executeScript(script);
        }
    }

    public void executeJsCallBack(String callbackId, JsObject... values) {
        if (this.isDestory()) return;
        // For example, callback "7" with a JsString a'b and a null builds
        // __funCallBack__('7','a\'b',null); values that are not strings are inserted through
        // toString as JavaScript literals.
        StringBuilder str = new StringBuilder();
        str.append("__funCallBack__('").append(callbackId).append("'");
        for (int i = 0; i < values.length; i++) {
            str.append(",");
            if (values[i] == null) {
                str.append("null");
            } else if (JsString.class.isAssignableFrom(values[i].getClass())) {
                str.append("'").append(StringEscapeUtils.escapeEcmaScript(values[i].toString())).append("'");
            } else {
                str.append(values[i].toString());
            }
        }
        str.append(")");
        jsProvider.executeScript(str.toString());
    }

    public void destoryJsCallBack(String... values) {
        if (!this.isDestory()) {
            jsProvider.executeScript(new JsArray(values).toString());
        }
    }

    @Override
    public void onVoidCallback(String... params) {
        // params holds the command, then the function name, then its arguments, so at least two
        // entries are required; ["ui","show","x","y"] passes data ["x","y"].
        String cmd = params[0];
        String fun = params[1];
        String[] data = (params.length > 2) ? Arrays.copyOfRange(params, 2, params.length) : new String[]{};
        comManager.callFunction(cmd, fun, data);
    }

    @Override
    public String onCallback(String... params) {
        String cmd = params[0];
        String fun = params[1];
        String[] data = (params.length > 2) ? Arrays.copyOfRange(params, 2, params.length) : new String[]{};
        return comManager.callFunction(cmd, fun, data);
    }

    @Override
    public void onJsError(String error) {
        try {
            // The flag stops recursion when the script's error handler itself raises an error, and
            // the catch resets it so that one failed report does not block later ones.
            if (!isErrorHanding) {
                isErrorHanding = true;
                onError(error);
                isErrorHanding = false;
            }
        } catch (Exception e) {
            isErrorHanding = false;
        }
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    public static interface OnExitListener {

        public void onExit();

    }

}
