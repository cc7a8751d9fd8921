/*
 * Models one analysed screen as top-level widgets plus page state (window flags, input-method
 * visibility, orientation, app and page names) and answers text lookups over them. Lookups flatten
 * containers first, expanding AutoList through getAllWidgets and AutoCheckList through getItems.
 * They then match each widget's text properties exactly, by pipe-separated alternatives, or by
 * substring. The priority-ordered finders scan levels from MAX_PRIORITY down to NO_PRIORITY and
 * return at the first level with any match, trying the isNormal true pass before the false pass
 * except on pages in CAR_PAGES. mergeWidgets adds remote widgets that no local widget already
 * covers.
 */
package com.huawei.screenperception.scene;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class AutoAnalysisPage extends IntegrateData {
    /**
     * Bounds of every priority loop here, walked downward and inclusive, so four levels are tried
     * in the order 2, 1, 0, -1. setPageName also uses NO_PRIORITY to pick the children whose
     * clickable flag it may clear.
     */
    public static final int MAX_PRIORITY = 2;
    public static final int NO_PRIORITY = -1;
    private static final double SCALE_HIGH = 0.84;
    private static final double SCALE_LOW = 0.1;
    private static final double SCALE_LOWEST = 0.1;
    private static final double SCALE_MIN = 0.16;
    private static final double SCALE_QUARTER = 0.25;

    private static final double SCALE_THIRD = 0.33;

    private static final double SCALE_STRICT = 0.84;

    private static final double SCALE_WEAK = 0.18;

    private static final String TAG = "AutoAnalysisPage";

    /**
     * Activity class names matched against pageName by exact, case-sensitive list membership in
     * isVideoPage and isVideoPageStrict, so partial names never match.
     */
    private static final String[] VIDEO_PAGES = new String[]{"com.tencent.qqlive.ona.activity.VideoDetailActivity", "org.iqiyi.video.activity.PlayerActivity", "org.qiyi.android.video.MainActivity", "com.youku.ui.activity.DetailActivity", "tv.danmaku.bili.ui.video.VideoDetailsActivity", "com.mgtv.ui.player.VodPlayerPageActivity", "com.tencent.mm.plugin.voip.ui.VideoActivity"};

    /**
     * Page names for which the priority finders skip the isNormal false pass at each level. The
     * last entry is a bare name rather than a class name, and it is matched exactly like the
     * others.
     */
    private static final String[] CAR_PAGES = new String[]{"com.huawei.hicar.settings.app.CarSettingHomeActivity", "com.huawei.hicar.settings.app.CarSettingFreeWakeUpActivity", "com.huawei.hicar.externalapps.media.MediaPlayActivity", "carLauncher"};

    /**
     * Top-level widgets. The constructor stores the caller's list without copying it, and
     * addChildren and mergeWidgets append to it, so the list must be mutable and the caller sees
     * those additions.
     */
    private List<AutoAnalysisWidget> children;

    private boolean isInputMethodShow = false;

    private boolean isVerticalScreen = false;

    private int screenRotation = 0;

    private String pageName = "";

    private String appName = "";

    /**
     * Only stored, returned and printed by this class; no lookup here reads it.
     */
    private List<AutoAnalysisWidget> showRectBase = new ArrayList<>();

    private int winFlag;

    private float clickableScale = 0f;

    private int tableIndex;

    private List<WidgetInfo> tables = new ArrayList<>();

    private boolean hasOcr;

    /**
     * Single-argument form. winFlag 0 carries no FLAG_SECURE bit, so isSecureWindow stays false
     * until setWinFlag changes it. The page starts as not vertical, with rotation 0 and no input
     * method shown.
     */
    public AutoAnalysisPage(List<AutoAnalysisWidget> children) {
        this(children, 0, false, false, 0);
    }

    public AutoAnalysisPage(List<AutoAnalysisWidget> children,
            int winFlag, boolean isInputMethodShow, boolean isVerticalScreen, int screenRotation) {
        this.children = children;
        this.winFlag = winFlag;
        this.isInputMethodShow = isInputMethodShow;
        this.isVerticalScreen = isVerticalScreen;
        this.screenRotation = screenRotation;
    }

    public void setWinFlag(int winFlag) {
        this.winFlag = winFlag;
    }

    public List<WidgetInfo> getTables() {
        return this.tables;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * When appName contains the substring tested here and the ConfigManager feature flag is off,
     * every top-level child at NO_PRIORITY becomes non-clickable before the name is stored;
     * widgets inside containers are not visited. The check reads appName, so setAppName must run
     * first, and a null appName skips it.
     */
    public void setPageName(String pageName) {
        if (this.appName != null && this.appName.contains("com.tencent.mm") && !ConfigManager.getInstance().isFeatureEnabled()) {
            ScreenLogger.debug(TAG, "set ocr clickable false in wechat!!!", new Object[0]);
            for (AutoAnalysisWidget child : this.children) {
                if (child.getPriority() == NO_PRIORITY) {
                    child.setClickable(false);
                }
            }
        }
        this.pageName = pageName;
    }

    public void addChildren(List<AutoAnalysisWidget> list) {
        this.children.addAll(list);
    }

    public void setTables(List<WidgetInfo> tables) {
        this.tables = tables;
    }

    public void setHasOcr(boolean hasOcr) {
        this.hasOcr = hasOcr;
    }

    public List<AutoAnalysisWidget> getChildren() {
        return this.children;
    }

    public boolean isInputMethodShow() {
        return this.isInputMethodShow;
    }

    public boolean isVerticalScreen() {
        return this.isVerticalScreen;
    }

    public int getScreenRotation() {
        return this.screenRotation;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPageName() {
        return this.pageName;
    }

    public int getWinFlag() {
        return this.winFlag;
    }

    /**
     * Needs both the ConfigManager feature flag and the FLAG_SECURE bit in winFlag. Other bits are
     * ignored: FLAG_SECURE combined with any other flags still gives true, while winFlag 0 gives
     * false.
     */
    public boolean isSecureWindow() {
        return ConfigManager.getInstance().isFeatureEnabled() && (this.winFlag & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    public float getClickableScale() {
        return this.clickableScale;
    }

    public int getTableIndex() {
        return this.tableIndex;
    }

    /**
     * The OCR filter applies to top-level widgets only. Both container kinds expand through
     * getAllWidgets() or getItems(), and other widgets are added as they are, in children order.
     */
    public List<AutoAnalysisWidget> getFlatWidgets(boolean contain_ocr) {
        List<AutoAnalysisWidget> allWidgets = new ArrayList<>();
        for (AutoAnalysisWidget autoAnalysisWidget : this.children) {
            // Each top-level child is logged before the OCR test, so skipped OCR widgets still
            // appear in the debug log.
            ScreenLogger.debug(TAG, "children: %s priority: %d",
                    autoAnalysisWidget.getClass().getSimpleName(), autoAnalysisWidget.getPriority());
            if (contain_ocr || autoAnalysisWidget.getType() != ViewNode.NodeKind.OCR) {
                if (autoAnalysisWidget instanceof AutoList) {
                    allWidgets.addAll(((AutoList) autoAnalysisWidget).getAllWidgets());
                } else if (autoAnalysisWidget instanceof AutoCheckList) {
                    allWidgets.addAll(((AutoCheckList) autoAnalysisWidget).getItems());
                } else {
                    allWidgets.add(autoAnalysisWidget);
                }
            }
        }
        return allWidgets;
    }

    /**
     * Same expansion as getFlatWidgets(true), but without logging: containers are replaced by
     * their contents and other widgets are kept, in children order. The result is a new list, so
     * callers can add to children while iterating it, as mergeWidgets does.
     */
    public List<AutoAnalysisWidget> getFlattenedChildren() {
        List<AutoAnalysisWidget> allWidgets = new ArrayList<>();
        for (AutoAnalysisWidget autoAnalysisWidget : this.children) {
            if (autoAnalysisWidget instanceof AutoList) {
                allWidgets.addAll(((AutoList) autoAnalysisWidget).getAllWidgets());
            } else if (autoAnalysisWidget instanceof AutoCheckList) {
                allWidgets.addAll(((AutoCheckList) autoAnalysisWidget).getItems());
            } else {
                allWidgets.add(autoAnalysisWidget);
            }
        }
        return allWidgets;
    }

    /**
     * Concatenates each top-level child's getCurrentWidgets in children order, without expanding
     * containers here. getNodeRects does the same with getOriginalWidgets.
     */
    public List<WidgetProperty> getNodeTexts() {
        List<WidgetProperty> list = new ArrayList<>();
        this.children.forEach((page) -> {
            addNodeTexts(list, page);
        });
        return list;
    }

    private static void addNodeTexts(List list, AutoAnalysisWidget page) {
        list.addAll(page.getCurrentWidgets());
    }

    public List<WidgetProperty> getNodeRects() {
        List<WidgetProperty> collectWidgets = new ArrayList<>();
        this.children.forEach((page) -> {
            addNodeRects(collectWidgets, page);
        });
        return collectWidgets;
    }

    private static void addNodeRects(List collectWidgets, AutoAnalysisWidget page) {
        collectWidgets.addAll(page.getOriginalWidgets());
    }

    /**
     * Both delegate to getClickableNodeByScale, passing SCALE_LOW (0.1) here and SCALE_THIRD
     * (0.33) in getClickableNodeAlt.
     */
    public Optional<WidgetProperty> getClickableNode() {
        return getClickableNodeByScale(SCALE_LOW);
    }

    public Optional<WidgetProperty> getClickableNodeAlt() {
        return getClickableNodeByScale(SCALE_THIRD);
    }

    public Optional<WidgetProperty> getClickableNodeByScale(double val) {
        return Optional.empty();
    }

    public Optional<WidgetProperty> findNode() {
        return Optional.empty();
    }

    /**
     * Compares the text of the node from getClickableNode with the argument, ignoring case. An
     * empty Optional maps to Boolean.FALSE, so no node means false.
     */
    public boolean containsClickableText(String clickableText) {
        return getClickableNode().map((s) -> equalsTextIgnoreCase(clickableText, s)).orElse(Boolean.FALSE)
                .booleanValue();
    }

    /**
     * A null clickableText gives false under String.equalsIgnoreCase, but a node whose text is
     * null throws NullPointerException.
     */
    private static Boolean equalsTextIgnoreCase(String clickableText, WidgetProperty node) {
        return node.getText().equalsIgnoreCase(clickableText);
    }

    public boolean hasWidgetNamed(String str) {
        return hasWidgetFlag(str, false, 0);
    }

    private boolean hasWidgetFlag(String str, boolean isSearch, int flag) {
        return false;
    }

    /**
     * Exact list membership only, so the default empty pageName gives false. The page name is
     * logged on every call.
     */
    public boolean isVideoPage() {
        ScreenLogger.debug(TAG, "pageName: %s", this.pageName);
        if (Arrays.asList(VIDEO_PAGES).contains(this.pageName)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh HashSet on each call; the finders call it at most once per priority level, so
     * up to four times per search. A null page name gives false.
     */
    private boolean isCarPage() {
        return new HashSet<>(Arrays.asList(CAR_PAGES)).contains(getPageName());
    }

    public boolean isVideoPageStrict() {
        ScreenLogger.debug(TAG, "pageName: %s", this.pageName);
        if (Arrays.asList(VIDEO_PAGES).contains(this.pageName)) {
            return true;
        }
        return false;
    }

    public Rect getDefaultRect() {
        return new Rect(660, 600, 660, 600);
    }

    public List<AutoAnalysisWidget> getShowRectBase() {
        return this.showRectBase;
    }

    /**
     * Passes an empty preference set, so every non-pipe text property is matched by substring
     * rather than by equality.
     */
    public List<AutoAnalysisWidget> findWidgetsByKeys(String widgetText) {
        return findWidgetsByNames(widgetText, new HashSet());
    }

    /**
     * Example: if the only match is a priority-1 widget that appears only with isNormal false,
     * levels 2 and 1 (normal pass) find nothing, and the level-1 false pass returns it. On a car
     * page that pass is skipped and the search goes on to levels 0 and -1. The result holds only
     * the matches of the first level that had any.
     */
    public List<AutoAnalysisWidget> findWidgetsByExactName(String widgetText) {
        ScreenLogger.debug(TAG, "currentPage Name:" + getPageName());
        List<AutoAnalysisWidget> collectWidget = new ArrayList<>();
        for (int i = MAX_PRIORITY; i >= NO_PRIORITY; i--) {
            List<AutoAnalysisWidget> collectWidgetList = findExactWidgets(widgetText, i, true);
            if (!collectWidgetList.isEmpty()) {
                collectWidget.addAll(collectWidgetList);
                return collectWidget;
            }
            if (!isCarPage()) {
                collectWidgetList = findExactWidgets(widgetText, i, false);
                if (!collectWidgetList.isEmpty()) {
                    collectWidget.addAll(collectWidgetList);
                    return collectWidget;
                }
            }
        }
        return collectWidget;
    }

    public List<AutoAnalysisWidget> findWidgetsUnsupported(String widgetText, int level, boolean isNormal) {
        return new ArrayList<>();
    }

    /**
     * Flattens children, then keeps only widgets whose priority equals level exactly. Matches go
     * into a HashSet, so a widget matched by several properties appears once, and the returned
     * order follows the set, not children. A null widgetText logs a warning and gives an empty
     * list.
     */
    public List<AutoAnalysisWidget> findExactWidgets(
            String widgetText, int level, boolean isNormal) {
        Set<AutoAnalysisWidget> uniqueWidget = new HashSet<>();
        List<AutoAnalysisWidget> autoWidgetList = getFlattenedChildren();
        if (widgetText != null && autoWidgetList != null) {
            for (AutoAnalysisWidget autoAnalysisWidget : autoWidgetList) {
                if (autoAnalysisWidget.getPriority() != level) {
                    continue;
                }
                // Containers still present after flattening search their own entries through their
                // own exact-match methods.
                if (autoAnalysisWidget instanceof AutoList) {
                    uniqueWidget.addAll(((AutoList) autoAnalysisWidget).findWidgetsByAnyName(widgetText, isNormal));
                } else if (autoAnalysisWidget instanceof AutoCheckList) {
                    uniqueWidget.addAll(((AutoCheckList) autoAnalysisWidget).findWidgetsMatchingExactly(widgetText, isNormal));
                } else {
                    collectExactMatches(widgetText, isNormal, uniqueWidget, autoAnalysisWidget);
                }
            }
        } else {
            ScreenLogger.warn(TAG, "getAllWidgetWithExactName error!!! ");
        }
        return new ArrayList<>(uniqueWidget);
    }

    /**
     * Leading U+FEFF is removed before the equality test (replace then drops every occurrence), so
     * a text of U+FEFF followed by 'OK' matches 'OK'. The pipe test reads the unstripped text, and
     * pipe-joined text is matched only by segment, never as a whole.
     */
    private void collectExactMatches(
            String widgetText, boolean isNormal, Set<AutoAnalysisWidget> uniqueWidget,
            AutoAnalysisWidget autoAnalysisWidget) {
        for (WidgetProperty propertyItem : autoAnalysisWidget.collectWidgets(isNormal)) {
            String curText = propertyItem.getText();
            if (curText.startsWith("\ufeff")) {
                curText = curText.replace("\ufeff", "");
            }
            if (propertyItem.getText().contains("|")) {
                collectPipeExact(widgetText, uniqueWidget, autoAnalysisWidget, propertyItem);
            } else if (widgetText.equals(curText)) {
                uniqueWidget.add(autoAnalysisWidget);
            }
        }
    }

    /**
     * Splits on the literal pipe (escaped, because split takes a regex), skips empty segments and
     * stops at the first equal one. 'Play|Pause' matches 'Pause' but not 'Pa', and a segment
     * starting with U+FEFF is compared unstripped.
     */
    private void collectPipeExact(
            String widgetText, Set<AutoAnalysisWidget> uniqueWidget,
            AutoAnalysisWidget autoAnalysisWidget, WidgetProperty propertyItem) {
        String[] splitProperty = propertyItem.getText().split("\\|");
        for (String split : splitProperty) {
            if (!TextUtils.isEmpty(split) && TextUtils.equals(widgetText, split)) {
                uniqueWidget.add(autoAnalysisWidget);
                break;
            }
        }
    }

    public void setClickableScale(float radio) {
        this.clickableScale = radio;
    }

    public List<AutoAnalysisWidget> findWidgetsNone(String widgetText, int level, boolean isNormal) {
        return new ArrayList<>();
    }

    /**
     * Empty or null text returns at once. Otherwise it follows the same level and pass order as
     * findWidgetsByExactName (the literals 2 and -1 equal MAX_PRIORITY and NO_PRIORITY), handing
     * each step to findWidgetsNone. findWidgetsByLabel follows the same pattern with
     * findWidgetsUnsupported.
     */
    public List<AutoAnalysisWidget> findWidgetsByContent(String widgetText) {
        List<AutoAnalysisWidget> allWidgets = new ArrayList<>();
        if (TextUtils.isEmpty(widgetText)) {
            return allWidgets;
        }
        for (int priority = 2; priority >= -1; priority--) {
            List<AutoAnalysisWidget> collectWidget = findWidgetsNone(widgetText, priority, true);
            if (!collectWidget.isEmpty()) {
                allWidgets.addAll(collectWidget);
                return allWidgets;
            }
            if (!isCarPage()) {
                List<AutoAnalysisWidget> collectWithMatchedRect = findWidgetsNone(widgetText, priority, false);
                if (!collectWithMatchedRect.isEmpty()) {
                    allWidgets.addAll(collectWithMatchedRect);
                    return allWidgets;
                }
            }
        }
        return allWidgets;
    }

    public List<AutoAnalysisWidget> findWidgetsByLabel(String widgetText) {
        List<AutoAnalysisWidget> allWidgets = new ArrayList<>();
        if (TextUtils.isEmpty(widgetText)) {
            return allWidgets;
        }
        for (int priority = 2; priority >= -1; priority--) {
            List<AutoAnalysisWidget> collectWidget = findWidgetsUnsupported(widgetText, priority, true);
            if (!collectWidget.isEmpty()) {
                allWidgets.addAll(collectWidget);
                return allWidgets;
            }
            if (!isCarPage()) {
                List<AutoAnalysisWidget> collectWithMatchedRect = findWidgetsUnsupported(widgetText, priority, false);
                if (!collectWithMatchedRect.isEmpty()) {
                    allWidgets.addAll(collectWithMatchedRect);
                    return allWidgets;
                }
            }
        }
        return allWidgets;
    }

    /**
     * Walks the remote widget's content rects and contents by the same index, so contents must be
     * at least as long as rects. A position matches when NodeUtil.isRectInside(contentRect, local
     * bounds) holds and that content equals the local description or text. Because && binds
     * tighter than ||, each equality is paired with its own non-empty check, so an empty local
     * text never matches an empty content.
     */
    private boolean matchesWidget(
            AutoAnalysisWidget autoAnalysisWidget,
            AutoAnalysisWidget remoteWidget) {
        List<String> remoteContent = remoteWidget.getContents();
        List<Rect> contentRects = remoteWidget.getContentRects();
        boolean isRemoteContains = false;
        for (int pos = 0; pos < contentRects.size(); pos++) {
            if (NodeUtil.isRectInside(
                    contentRects.get(pos), autoAnalysisWidget.getBounds())
                    && (
                    remoteContent.get(pos).equals(autoAnalysisWidget.getDescription())
                            && autoAnalysisWidget.getDescription().length() > 0
                            || remoteContent.get(pos)
                            .equals(autoAnalysisWidget.getText())
                            && autoAnalysisWidget.getText().length() > 0)
            ) {
                isRemoteContains = true;
                break;
            }
        }
        return isRemoteContains;
    }

    public List<AutoAnalysisWidget> findWidgetsFallback(
            String widgetText, int level, boolean isNormal, String matchStr,
            boolean isFallback) {
        return new ArrayList<>();
    }

    /**
     * Returns an empty list for null text or null children. Unlike findExactWidgets, it does no
     * priority filtering and no pipe splitting. The OCR filter runs after flattening, so with
     * contain_ocr false, OCR items inside containers are also excluded. isFallback is passed on to
     * collectWidgets and to the container search methods.
     */
    public List<AutoAnalysisWidget> getWidgetsWithExactName(
            String widgetText, boolean contain_ocr, boolean isFallback) {
        ScreenLogger.debug(TAG, "getWidgetWithExactName----%s", widgetText);
        Set<AutoAnalysisWidget> uniqueWidgets = new HashSet<>();
        if (widgetText == null || this.children == null) {
            ScreenLogger.debug(TAG, "getWidgetWithExactName error!!! %s", this.children);
            return new ArrayList<>();
        }
        for (AutoAnalysisWidget autoAnalysisWidget : getFlattenedChildren()) {
            if (contain_ocr || autoAnalysisWidget.getType() != ViewNode.NodeKind.OCR) {
                ScreenLogger.debug(TAG, "children: %s", autoAnalysisWidget.getClass().getSimpleName());
                if (autoAnalysisWidget instanceof AutoList) {
                    uniqueWidgets.addAll(((AutoList) autoAnalysisWidget).findWidgetsByExactName(widgetText, isFallback));
                } else if (autoAnalysisWidget instanceof AutoCheckList) {
                    uniqueWidgets.addAll(((AutoCheckList) autoAnalysisWidget).findWidgetsMatchingExactly(widgetText, isFallback));
                } else {
                    collectExactTextWidgets(widgetText, isFallback, uniqueWidgets, autoAnalysisWidget);
                }
            }
        }
        return new ArrayList<>(uniqueWidgets);
    }

    /**
     * Leading U+FEFF is stripped as in collectExactMatches, but pipe-joined text is matched only
     * as a whole, so 'A|B' matches 'A|B' and not 'A'.
     */
    private void collectExactTextWidgets(
            String widgetText, boolean isFallback,
            Set<AutoAnalysisWidget> uniqueWidgets,
            AutoAnalysisWidget autoAnalysisWidget) {
        for (WidgetProperty propertyItem : autoAnalysisWidget.collectWidgets(isFallback)) {
            String curText = propertyItem.getText();
            if (curText.startsWith("\ufeff")) {
                curText = curText.replace("\ufeff", "");
            }
            if (widgetText.equals(curText)) {
                uniqueWidgets.add(autoAnalysisWidget);
            }
        }
    }

    public boolean supportsInput(String param) {
        return false;
    }

    public boolean supportsGesture(String param) {
        return false;
    }

    public boolean supportsScroll(String param) {
        return false;
    }

    public boolean supportsSwipe(String param) {
        return false;
    }

    /**
     * Returns the zero-based pos-th widget whose class equals autoWidgetClass exactly (subclasses
     * do not count), counting top-level widgets and, in place, the matches inside each AutoList.
     * Example: pos 2 with children [AutoList holding 2 matches, match]: the test 2-0 < 2 fails and
     * currentPos becomes 2; the top-level match then gets index 2 and is returned. Fewer than
     * pos+1 matches gives null. When autoWidgetClass is AutoList itself, lists count as widgets
     * and are not opened. pos must be non-negative.
     */
    public AutoAnalysisWidget getWidget(Class autoWidgetClass, int pos) {
        int currentPos = 0;
        AutoAnalysisWidget widget = null;
        for (AutoAnalysisWidget autoAnalysisWidget : this.children) {
            if (!(autoAnalysisWidget instanceof AutoList)
                    || autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                if (autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                    int ixWidget = currentPos++;
                    if (pos == ixWidget) {
                        return autoAnalysisWidget;
                    }
                }
                ScreenLogger.debug(TAG, "getWidget() nothing to do");
            } else {
                List<AutoAnalysisWidget> widgets = (
                        (AutoList) autoAnalysisWidget).getWidgetsOfClass(autoWidgetClass);
                if (pos - currentPos < widgets.size()) {
                    return widgets.get(pos - currentPos);
                } else {
                    currentPos += widgets.size();
                }
            }
        }
        return widget;
    }

    public void setShowRectBase(List<AutoAnalysisWidget> showRectBase) {
        this.showRectBase = showRectBase;
    }

    /**
     * Scans levels 2 down to -1 with findWidgetsByNameLevel and returns the first non-empty
     * result, running the normal pass first and the other pass only off car pages. userPreferNames
     * switches matching to exact equality for the names it holds.
     */
    public List<AutoAnalysisWidget> findWidgetsByNames(
            String widgetText, Set<String> userPreferNames) {
        List<AutoAnalysisWidget> uniqueWidget = new ArrayList<>();
        for (int i = MAX_PRIORITY; i >= NO_PRIORITY; i--) {
            List<AutoAnalysisWidget> exactWidgets = findWidgetsByNameLevel(widgetText, i, true, userPreferNames);
            if (!exactWidgets.isEmpty()) {
                uniqueWidget.addAll(exactWidgets);
                return uniqueWidget;
            }
            if (!isCarPage()) {
                List<AutoAnalysisWidget> collectWidget = findWidgetsByNameLevel(widgetText, i, false, userPreferNames);
                if (!collectWidget.isEmpty()) {
                    uniqueWidget.addAll(collectWidget);
                    return uniqueWidget;
                }
            }
        }
        return uniqueWidget;
    }

    /**
     * Exact class equality decides matches. AutoList, AutoCheckList and AutoEditBox children are
     * searched through their getWidgetsOfClass, unless the requested class is their own class, in
     * which case the container itself is added. Only top-level children and what those containers
     * return are considered.
     */
    public List<AutoAnalysisWidget> getAllWidgetsOfClass(Class autoWidgetClass) {
        List<AutoAnalysisWidget> widgets = new ArrayList<>();
        for (AutoAnalysisWidget autoAnalysisWidget : this.children) {
            if (autoAnalysisWidget instanceof AutoList
                    && !autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                widgets.addAll(((AutoList) autoAnalysisWidget).getWidgetsOfClass(autoWidgetClass));
            } else if (autoAnalysisWidget instanceof AutoCheckList
                    && !autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                widgets.addAll(((AutoCheckList) autoAnalysisWidget).getWidgetsOfClass(autoWidgetClass));
            } else if (autoAnalysisWidget instanceof AutoEditBox
                    && !autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                widgets.addAll(((AutoEditBox) autoAnalysisWidget).getWidgetsOfClass(autoWidgetClass));
            } else if (autoWidgetClass.equals(autoAnalysisWidget.getClass())) {
                widgets.add(autoAnalysisWidget);
            } else {
                ScreenLogger.debug(TAG, "getAllWidget() else nothing to do");
            }
        }
        return widgets;
    }

    /**
     * Queries that are null or one character long return empty, so single-character searches never
     * match. Otherwise it flattens children, keeps widgets at exactly this priority and collects
     * partial matches into a HashSet, so each widget appears once and the order is the set's.
     */
    public List<AutoAnalysisWidget> findWidgetsByNameLevel(
            String widgetText, int level, boolean isNormal, Set<String> userPreferName) {
        Set<AutoAnalysisWidget> uniqueWidget = new HashSet<>();
        List<AutoAnalysisWidget> autoWidgetList = getFlattenedChildren();
        if (widgetText == null || autoWidgetList == null || widgetText.length() <= 1) {
            return new ArrayList<>(uniqueWidget);
        }
        for (AutoAnalysisWidget autoAnalysisWidget : autoWidgetList) {
            if (autoAnalysisWidget.getPriority() != level) {
                continue;
            }
            if (autoAnalysisWidget instanceof AutoList) {
                uniqueWidget.addAll(((AutoList) autoAnalysisWidget).collectWidgetsContaining(
                        widgetText, isNormal, userPreferName));
            } else if (autoAnalysisWidget instanceof AutoCheckList) {
                uniqueWidget.addAll(((AutoCheckList) autoAnalysisWidget).collectWidgetsContaining(
                        widgetText, isNormal, userPreferName));
            } else {
                collectPartialWidgets(
                        widgetText, isNormal, userPreferName, uniqueWidget, autoAnalysisWidget);
            }
        }
        return new ArrayList<>(uniqueWidget);
    }

    /**
     * Each non-null property falls into one of three cases. Pipe-joined text goes to
     * collectPipeMatches. If the preference set holds the property text or the query, only exact
     * equality counts; otherwise substring containment does. Example with query 'Set' and property
     * 'Settings': a preference set {'Settings'} gives no match, while an empty set gives a match.
     * No U+FEFF stripping happens here.
     */
    private void collectPartialWidgets(
            String widgetText, boolean isNormal, Set<String> userPreferName,
            Set<AutoAnalysisWidget> uniqueWidget, AutoAnalysisWidget autoAnalysisWidget) {
        for (WidgetProperty propertyItem : autoAnalysisWidget.collectWidgets(isNormal)) {
            if (propertyItem == null) {
                continue;
            }
            if (propertyItem.getText().contains("|")) {
                collectPipeMatches(widgetText, userPreferName, uniqueWidget, autoAnalysisWidget, propertyItem);
            } else if (userPreferName != null
                    && (userPreferName.contains(propertyItem.getText())
                    || userPreferName.contains(widgetText))) {
                if (TextUtils.equals(widgetText, propertyItem.getText())) {
                    uniqueWidget.add(autoAnalysisWidget);
                }
            } else if (propertyItem.getText().contains(widgetText)) {
                uniqueWidget.add(autoAnalysisWidget);
            }
        }
    }

    /**
     * For each non-empty segment, only the segment itself is checked against the preference set,
     * not the query. A preferred segment needs equality and any other needs containment. Example:
     * 'Play|Pause' with query 'Pa' and no preferences matches at 'Pause', and the loop breaks
     * after that first hit.
     */
    private void collectPipeMatches(
            String widgetText, Set<String> userPreferName,
            Set<AutoAnalysisWidget> uniqueWidget, AutoAnalysisWidget autoAnalysisWidget,
            WidgetProperty propertyItem) {
        String[] splitItems = propertyItem.getText().split("\\|");
        for (String split : splitItems) {
            if (!TextUtils.isEmpty(split)) {
                if (userPreferName != null && userPreferName.contains(split)) {
                    if (TextUtils.equals(widgetText, split)) {
                        uniqueWidget.add(autoAnalysisWidget);
                        break;
                    }
                } else if (split.contains(widgetText)) {
                    uniqueWidget.add(autoAnalysisWidget);
                    break;
                }
            }
        }
    }

    /**
     * Searches a single level: each widget's priority is compared for equality with limitScore,
     * which is not a threshold. The empty preference set means plain substring matching.
     */
    public List<AutoAnalysisWidget> findWidgetsByNameAndPriority(
            String widgetText, int limitScore, boolean isFallback) {
        return findWidgetsByNameLevel(widgetText, limitScore, isFallback, new HashSet<>());
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /**
     * The flattened snapshot is taken once before the loop, so remote widgets appended meanwhile
     * are never compared with later remote ones, and two equal remote widgets are both added.
     * Local widgets below priority 1 are skipped. A remote widget counts as covered when its
     * non-empty description or text equals the local one and NodeUtil.isRectInside(local bounds,
     * remote bounds) holds, or when matchesWidget finds a content match. Uncovered ones are
     * appended to the top-level children.
     */
    public void mergeWidgets(List<AutoAnalysisWidget> list) {
        List<AutoAnalysisWidget> localWidgets = getFlattenedChildren();
        for (AutoAnalysisWidget remoteWidget : list) {
            boolean isRemoteWidgetContains = false;
            for (AutoAnalysisWidget autoAnalysisWidget : localWidgets) {
                if (autoAnalysisWidget.getPriority() < 1) {
                    continue;
                }
                if (((remoteWidget.getDescription().equals(autoAnalysisWidget.getDescription()) && remoteWidget.getDescription().length() > 0) || (remoteWidget.getText().equals(autoAnalysisWidget.getText()) && remoteWidget.getText().length() > 0))
                        && NodeUtil.isRectInside(autoAnalysisWidget.getBounds(), remoteWidget.getBounds())) {
                    isRemoteWidgetContains = true;
                    break;
                }
                if (matchesWidget(autoAnalysisWidget, remoteWidget)) {
                    isRemoteWidgetContains = true;
                    break;
                }
            }
            if (!isRemoteWidgetContains) {
                children.add(remoteWidget);
            }
        }
    }

    /**
     * Builds a header with the page fields, then appends each child's describe() output, with
     * containers expanded to their entries. When children is null the whole result is the empty
     * string, header included.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder()
                .append("AutoAnalysisPage{isInputMethodShow=").append(isInputMethodShow)
                .append(", isVerticalScreen=").append(isVerticalScreen)
                .append(", screenRotation=").append(screenRotation)
                .append(", pageName='").append(pageName)
                .append('\'').append(", appName='").append(appName)
                .append('\'').append(", showRectBase=").append(showRectBase)
                .append(", winFlag=").append(winFlag).append(", clickableScale=").append(clickableScale)
                .append(", tableIndex=").append(tableIndex).append('}').append("\n");
        if (this.children != null) {
            StringBuilder childrenStr = new StringBuilder(stringBuilder);
            for (AutoAnalysisWidget autoAnalysisWidget : this.children) {
                appendWidgetText(childrenStr, autoAnalysisWidget);
            }
            return childrenStr.toString();
        }
        return "";
    }

    private void appendWidgetText(StringBuilder stringBuilder, AutoAnalysisWidget autoAnalysisWidget) {
        if (autoAnalysisWidget instanceof AutoList) {
            for (AutoAnalysisWidget w : ((AutoList) autoAnalysisWidget).getAllWidgets()) {
                stringBuilder.append(w.describe());
            }
        } else if (autoAnalysisWidget instanceof AutoCheckList) {
            for (AutoCheckItem w : ((AutoCheckList) autoAnalysisWidget).getItems()) {
                stringBuilder.append(w.describe());
            }
        } else {
            stringBuilder.append(autoAnalysisWidget.describe());
        }
    }
}
