/*
 * Represents one row of a list: the row's own properties plus the child widgets that searches look
 * into. collectWidgets and the current and original aggregations combine the row's entries with
 * every child's, so a search over the row also sees child text. Name searches return the child
 * widgets whose properties match, deduplicated through a HashSet. describe wraps the children
 * between "***" lines.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoListItem extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisListItem";
    /**
     * setChildren replaces the children wholesale, and getChildren returns this same list object.
     */
    private List<AutoAnalysisWidget> children = new ArrayList();
    private List<AutoAnalysisWidget> extras = new ArrayList();
    private int index;
    private int length;

    public AutoListItem(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisListItem";
    }

    public List<AutoAnalysisWidget> getChildren() {
        return this.children;
    }

    @Override
    public String describe() {
        StringBuilder builder = (new StringBuilder(super.describe())).append("***" + System.lineSeparator());
        for (AutoAnalysisWidget child : children) {
            builder.append(child.describe());
        }
        builder.append("***" + System.lineSeparator());
        return builder.toString();
    }

    public List<AutoAnalysisWidget> getExtras() {
        return this.extras;
    }

    public int getIndex() {
        return this.index;
    }

    public int getLength() {
        return this.length;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setExtras(List<AutoAnalysisWidget> extras) {
        this.extras = extras;
    }

    public void setChildren(List<AutoAnalysisWidget> children) {
        this.children = children;
    }

    /**
     * For each child, tests every collected property with addIfNameMatch and collects the child on
     * a hit. The target must be non-null, because substring mode calls String.contains with it;
     * AutoList checks this before calling. Text with "|" is not split here, so "A|B" matches
     * target "A" only by substring.
     */
    public List<AutoAnalysisWidget> collectWidgetsContaining(String target, boolean onlyClickable, Set<String> exactWidgets) {
        Set<AutoAnalysisWidget> allWidget = new HashSet<>();

        for (AutoAnalysisWidget child : this.children) {
            List<WidgetProperty> allWidgets = child.collectWidgets(onlyClickable);
            for (WidgetProperty widget : allWidgets) {
                addIfNameMatch(target, exactWidgets, allWidget, child, widget);
            }
        }

        return new ArrayList<>(allWidget);
    }

    @Override
    public List<WidgetProperty> getCurrentWidgets() {
        List<WidgetProperty> allWidgets = super.getCurrentWidgets();
        for (AutoAnalysisWidget child : this.children) {
            allWidgets.addAll(child.getCurrentWidgets());
        }
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> getOriginalWidgets() {
        List<WidgetProperty> allWidgets = super.getOriginalWidgets();
        for (AutoAnalysisWidget child : this.children) {
            allWidgets.addAll(child.getOriginalWidgets());
        }
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> collectWidgets(boolean onlyClickable) {
        // When the row is clickable or the filter is off, adds text, description and title (title
        // even with the filter on), plus contents paired with contentRects by index. Children are
        // always appended, each asked with the same flag, so a non-clickable row can still return
        // its clickable children's entries.
        List<WidgetProperty> allWidget = new ArrayList<>();
        if (clickable || !onlyClickable) {
            allWidget.add(new WidgetProperty(0, this.getText(), this.isClickable(), this.getBounds(),
                    this.getPriority()));
            allWidget.add(new WidgetProperty(3, this.getDescription(), this.isClickable(),
                    this.getBounds(), this.getPriority()));
            allWidget.add(new WidgetProperty(2, this.getTitle(), this.isClickable(),
                    this.getBounds(), this.getPriority()));

            List<String> contentList = this.getContents();
            for (int i = 0; i < contentList.size(); i++) {
                allWidget.add(new WidgetProperty(1, contentList.get(i), this.isClickable(),
                        this.getContentRects().get(i), this.getPriority()));
            }

        }

        for (AutoAnalysisWidget child : this.children) {
            allWidget.addAll(child.collectWidgets(onlyClickable));
        }

        return allWidget;
    }

    /**
     * Exact mode applies when the set holds the property text or the target, and then only
     * equality adds the child. Otherwise a substring hit adds it. Each hit is logged.
     */
    private void addIfNameMatch(String target, Set<String> exactWidgets, Set<AutoAnalysisWidget> allWidget, AutoAnalysisWidget child, WidgetProperty widget) {
        if (exactWidgets != null && (exactWidgets.contains(widget.getText()) || exactWidgets.contains(target))) {
            if (TextUtils.equals(target, widget.getText())) {
                ScreenLogger.info("AutoAnalysisListItem", "getAllWidget equals:" + widget.getText());
                allWidget.add(child);
            }
        } else {
            if (widget.getText().contains(target)) {
                ScreenLogger.info("AutoAnalysisListItem", "getAllWidget " + widget.getText());
                allWidget.add(child);
            }
        }
    }

    /**
     * A null target is logged and gives an empty list. Otherwise every property of every child is
     * checked with addIfExactName, and each child is kept once.
     */
    public List<AutoAnalysisWidget> findWidgetsByExactName(String target, boolean onlyClickable) {
        if (target == null) {
            ScreenLogger.debug("AutoAnalysisListItem", "getAllWidgetWithExactName target is null!!!");
            return new ArrayList<>();
        } else {
            Set<AutoAnalysisWidget> matches = new HashSet<>();
            this.children.forEach(child -> matchExactChild(onlyClickable, target, matches, child));
            return new ArrayList<>(matches);
        }
    }

    private void matchExactChild(boolean onlyClickable, String target, Set<AutoAnalysisWidget> allWidget, AutoAnalysisWidget child) {
        List<WidgetProperty> allWidgets = child.collectWidgets(onlyClickable);
        allWidgets.forEach(widget -> delegateExactMatch(target, allWidget, child, widget));
    }

    private void delegateExactMatch(String target, Set<AutoAnalysisWidget> allWidget, AutoAnalysisWidget child, WidgetProperty widget) {
        addIfExactName(target, allWidget, child, widget);
    }

    private void addIfExactName(String target, Set<AutoAnalysisWidget> allWidget, AutoAnalysisWidget child, WidgetProperty widget) {
        String text = widget.getText();
        if (text.startsWith("\uFEFF")) {
            text = text.replace("\uFEFF", "");
        }
        if (text.contains("|")) {
            String[] splitText = text.split("\\|");
            for (String string : splitText) {
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                if (TextUtils.equals(target, string)) {
                    allWidget.add(child);
                    break;
                }
            }
        }

        if (target.equals(text)) {
            ScreenLogger.debug("AutoAnalysisListItem", "getAllWidgetWithExactName %s", widget.getText());
            allWidget.add(child);
        }
    }

    /**
     * Looks at direct children only and keeps those whose runtime class equals clazz exactly.
     */
    public List<AutoAnalysisWidget> getWidgetsOfClass(Class<?> clazz) {
        List<AutoAnalysisWidget> results = new ArrayList<>();
        for (AutoAnalysisWidget child : this.children) {
            if (clazz.equals(child.getClass())) {
                results.add(child);
            }
        }
        return results;
    }
}
