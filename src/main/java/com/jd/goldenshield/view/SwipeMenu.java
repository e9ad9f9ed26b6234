/*
 * Items keep their insertion order, and SwipeMenuListView lays them out left to right and reports
 * a tap by the item's index in this list.
 */
package com.jd.goldenshield.view;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's swipe menu, in order. */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the field itself, so items added through it also appear in the menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
