/*
 * Loads one page's JSON config. Each navigation-bar setting falls back to the value the given
 * AppInfo took from its window section, so a page overrides only the keys it names. The five
 * settings live in private fields with getters and setters, and parse fills them once, from the
 * constructor.
 */
package com.selsatra.morecross.core.entity.app;

import com.selsatra.morecross.core.json.JSONObject;

public class PageInfo extends Config {
    /**
     * The app-level config whose window values serve as this page's defaults.
     */
    private final AppInfo appinfo;

    private String navigationBarBackgroundColor;

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
    }

    private String navigationBarTextStyle;

    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    public void setNavigationBarTextStyle(String navigationBarTextStyle) {
        this.navigationBarTextStyle = navigationBarTextStyle;
    }

    private String navigationBarTitleText;

    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }

    public void setNavigationBarTitleText(String navigationBarTitleText) {
        this.navigationBarTitleText = navigationBarTitleText;
    }

    private String navigationStyle;

    public String getNavigationStyle() {
        return navigationStyle;
    }

    public void setNavigationStyle(String navigationStyle) {
        this.navigationStyle = navigationStyle;
    }

    private String navigationBarTitleAlign;

    public String getNavigationBarTitleAlign() {
        return navigationBarTitleAlign;
    }

    public void setNavigationBarTitleAlign(String navigationBarTitleAlign) {
        this.navigationBarTitleAlign = navigationBarTitleAlign;
    }

    /**
     * appinfo is assigned before parse runs because parse reads its fields; the AppInfo must
     * already be parsed, as its own constructor does.
     */
    public PageInfo(String jsonPath, AppInfo appInfo) {
        super(jsonPath);
        this.appinfo = appInfo;
        this.parse();
    }

    @Override
    protected JSONObject parse() {
        JSONObject object = super.parse();
        // Example: if neither the page file nor the app window sets navigationStyle, the page gets
        // default, the fallback AppInfo assigns.
        this.navigationBarBackgroundColor = object.getString(appinfo.navigationBarBackgroundColor, "navigationBarBackgroundColor");
        this.navigationBarTextStyle = object.getString(appinfo.navigationBarTextStyle, "navigationBarTextStyle");
        this.navigationBarTitleText = object.getString(appinfo.navigationBarTitleText, "navigationBarTitleText");
        this.navigationStyle = object.getString(appinfo.navigationStyle, "navigationStyle");
        this.navigationBarTitleAlign = object.getString(appinfo.navigationBarTitleAlign, "navigationBarTitleAlign");
        return object;
    }

}
