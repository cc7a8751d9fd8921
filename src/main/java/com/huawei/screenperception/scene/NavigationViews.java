/*
 * Substrings that LocalSupplier matches in the toString text of window views.
 */
package com.huawei.screenperception.scene;

public class NavigationViews {

    public static final String NAVIGATION_BAR_FRAME = "navigation_bar_frame";

    public static final String APPLIST_FRAME_LAYOUT = "switchapp.ApplistFrameLayout";
}
