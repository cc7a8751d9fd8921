/*
 * Mutable data holder for one panel entry: a size plus either a label or a position set at
 * construction, with title, subtitle and state set later. Fields that the chosen constructor does
 * not set keep Java defaults, null for strings and 0 for ints.
 */
package com.huawei.filemanager.projectionpanel;

public class PanelItem {
    private String label;
    private int position;
    private int size;
    private String subtitle;
    private String title;
    private int state;

    /**
     * With this constructor the position stays 0.
     */
    public PanelItem(String label, int size) {
        this.label = label;
        this.size = size;
    }

    public PanelItem(int position, int size) {
        this.position = position;
        this.size = size;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

}
