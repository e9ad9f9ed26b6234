/*
 * SwipeMenuListView calls create once per new row view, passing an empty menu to fill, and
 * recycled rows keep the menu they already have.
 */
package com.jd.goldenshield.view;

/** Fills the swipe menu of one row of a SwipeMenuListView. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
