/*
 * Holds an id, which DropPopMenu reports as the row id, and the title text shown in the row.
 */
package com.selsatra.elight.widget.popmenu;

/**
 * One entry of a DropPopMenu.
 */
public class MenuItem {
    private int itemId;
    private String title;

    public MenuItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
