/*
 * Groups AutoCheckItem entries under one list widget and answers name searches over them,
 * returning the matching items rather than their inner properties. Each search collects every
 * item's WidgetProperty values and tests the property text against the target by substring, exact
 * or pipe-split rules. Hits go into a HashSet, so each item appears once and result order is
 * unspecified. Property aggregation takes the superclass list first and then appends every item's
 * entries in item order. Check and uncheck requests become Commands addressed by the list's own
 * id.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoCheckList extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisCheckList";
    /**
     * Items are kept in insertion order, and the positional indexes in checkItems and uncheckItems
     * refer to this order. getItems returns this same list object.
     */
    private List<AutoCheckItem> items = new ArrayList<>();

    public AutoCheckList(ViewNode root) {
        super(root);
        // The list node gets blank text, description and title, is not clickable, and has an
        // all-zero rect and id -1. Unless the id is set again later, every command from this class
        // carries id -1.
        setClickable(false);
        setDescription("");
        setId(-1);
        setBounds(new Rect(0, 0, 0, 0));
        setText("");
        setTitle("");
        this.widgetType = "AutoAnalysisCheckList";
    }

    public List<AutoCheckItem> getItems() {
        return items;
    }

    /**
     * Both helpers search clickable properties only. findWidgetsByName passes an empty exact set,
     * so no text is ever treated as exact and plain substring matching applies.
     */
    public List<AutoAnalysisWidget> findWidgetsContaining(String target) {
        return findWidgetsByName(target, true);
    }

    public List<AutoAnalysisWidget> findWidgetsByExactName(String target) {
        return findWidgetsMatchingExactly(target, true);
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns true when the list is null or holds zero items.
     */
    public boolean hasNoItems() {
        if (this.items == null) {
            return true;
        } else {
            return this.items.size() == 0 ? true : false;
        }
    }

    public void addItem(AutoCheckItem item) {
        this.items.add(item);
    }

    @Override
    public List<WidgetProperty> collectWidgets(boolean onlyClickable) {
        List<WidgetProperty> allWidgets = super.collectWidgets(onlyClickable);
        for(AutoCheckItem content : this.items) {
            allWidgets.addAll(content.collectWidgets(onlyClickable));
        }
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> getCurrentWidgets() {
        List<WidgetProperty> allWidgets = super.getCurrentWidgets();
        for(AutoCheckItem content : this.items) {
            allWidgets.addAll(content.getCurrentWidgets());
        }
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> getOriginalWidgets() {
        List<WidgetProperty> allWidgets = super.getOriginalWidgets();
        for(AutoCheckItem content : this.items) {
            allWidgets.addAll(content.getOriginalWidgets());
        }
        return allWidgets;
    }

    /**
     * A null target returns an empty list without touching the items. For each item, every
     * collected property goes to matchWidget, and the item itself, not the property, is collected.
     * An item with several matching properties therefore appears once.
     */
    public List<AutoAnalysisWidget> collectWidgetsContaining(String target,
                                                   boolean onlyClickable,
                                                   Set<String> exactWidgets) {
        Set<AutoAnalysisWidget> allWidget = new HashSet<>();
        List<WidgetProperty> allWidgets;
        if (target == null) {
            return new ArrayList<>();
        } else {
            for (AutoCheckItem node : items) {
                allWidgets = node.collectWidgets(onlyClickable);
                for (WidgetProperty widget : allWidgets) {
                    matchWidget(target, exactWidgets, allWidget, node, widget);
                }
            }
        }

        return new ArrayList<>(allWidget);
    }

    /**
     * Used for text holding "|". Each non-empty piece is tested: a piece listed in exactWidgets
     * must equal the target, and any other piece only needs to contain it. The first hit adds the
     * item and stops. Example: text "Wi-Fi|WLAN" with target "WL" and an empty set; "Wi-Fi" fails,
     * "WLAN" contains "WL", so the item is added.
     */
    private void matchPipeName(String target, Set<String> exactWidgets, Set<AutoAnalysisWidget> allWidget, AutoCheckItem node, WidgetProperty widget) {
        String[] splitText = widget.getText().split("\\|");
        for (String text : splitText) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (exactWidgets != null && exactWidgets.contains(text)) {
                if (TextUtils.equals(target, text)) {
                    allWidget.add(node);
                    break;
                }
            } else if (text.contains(target)) {
                allWidget.add(node);
                break;
            }
        }
    }

    /**
     * Text containing "|" always goes to piece matching. Otherwise exact mode applies when
     * exactWidgets is non-null and holds either the property text or the target, and then only
     * equality counts. Example: with exactWidgets {"On"} and target "On", the text "On screen" is
     * rejected, although substring mode would accept it.
     */
    private void matchWidget(String target, Set<String> exactWidgets, Set<AutoAnalysisWidget> allWidget, AutoCheckItem node, WidgetProperty widget) {
        if (widget.getText().contains("|")) {
            matchPipeName(target, exactWidgets, allWidget, node, widget);
            return;
        }

        if (exactWidgets != null && (exactWidgets.contains(widget.getText()) || exactWidgets.contains(target))) {
            if (TextUtils.equals(target, widget.getText())) {
                allWidget.add(node);
            }
        } else {
            if (widget.getText().contains(target)) {
                allWidget.add(node);
            }
        }
    }

    public List<AutoAnalysisWidget> findWidgetsByName(String target, boolean onlyClickable) {
        return collectWidgetsContaining(target, onlyClickable, new HashSet<>());
    }

    /**
     * A null target is logged and gives an empty list. Otherwise every property of every item is
     * checked with collectExactMatch, again deduplicated by item.
     */
    public List<AutoAnalysisWidget> findWidgetsMatchingExactly(String target, boolean onlyClickable) {
        Set<AutoAnalysisWidget> allWidget = new HashSet<>();
        List<WidgetProperty> allWidgets;
        if (target == null) {
            ScreenLogger.debug("AutoAnalysisCheckList", "getAllWidgetWithExactName target is null!!!");
            return new ArrayList<>();
        } else {
            for (AutoCheckItem node : items) {
                allWidgets = node.collectWidgets(onlyClickable);
                for (WidgetProperty widget : allWidgets) {
                    collectExactMatch(target, allWidget, node, widget);
                }
            }
        }
        return new ArrayList<>(allWidget);
    }

    private void collectExactMatch(String target, Set<AutoAnalysisWidget> allWidget, AutoCheckItem node, WidgetProperty widget) {
        String text = widget.getText();
        if (text.startsWith("\uFEFF")) {
            text = text.replace("\uFEFF", "");
        }
        if (text.contains("|")) {
            String[] splitText = text.split("\\|");
            for (String text1 : splitText) {
                if (TextUtils.isEmpty(text1)) {
                    continue;
                }
                if (TextUtils.equals(target, text1)) {
                    allWidget.add(node);
                    break;
                }
            }
        } else {
            if (target.equals(text)) {
                allWidget.add(node);
            }
        }
    }

    /**
     * Uses Class.equals, so only a request for exactly AutoCheckItem returns the items. Any other
     * class, including a subclass, gives an empty list.
     */
    public List<AutoAnalysisWidget> getWidgetsOfClass(Class<?> clazz) {
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (clazz.equals(AutoCheckItem.class)) {
            results.addAll(this.items);
        }
        return results;
    }

    /**
     * Sends one command per valid index. Each command carries the list id, the value "listNumber"
     * and the item's own id (not the index) as a string. Indexes at or beyond the item count are
     * skipped; for example, [0, 5] on three items sends one command, for item 0.
     */
    public void checkItems(List<Integer> indexs) {
        for (Integer index : indexs) {
            if (index >= items.size()) {
                continue;
            }
            Command taskInfo = new Command("cmdCheckOn", getId(), "listNumber", String.valueOf(items.get(index).getId()));
            CommandSender.getInstance().addTask(taskInfo);
        }
    }

    /**
     * Unlike checkItems, this batches all valid items into a single cmdCheckOff command. Its last
     * argument holds each id followed by a comma, so ids 12 and 15 give "12,15,". The command is
     * sent even when no index is in range, with an empty string.
     */
    public void uncheckItems(List<Integer> indexs) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : indexs) {
            if (index >= items.size()) {
                continue;
            }
            AutoCheckItem item = items.get(index);
            sb.append(item.getId()).append(",");
        }

        Command taskInfo = new Command("cmdCheckOff", getId(), "listNumber", sb.toString());
        CommandSender.getInstance().addTask(taskInfo);
    }

    public void checkOn(String value) {
        ScreenLogger.debug("AutoAnalysisCheckList", "widgets checkOn: %s", value);
        Command taskInfo = new Command("cmdCheckOn", getId(), value, null);

        CommandSender.getInstance().addTask(taskInfo);
    }

    public void checkOff(String value) {
        ScreenLogger.debug("AutoAnalysisCheckList", "widgets checkOff: %s", value);
        Command taskInfo = new Command("cmdCheckOff", getId(), value, null);
        CommandSender.getInstance().addTask(taskInfo);
    }

}
