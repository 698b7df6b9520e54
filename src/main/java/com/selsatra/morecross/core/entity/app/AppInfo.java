/*
 * Loads an app-level JSON config: after Config reads the file and its usingComponents map, parse
 * pulls the page list, builds a TabbarInfo from the tabBar object and fills the navigation-bar
 * fields from the window object. Every navigation field gets a value either way, because a missing
 * window object gets the same fallbacks as missing keys inside it. Parsing runs once, from the
 * constructor.
 */
package com.selsatra.morecross.core.entity.app;

import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppInfo extends Config {
    public String[] pages = {};
    public TabbarInfo tabbarInfo;
    public String navigationBarBackgroundColor;
    public String navigationBarTextStyle;
    public String navigationBarTitleText;
    public String navigationStyle;
    public String navigationBarTitleAlign;

    /**
     * parse is called here and not from the Config constructor; had Config's constructor
     * dispatched to this override, the pages initializer would run after it returned and reset
     * pages to an empty array.
     */
    public AppInfo(String jsonPath) {
        super(jsonPath);
        this.parse();
    }

    @Override
    protected JSONObject parse() {
        JSONObject object = super.parse();
        this.pages = object.getStringArray("pages");
        this.tabbarInfo = parseTabbarInfo(object);
        parseWindowInfo(object);
        return object;
    }

    /**
     * Always returns a TabbarInfo; with no tabBar object it is left as newly constructed, and
     * setList is never called.
     */
    public TabbarInfo parseTabbarInfo(JSONObject object) {
        TabbarInfo tabbarInfo = new TabbarInfo();

        JSONObject tabBar = object.getJSONObject("tabBar");
        if (tabBar != null) {
            String position = tabBar.getString("bottom", "position");
            tabbarInfo.setCustom(false);
            tabbarInfo.setPosition(position);
            tabbarInfo.setColor(ColorUtils.toFullColor(tabBar.getString("color")));
            tabbarInfo.setSelectedColor(ColorUtils.toFullColor(tabBar.getString("selectedColor")));
            tabbarInfo.setBackgroundColor(ColorUtils.toFullColor(tabBar.getString("backgroundColor")));
            tabbarInfo.setBorderStyle(tabBar.getString("black", "borderStyle"));

            List<TabbarItem> items = new ArrayList<>();
            JSONArray tabbars = tabBar.getJSONArray("list");

            // Items are read only when the list holds two to five entries; any other count leaves
            // the tab bar with an empty item list.
            if (tabbars.size() >= 2 && tabbars.size() <= 5) {
                for (int i = 0; i < tabbars.size(); i++) {
                    String pagePath = tabbars.getJSONObject(i).getString("", "pagePath");
                    String text = tabbars.getJSONObject(i).getString("", "text");
                    String iconPath = tabbars.getJSONObject(i).getString("", "iconPath");
                    String selectedIconPath = tabbars.getJSONObject(i).getString("", "selectedIconPath");
                    // Entries with an empty pagePath are skipped, and a relative path gets a
                    // leading slash, so pages/index/index becomes /pages/index/index.
                    if (!StringUtils.isEmpty(pagePath)) {
                        if (!pagePath.startsWith("/")) pagePath = "/" + pagePath;
                        TabbarItem tabbarItem = new TabbarItem(pagePath, text, iconPath, selectedIconPath);
                        items.add(tabbarItem);
                    }
                }
            }
            tabbarInfo.setList(items);
        }

        return tabbarInfo;
    }

    public void parseWindowInfo(JSONObject object) {
        JSONObject window = object.getJSONObject("window");
        if (window != null) {
            // The first argument to getString is the value used when the key is absent; the else
            // branch assigns the same values.
            this.navigationBarBackgroundColor = window.getString("#DCDCDC", "navigationBarBackgroundColor");
            this.navigationBarTextStyle = window.getString("black", "navigationBarTextStyle");
            this.navigationBarTitleText = window.getString("", "navigationBarTitleText");
            this.navigationStyle = window.getString("default", "navigationStyle");
            this.navigationBarTitleAlign = window.getString("left", "navigationBarTitleAlign");
        } else {
            this.navigationBarBackgroundColor = "#DCDCDC";
            this.navigationBarTextStyle = "black";
            this.navigationBarTitleText = "";
            this.navigationStyle = "default";
            this.navigationBarTitleAlign = "left";
        }
    }

}
