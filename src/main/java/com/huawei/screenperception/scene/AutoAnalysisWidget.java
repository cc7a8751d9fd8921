/*
 * Wraps one on-screen element, built from a view-tree node or from an OCR text region, into a
 * widget record with title, text, description and parallel content lists. It also turns click,
 * long-click, press-and-hold and slide requests into Command tasks queued on CommandSender. The
 * contents, originalContents, contentRects and contentAlphas lists are read by shared index, so
 * addContent and addOriginalContent append to all four together, while the list setters replace
 * one list at a time. Click-style actions take an explicit rect, else the first matching content's
 * rect, else the bounds, and may then swap the bounds for a one-pixel anchor rect.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class AutoAnalysisWidget extends RawData {
    private static final String TAG = "AutoAnalysisBase";
    /**
     * When built from a view, these three hold normalizeCallCommand output, and the raw values go
     * to originalText, originalContent (the raw title) and originalDescription. The OCR
     * constructor keeps text as given and leaves the original fields empty.
     */
    protected String title = "";
    protected String className = "";
    protected String description = "";
    protected String text = "";
    /**
     * Entry i here is a normalized string that pairs with contentRects i, contentAlphas i and the
     * raw string at originalContents i.
     */
    protected List<String> contents = new ArrayList<>();
    protected List<Rect> contentRects = new ArrayList<>();
    protected List<Float> contentAlphas = new ArrayList<>();
    protected List<String> extraTexts = new ArrayList<>();
    protected boolean flagged = false;
    protected int priority = 0;
    protected boolean focused = false;
    protected ViewNode.NodeKind type = ViewNode.NodeKind.OTHER;
    protected String widgetType = "AutoAnalysisBase";
    /**
     * getClass() gives the runtime class, so a subclass instance reports its own simple name.
     */
    protected String simpleClassName = getClass().getSimpleName();
    protected int id;
    protected Rect bounds;
    protected boolean clickable;
    protected float alpha;
    protected String tag;
    protected AutoAnalysisWidget.ImplicitIntent implicitIntent;
    private String viewClass = "";
    private String originalText = "";
    private String originalContent = "";
    private String originalDescription = "";
    private List<String> originalContents = new ArrayList<>();
    /**
     * These are fractions of the bounds' width and height that place the anchor point. 0.5 and 0.5
     * is the centre, and the view constructor replaces both with the view's values.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    public AutoAnalysisWidget(ViewNode view, boolean disabled) {
        this(view, disabled, 1);
    }

    // One-pixel rect at the anchor point inside the bounds.
    private Rect anchorRect() {
        // Example: bounds (100, 200, 300, 260) with both anchors at 0.5 gives x = 100 + 100 = 200
        // and y = 200 + 30 = 230, so the result is Rect(200, 230, 201, 231). The int casts
        // truncate the products toward zero.
        int rectX = bounds.left + (int) (bounds.width() * anchorX);
        int rectY = bounds.top + (int) (bounds.height() * anchorY);
        return new Rect(rectX, rectY, rectX + 1, rectY + 1);
    }

    public String getWidgetType() {
        return widgetType;
    }

    public String getSimpleClassName() {
        return simpleClassName;
    }

    public boolean isFocused() {
        return focused;
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        // bounds must be set, since getBounds().toShortString() is called in every case; null text
        // fields print as the word null.
        builder.append("id:").append(id)
                .append(", title:").append(title != null ? title : "null")
                .append(", description:").append(description != null ? description : "null")
                .append(", text:").append(text != null ? text : "null")
                .append(", implicitIntent:").append(implicitIntent != null ? implicitIntent : "null")
                .append(", alpha:").append(alpha)
                .append(", isClickable:").append(clickable)
                .append(", priorityLevel:").append(priority)
                .append(", rect:").append(getBounds().toShortString())
                .append(", widgetType:").append(getWidgetType())
                .append(", type:").append(type);
        // Subclass-specific fields are appended through runtime type checks on this, not through
        // overrides.
        if (this instanceof AutoEditBox) {
            AutoEditBox autoEditBox = (AutoEditBox)this;
            builder.append(", hint:")
                    .append(autoEditBox.getDisplayText() != null ? autoEditBox.getDisplayText() : "null")
                    .append(", isFocus:").append(autoEditBox.isFocusable());
        }
        if (this instanceof SeekBarWidget) {
            SeekBarWidget seekBarWidget = (SeekBarWidget)this;
            builder.append(", seekBarProcess:").append(seekBarWidget.anchorRect());
        }
        // After the count, each content gets its own line with the rect and alpha stored at the
        // same index.
        builder.append(", contentSize:").append(contents.size()).append(System.lineSeparator());
        // contentRects and contentAlphas are read with the contents index, so if either list is
        // shorter than contents this throws IndexOutOfBoundsException.
        for (int i = 0; i < contents.size(); i++) {
            builder.append("content:").append(contents.get(i))
                    .append(", contentRect:").append(contentRects.get(i).toShortString())
                    .append(", contentAlpha:").append(contentAlphas.get(i))
                    .append(System.lineSeparator());
        }
        return builder.toString();
    }

    public String getViewClass() {
        return viewClass;
    }

    public String getClassName() {
        return className;
    }

    public String getTag() {
        return tag;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getOriginalDescription() {
        return originalDescription;
    }

    public String getTypeName() {
        return widgetType;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public List<String> getOriginalContents() {
        return originalContents;
    }

    public ViewNode.NodeKind getType() {
        return type;
    }

    public List<Float> getAlphas() {
        return contentAlphas;
    }

    public int getId() {
        return id;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getWidth() {
        return bounds.right - bounds.left;
    }

    public int getHeight() {
        return bounds.bottom - bounds.top;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getTitle() {
        return title;
    }

    public AutoAnalysisWidget.ImplicitIntent getImplicitIntent() {
        return implicitIntent;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public String toString() {
        return describe();
    }

    public List<String> getContents() {
        return contents;
    }

    public List<String> getExtraTexts() {
        return extraTexts;
    }

    /**
     * Clickable-only form of collectWidgets, so a non-clickable widget yields an empty list.
     */
    public List<WidgetProperty> getWidgets() {
        return collectWidgets(true);
    }

    /**
     * Always lists all three fields, whether clickable or not: kind 0 with text, 2 with title and
     * 3 with description, all on the full bounds. Kind 1 then follows for each content, on that
     * content's own rect.
     */
    public List<WidgetProperty> getCurrentWidgets() {
        List<WidgetProperty> nodes = new ArrayList<>();
        nodes.add(new WidgetProperty(0, text, clickable, bounds, priority));
        nodes.add(new WidgetProperty(2, title, clickable, bounds, priority));
        nodes.add(new WidgetProperty(3, description, clickable, bounds, priority));
        for (int i = 0; i < contents.size(); i++) {
            nodes.add(new WidgetProperty(1, contents.get(i), clickable, contentRects.get(i), priority));
        }
        return nodes;
    }

    /**
     * Same shape as getCurrentWidgets, but with raw strings; kind 2 carries originalContent, which
     * holds the raw title. The loop runs to contents.size() and reads originalContents, so both
     * lists need equal length.
     */
    public List<WidgetProperty> getOriginalWidgets() {
        List<WidgetProperty> nodes = new ArrayList<>();
        nodes.add(new WidgetProperty(0, originalText, clickable, bounds, priority));
        nodes.add(new WidgetProperty(2, originalContent, clickable, bounds, priority));
        nodes.add(new WidgetProperty(3, originalDescription, clickable, bounds, priority));
        for (int i = 0; i < contents.size(); i++) {
            nodes.add(new WidgetProperty(1, originalContents.get(i), clickable, contentRects.get(i),
                    priority));
        }
        return nodes;
    }

    public List<Rect> getContentRects() {
        return contentRects;
    }

    public AutoAnalysisWidget(ViewNode view, boolean disabled, int offset) {
        this(view, disabled, offset, "");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Compares against the normalized strings. A match on text or title returns the widget alpha
     * first, then the first equal content returns its own alpha, and no match falls back to the
     * widget alpha. Example: contents ["a", "b"] with alphas [1.0, 0.4] gives 0.4 for "b".
     */
    public float alphaOf(String content) {
        if (text.equals(content) || title.equals(content)) {
            return alpha;
        } else {
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).equals(content)) {
                    return contentAlphas.get(i);
                }
            }
            return alpha;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void click(String text) {
        clickAt(text, null);
    }

    public void longClick(String widget) {
        longClickAt(widget, null);
    }

    /**
     * Builds an OCR-region widget: id -2, always clickable, full alpha and type OCR. The text
     * stays as the region reports it, the original fields stay empty and the anchor stays at the
     * centre.
     */
    public AutoAnalysisWidget(TextRegion textRegion, int priority, String data) {
        id = -2;
        bounds = textRegion.getRect();
        title = "";
        text = textRegion.getText();
        description = "";
        clickable = true;
        alpha = 1;
        tag = data;
        this.priority = priority;
        type = ViewNode.NodeKind.OCR;
    }

    /**
     * Appends only when no stored entry both equals the normalized content and passes
     * NodeUtil.isRectInside against rect1, so the same text at another place is still added. The
     * raw string goes to originalContents.
     */
    public void addContent(String content, Rect rect1, float alpha1) {
        boolean existing = false;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).equals(NluTextUtils.normalizeSentence(content))
                    && NodeUtil.isRectInside(contentRects.get(i), rect1)) {
                existing = true;
                break;
            }
        }
        if (!existing) {
            contents.add(NluTextUtils.normalizeSentence(content));
            originalContents.add(content);
            contentRects.add(rect1);
            contentAlphas.add(alpha1);
        }
    }

    public void setExtraTexts(List<String> extraTexts) {
        this.extraTexts = extraTexts;
    }

    /**
     * Replaces only this list; callers must keep contentRects and contentAlphas the same length as
     * contents.
     */
    public void setContentRects(List<Rect> contentRects) {
        this.contentRects = contentRects;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Resolves the rect the same way as clickWidget, but with exact matching only, then queues a
     * cmdLongClick command.
     */
    public void longClickAt(String target, Rect rect) {
        ScreenLogger.debug(TAG, "widgets long click: %s", target);
        int index = -1;
        if (rect == null) {
            for (int idx = 0; idx < contents.size(); idx++) {
                if (target.equals(contents.get(idx))) {
                    index = idx;
                    break;
                }
            }
            if (index == -1) {
                rect = bounds;
            } else {
                rect = contentRects.get(index);
            }
        }
        // Only a rect equal to the bounds is narrowed to the anchor point, and only while rect
        // clicking is disabled in ConfigManager; a content rect passes through unchanged.
        // Rect.equals compares coordinates, so a caller-given copy of the bounds is narrowed too.
        if (!ConfigManager.getInstance().isRectClickEnabled() && rect.equals(bounds)) {
            rect = anchorRect();
        }
        Command task = new Command("cmdLongClick", id, target, null,
                ScreenUtil.rectToString(rect));
        CommandSender.getInstance().addTask(task);
    }

    public void setType(ViewNode.NodeKind type) {
        this.type = type;
    }

    public void setAlphas(List<Float> alphas) {
        this.contentAlphas = alphas;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBounds(Rect rect) {
        this.bounds = rect;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * These two are thin entry points into clickWidget, one with a delay and exact matching, the
     * other with a chosen matching mode and no delay.
     */
    public void clickWithDelay(String target, long delay) {
        clickWidget(target, null, false, delay);
    }

    public void clickMatching(String name, boolean contains) {
        clickWidget(name, null, contains, 0);
    }

    /**
     * The delay is passed into the queued cmdClick command; this method itself does not wait.
     */
    public void clickWidget(String target, Rect rect, boolean matchContains, long delay) {
        ScreenLogger.debug(TAG, "widgets click: %s", target);
        int index = -1;
        if (rect == null) {
            for (int idx = 0; idx < contents.size(); idx++) {
                String content = contents.get(idx);
                // The contains test runs before equality, and the first hit wins. Example:
                // contents ["wifi settings", "wifi"] with target "wifi" picks index 0 when
                // matchContains is true and index 1 when it is false. Stored contents are
                // normalized, but target is compared as given.
                if ((matchContains && content.contains(target)) || target.equals(content)) {
                    index = idx;
                    break;
                }
            }
            if (index == -1) {
                rect = bounds;
            } else {
                rect = contentRects.get(index);
            }
        }
        if (!ConfigManager.getInstance().isRectClickEnabled() && rect.equals(bounds)) {
            rect = anchorRect();
        }
        ScreenLogger.debug(TAG, "targetRect: %s", rect);
        Command task = new Command("cmdClick", id, target, null,
                ScreenUtil.rectToString(rect), delay);
        CommandSender.getInstance().addTask(task);
    }

    /**
     * Keeps the caller's list as contents and normalizes it in place, so the caller sees the
     * change; originalContents is a copy taken before normalizing. Rects and alphas are left
     * untouched and must be set to the same length.
     */
    public void setContents(List<String> contents) {
        this.contents = contents;
        this.originalContents = new ArrayList<>(contents);
        for (int i = 0; i < contents.size(); i++) {
            contents.set(i, NluTextUtils.normalizeSentence(contents.get(i)));
        }
    }

    /**
     * Unlike addContent, this appends with no duplicate check and also records the raw text in
     * extraTexts.
     */
    public void addOriginalContent(String text, Rect rect, float alpha) {
        extraTexts.add(text);
        contents.add(NluTextUtils.normalizeSentence(text));
        originalContents.add(text);
        contentRects.add(rect);
        contentAlphas.add(alpha);
    }

    /**
     * With clickOnly false, every entry is returned regardless of clickable. The order here is
     * text, description, title, which differs from getCurrentWidgets.
     */
    public List<WidgetProperty> collectWidgets(boolean clickOnly) {
        List<WidgetProperty> nodes = new ArrayList<>();
        if (clickable || !clickOnly) {
            nodes.add(new WidgetProperty(0, text, clickable, bounds, priority));
            nodes.add(new WidgetProperty(3, description, clickable, bounds, priority));
            nodes.add(new WidgetProperty(2, title, clickable, bounds, priority));
            for (int i = 0; i < contents.size(); i++) {
                nodes.add(new WidgetProperty(1, contents.get(i), clickable, contentRects.get(i), priority));
            }
        }
        return nodes;
    }

    /**
     * Uses the same rect resolution as longClickAt and passes duration into the cmdLongLongClick
     * command.
     */
    public void pressAndHold(String target, Rect rect, int duration) {
        String logMsg = "widgets longLongClick click:" + target + ", rect:" + rect + ", timeout:" + duration;
        ScreenLogger.debug(TAG, logMsg);
        int index = -1;
        if (rect == null) {
            for (int idx = 0; idx < contents.size(); idx++) {
                if (target.equals(contents.get(idx))) {
                    index = idx;
                    break;
                }
            }
            if (index == -1) {
                rect = bounds;
            } else {
                rect = contentRects.get(index);
            }
        }
        if (!ConfigManager.getInstance().isRectClickEnabled() && rect.equals(bounds)) {
            rect = anchorRect();
        }
        Command task = new Command("cmdLongLongClick", id, target, null,
                ScreenUtil.rectToString(rect), duration, null);
        CommandSender.getInstance().addTask(task);
    }

    /**
     * This is the base view constructor. The shorter ones reach it with disabled false by default,
     * offset 1 and an empty tag. Tag, view class, priority and anchor are set in both branches.
     */
    public AutoAnalysisWidget(ViewNode view, boolean disabled, int offset, String data) {
        tag = data;
        viewClass = view.getClassName();
        // A disabled view keeps its id, bounds and kind but gets empty strings, clickable false,
        // alpha 1 and no implicit intent.
        if (disabled) {
            id = view.getViewHashCode();
            bounds = view.getRect();
            type = view.getNodeKind();
            className = "";
            title = "";
            text = "";
            description = "";
            clickable = false;
            alpha = 1;
        } else {
            id = view.getViewHashCode();
            bounds = view.getRect();
            type = view.getNodeKind();
            className = view.getIdName();
            title = view.getPossibleIntention();
            // An intent is attached only when the view reports a non-empty one; otherwise
            // implicitIntent stays null and describe prints null.
            if (view.getImplicitIntent() != null && !view.getImplicitIntent().isEmpty()) {
                implicitIntent = new AutoAnalysisWidget.ImplicitIntent(view.getImplicitIntent(),
                        view.getImplicitIntentExtra());
            }
            description = view.getDescription();
            text = view.getText();
            alpha = view.getAlpha();
            clickable = view.isClickable();
            // Raw values are captured before normalizeCallCommand rewrites the fields, and
            // getOriginalWidgets later reports these captured values.
            originalText = text;
            originalContent = title;
            originalDescription = description;
            text = NluTextUtils.normalizeCallCommand(text);
            title = NluTextUtils.normalizeCallCommand(title);
            description = NluTextUtils.normalizeCallCommand(description);
            if (view.hasSnapshot()) {
                flagged = true;
            }
            // For this one id name, a fixed suffix is appended to the title after normalization,
            // so it appears in title but not in originalContent.
            if ("btn_dialog_close".equals(view.getIdName())) {
                title += "返回关闭";
            }
            focused = view.isOnScreen();
        }
        // The stored priority ends up as the view's depth weight.
        priority = offset;
        priority = view.getDepthWeight();
        anchorX = view.getAnchorX();
        anchorY = view.getAnchorY();
    }

    public void clickAt(String target, Rect rect) {
        clickWidget(target, rect, false, 0);
    }

    public void slide(String name, String direction) {
        slideTo(name, direction, null);
    }

    /**
     * Neither a content lookup nor anchor narrowing happens here; a null rect simply means the
     * whole bounds.
     */
    public void slideTo(String target, String direction, Rect rect) {
        ScreenLogger.debug(TAG, "widgets slide target: %s, direction: %s", target, direction);
        Rect searchRect = rect;
        if (rect == null) {
            searchRect = bounds;
        }
        Command task = new Command("cmdSlide", id, target, direction,
                ScreenUtil.rectToString(searchRect));
        CommandSender.getInstance().addTask(task);
    }

    /**
     * Identity is the view hash id plus equal bounds coordinates. OCR widgets all share id -2, so
     * only their bounds tell them apart.
     */
    public boolean sameAs(AutoAnalysisWidget raw) {
        return id == raw.getId() && bounds.equals(raw.getBounds());
    }

    public AutoAnalysisWidget(ViewNode view) {
        this(view, false);
    }

    /**
     * Holds a pair of intent and extra strings, built only from a view's implicit intent; toString
     * renders both for describe.
     */
    public static class ImplicitIntent {
        private String intent;
        private String extra;

        ImplicitIntent(String intent, String extra) {
            this.intent = intent;
            this.extra = extra;
        }

        public String getIntent() {
            return intent;
        }

        public String getExtra() {
            return extra;
        }

        @Override
        public String toString() {
            return "{intent:" + intent + " extra:" + extra + "}";
        }
    }
}
