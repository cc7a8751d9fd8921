/*
 * Holds AutoListItem rows and searches them by name. Depending on the search, it returns whole
 * rows or the matching widgets inside a row. Each search walks the rows, gathers each row's
 * WidgetProperty values (which include its children's) and tests their text. Hits go into a
 * HashSet, so duplicates collapse and order is unspecified. describe and the property aggregations
 * call the superclass first, then every row in order.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoList extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisList";
    /**
     * Rows are kept in insertion order, and getItems returns this same list object.
     */
    private List<AutoListItem> items = new ArrayList();

    public AutoList(ViewNode root) {
        super(root);
        this.widgetType = "AutoAnalysisList";
    }

    /**
     * Flattens the direct children of every row, in row order. The rows themselves are not
     * included.
     */
    public List<AutoAnalysisWidget> getAllWidgets() {
        List<AutoAnalysisWidget> views = new ArrayList<>();
        for (AutoListItem item : this.items) {
            List<AutoAnalysisWidget> items = item.getChildren();
            for (AutoAnalysisWidget widget : items) {
                views.add(widget);
            }
        }
        return views;
    }

    @Override
    public String describe() {
        // The output is the list's own description, a "###" line, each row's description (which
        // wraps its children between "***" lines), and a closing "###" line.
        StringBuilder builder = (new StringBuilder(super.describe())).append("###" + System.lineSeparator());
        for (AutoAnalysisWidget item : items) {
            builder.append(item.describe());
        }
        builder.append("###" + System.lineSeparator());
        return builder.toString();
    }

    public List<AutoListItem> getItems() {
        return this.items;
    }

    public boolean hasNoItems() {
        if (this.items == null) {
            return true;
        } else {
            return this.items.size() == 0 ? true : false;
        }
    }


    public void addItem(AutoListItem item) {
        this.items.add(item);
    }

    /**
     * The index goes out as given, as a decimal string next to the value "listNumber". It is not
     * looked up in items.
     */
    public void clickItem(int index) {
        ScreenLogger.debug("AutoAnalysisList", "widgets clickItem: %d", index);
        Command taskInfo = new Command("cmdClick", getId(), "listNumber", String.valueOf(index));
        CommandSender.getInstance().addTask(taskInfo);
    }

    /**
     * Passes an empty exact set, so every property is matched by plain substring.
     */
    public List<AutoAnalysisWidget> findWidgetsContaining(String target, boolean onlyClickable) {
        return collectWidgetsContaining(target, onlyClickable, new HashSet<>());
    }

    /**
     * For each row with any property containing the target, adds that row's children whose text
     * equals the target exactly. Example: target "Play" hits a row showing "Play all"; a child
     * "Play" is added, while a child "Playlist" is not.
     */
    public List<AutoAnalysisWidget> findWidgetsByAnyName(String target, boolean onlyClickable) {
        Set<AutoAnalysisWidget> matches = new HashSet<>();
        if (target == null) {
            return new ArrayList<>();
        } else {
            for (AutoListItem item : this.items) {
                matchAnyNameItem(onlyClickable, target, matches, item);
            }
        }
        return new ArrayList<>(matches);
    }

    public List<AutoAnalysisWidget> findWidgets(String target){
        return findWidgetsContaining(target, true);
    }

    public List<AutoAnalysisWidget> findWidgetsByExactName(String target, boolean onlyClickable) {
        Set<AutoAnalysisWidget> matches = new HashSet<>();
        if (target == null) {
            return new ArrayList<>();
        } else {
            for (AutoListItem item : this.items) {
                matchExactItem(onlyClickable, target, matches, item);
            }
        }
        return new ArrayList(matches);
    }

    @Override
    public List<WidgetProperty> getCurrentWidgets() {
        List<WidgetProperty> allWidgets = super.getCurrentWidgets();
        for (AutoListItem item : this.items) {
            allWidgets.addAll(item.getCurrentWidgets());
        }
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> getOriginalWidgets() {
        List<WidgetProperty> allWidgets = super.getOriginalWidgets();
        for (AutoListItem item : this.items) {
            allWidgets.addAll(item.getOriginalWidgets());
        }
        return allWidgets;
    }

    /**
     * A null target gives an empty list. Otherwise each row is passed to matchWidgetItem with the
     * same exact set.
     */
    public List<AutoAnalysisWidget> collectWidgetsContaining(String target, boolean onlyClickable, Set<String> exactWidgets) {
        Set<AutoAnalysisWidget> allWidget = new HashSet<>();
        if (target == null) {
            return new ArrayList<>();
        } else {
            for (AutoListItem item : this.items) {
                matchWidgetItem(target, onlyClickable, exactWidgets, allWidget, item);
            }
        }
        return new ArrayList<>(allWidget);
    }

    @Override
    public List<WidgetProperty> collectWidgets(boolean onlyClickable) {
        List<WidgetProperty> allWidgets = super.collectWidgets(onlyClickable);
        for (AutoListItem item : this.items) {
            allWidgets.addAll(item.collectWidgets(onlyClickable));
        }
        return allWidgets;
    }

    /**
     * Results are mixed. Pipe text and exact-mode equality add the row itself. A plain substring
     * hit instead adds the row's matching children through AutoListItem.collectWidgetsContaining,
     * using the same exactWidgets.
     */
    private void matchWidgetItem(String target, boolean onlyClickable, Set<String> exactWidgets, Set<AutoAnalysisWidget> allWidget, AutoListItem item) {
        List<WidgetProperty> allWidgets = item.collectWidgets(onlyClickable);
        for (WidgetProperty widget : allWidgets) {
            if (widget.getText().contains("|")) {
                matchPipeName(target, exactWidgets, allWidget, item, widget);
                continue;
            }

            if (exactWidgets != null && (exactWidgets.contains(widget.getText()) || exactWidgets.contains(target))) {
                if (TextUtils.equals(target, widget.getText())) {
                    allWidget.add(item);
                }
            } else {
                if (widget.getText().contains(target)) {
                    allWidget.addAll(item.collectWidgetsContaining(target, onlyClickable, exactWidgets));
                }
            }
        }
    }

    /**
     * Plain substring test on every collected property, with no pipe or exact handling. Any hit
     * adds the whole row.
     */
    public List<AutoAnalysisWidget> findWidgetsByText(String target, boolean onlyClickable){
        Set<AutoAnalysisWidget> matches = new HashSet<>();
        if (target == null) {
            return new ArrayList<>();
        } else {
            for (AutoListItem item : this.items) {
                List<WidgetProperty> allWidgets = item.collectWidgets(onlyClickable);
                for (WidgetProperty widget : allWidgets) {
                    if (widget.getText().contains(target)) {
                        matches.add(item);
                    }
                }
            }
        }
        return new ArrayList<>(matches);
    }

    /**
     * Tests each non-empty piece of "|"-separated text. Pieces listed in exactWidgets must equal
     * the target, other pieces only need to contain it, and the first hit adds the row and stops.
     */
    private void matchPipeName(String target, Set<String> exactWidgets, Set<AutoAnalysisWidget> allWidget, AutoListItem item, WidgetProperty widget) {
        String[] splitText = widget.getText().split("\\|");
        for (String text : splitText) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (exactWidgets != null && exactWidgets.contains(text)) {
                if (TextUtils.equals(target, text)) {
                    allWidget.add(item);
                    break;
                }
            } else {
                if (text.contains(target)) {
                    allWidget.add(item);
                    break;
                }
            }
        }
    }

    private static void matchAnyNameItem(boolean onlyClickable, String target, Set<AutoAnalysisWidget> matches, AutoListItem item) {
        List<WidgetProperty> allWidgets = item.collectWidgets(onlyClickable);
        allWidgets.forEach(widget -> addIfContains(target, matches, item, onlyClickable, widget));
    }

    private static void addIfContains(String target, Set<AutoAnalysisWidget> matches, AutoListItem item, boolean onlyClickable, WidgetProperty widget) {
        if (widget.getText().contains(target)) {
            matches.addAll(item.findWidgetsByExactName(target, onlyClickable));
        }
    }

    private static void matchExactItem(boolean onlyClickable, String target, Set<AutoAnalysisWidget> matches, AutoListItem item) {
        List<WidgetProperty> allWidgets = item.collectWidgets(onlyClickable);
        allWidgets.forEach(widget -> addIfEquals(target, matches, item, widget));
    }

    private static void addIfEquals(String target, Set<AutoAnalysisWidget> matches, AutoListItem item, WidgetProperty widget) {
        if (widget.getText().equals(target)) {
            matches.add(item);
        }
    }

    /**
     * A request for AutoListItem returns the rows. Any other class is passed to each row, which
     * compares every child's exact runtime class, so subclasses of the requested class are not
     * returned.
     */
    public List<AutoAnalysisWidget> getWidgetsOfClass(Class<?> clazz) {
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (clazz.equals(AutoListItem.class)) {
            results.addAll(this.items);
        } else {
            for (AutoListItem item : this.items) {
                results.addAll(item.getWidgetsOfClass(clazz));
            }
        }
        return results;
    }
}
