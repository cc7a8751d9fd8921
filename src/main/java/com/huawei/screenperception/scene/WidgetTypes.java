/*
 * Maps short type names to Android widget classes and offers predicates over ViewNode.
 * describeTypes writes, for a live View, every name whose class the view is an instance of.
 * classesFor turns such a comma-separated string back into classes, so a view's types can be
 * carried as text and checked later.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetTypes {
    private static final String EDIT_TEXT = "editText";
    private static final String BUTTON = "button";
    private static final String SWITCH = "switch";
    private static final String CHECKBOX = "checkbox";
    private static final String VIEW_GROUP = "viewGroup";
    private static final String IMAGE_VIEW = "imageView";
    private static final String SEEK_BAR = "seekBar";
    private static final String TEXT_VIEW = "textView";
    private static final String SPINNER = "spinner";
    private static final String WEB_VIEW = "webView";
    private static final String LIST_VIEW = "listView";
    private static final String SEPARATOR = ",";
    /**
     * This is a HashMap, so iteration in describeTypes follows hash order, not the order of the
     * puts below.
     */
    private static Map<String, Class> TYPE_MAP = new HashMap<>();

    static {
        TYPE_MAP.put(EDIT_TEXT, EditText.class);
        TYPE_MAP.put(BUTTON, Button.class);
        TYPE_MAP.put(SWITCH, Switch.class);
        TYPE_MAP.put(CHECKBOX, CheckBox.class);
        TYPE_MAP.put(VIEW_GROUP, ViewGroup.class);
        TYPE_MAP.put(IMAGE_VIEW, ImageView.class);
        TYPE_MAP.put(SEEK_BAR, SeekBar.class);
        TYPE_MAP.put(TEXT_VIEW, TextView.class);
        TYPE_MAP.put(SPINNER, Spinner.class);
        TYPE_MAP.put(WEB_VIEW, WebView.class);
        TYPE_MAP.put(LIST_VIEW, AbsListView.class);
    }

    /**
     * A view can match several names because the classes form a hierarchy. Example: a Switch is
     * also a Button and a TextView, so the result holds switch, button and textView, each followed
     * by a comma, in map order.
     */
    public static String describeTypes(View view) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Class> entry : TYPE_MAP.entrySet()) {
            if (entry.getValue().isInstance(view)) {
                builder.append(entry.getKey()).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * True for a real Switch view or for a web tag containing either of two fixed phrases.
     */
    public static boolean isSwitchNode(ViewNode node) {
        return node.hasViewClass(Switch.class) || node.getWebTag().contains("打开开关") ||
                node.getWebTag().contains("关闭开关");
    }

    public static boolean isListNode(ViewNode node) {
        return node.isListLike() || node.getClassName().contains("AjxList");
    }

    /**
     * Null or empty input gives an empty list, and unknown names are skipped. split drops trailing
     * empty strings, so the trailing comma left by describeTypes adds nothing.
     */
    public static List<Class> classesFor(String description) {
        List<Class> types = new ArrayList<>();
        if (TextUtils.isEmpty(description)) {
            return types;
        }
        for (String entry : description.split(SEPARATOR)) {
            Class cls = TYPE_MAP.get(entry);
            if (cls != null) {
                types.add(cls);
            }
        }
        return types;
    }

    /**
     * True for a clipped node or for a web tag containing one fixed phrase.
     */
    public static boolean isSearchNode(ViewNode node) {
        return node.isClipped() || node.getWebTag().contains("搜索");
    }
}
