/*
 * Turns an editable view node into an input widget and sends text input and deletion Commands to
 * CommandSender. It keeps the node's hint in two forms: normalised for matching and raw for the
 * original view. The constructor reads focus, hint and child texts from the node once, so later
 * changes to the node are not seen. The current property list exposes the normalised hint and the
 * original list exposes the raw hint, both under kind 4.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoEditBox extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisEditBox";
    private boolean editable = false;
    private boolean focusable;
    /**
     * texts and rects are parallel lists: entry i of each comes from the same child. A child with
     * both text and description adds two entries that share its rect.
     */
    private List<String> texts;
    private List<Rect> rects;
    private List<AutoEditBox> children = new ArrayList<>();
    private String displayText = "";
    private String rawText = "";

    public AutoEditBox(ViewNode root) {
        super(root);
        this.texts = new ArrayList<>();
        this.rects = new ArrayList<>();
        this.focusable = root.getFocused();
        this.displayText = NluTextUtils.normalizeSentence(root.getHint());
        this.rawText = root.getHint();

        for (ViewNode child : root.getChildren()) {
            if (!TextUtils.isEmpty(child.getText())) {
                this.texts.add(child.getText());
                this.rects.add(child.getRect());
            }

            if (!TextUtils.isEmpty(child.getDescription())) {
                this.texts.add(child.getDescription());
                this.rects.add(child.getRect());
            }
        }

        // Editable only when the node reports itself as an EditText or a WebView.
        this.editable =  (root.isEditText() || root.isWebView()) ? true : false;

        this.widgetType = "AutoAnalysisEditBox";
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public boolean isFocusable() {
        return this.focusable;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setDisplayText(String text) {
        this.displayText = text;
    }

    /**
     * Sanitises the text before sending. For WEB nodes a cmdChangeInputMethod command is passed to
     * CommandSender first, ahead of the input command. The input command carries the name, the
     * sanitised text, the bounds as a string, and attr.
     */
    public void typeText(String name, String text, int attr) {
        ScreenLogger.debug("AutoAnalysisEditBox", "editBox name: %s, inputText: %s, attr: %d", new Object[]{name, text, attr});
        String inputText = TextSanitizer.sanitize(text);
        ScreenLogger.debug("AutoAnalysisEditBox", "final text: %s", inputText);
        if (getType() == ViewNode.NodeKind.WEB) {
            Command taskInfo = new Command("cmdInput", getId(), "cmdChangeInputMethod", null);
            CommandSender.getInstance().addTask(taskInfo);
        }

        Command taskInfo = new Command("cmdInput", getId(), name, inputText, ScreenUtil.rectToString(this.getBounds()), attr, null);
        CommandSender.getInstance().addTask(taskInfo);
    }

    /**
     * Sanitises the text the same way as typeText. It always uses the fixed name "searchBar",
     * sends no bounds, and adds no input-method step whatever the node kind.
     */
    public void clickAndTypeText(String name, String inputText, int attr) {
        ScreenLogger.debug("AutoAnalysisEditBox", "clickAndInputText editBox name: %s, inputText: %s, attr: %d", new Object[]{name, inputText, attr});
        String text = TextSanitizer.sanitize(inputText);
        ScreenLogger.debug("AutoAnalysisEditBox", "clickAndInputText final text: %s", text);
        Command taskInfo = new Command("cmdInput", getId(), "searchBar", text, null , attr, null);
        CommandSender.getInstance().addTask(taskInfo);
    }

    @Override
    public List<WidgetProperty> getCurrentWidgets() {
        List<WidgetProperty> allWidgets = super.getCurrentWidgets();
        allWidgets.add(new WidgetProperty(4, this.displayText, this.clickable, this.bounds, this.priority));
        return allWidgets;
    }

    @Override
    public List<WidgetProperty> getOriginalWidgets() {
        List<WidgetProperty> allWidgets = super.getOriginalWidgets();
        allWidgets.add(new WidgetProperty(4, this.rawText, this.clickable, this.bounds, this.priority));
        return allWidgets;
    }

    /**
     * Builds its own list without calling the superclass. When the box is clickable or the filter
     * is off, it adds text (kind 0), description (kind 3) and normalised hint (kind 4). Title
     * (kind 2) is added only when the filter is off. Each content is added as kind 1, paired by
     * index with contentRects, which must be at least as long. A non-clickable box asked for
     * clickable-only entries yields an empty list.
     */
    @Override
    public List<WidgetProperty> collectWidgets(boolean onlyClickable) {
        List<WidgetProperty> allWidget = new ArrayList<>();
        if (clickable || !onlyClickable) {
            allWidget.add(new WidgetProperty(0, this.text, this.clickable, this.bounds, this.priority));
            allWidget.add(new WidgetProperty(3, this.description, this.clickable, this.bounds, this.priority));
            allWidget.add(new WidgetProperty(4, this.displayText, this.clickable, this.bounds, this.priority));
            if (!onlyClickable) {
                allWidget.add(new WidgetProperty(2, this.title, this.clickable, this.bounds, this.priority));
            }

            for (int i = 0; i < this.contents.size(); i++) {
                allWidget.add(new WidgetProperty(1, this.contents.get(i), this.clickable, this.contentRects.get(i),
                        this.priority));
            }
        }
        return allWidget;
    }

    /**
     * Maps the cursor flag and direction to a delete attribute. No cursor move gives 2, a cursor
     * move with "back" gives 8, and a cursor move with anything else, including null or "front",
     * gives 4. delNum is sent as a decimal string.
     */
    public void deleteText(String name, int delNum, boolean cursonMoveTag, String frontBack) {
        ScreenLogger.debug("AutoAnalysisEditBox", "deleteText name: %s, delNum: %d, hasCursor: %b, frontBack: %s", new Object[]{name, delNum, cursonMoveTag, frontBack});
        int deleteAttr = 0;
        if (!cursonMoveTag) {
            deleteAttr = 2;
        } else if ("back".equals(frontBack)) {
            deleteAttr = 8;
        } else {
            deleteAttr = 4;
        }

        Command taskInfo = new Command("cmdDeleteInput", this.getId(), name, String.valueOf(delNum), null, deleteAttr, null);
        CommandSender.getInstance().addTask(taskInfo);
    }

    public List<AutoAnalysisWidget> getWidgetsOfClass(Class<?> clazz) {
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (clazz.equals(AutoCheckItem.class)) {
            results.addAll(this.children);
        }
        return results;
    }

    public void clearText() {}
}
