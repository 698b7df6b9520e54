/*
 * Holds the tabBar settings read from app.json: position, colours, border style and the ordered
 * TabbarItem entries. Only the getters and setters below touch the fields.
 */
package com.selsatra.morecross.core.entity.app;

import java.util.ArrayList;
import java.util.List;

/**
 * app.json tabBar. Without a tabBar the list stays empty, which means "no tab bar".
 */
public class TabbarInfo {
    /**
     * Written by setCustom; this class offers no getter for it.
     */
    private boolean custom;
    private String position;
    private String color;
    private String selectedColor;
    private String backgroundColor;
    private String borderStyle;
    /**
     * Starts as an empty list rather than null, so callers can test isEmpty() without a null check
     * when no tabBar is configured.
     */
    private List<TabbarItem> list = new ArrayList<>();

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(String borderStyle) {
        this.borderStyle = borderStyle;
    }

    public List<TabbarItem> getList() {
        return list;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show through getList().
     */
    public void setList(List<TabbarItem> list) {
        this.list = list;
    }
}
