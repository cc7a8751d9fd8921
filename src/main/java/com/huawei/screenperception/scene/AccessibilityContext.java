package com.huawei.screenperception.scene;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;

/**
 * accessibility context
 */
public class AccessibilityContext extends RawData {
    private List<AccessibilityNodeInfo> nodes;

    private List<Integer> positions;

    private List<WidgetInfo> elements;
    private String text;

    private String type;

    private int flags;

    private String className;

    private String windowTitle;

    private AccessibilityNodeInfo rootNode;

    private int windowType;

    private List<AccessibilityWindowInfo> windows;

    /**
     * AccessibilityContext
     * @param rootNode root node
     * @param windows windows
     */
    public AccessibilityContext(AccessibilityNodeInfo rootNode, List<AccessibilityWindowInfo> windows) {
        this.rootNode = rootNode;
        this.windows = windows;
    }

    /**
     * set page data
     * @param nodes node list
     * @param positions position list
     * @param elements element list
     * @param text text
     */
    public void setPageData(List<AccessibilityNodeInfo> nodes, List<Integer> positions, List<WidgetInfo> elements,
                            String text) {
        this.nodes = nodes;
        this.positions = positions;
        this.elements = elements;
        this.text = text;
    }

    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    // getters and setters

    public String getClassName() {
        return className;
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public List<AccessibilityNodeInfo> getNodes() {
        return nodes;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public List<WidgetInfo> getElements() {
        return elements;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns null until setType is called.
     */
    public String getType() {
        return type;
    }

    public int getWindowType() {
        return windowType;
    }

    public int getFlags() {
        return flags;
    }
    public List<AccessibilityWindowInfo> getWindows() {
        return windows;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public AccessibilityNodeInfo getRootNode() {
        return rootNode;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }
}
