package com.selsatra.morecross.core.entity.app;

/**
 * One entry of app.json tabBar.list. pagePath is kept with a leading slash (AppInfo adds it);
 * icon paths are relative to the project directory.
 */
public class TabbarItem {
    private String pagePath;
    private String text;
    private String iconPath;
    private String selectedIconPath;

    public TabbarItem(String pagePath, String text, String iconPath, String selectedIconPath) {
        this.pagePath = pagePath;
        this.text = text;
        this.iconPath = iconPath;
        this.selectedIconPath = selectedIconPath;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getText() {
        return text;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }
}
