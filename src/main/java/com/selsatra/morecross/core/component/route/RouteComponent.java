/*
 * Implements the JS "__route__" navigation calls. Each call parses its first argument as a JSON
 * request and gives the url a leading "/". It then opens the target through Page, a tab ViewPager,
 * or pops of the shared app.pageStack, depending on the call. The outcome is reported to the JS
 * callbacks named in the request: success or fail, then complete. Opening failures are turned into
 * exceptions, so the catch block is the single place that reports fail and complete.
 */
package com.selsatra.morecross.core.component.route;

import androidx.viewpager.widget.ViewPager;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.Page;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.app.TabbarItem;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.route.NavigateBackReq;
import com.selsatra.morecross.core.entity.route.RouteReq;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @description Route页面路由模块 (switchTab、navigateTo、redirectTo、reLaunch、navigateBack)
 */
@JsModuleNote(moduleName = "__route__")
public class RouteComponent extends SingleComponent {

    /**
     * Log tag for MLog output; it matches the module name.
     */
    String tag = "__route__";

    public RouteComponent(String appID) {
        super(appID);
    }


    /**
     * @description 跳转到 tabBar 页面
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "switchTab")
    public void switchTab(Object[] args) {
        // A missing argument becomes an empty JSON object. Parsing runs before the try block, so
        // an error here reaches the caller without any fail or complete callback.
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        RouteReq reqInfo = new RouteReq(reqJson);
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // 路径解析, 忽略query参数
            String url = reqInfo.getUrl();
            // Normalises a relative path, for example "pages/home/index" becomes
            // "/pages/home/index", so it can be compared with tab page paths.
            if(!url.startsWith("/")) {
                url = "/" + url;
            }
            // switchTab drops any query, for example "/pages/a?x=1" becomes "/pages/a". Tab pages
            // get no parameters here.
            if (url.contains("?")) {
                url=url.split("\\?")[0];
            }

            // 打开路由页面
            if (app.getCurrentActivity().getIsTabbarPage()) {
                List<TabbarItem> tabList = app.getAppInfo().tabbarInfo.getList();
                int indexTab = -1;
                // The loop does not break, so if a path appears twice the last matching index is
                // selected.
                for (int i = 0; i < tabList.size(); i++) {
                    if (tabList.get(i).getPagePath().equals(url)) {
                        indexTab = i;
                    }
                }
                if (indexTab != -1) {
                    ViewPager tabbarViewpager = app.getCurrentActivity().findViewById(R.id.tabbarViewpager);
                    // Passing false to ViewPager.setCurrentItem jumps to the tab without a smooth
                    // scroll.
                    tabbarViewpager.setCurrentItem(indexTab, false);
                } else {
                    if(!StringUtils.isEmpty(fail)) {
                        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:fail openpage is not in tabBar list"))));
                    }
                    if(!StringUtils.isEmpty(complete)) {
                        app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:complete"))));
                    }
                    // Returning here skips the success callback. The fail message names the cause,
                    // unlike the generic fail in the catch block.
                    return;
                }
            } else {
                Page mPage = new Page(app, url);
                // A false result from open is turned into an exception so that the catch block
                // sends fail and complete.
                if (!mPage.open(app.getCurrentActivity(), new HashMap<String, String>())) throw new IllegalArgumentException("page not found");
            }

            // 回调
            if(!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:ok"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:complete"))));
            }
        } catch (Exception e) {
            // Any exception, including a null url failing at startsWith, ends in the generic
            // "switchTab:fail" message.
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:fail"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("switchTab:complete"))));
            }
        }
    }

    /**
     * @description 保留当前页面，跳转到应用内的某个页面
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "navigateTo")
    public void navigateTo(Object[] args) {
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        RouteReq reqInfo = new RouteReq(reqJson);
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // 路径解析
            String url = reqInfo.getUrl();
            if(!url.startsWith("/")) {
                url = "/" + url;
            }
            // Splits the path from the query. For example "/pages/a?id=3&x" opens "/pages/a" with
            // {id=3, x=""}. With more than one "?", as in "/a?b=1?c=2", only "b=1" is parsed. A
            // trailing "?" leaves one part, so the map is empty.
            if (url.contains("?")) {
                String path = url.split("\\?")[0];
                String[] urlParts = url.split("\\?");
                HashMap<String, String> params = urlParts.length > 1 ? parseParam(urlParts[1]) : new HashMap<String, String>();
                Page mPage = new Page(app, path);
                if (!mPage.open(app.getCurrentActivity(), params)) throw new IllegalArgumentException("page not found");
            } else {
                Page mPage = new Page(app, url);
                if (!mPage.open(app.getCurrentActivity(), new HashMap<String, String>())) throw new IllegalArgumentException("page not found");
            }

            // 回调
            if(!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateTo:ok"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateTo:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateTo:fail"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateTo:complete"))));
            }
        }
    }

    /**
     * Builds a map from a query string without URL-decoding. Duplicate keys keep the last value.
     * For "k=a=b" the value is only "a". A bare "=" splits to an empty array, so pair[0] throws
     * and the calling route method reports fail.
     */
    public HashMap<String, String> parseParam(String query) {
        HashMap<String, String> paramMap = new HashMap<>();
        String[] params = query.split("&");
        // String.split drops trailing empty strings, so a query of "&" gives zero entries. Both
        // branches return the same map, which is empty in that case.
        if(params.length > 0) {
            for (int i=0; i<params.length; i++) {
                String[] pair = params[i].split("=");
                paramMap.put(pair[0], pair.length>1?pair[1]:"");
            }
            return paramMap;
        } else {
            return paramMap;
        }
    }

    /**
     * @description 关闭当前页面，跳转到应用内的某个页面
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "redirectTo")
    public void redirectTo(Object[] args) {
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        RouteReq reqInfo = new RouteReq(reqJson);
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // 路径解析
            String url = reqInfo.getUrl();
            if(!url.startsWith("/")) {
                url = "/" + url;
            }
            if (url.contains("?")) {
                String path = url.split("\\?")[0];
                String[] urlParts = url.split("\\?");
                HashMap<String, String> params = urlParts.length > 1 ? parseParam(urlParts[1]) : new HashMap<String, String>();
                Page mPage = new Page(app, path);
                // The calling activity is captured before open, so the activity finished
                // afterwards is the one that made the call, whatever getCurrentActivity returns
                // once the new page is up.
                PageActivity tempActivity = app.getCurrentActivity();
                if (!mPage.open(app.getCurrentActivity(), params)) throw new IllegalArgumentException("page not found");
                // finish runs only after open succeeds, so a page that is not found leaves the
                // current page in place.
                tempActivity.finish();
            } else {
                Page mPage = new Page(app, url);
                PageActivity tempActivity = app.getCurrentActivity();
                if (!mPage.open(app.getCurrentActivity(), new HashMap<String, String>())) throw new IllegalArgumentException("page not found");
                tempActivity.finish();
            }

            // 回调
            if(!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("redirectTo:ok"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("redirectTo:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("redirectTo:fail"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("redirectTo:complete"))));
            }
        }
    }

    /**
     * @description 关闭所有页面，打开到应用内的某个页面
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "reLaunch")
    public void reLaunch(Object[] args) {
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        RouteReq reqInfo = new RouteReq(reqJson);
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // 路径解析
            String url = reqInfo.getUrl();
            if(!url.startsWith("/")) {
                url = "/" + url;
            }
            if (url.contains("?")) {
                String path = url.split("\\?")[0];
                String[] urlParts = url.split("\\?");
                HashMap<String, String> params = urlParts.length > 1 ? parseParam(urlParts[1]) : new HashMap<String, String>();
                Page mPage = new Page(app, path);
                PageActivity tempActivity = app.getCurrentActivity();
                // Closing the existing pages is left to Page.reLaunch. A false result becomes the
                // fail path, just as it does for open.
                if (!mPage.reLaunch(app.getCurrentActivity(), params)) throw new IllegalArgumentException("page not found");
            } else {
                Page mPage = new Page(app, url);
                PageActivity tempActivity = app.getCurrentActivity();
                if (!mPage.reLaunch(app.getCurrentActivity(), new HashMap<String, String>())) throw new IllegalArgumentException("page not found");
            }

            // 回调
            if(!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("reLaunch:ok"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("reLaunch:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("reLaunch:fail"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("reLaunch:complete"))));
            }
        }
    }

    /**
     * @description 关闭当前页面，返回上一页面或多级页面
     * @param args 入参
     */
    @JsMethodNote(isApi = true, methodName = "navigateBack")
    public void navigateBack(Object[] args) {
        String jsonStr = args.length > 0 ? args[0].toString() : "{}";
        JSONObject reqJson = JSONUtils.parseObject(jsonStr);
        MLog.verbose(tag, "request===" + reqJson.toString());
        NavigateBackReq reqInfo = new NavigateBackReq(reqJson);
        String success = reqInfo.getSuccess();
        String fail = reqInfo.getFail();
        String complete = reqInfo.getComplete();

        try {
            // The delta read by NavigateBackReq is the number of pages to close. Callbacks follow
            // once all pops finish.
            backPage(reqInfo.getDelta());

            // 回调
            if(!StringUtils.isEmpty(success)) {
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateBack:ok"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateBack:complete"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!StringUtils.isEmpty(fail)) {
                app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateBack:fail"))));
            }
            if(!StringUtils.isEmpty(complete)) {
                app.executeJsCallBack(complete, new JsObject(JSONUtils.getJSONString(new CallBackObject("navigateBack:complete"))));
            }
        }
    }

    /**
     * Pops up to backPage entries from the top of app.pageStack and finishes each page's activity.
     * The count is clamped to size - 1 so the bottom page always stays. For example, with 3 pages
     * and a delta of 5, only 2 are popped. A delta of 0 or less, or an empty stack, pops nothing.
     */
    public void backPage(int backPage) {
        List<String> sPageStack = app.pageStack;
        int delta = backPage;
        if(delta >= sPageStack.size()) {
            delta = sPageStack.size() - 1;
        }
        for(int i=0; i<delta; i++) {
            int index = sPageStack.size() - 1;
            String currentPath = sPageStack.get(index);
            // The path is looked up through app.getPage. If it yields a page without an activity,
            // the NullPointerException reaches the caller's catch, and pages already popped stay
            // popped.
            Page currentPage = app.getPage(currentPath);

            // 页面关闭
            PageActivity pageActivity = currentPage.getActivity();
            pageActivity.finish();

            // 移除进程栈
            sPageStack.remove(index);
            // sPageStack is the same list object as app.pageStack, so remove has already changed
            // it. This assignment stores that same reference back.
            app.pageStack = sPageStack;
        }
    }

}
