/*
 * Abstract base for a page or component whose markup, script, style and JSON config are located
 * from its route, and whose behaviour runs in a JavaScript runtime reached through the App. load()
 * derives the four file paths, parses the config, fetches the DOM document, turns its style into a
 * stylesheet, defines its script with the App, then registers the instance on the JS side and
 * takes the document's root element. Every JS call is built as a statement string carrying this
 * object's random id, which ties the Java object to its JS instance for properties, datasets,
 * function calls and teardown. Style lookups apply App-level styles first and this component's own
 * styles after them.
 */
package com.selsatra.morecross.core.app;

import com.selsatra.morecross.core.css.CSSStyle;
import com.selsatra.morecross.core.css.CSSStyleSheet;
import com.selsatra.morecross.core.dom.AppMetrics;
import com.selsatra.morecross.core.dom.DOMComponent;
import com.selsatra.morecross.core.dom.DOMDocument;
import com.selsatra.morecross.core.entity.app.Config;
import com.selsatra.morecross.core.entity.app.SettingInfo;
import com.selsatra.morecross.core.js.JsArray;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.js.JsString;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseComponent
{
    /**
     * The four paths are filled together by getFilePath() from the route; the JSON path is later
     * resolved against the App's project directory.
     */
    protected String jsAppPath;
    protected String xmlAppPath;
    protected String cssAppPath;
    protected String jsonAppPath;

    protected DOMComponent domComponent;

    protected Page root;//根节点

    protected  App app;//全局App

    private CSSStyleSheet styleSheet;

    protected Config config;

    private boolean isDestroying = false;

    /**
     * Random per instance and written into every JS statement this class builds, so it is the key
     * the JS side uses to find this component's instance.
     */
    public String id = UUID.randomUUID().toString();

    private String route;

    /**
     * Set once destory() has finished, even if teardown threw, and cleared again by load().
     */
    private boolean isDestory;

    public BaseComponent(App app, String route)
    {
        this.route = route;
        this.app = app;
    }

    public BaseComponent(String route)
    {
        this(null, route);
    }

    protected void onCreated()
    {
        // A page with no root registers under its own id, while a component passes its page's id,
        // so the JS side can attach it to that page.
        instanceComponent(this.root == null ? this.id : this.root.id);
    }

    /**
     * Order matters: paths must exist before the config and document are read, and the script is
     * defined before onCreated() issues the instance call. Any exception is logged and gives
     * false; a document without a root element gives false; no document at all gives true.
     */
    public boolean load()
    {
        try
        {
            this.isDestory = false;

            this.getFilePath();

            // load() needs a non-null App here, whatever the null checks elsewhere allow.
            String absolutePath = FileUtils.getAbsolutePath(this.app.getSettingInfo().projectDir, this.jsonAppPath);
            this.config = this.parseJSON(absolutePath);

            DOMDocument docement = this.getDocument(this.xmlAppPath);

            String style = docement == null ? "" : docement.getStyle();

            this.styleSheet = this.parseCss(style);

            String script = "" + (docement == null ? "" : docement.getScript());
            this.defineComponetJs(script);

            this.onCreated();

            if (docement != null)
            {
                this.domComponent = docement.getRoot();
                return this.domComponent != null;
            }

            return true;
        }
        catch (Exception ex)
        {
            MLog.error(ex);
            return false;
        }
    }

    /**
     * Subclasses return the config that getComponentRoute() later reads its components map from.
     */
    abstract Config parseJSON(String path);

    protected CSSStyleSheet parseCss(String style)
    {
        // Without an App there is no parsing, and the component gets an empty stylesheet.
        if (this.app != null)
            return this.app.parsePageCss(this.getRoute(), this.cssAppPath, style);
        return new CSSStyleSheet();
    }

    private void defineComponetJs(String script)
    {
        if (this.app != null)
            this.app.definePageJs(this.getRoute(), this.jsAppPath, script);
    }

    protected void defineJs(String fileName, String script)
    {
        if (this.app != null)
            this.app.defineJs(fileName, script);
    }

    /**
     * The default returns no document, so load() proceeds with empty style and script and leaves
     * domComponent unset.
     */
    protected DOMDocument getDocument(String filePath) {
        return null;
    }

    public AppMetrics getAppMetrics()
    {
        return this.root != null ? this.root.getAppMetrics() : null;
    }

    public DOMComponent getDomComponent()
    {
        return this.domComponent;
    }

    public String getRoute()
    {
        return this.route;
    }

    public App getApp()
    {
        return this.app;
    }

    /**
     * Needs load() to have set styleSheet. When the App is this very object, only its own
     * stylesheet is consulted.
     */
    public HashMap<String, CSSStyle> getStyles(String target, String id, String pseudoName, String... arguments)
    {
        LinkedHashMap<String, CSSStyle> styles = new LinkedHashMap<String, CSSStyle>();
        if (this.app != null && !this.app.equals(this))
        {
            HashMap<String, CSSStyle> styleDictionary = this.app.getStyles(target, id, pseudoName, arguments);

            CSSStyleSheet.putStyles(styles, styleDictionary);
        }

        HashMap<String, CSSStyle> tempStyle = this.styleSheet.getStyles(this.cssAppPath, target, id, pseudoName, arguments);

        CSSStyleSheet.putStyles(styles, tempStyle);

        return styles;
    }

    public HashMap<String, HashMap<String, CSSStyle>> getPseudoStyles(String target, String id, String... arguments)
    {
        HashMap<String, HashMap<String, CSSStyle>> styles = new HashMap<String, HashMap<String, CSSStyle>>();
        if (this.app != null && !this.app.equals(this))
        {
            HashMap<String, HashMap<String, CSSStyle>> styleDictionary = this.app.getPseudoStyles(target, id, arguments);
            styles.putAll(styleDictionary);
        }

        HashMap<String, HashMap<String, CSSStyle>> tempStyle = this.styleSheet.getPseudoStyles(target, id, arguments);
        // putAll lets this component's entry replace the App's entry for the same key.
        styles.putAll(tempStyle);

        return styles;
    }

    protected void getFilePath()
    {
        // Paths are derived only while the XML path is empty, so paths that are already set are
        // kept across repeated loads.
        if (StringUtils.isEmpty(this.xmlAppPath))
        {
            String[] paths = this.getFilePath(this.route);
            this.xmlAppPath = paths[0];
            this.jsAppPath = paths[1];
            this.cssAppPath = paths[2];
            this.jsonAppPath = paths[3];
        }
    }

    /**
     * Example: "pages/a/b.html?x=1" gains a leading slash, loses the query at "?", then loses
     * everything from the last dot, giving "/pages/a/b" plus "." and each configured suffix. The
     * last dot anywhere in the route is taken as the extension start.
     */
    protected String[] getFilePath(String route)
    {
        String[] paths = new String[4];

        if (!route.startsWith("/"))
        {
            route = "/" + route;
        }

        int index = route.indexOf("?");
        route = (index >= 0 ? route.substring(0, index) : route);
        String lowerRoute = route;
        index = lowerRoute.lastIndexOf(".");
        if (index >= 0)
        {
            route = route.substring(0, index);
        }

        SettingInfo setting = this.app.getSettingInfo();
        paths[0] = route + "." + setting.xmlSuffix;
        paths[1] = route + "." + setting.jsSuffix;
        paths[2] = route + "." + setting.cssSuffix;
        paths[3] = route + "." + setting.jsonSuffix;

        return paths;
    }

    protected String getComponentRoute(String key)
    {
        // A missing key yields whatever the map returns; createComponent() then falls back to the
        // App's lookup when the result is empty.
        String appJsonPath = this.config.components.get(key);
        return appJsonPath;
    }

    private void instanceComponent(String args)
    {
        // The ids and the route go inside single quotes exactly as they are, with no escaping.
        String s = "__instanceComponent__('" + args + "','" + this.id + "','" + this.route + "');";

        this.executeJs(s);
    }

    private void destoryComponent()
    {
        if (this.app != null)
        {
            // Tells the JS side to drop the instance under this id; nothing is sent when there is
            // no App.
            String statement = "__destoryComponent__('" + this.id + "');";

            this.app.executeJs(statement);
        }
    }

    public void setDataset(String dataSetId, Object value)
    {
        this.exectueFunction("__setDataset__", dataSetId, value);
    }

    public void setProperty(String property, Object value)
    {
        this.exectueFunction("__setProperty__", property, value);
    }

    protected void executeJs(String js)
    {
        if (this.app != null)
            this.app.executeJs(js);
    }

    /**
     * Requires a non-null App. A null argument becomes the literal null; a String is quoted and
     * ECMAScript-escaped; an array becomes JsArray and anything else, lists included, becomes
     * JsObject, emitted through toString(). Example: setDataset("k", "it's") sends
     * __CallComponentFunction__('<id>','__setDataset__','k','it\'s').
     */
    public void exectueFunction(String functionName, Object... arguments)
    {
        JsObject[] jsObjects = new JsObject[arguments.length];

        for (int i = 0; i < jsObjects.length; i++)
        {
            if(arguments[i] == null) {
                jsObjects[i] = null;
            }
            else if (arguments[i] instanceof String)
            {
                jsObjects[i] = new JsString(arguments[i].toString());
            }
            else if (arguments[i].getClass().isArray())
            {
                jsObjects[i] = new JsArray(arguments[i]);
            }
            else
            {
                jsObjects[i] = new JsObject(arguments[i]);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("__CallComponentFunction__(");
        sb.append("'");
        sb.append(id);
        sb.append("',");
        sb.append("'");
        sb.append(functionName);
        sb.append("'");

        for (int i = 0; i < jsObjects.length; i++)
        {
            sb.append(",");
            if(jsObjects[i] == null) {
                sb.append("null");
            }
            else if (JsString.class.isAssignableFrom(jsObjects[i].getClass()))
            {
                sb.append("'");
                sb.append(StringEscapeUtils.escapeEcmaScript(jsObjects[i].toString()));
                sb.append("'");
            }
            else
            {
                sb.append(jsObjects[i].toString());
            }
        }

        sb.append(")");

        this.app.executeJs(sb.toString());
    }

    public void exectueFunctionWithJsonStr(String functionName, String jsonStrArguments)
    {
        // The argument text is spliced in raw after the function name, so it must already be valid
        // JS, such as "1,'a'".
        String statement = "__CallComponentFunction__('" + id + "','" + functionName + "'," + jsonStrArguments + ")";

        this.app.executeJs(statement);
    }

    public void destory()
    {
        // Returns at once if teardown already ran or is running, so a call re-entering from
        // onDestory() or finalize() does nothing.
        if(isDestory || isDestroying)
        {
            return;
        }

        isDestroying = true;

        try
        {
            destoryComponent();
            onDestory();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            isDestroying = false;
            // In finally, so a throwing teardown still counts as done and is not retried.
            isDestory  = true;
        }
    }

    protected void onDestory()
    {
    }

    protected boolean isDestory() {
        return isDestory;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Garbage collection also triggers teardown; it does nothing if destory() already ran.
        destory();
    }

    public void setConfig(JSONObject config)
    {
    }
}
