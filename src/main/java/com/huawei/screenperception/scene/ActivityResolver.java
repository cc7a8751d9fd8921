/*
 * Turns an Android view hierarchy into a tree of ViewNode objects, analyzes it, and emits
 * AutoAnalysisWidget descriptions of what is on screen. The tree comes from resolveView or
 * resolveViews, which walk live views, or from the Parcel constructor, which rebuilds father links
 * from ids. The tree is kept in nodeSet and childrenMap, and the page rectangle in pageBounds.
 * analyze then hit-tests every node to mark it blocked or overlaid, sorts nodes into category
 * lists (search candidates, edit texts, routes, check-box images, seek bars, selected nodes), and
 * fills missing labels from nearby text. getWidgets must run after that analysis: it turns the
 * lists into widgets, attributes leftover text to the nearest widget ancestor, and finally
 * recycles node bitmaps.
 */
package com.huawei.screenperception.scene;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ActivityResolver
 *
 */
public class ActivityResolver extends RawData implements Parcelable {
    /**
     * THREAD_COUNT
     *
     */
    public static final int THREAD_COUNT = 2;

    /**
     * AREA_RATIO
     *
     */
    public static final double AREA_RATIO = 0.7;

    private static final String TAG = "ActivityResolver";

    /**
     * Matched against id names, descriptions, text and recognized strings to pick out a search
     * entry; KEYWORD_SHORT below is only matched against hints and edit-text hints.
     */
    private static final String KEYWORD_FULL = "搜索";

    private static final String KEYWORD_SHORT = "搜";

    /**
     * These four ratios bound the clickable search candidates in collectSearchNodes. On a
     * 1080x2340 page at the origin, a candidate is dropped when its bottom is past 1170, it is
     * taller than 468 or shorter than 11.7, or it is narrower than 324.
     */
    private static final double OVERLAP_RATIO = 0.3;

    private static final double HALF_RATIO = 0.5;

    private static final double MIN_RATIO = 0.2;

    private static final double MIN_AREA_RATIO = 0.005;

    private static final int NO_PARENT = 0;

    private static final int MIN_HEIGHT = 150;

    private static final int TIMEOUT_MS = 20000;

    /**
     * Tolerance used by compareNodes when deciding whether two z scales differ.
     */
    private static final double EPSILON = 0.000001;

    /**
     * Written as the first line of every toStringBuilders result.
     */
    private static final String VERSION = "1.0";

    private static final String[] SEARCH_PACKAGES = new String[]{"baidu_searchbox"};

    /**
     * Looked up by exact id name in findSearchByText, so a node whose id name equals any entry
     * wins on the first pass.
     */
    private static final HashSet<String> SEARCH_PACKAGE_SET = new HashSet<>(Arrays.asList(SEARCH_PACKAGES));

    /**
     * CREATOR
     *
     */
    public static final Creator<ActivityResolver> CREATOR = new Creator<ActivityResolver>() {

        /**
         *  Creates a new instance of the Parcelable class, instantiating it
         * @param source The Parcel to read the object's data from.
         * @return a new Instance of this Parcelable class.
         */
        @Override
        public ActivityResolver createFromParcel(Parcel source) {
            // Only BadParcelableException is caught; any other failure while reading still
            // propagates to the caller.
            try {
                return new ActivityResolver(source);
            } catch (BadParcelableException e) {
                ScreenLogger.info(TAG, "warning!! parcel error!!!");
                // The fallback is an empty resolver with no root, so getWidgets on it returns an
                // empty list.
                return new ActivityResolver();
            }
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         */
        @Override
        public ActivityResolver[] newArray(int size) {
            return new ActivityResolver[size];
        }
    };

    /**
     * useTopNodeBounds
     *
     */
    protected boolean useTopNodeBounds = false;

    /**
     * packageName
     *
     */
    protected String packageName = "";

    /**
     * activity
     *
     */
    protected Activity activity = null;

    /**
     * pageType
     *
     */
    protected int pageType = 0;

    /**
     * rootNode
     *
     */
    protected ViewNode rootNode = null;

    /**
     * nodeSet
     *
     */
    protected Set<ViewNode> nodeSet = new HashSet<>();

    /**
     * childrenMap
     *
     */
    protected Map<ViewNode, List<ViewNode>> childrenMap = new HashMap<>();

    /**
     * nodeCount
     *
     */
    protected int nodeCount = 0;

    /**
     * Sentinel compared by identity (== / !=) in the search and hit-test helpers to mean "nothing
     * found"; it is per instance and never enters nodeSet.
     */
    private final ViewNode EMPTY_NODE = new ViewNode();

    /**
     * Activity class name. It drives Flutter marking, the route lookup key, one launcher-specific
     * bounds rule and one search-view rule.
     */
    private String className = "";

    private String versionName = "";

    private List<ViewNode> searchCandidates = new ArrayList<>();

    private List<ViewNode> editTextNodes = new ArrayList<>();

    private List<ViewNode> routeNodes = new ArrayList<>();

    private List<ViewNode> imageNodes = new ArrayList<>();

    private List<ViewNode> scrollableNodes = new ArrayList<>();

    private List<ViewNode> pressableNodes = new ArrayList<>();

    private List<ViewNode> clickableNodes = new ArrayList<>();

    private List<ViewNode> tabNodes = new ArrayList<>();

    /**
     * Default page rectangle. resolveView, resolveViews and the Parcel constructor all replace it,
     * and buildNode and the hit tests clip against it.
     */
    private Rect pageBounds = new Rect(0, 0, 1080, 2340);

    private boolean verticalScreen = false;

    /**
     * Only copied to and from the parcel; nothing in this class sets it to true.
     */
    private boolean flagged = false;

    private int rotationDegrees = 0;

    private int depth = 0;

    private List<ViewNode> allNodes = new ArrayList<>();

    /**
     * Orders siblings by ascending z scale, then ascending id. findInList walks children from the
     * end, so the topmost sibling is hit-tested first.
     */
    private Comparator<ViewNode> NODE_ORDER = (a, b) -> compareNodes(a, b);

    /**
     * ActivityResolver
     *
     */
    public ActivityResolver() {
        // Gives the new instance empty collections and nodeCount 0; activity and rootNode stay
        // null, so getWidgets returns nothing until a resolve call or the Parcel constructor fills
        // the tree.
        resetState();
    }

    /**
     * appendChildText
     *
     */
    private void appendChildText() {
        // For each switch node, appends the text of every unblocked text node whose vertical span
        // overlaps the switch's father and that shares an ancestor within 4 levels. The text is
        // added after whatever intention the switch already has. nodeSet is a HashSet, so the
        // order of the appended pieces is unspecified. Each switch needs a father.
        for (ViewNode scrollableNode : scrollableNodes) {
            StringBuilder pos = new StringBuilder(scrollableNode.getPossibleIntention());
            for (ViewNode other : nodeSet) {
                if (!TextUtils.isEmpty(other.getText())) {
                    if (!other.isBlocked()
                            && other.getRect().bottom > scrollableNode.getFather().getRect().top
                            && other.getRect().top < scrollableNode.getFather().getRect().bottom) {
                        if (!other.equals(scrollableNode)) {
                            if (sharesAncestor(scrollableNode, other, 4)) {
                                pos.append(other.getText());
                            }
                        }
                    }
                }
            }
            scrollableNode.setPossibleIntention(pos.toString());
        }
    }

    /**
     * fillEmptyTexts
     *
     */
    private void fillEmptyTexts() {
        // Tries sharing depths 0 to 4 in turn for image nodes that have no text. fillTextsRight
        // sets layoutChanged once it labels a node, so the shallowest depth that finds text wins
        // and later passes leave that node alone.
        for (int i = 0; i < 5; i++) {
            for (ViewNode node : imageNodes) {
                if (TextUtils.isEmpty(node.getText())) {
                    fillTextsRight(i, node);
                }
            }
        }
    }

    /**
     * fillNearbyTexts
     *
     */
    private void fillNearbyTexts() {
        // Same depth ladder for edit-text nodes. Each node is labeled at most once, because
        // fillTextsAbove also sets layoutChanged.
        for (int i = 0; i < 5; i++) {
            for (ViewNode node : editTextNodes) {
                fillTextsAbove(i, node);
            }
        }
    }

    /**
     * fillAdjacentTexts
     *
     */
    private void fillAdjacentTexts() {
        // Seek-bar nodes get a wider ladder, depths 0 to 6, using text above them
        // (fillFromSiblings).
        for (int i = 0; i < 7; i++) {
            for (ViewNode node : clickableNodes) {
                fillFromSiblings(i, node);
            }
        }
    }

    /**
     * fillAllTexts
     *
     */
    private void fillAllTexts() {
        // All three passes share the layoutChanged flag, so a node already labeled by an earlier
        // pass is skipped by the later ones.
        fillEmptyTexts();
        fillNearbyTexts();
        fillAdjacentTexts();
    }

    /**
     * markFlutterNodes
     *
     */
    private void markFlutterNodes() {
        // Locale.ROOT keeps the lowercase conversion independent of the device language. A class
        // name such as "io.FlutterActivity" marks every node.
        if (className.toLowerCase(Locale.ROOT).contains("flutter")) {
            for (ViewNode viewNode : nodeSet) {
                viewNode.setFlutter(true);
            }
        }
    }

    /**
     * sortChildren
     *
     */
    private void sortChildren() {
        // Must run before markNodeVisibility, because the hit test in findInList relies on each
        // child list being in NODE_ORDER.
        for (Map.Entry<ViewNode, List<ViewNode>> entry : childrenMap.entrySet()) {
            entry.getValue().sort(NODE_ORDER);
        }
    }

    /**
     * collectRouteNodes
     *
     */
    private void collectRouteNodes() {
        // Every unblocked view group is checked by collectRoute. The sort below puts the node with
        // the most children first, and buildRouteWidgets only uses that first entry.
        HashMap<String, String> routeConfig = new HashMap<>();
        for (ViewNode node : nodeSet) {
            if (node.isViewGroup() && !node.isBlocked()) {
                collectRoute(routeConfig, node);
            }
        }
        ActivityResolver father = this;
        routeNodes.sort((l, r) -> father.compareByChildCount(l, r));
    }

    /**
     * collectTabNodes
     *
     */
    private void collectTabNodes() {
        // Collects visible, unblocked seek-bar nodes into clickableNodes, sorted by ascending
        // bottom edge. These later get sibling text in fillAdjacentTexts and become SeekBarWidget
        // entries in buildCardWidgets.
        for (ViewNode node : nodeSet) {
            if (node.isSeekBar()) {
                if (node.isVisible() && !node.isBlocked()) {
                    clickableNodes.add(node);
                }
            }

        }
        clickableNodes.sort((l, r) -> compareByBottomEdge(l, r));
    }

    /**
     * collectActionNodes
     *
     */
    private void collectActionNodes() {
        // Selected nodes are ordered by descending view hash code through compareByScore.
        for (ViewNode node : nodeSet) {
            if (node.isSelected()) {
                pressableNodes.add(node);
            }
        }
        pressableNodes.sort((l, r) -> compareByScore(l, r));
    }

    /**
     * collectScrollableNodes
     *
     */
    private void collectScrollableNodes() {
        // Called from buildBlocks during getWidgets, not from analyze. Visible, unblocked switch
        // nodes are collected here.
        for (ViewNode node : nodeSet) {
            if (node.isSwitch()) {
                if (node.isVisible() && !node.isBlocked()) {
                    scrollableNodes.add(node);
                }
            }
        }
    }

    /**
     * markNodeVisibility
     *
     */
    private void markNodeVisibility() {
        // propagateVisibility must come first: it sets the accessible flags that isPointOutside
        // reads during the checkCenter hit tests.
        propagateVisibility(this.rootNode);
        for (ViewNode node : nodeSet) {
            // Marked blocked when none of the nine sample points inside the page reaches the node
            // or one of its descendants in the normal hit test.
            if (checkCenter(node, false)) {
                node.setBlocked(true);
            }
            if (node.isSelfClickable()) {
                // Self-clickable nodes are tested again in the intransparent hit test, where
                // smaller clickable nodes above them count as covering them. If no sample point
                // reaches them there, they are marked overlay.
                if (checkCenter(node, true)) {
                    node.setOverlay(true);
                }
            }
        }
    }

    /**
     * filterImageNodes
     *
     */
    private void filterImageNodes() {
        // Visible, unblocked check-box nodes become imageNodes, sorted by ascending bottom edge.
        // This list later feeds fillEmptyTexts and buildCheckListWidgets.
        for (ViewNode node : nodeSet) {
            if (node.isCheckBox()) {
                if (node.isVisible() && !node.isBlocked()) {
                    imageNodes.add(node);
                }
            }
        }
        imageNodes.sort((l, r) -> compareByBottomEdgeAsc(l, r));
        // If at least one check box sits in a father 200 px or taller, every check box whose
        // father is shorter than 200 px gets setIgnored(false). For example, fathers of heights
        // 250 and 120 leave the second node with ignored false. With no tall father nothing
        // changes.
        boolean hasLarge = false;
        for (ViewNode node : imageNodes) {
            if (node.getFather() != null) {
                if ((node.getFather().getRect().bottom - node.getFather().getRect().top) >= 200) {
                    hasLarge = true;
                }
            }
        }
        if (!hasLarge) {
            return;
        }
        for (ViewNode node : imageNodes) {
            if (node.getFather() != null) {
                if ((node.getFather().getRect().bottom - node.getFather().getRect().top) < 200) {
                    node.setIgnored(false);
                }
            }
        }
    }

    /**
     * collectSearchNodes
     *
     */
    private void collectSearchNodes() {
        // Only unblocked, visible nodes are considered.
        for (ViewNode node : nodeSet) {
            if (!node.isBlocked() && node.isVisible()) {
                // Edit texts are collected before the page-center check, so an edit text whose
                // center is off the page still lands in editTextNodes, though not in
                // searchCandidates.
                if (node.isEditText() && !node.isOverlay()) {
                    ScreenLogger.info(TAG, new StringBuilder("find edittext!!! hint:")
                            .append(node.getHint()).toString());
                    editTextNodes.add(node);
                }
                Rect rect = node.getRect();
                // The center uses integer division, and Rect.contains is half-open, so a center
                // exactly on the right or bottom edge counts as outside.
                if (!pageBounds.contains((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2)) {
                    continue;
                }
                // Nodes flagged as search are kept without any size filter.
                if (node.isSearch()) {
                    searchCandidates.add(node);
                } else {
                    if ((node.isSelfClickable() || node.isCanTouch())) {
                        // The first test compares the absolute bottom with half the page height,
                        // not with a midpoint offset by pageBounds.top.
                        if (rect.bottom > HALF_RATIO * (pageBounds.bottom - pageBounds.top)
                                || rect.bottom - rect.top > MIN_RATIO * (pageBounds.bottom - pageBounds.top)
                                || rect.bottom - rect.top < (pageBounds.bottom - pageBounds.top) * MIN_AREA_RATIO
                                || rect.right - rect.left < OVERLAP_RATIO * (pageBounds.right - pageBounds.left)) {
                            continue;
                        }
                        searchCandidates.add(node);
                    }
                }
            }
        }
        // Ascending bottom puts the topmost candidate first, and findBestSearchNode falls back to
        // index 0.
        Comparator<ViewNode> cmp = (l, r) -> compareByBottom(l, r);
        searchCandidates.sort(cmp);
        editTextNodes.sort(cmp);
    }

    /**
     * getAppInfo
     *
     */
    private static String[] getAppInfo(Context context) {
        // Reads the package of the given context, not of the activity class. Index 0 holds the
        // package name and index 1 the version name. If the lookup throws NameNotFoundException,
        // both entries stay null.
        String[] appVersionInfo = new String[2];
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersionInfo[0] = packageInfo.packageName;
            appVersionInfo[1] = packageInfo.versionName;
            ScreenLogger.debug(TAG, "app info:" + appVersionInfo[0] + "_" + appVersionInfo[1]);
            return appVersionInfo;
        } catch (PackageManager.NameNotFoundException e) {
            ScreenLogger.warn(TAG, "get app info error!!  ");
        }
        return appVersionInfo;
    }

    /**
     * compareNodes
     *
     */
    private static int compareNodes(ViewNode a1, ViewNode a2) {
        // Z scales closer than EPSILON count as equal. For example, 1.0 and 1.0000005 fall through
        // to id order, so siblings keep their build order.
        if (Math.abs(a1.getZScale() - a2.getZScale()) > EPSILON) {
            if (a1.getZScale() < a2.getZScale()) {
                return -1;
            }
            return 1;
        }
        return a1.getId() - a2.getId();
    }

    /**
     * findRootNode
     *
     */
    private void findRootNode() {
        // Takes the first node whose fatherId is -1. nodeSet is a HashSet, so if several nodes
        // qualify, which one is chosen is unspecified. If none qualifies, rootNode keeps whatever
        // value it had.
        for (ViewNode node : nodeSet) {
            if (node.getFatherId() != -1) {
                continue;
            }
            rootNode = node;
            // With useTopNodeBounds set, the page rectangle becomes the root node's rectangle from
            // here on.
            if (useTopNodeBounds) {
                pageBounds = node.getRect();
            }
            break;
        }
    }

    /**
     * updateOrientation
     *
     */
    private void updateOrientation() {
        // Needs a non-null activity; both resolve methods only call this inside their activity !=
        // null branch.
        verticalScreen = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        rotationDegrees = 0;
        // ROTATION_0 and any unknown value fall to the default and leave 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            default:
                break;
        }
    }

    /**
     * findBestSearchNode
     *
     */
    private ViewNode findBestSearchNode() {
        // Tries four checks in priority order and returns the first non-sentinel result: a search
        // view class or an edit text whose hint has KEYWORD_SHORT, then a clipped or
        // search-described image inside the page, then text matches among the candidates, then the
        // topmost candidate. With no candidates, the last two steps are skipped and the sentinel
        // is returned.
        ViewNode result = findSearchView();
        if (result != EMPTY_NODE) {
            return result;
        }
        result = findSearchByBounds();
        if (result != EMPTY_NODE) {
            return result;
        }
        if (searchCandidates.size() == 0) {
            return EMPTY_NODE;
        }
        result = findSearchByText();
        if (result != EMPTY_NODE) {
            return result;
        }

        return searchCandidates.get(0);
    }

    /**
     * findSearchByText
     *
     */
    private ViewNode findSearchByText() {
        // The first loop matches SEARCH_PACKAGE_SET by id name, or KEYWORD_FULL inside the
        // description or text. Only when none matches does the second loop accept a hint
        // containing KEYWORD_SHORT.
        for (ViewNode node : searchCandidates) {
            if (SEARCH_PACKAGE_SET.contains(node.getIdName())
                    || node.getDescription().contains(KEYWORD_FULL)
                    || node.getText().contains(KEYWORD_FULL)) {
                return node;
            }
        }
        for (ViewNode node : searchCandidates) {
            if (node.getHint().contains(KEYWORD_SHORT)) {
                return node;
            }
        }
        return EMPTY_NODE;
    }

    /**
     * findSearchByBounds
     *
     */
    private ViewNode findSearchByBounds() {
        // Returns the first clickable, unblocked, non-overlay node lying wholly inside pageBounds
        // that is either clipped (NodeTextTask sets this when recognized text contains
        // KEYWORD_FULL) or an image view whose description is exactly KEYWORD_FULL. HashSet
        // iteration makes "first" unspecified.
        for (ViewNode viewNode : nodeSet) {
            if (viewNode.isBlocked() || viewNode.isOverlay() || !viewNode.isClickable()) {
                continue;
            }
            Rect bounds = viewNode.getRect();
            if (pageBounds.contains(bounds)) {
                if (viewNode.isClipped()) {
                    return viewNode;
                }

                if (viewNode.isImageView()) {
                    if (KEYWORD_FULL.equals(viewNode.getDescription())) {
                        return viewNode;
                    }
                }
            }
        }
        return EMPTY_NODE;
    }

    /**
     * findSearchView
     *
     */
    private ViewNode findSearchView() {
        for (ViewNode node : nodeSet) {
            // The simple class name is the last dot-separated token, lowercased;
            // "android.widget.SearchView" yields "searchview".
            String[] tokens = node.getClassName().toLowerCase(Locale.ROOT).split(("\\."));
            String key = tokens[tokens.length - 1];
            // This check looks at the activity class name, so the searchview match only applies on
            // activities whose name contains this prefix.
            if (className.contains("me.ele")) {
                if ("searchview".equals(key)) {
                    return node;
                }
            }
        }
        // Outside that case, an edit-text candidate whose hint contains KEYWORD_SHORT is taken.
        for (ViewNode viewNode : searchCandidates) {
            if (viewNode.isEditText() && viewNode.getHint().contains(KEYWORD_SHORT)) {
                return viewNode;
            }
        }
        return EMPTY_NODE;
    }

    /**
     * markClickable
     *
     */
    private void markClickable() {
        // Earlier builders in getWidgets have already excluded edit texts, switches and seek bars,
        // so these are skipped here. The skipped flag set here is what buildNodeWidgets reads. The
        // excluded flag set here keeps buildTextWidgets from pushing this node's own text upward.
        for (ViewNode node : nodeSet) {
            if (node.isSelfClickable() && !node.isExcluded() && !node.isOverlay() && !node.isBlocked()) {
                node.setExcluded(true);
                node.setSkipped(true);
            }
        }
    }

    /**
     * customizeIcon
     *
     */
    private void customizeIcon() {
        ScreenLogger.info(TAG, new StringBuilder("customizeIcon ")
                .append(getPackageName())
                .append(" ").append(getClassName()).toString());
        // Applies only to one fixed package and activity pair.
        if ("com.huawei.hicar".equals(getPackageName())
                && "com.huawei.hicar.externalapps.media.MediaHomeActivity".equals(this.getClassName())) {
            ActivityResolver father = this;
            // Finds nodes with a bitmap whose trimmed intention equals the literal, then pairs
            // each with its ancestor four levels up. Pairs with no such ancestor are dropped.
            // addSearchWidget then copies the text of the first album item under that ancestor.
            nodeSet.stream().filter((node) -> isMatchingText("播放", node))
                    .map((t) -> father.pairWithAncestor(t))
                    .filter((t) -> hasSecond(t))
                    .forEach((t) -> father.addSearchWidget("播放", t));
        }
    }

    /**
     * recycleBitmaps
     *
     */
    private void recycleBitmaps() {
        // Recycles and clears both bitmaps of every node. After getWidgets, nodes hold no bitmaps,
        // so isMatchingText returns false until cropIcons runs again.
        for (ViewNode node : nodeSet) {
            if (node.getBitmap() != null) {
                node.getBitmap().recycle();
                node.setBitmap(null);
            }
            if (node.getGrayBitmap() != null) {
                node.getGrayBitmap().recycle();
                node.setGrayBitmap(null);
            }
        }
    }

    /**
     * findLargestNode
     *
     */
    private ViewNode findLargestNode() {
        // Picks the image view with the largest area inside pageBounds. Because the test is size >
        // area with area starting at 0, a node wholly off the page never wins, and ties keep the
        // first node seen. Returns null when no image view overlaps the page.
        long area = 0;
        ViewNode largest = null;
        for (ViewNode node : nodeSet) {
            if (!node.isImageView()) {
                continue;
            }
            long size = DisplayUtils.area(
                    DisplayUtils.intersect(pageBounds, node.getRect()));
            if (size > area) {
                largest = node;
                area = size;
            }
        }
        return largest;
    }

    /**
     * getPackageName
     *
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * getRotationDegrees
     *
     */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * isFlagged
     *
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * isVerticalScreen
     *
     */
    public boolean isVerticalScreen() {
        return verticalScreen;
    }

    /**
     * getNodeSet
     *
     */
    public Set<ViewNode> getNodeSet() {
        // Returns the live set, so changes made by callers affect later analysis and widget
        // building.
        return nodeSet;
    }

    /**
     * getPageType
     *
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * getEditTextNodes
     *
     */
    public List<ViewNode> getEditTextNodes() {
        return editTextNodes;
    }

    /**
     * getRouteNodes
     *
     */
    public List<ViewNode> getRouteNodes() {
        return routeNodes;
    }

    /**
     * buildWidgets
     *
     */
    public List<AutoAnalysisWidget> buildWidgets() {
        // Works apart from getWidgets. Every unblocked node that is self-clickable and not
        // list-like gets a widget; so does any other unblocked node whose father is list-like. A
        // self-clickable list-like node is therefore included only through its father.
        List<AutoAnalysisWidget> results = new ArrayList<>();
        for (ViewNode node : nodeSet) {
            if (node.isBlocked()) {
                continue;
            }
            if (node.isSelfClickable() && !node.isListLike()) {
                results.add(new AutoAnalysisWidget(node));
                continue;
            }
            if (node.getFather() != null) {
                if (node.getFather().isListLike()) {
                    results.add(new AutoAnalysisWidget(node));
                }
            }
        }
        return results;
    }

    /**
     * resetState
     *
     */
    protected void resetState() {
        // Only the collections and nodeCount are cleared. rootNode, pageBounds, className and the
        // orientation fields keep their previous values until the caller overwrites them.
        childrenMap = new HashMap<>();
        nodeSet = new HashSet<>();
        searchCandidates = new ArrayList<>();
        editTextNodes = new ArrayList<>();
        routeNodes = new ArrayList<>();
        imageNodes = new ArrayList<>();
        scrollableNodes = new ArrayList<>();
        pressableNodes = new ArrayList<>();
        clickableNodes = new ArrayList<>();
        tabNodes = new ArrayList<>();
        allNodes = new ArrayList<>();
        nodeCount = 0;
    }

    /**
     * analyze
     *
     */
    protected void analyze() {
        // Order matters. Flutter marks and sorted children come before the hit test. Blocked and
        // overlay flags must exist before the search, image and seek-bar lists are filtered. Text
        // filling needs imageNodes, editTextNodes and clickableNodes already filled. Without a
        // root, none of this runs.
        findRootNode();
        if (this.rootNode != null) {
            markFlutterNodes();
            sortChildren();
            markNodeVisibility();
            collectSearchNodes();
            collectRouteNodes();
            filterImageNodes();
            collectTabNodes();
            collectActionNodes();
            fillAllTexts();
        }
    }

    /**
     * hasTabNodes
     *
     */
    public boolean hasTabNodes() {
        // tabNodes holds the web-view nodes found by buildNode; both resolve methods skip analyze
        // whenever it is non-empty.
        return tabNodes.size() > 0;
    }

    /**
     * getRootNode
     *
     */
    public ViewNode getRootNode() {
        return rootNode;
    }

    /**
     * getDepth
     *
     */
    public int getDepth() {
        return depth;
    }

    /**
     * getAllNodes
     *
     */
    public List<ViewNode> getAllNodes() {
        return allNodes;
    }

    /**
     * toString
     *
     */
    @Override
    public String toString() {
        // Dumps the class name header followed by every non-empty node text, one per line, in
        // HashSet order.
        StringBuilder output = new StringBuilder("----");
        output.append(className);
        output.append("----").append(System.lineSeparator());
        for (ViewNode node : nodeSet) {
            if (node.getText() != null && node.getText().length() > 0) {
                output.append(node.getText()).append(System.lineSeparator());
            }
        }
        return output.toString();
    }

    /**
     * writeToParcel
     *
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly. Only the flat allNodes list is
        // written; father links and childrenMap are rebuilt from node ids on the reading side.
        dest.writeString(this.className);
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeInt(this.pageType);
        dest.writeInt(this.nodeCount);
        dest.writeParcelable(this.pageBounds, flags);
        dest.writeBoolean(this.verticalScreen);
        dest.writeBoolean(this.flagged);
        dest.writeInt(this.rotationDegrees);
        dest.writeParcelableList(new ArrayList<>(this.allNodes), flags);
    }

    /**
     * buildChildWidgets
     *
     */
    private List<AutoAnalysisWidget> buildChildWidgets(ViewNode node) {
        // Pre-order, one widget per node in the subtree regardless of flags. For a node with
        // children A (which has child A1) and B, the result is node, A, A1, B.
        List<AutoAnalysisWidget> results = new ArrayList<>();
        AutoAnalysisWidget current = new AutoAnalysisWidget(node);
        results.add(current);
        List<ViewNode> children = childrenMap.get(node);
        if (children != null) {
            for (ViewNode child : children) {
                results.addAll(buildChildWidgets(child));
            }
        }
        return results;
    }

    /**
     * isMostlyVisible
     *
     */
    private boolean isMostlyVisible(ViewNode node) {
        // True when more than half of the node's area lies inside the page. For example, a 100x100
        // node with 40 rows off-page keeps 6000 of 10000, which passes because 6000 > 5000.
        Rect rawBounds = node.getRect();
        Rect clippedBounds = DisplayUtils.intersect(this.pageBounds, rawBounds);
        return 0.5 * DisplayUtils.area(node.getRect()) < DisplayUtils.area(clippedBounds);
    }

    /**
     * linkOverlappingNodes
     *
     */
    private void linkOverlappingNodes(ViewNode node) {
        // Attaches as extra children of the edit text every clickable, unblocked node other than
        // itself that has text or a description. It must also overlap the edit text's father
        // vertically and share an ancestor within 5 levels. The edit text must have a father.
        for (ViewNode other : nodeSet) {
            if (other.isBlocked()) {
                continue;
            }
            if (!other.isClickable()) {
                continue;
            }
            if (other.equals(node)) {
                continue;
            }
            if (TextUtils.isEmpty(other.getText()) && TextUtils.isEmpty(other.getDescription())) {
                continue;
            }
            if (other.getRect().bottom <= node.getFather().getRect().top
                    || other.getRect().top >= node.getFather().getRect().bottom) {
                continue;
            }
            if (!sharesAncestor(node, other, 5)) {
                continue;
            }
            node.addChild(other);
        }
    }

    /**
     * buildNodeWidgets
     *
     */
    private void buildNodeWidgets(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Only nodes flagged skipped by markClickable get a widget here.
        for (ViewNode node : nodeSet) {
            if (!node.isSkipped()) {
                continue;
            }
            AutoAnalysisWidget widget;
            // An intention containing either literal turns the node into a drop box, filled with
            // the nearest labeled nodes found by addTextsRecursive.
            if (node.getPossibleIntention().contains("上拉箭头") || node.getPossibleIntention().contains("下拉箭头")) {
                widget = new AutoDropBox(node);
                addTextsRecursive(widget, node);
            } else {
                widget = new AutoAnalysisWidget(node);
            }
            mapToWidgets.put(node, widget);
        }
    }

    /**
     * compareByBottomDesc
     *
     */
    private static int compareByBottomDesc(ViewNode a1, ViewNode a2) {
        // Descending bottom edge: lower nodes first.
        return a2.getRect().bottom - a1.getRect().bottom;
    }

    /**
     * compareByIndex
     *
     */
    private static int compareByIndex(ViewNode a1, ViewNode a2) {
        // Ascending id, which is build order.
        return a1.getId() - a2.getId();
    }

    /**
     * setClassName
     *
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * propagateVisibility
     *
     */
    private boolean propagateVisibility(ViewNode node) {
        // Post-order. A leaf is always accessible. A view group is accessible if it is
        // self-clickable, has a background, or has an accessible descendant. The |= visits every
        // child, so every node in the subtree gets its flag set. A bare container with no
        // clickable or background content below it becomes inaccessible and is pruned from hit
        // tests.
        if (node == null) {
            return false;
        }
        if (node.isViewGroup()) {
            boolean attr = node.isSelfClickable() || node.hasBackground();
            List<ViewNode> children = childrenMap.get(node);
            if (children != null) {
                for (ViewNode child : children) {
                    attr |= propagateVisibility(child);
                }
            }
            node.setAccessible(attr);
        } else {
            node.setAccessible(true);
        }
        return node.isAccessible();
    }

    /**
     * isAlbumItem
     *
     */
    private static boolean isAlbumItem(ViewNode l) {
        return "media_home_album_rec_item_text".equals(l.getIdName());
    }

    /**
     * setPageType
     *
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * buildLinkedWidgets
     *
     */
    private List<AutoAnalysisWidget> buildLinkedWidgets(ViewNode node) {
        List<AutoAnalysisWidget> results = new ArrayList<>();
        // A node gets its own widget when it is neither excluded nor enabled, is not blocked, and
        // has a non-null text, description or intention; empty strings pass the null checks.
        // Setting enabled keeps it out of later calls and out of addAllTexts.
        if (!node.isExcluded() && !node.isEnabled()) {
            if (!node.isBlocked()) {
                if (node.getText() != null || node.getDescription() != null
                        || node.getPossibleIntention() != null) {
                    results.add(new AutoAnalysisWidget(node));
                    node.setEnabled(true);
                }
            }
        }
        // Recurses through the whole subtree even when the node itself produced nothing.
        List<ViewNode> children = this.childrenMap.get(node);
        if (children != null) {
            for (ViewNode child : children) {
                results.addAll(buildLinkedWidgets(child));
            }
        }
        return results;
    }

    /**
     * processNodes
     *
     */
    private void processNodes(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // markClickable must run first: buildNodeWidgets reads its skipped flags, and
        // buildTextWidgets needs those widgets in the map to attribute text to.
        markClickable();
        buildNodeWidgets(mapToWidgets);
        buildTextWidgets(mapToWidgets);
    }

    /**
     * pairWithAncestor
     *
     */
    private Pair pairWithAncestor(ViewNode t) {
        // The second element is null when the node has fewer than four ancestors.
        return new Pair(t, this.getAncestor(t, 4));
    }

    /**
     * buildCardWidgets
     *
     */
    private void buildCardWidgets(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Replaces any earlier map entry for the same node and excludes it from later builders.
        for (ViewNode node : clickableNodes) {
            mapToWidgets.put(node, new SeekBarWidget(node));
            node.setExcluded(true);
        }
    }

    /**
     * compareByScore
     *
     */
    private static int compareByScore(ViewNode a1, ViewNode a2) {
        // Descending view hash code.
        return (a2.getViewHashCode() - a1.getViewHashCode());
    }

    /**
     * resolveViews
     *
     */
    public void resolveViews(Activity activity, List<View> views) {
        // Handles several top-level views, such as separate windows, by hanging them under one
        // synthetic root built in buildRoot.
        ScreenLogger.info(TAG, new StringBuilder("Start list:")
                .append(views.size())
                .append(", activity:")
                .append(activity == null ? "null" : activity.getClass().getName())
                .toString());
        if (activity != null) {
            this.activity = activity;
            updateOrientation();
            className = this.activity.getClass().getName();
            String[] versions = getAppInfo(activity.getApplicationContext());
            packageName = versions[0];
            versionName = versions[1];
        }
        // State is cleared only after the activity metadata is taken, so className is ready when
        // buildNode passes it to each ViewNode.
        resetState();
        // Starting from an all-zero rectangle means the union always includes the origin. Views at
        // (0,0,1080,100) and (0,100,1080,2340) give (0,0,1080,2340). A single view at
        // (100,200,500,600) gives (0,0,500,600).
        pageBounds = new Rect(0, 0, 0, 0);
        for (View view : views) {
            Rect rect = getViewBounds(view);
            pageBounds.left = Math.min(pageBounds.left, rect.left);
            pageBounds.top = Math.min(pageBounds.top, rect.top);
            pageBounds.right = Math.max(pageBounds.right, rect.right);
            pageBounds.bottom = Math.max(pageBounds.bottom, rect.bottom);
        }
        // pageBounds must be final before this call, because buildNode drops views left of 0 or
        // starting past pageBounds.right.
        buildRoot(views, pageBounds);
        if (!hasTabNodes()) {
            analyze();
        }
        ScreenLogger.debug(TAG, new StringBuilder("List Success:").append(this.childrenMap.size())
                .append(" ")
                .append(this.nodeSet.size())
                .toString());
    }

    /**
     * buildTextWidgets
     *
     */
    private void buildTextWidgets(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Excluded nodes are marked enabled so addAllTexts leaves their text out of the root
        // widget. Other unblocked nodes push their text to the nearest ancestor that already has a
        // widget.
        for (ViewNode node : nodeSet) {
            if (node.isExcluded()) {
                node.setEnabled(true);
            }
            if (!node.isExcluded()) {
                if (!node.isBlocked()) {
                    propagateText(node, node, mapToWidgets);
                }
            }
        }
    }

    /**
     * hasContent
     *
     */
    private boolean hasContent(ViewNode l) {
        // Every node in nodeSet has a childrenMap entry (buildNode, buildRoot and the Parcel
        // constructor each add one), so the lookup is non-null for route children.
        return this.childrenMap.get(l).size() > 0 || l.isSearch() || !TextUtils.isEmpty(l.getText())
                || !TextUtils.isEmpty(l.getDescription());
    }

    /**
     * fillFromSiblings
     *
     */
    private void fillFromSiblings(int depth, ViewNode node) {
        // Collects the text nodes that isBlocking lets through: they start above this node's
        // bottom and share an ancestor within depth. If any exist, appendTextsByBottom builds the
        // label from them.
        List<ViewNode> stack = new ArrayList<>();
        if (node.isLayoutChanged()) {
            return;
        }
        StringBuilder pos = new StringBuilder();
        boolean valid = false;
        for (ViewNode other : nodeSet) {
            if (isBlocking(depth, node, other)) {
                continue;
            }
            if (!TextUtils.isEmpty(other.getText())) {
                stack.add(other);
                valid = true;
            }
        }
        if (!valid) {
            return;
        }
        appendTextsByBottom(node, stack, pos);
    }

    /**
     * compareByChildCount
     *
     */
    private int compareByChildCount(ViewNode a1, ViewNode a2) {
        // Descending child count, so the route candidate with the most children sorts first. Both
        // nodes must be keys of childrenMap.
        return childrenMap.get(a2).size() - childrenMap.get(a1).size();
    }

    /**
     * addTexts
     *
     */
    private void addTexts(AutoAnalysisWidget widget, final ViewNode node) {
        // Content is added with the widget's bounds rather than the source node's, so a drop box
        // reports its neighbors' text at its own location.
        if (!TextUtils.isEmpty(node.getText())) {
            widget.addContent(node.getText(), widget.getBounds(), node.getAlpha());
        }
        if (!TextUtils.isEmpty(node.getDescription())) {
            widget.addContent(node.getDescription(), widget.getBounds(), node.getAlpha());
        }
    }

    /**
     * compareByBottomEdge
     *
     */
    private static int compareByBottomEdge(ViewNode o1, ViewNode o2) {
        return o1.getRect().bottom - o2.getRect().bottom;
    }

    /**
     * buildBlocks
     *
     */
    private void buildBlocks(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Switches are collected at this point and given nearby text before their SwitchWidget is
        // made. Excluding them keeps markClickable from wrapping them again.
        collectScrollableNodes();
        appendChildText();
        for (ViewNode node : scrollableNodes) {
            mapToWidgets.put(node, new SwitchWidget(node));
            node.setExcluded(true);
        }
    }

    /**
     * compareByBottomEdgeAsc
     *
     */
    private static int compareByBottomEdgeAsc(ViewNode o1, ViewNode o2) {
        return o1.getRect().bottom - o2.getRect().bottom;
    }

    /**
     * setDepth
     *
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * buildCheckListWidgets
     *
     */
    private void buildCheckListWidgets(List<AutoAnalysisWidget> results) {
        // Image nodes that have a snapshot and are mostly on the page become checked items of one
        // list rooted at rootNode; the rest become standalone check boxes. For three nodes where
        // the first and third qualify, the list gets two items with total 2 and the middle node
        // becomes an AutoCheckBox. Every node is excluded afterward, and an empty list is not
        // added.
        if (imageNodes != null && imageNodes.size() > 0) {
            int size = 0;
            AutoCheckList checkList = new AutoCheckList(rootNode);
            for (ViewNode node : imageNodes) {
                if (node.hasSnapshot() && isMostlyVisible(node)) {
                    AutoCheckItem item = new AutoCheckItem(node);
                    size++;
                    // Items are numbered from 1 in list order; each gets the final count as total
                    // after the loop.
                    item.setPosition(size);
                    item.setChecked(true);
                    checkList.addItem(item);
                } else {
                    AutoCheckBox checkBox = new AutoCheckBox(node);
                    results.add(checkBox);
                }
                node.setExcluded(true);
            }
            for (AutoCheckItem item : checkList.getItems()) {
                item.setTotal(size);
            }
            if (!checkList.hasNoItems()) {
                results.add(checkList);
            }
        }
    }

    /**
     * resolveView
     *
     */
    public void resolveView(Activity activity, View view) {
        // Single-window version of resolveViews: the page rectangle is the view's own bounds, or
        // the default when the view is null.
        ScreenLogger.debug(TAG, new StringBuilder("Start,activity:")
                .append(activity == null ? "null" : activity.getClass().getName())
                .toString());
        if (activity != null) {
            this.activity = activity;
            updateOrientation();
            className = this.activity.getClass().getName();
            String[] versions = getAppInfo(this.activity.getApplicationContext());
            packageName = versions[0];
            versionName = versions[1];
        }
        resetState();
        pageBounds = getViewBounds(view);
        // The top view is built with a null father.
        buildNode(view, null);
        if (!this.hasTabNodes()) {
            this.analyze();
        }
        ScreenLogger.debug(TAG, new StringBuilder("Success:").append(this.childrenMap.size())
                .append(" ")
                .append(this.nodeSet.size())
                .toString());
    }

    /**
     * ActivityResolver
     *
     */
    public ActivityResolver(Parcel source) {
        // Rebuilds state from the parcel in the same order writeToParcel used.
        ScreenLogger.debug(TAG, new StringBuilder("start time:").append(System.currentTimeMillis()).toString());
        resetState();
        className = source.readString();
        packageName = source.readString();
        versionName = source.readString();
        pageType = source.readInt();
        nodeCount = source.readInt();
        pageBounds = source.readParcelable(Rect.class.getClassLoader());
        verticalScreen = source.readBoolean();
        flagged = source.readBoolean();
        rotationDegrees = source.readInt();
        List<ViewNode> nodeList = new ArrayList<>();
        source.readParcelableList(nodeList, ViewNode.class.getClassLoader());
        allNodes = new ArrayList<>(nodeList);
        HashMap<Integer, ViewNode> idNodeMap = new HashMap<>();
        // Node ids are assigned from nodeCount during building, so each id equals the node's index
        // in allNodes. Reading assumes the list holds at least nodeCount entries.
        for (int i = 0; i < nodeCount; i++) {
            ViewNode child = nodeList.get(i);
            idNodeMap.put(child.getId(), child);
            this.nodeSet.add(child);
            this.childrenMap.put(child, new ArrayList<>());
        }
        for (ViewNode node : this.nodeSet) {
            int fatherId = node.getFatherId();
            // Ids outside 0..nodeCount-1, including the -1 that marks a root, leave the node
            // without a father.
            if (fatherId < 0 || fatherId >= nodeCount) {
                continue;
            }
            ViewNode father = idNodeMap.get(fatherId);
            List<ViewNode> nodes = this.childrenMap.get(father);
            if (nodes == null) {
                continue;
            }
            nodes.add(node);
            node.setFather(father);
        }
        // Restores NODE_ORDER in each child list before analysis, as sortChildren would.
        for (ViewNode node : this.nodeSet) {
            List<ViewNode> children = this.childrenMap.get(node);
            if (children != null) {
                children.sort(NODE_ORDER);
            }
        }
        // Unlike the resolve methods, this always analyzes: tabNodes is only filled in buildNode,
        // so it is empty here.
        analyze();
        ScreenLogger.debug(TAG, new StringBuilder("end time:").append(System.currentTimeMillis()).toString());
    }

    /**
     * cropIcons
     *
     */
    private void cropIcons(Bitmap bitmap) {
        // Only nodes that are both web views and image views get a crop of the screenshot at their
        // rectangle. A null screenshot leaves every bitmap as it was.
        if (bitmap != null) {
            for (ViewNode node : nodeSet) {
                if (!node.isWebView()) {
                    continue;
                }
                if (node.isImageView()) {
                    node.setBitmap(ScreenUtil.cropBitmap(bitmap, node.getRect()));
                }
            }
        }
    }

    /**
     * fillTextsAbove
     *
     */
    private void fillTextsAbove(int depth, ViewNode node) {
        // Labels an edit text with the concatenated text of unblocked nodes that overlap its
        // father vertically, share an ancestor within depth levels, and whose right edge is not
        // past the edit text's right edge. For example, a label at x 40..180 beside a field ending
        // at 900 qualifies. Any earlier intention is replaced, and nothing changes when no node
        // matches.
        if (!node.isEditText()) {
            return;
        }
        if (node.isLayoutChanged()) {
            return;
        }
        StringBuilder pos = new StringBuilder();
        boolean valid = false;
        for (ViewNode other : nodeSet) {
            if (TextUtils.isEmpty(other.getText())) {
                continue;
            }
            if (other.isBlocked()) {
                continue;
            }
            if (other.getRect().bottom <= node.getFather().getRect().top
                    || other.getRect().top >= node.getFather().getRect().bottom) {
                continue;
            }
            if (other.equals(node)) {
                continue;
            }
            if (!sharesAncestor(node, other, depth)) {
                continue;
            }
            if (node.getRect().right < other.getRect().right) {
                continue;
            }
            pos.append(other.getText());
            valid = true;
        }
        if (valid) {
            node.setPossibleIntention(pos.toString());
            node.setLayoutChanged(true);
        }
    }

    /**
     * getClassName
     *
     */
    public String getClassName() {
        return className;
    }

    /**
     * setPackageName
     *
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * buildNode
     *
     */
    private ViewNode buildNode(View view, ViewNode father) {
        // Invisible, null and zero-area views are dropped along with their whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE
                || (view.getHeight() * view.getWidth()) == 0) {
            return EMPTY_NODE;
        }
        // Only horizontal off-page views are cut here; views above or below the page are kept.
        if (NodeUtil.getViewRect(view).right <= 0 || NodeUtil.getViewRect(view).left >= pageBounds.right) {
            return EMPTY_NODE;
        }
        // Views with this resource name that are RecyclerViews are dropped along with their
        // children.
        if ("cmd_recycler_view".equals(ViewHelper.getResourceName(view))
                && (view instanceof RecyclerView)) {
            ScreenLogger.debug(TAG, "RecyclerView customization in CarSettingFreeWakeUpActivity!!!");
            return EMPTY_NODE;
        }
        // The id is nodeCount before the increment, so ids follow pre-order: a father always has a
        // lower id than its descendants.
        ViewNode currentNode = new ViewNode(view, pageBounds, this.nodeCount, className, activity, father);
        this.allNodes.add(currentNode);
        this.nodeCount++;
        // Records the pager's current page on the node for pager classes whose name contains this
        // token.
        if (view.getClass().getName().contains("MediaViewPager") && view instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) view;
            ScreenLogger.info(TAG, new StringBuilder("table index:").append(viewPager.getCurrentItem()).toString());
            currentNode.setIndex(viewPager.getCurrentItem());
        }
        List<ViewNode> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child == null) {
                    continue;
                }
                ViewNode node = buildNode(child, currentNode);
                if (node != null && node != EMPTY_NODE) {
                    children.add(node);
                    node.setFather(currentNode);
                }
            }
        }
        // Finding any web view makes hasTabNodes true, and the resolve methods then skip analyze.
        if (currentNode.isWebView()) {
            this.tabNodes.add(currentNode);
        }
        // Added after its children, so nodeSet and childrenMap only gain a node once its subtree
        // is complete.
        this.nodeSet.add(currentNode);
        this.childrenMap.put(currentNode, children);
        return currentNode;
    }

    /**
     * isBlocking
     *
     */
    private boolean isBlocking(int depth, ViewNode node, ViewNode other) {
        // Returns true to reject a candidate. A kept node has text, is unblocked, starts above
        // this node's bottom edge, is not the node itself, and shares an ancestor within depth
        // levels.
        if (TextUtils.isEmpty(other.getText())) {
            return true;
        }
        if (other.isBlocked()) {
            return true;
        }
        if (other.getRect().top >= node.getRect().bottom) {
            return true;
        }
        if (other.equals(node)) {
            return true;
        }
        return !sharesAncestor(node, other, depth);
    }

    /**
     * compareByBottom
     *
     */
    private static int compareByBottom(ViewNode a1, ViewNode a2) {
        return a1.getRect().bottom - a2.getRect().bottom;
    }

    /**
     * findNodeById
     *
     */
    public Optional<ViewNode> findNodeById(int id) {
        // Matches on view hash code, not on the node id. A negative argument never matches, and
        // set order decides which node is returned if codes repeat.
        for (ViewNode node : nodeSet) {
            if (node.getViewHashCode() == id && id >= 0) {
                ScreenLogger.info(TAG, "find view. id:" + id);
                return Optional.of(node);
            }
        }
        ScreenLogger.info(TAG, "cannot find view!!!! id:" + id);
        return Optional.empty();
    }

    /**
     * collectWidgets
     *
     */
    private List<AutoAnalysisWidget> collectWidgets(ViewNode root, HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Pre-order. Each widget found is removed from the map, so getWidgets does not add it a
        // second time when it appends the map's leftovers.
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (mapToWidgets.containsKey(root)) {
            results.add(mapToWidgets.get(root));
            mapToWidgets.remove(root);
        }
        List<ViewNode> children = this.childrenMap.get(root);
        if (children != null) {
            for (ViewNode child : children) {
                results.addAll(collectWidgets(child, mapToWidgets));
            }
        }
        return results;
    }

    /**
     * collectRoute
     *
     */
    private void collectRoute(Map<String, String> baseRouteMap, ViewNode root) {
        // List-like nodes and class names containing "AjxList" always count as routes. Otherwise a
        // node counts if its class name equals the map value for this activity, or if any child
        // has one of the three route id names.
        if (!root.isListLike() && !root.getClassName().contains("AjxList")) {
            String className = baseRouteMap.get(this.className);
            if (root.getClassName().equals(className)) {
                routeNodes.add(root);
            } else {
                List<ViewNode> children = childrenMap.get(root);
                for (ViewNode child :
                        children) {
                    String id = child.getIdName();
                    if ("route_1".equals(id) || "route_2".equals(id) || "route_3".equals(id)) {
                        routeNodes.add(root);
                        break;
                    }
                }
            }
        } else {
            routeNodes.add(root);
        }
    }

    /**
     * getViewBounds
     *
     */
    private Rect getViewBounds(View view) {
        // Null falls back to the same 1080x2340 rectangle used as the field default.
        if (view == null) {
            return new Rect(0, 0, 1080, 2340);
        } else {
            return NodeUtil.getViewRect(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    /**
     * addTextsRecursive
     *
     */
    private void addTextsRecursive(AutoAnalysisWidget widget, ViewNode node) {
        // Tries sharing depths 0 to 4 and stops at the first depth that contributes any text.
        for (int depth = 0; depth < 5; depth++) {
            if (addTextsAtDepth(widget, node, depth)) {
                break;
            }
        }
    }

    /**
     * addTextsAtDepth
     *
     */
    private boolean addTextsAtDepth(AutoAnalysisWidget widget, ViewNode node, int depth) {
        // Adds text and description of every node that isBlockedBy does not reject. Returns true
        // as soon as at least one was added.
        boolean isValid = false;
        for (ViewNode o : nodeSet) {
            if (isBlockedBy(node, depth, o)) {
                continue;
            }
            addTexts(widget, o);
            isValid = true;
        }
        return isValid;
    }

    /**
     * toPointInts
     *
     */
    private int[] toPointInts(float xAnchor, float yAnchor, Rect rect) {
        // Converts fractional anchors to a pixel point. For rect (100,200,300,400) with anchors
        // 0.5 and 0.15, the point is (200,230).
        return new int[]{(int) (rect.left + xAnchor * rect.width()), (int) (rect.top + yAnchor * rect.height())};
    }

    /**
     * isPointOutside
     *
     */
    private boolean isPointOutside(int x, int y, ViewNode node) {
        // Inaccessible nodes count as outside, so containers marked inaccessible by
        // propagateVisibility are skipped together with their whole subtree.
        if (node == null) {
            return true;
        }
        if (!node.getRect().contains(x, y)) {
            return true;
        }
        return !node.isAccessible();
    }

    /**
     * findNode
     *
     */
    private ViewNode findNode(final int x, final int y, ViewNode root, ViewNode target, boolean intransparent) {
        // Depth-first: children are tried before the node itself, so the deepest qualifying node
        // under the point is returned. pickNode decides whether this node can stand in when no
        // child hit.
        ViewNode child;
        if (isPointOutside(x, y, root)) {
            return EMPTY_NODE;
        }
        child = findInList(x, y, target, intransparent, childrenMap.get(root));
        if (child != EMPTY_NODE) {
            return child;
        }
        return pickNode(root, target, intransparent);
    }

    /**
     * findInList
     *
     */
    private ViewNode findInList(int x, int y, ViewNode target, boolean intransparent, List<ViewNode> children) {
        // Walks children from last to first, which under NODE_ORDER is highest z scale first, so
        // the topmost sibling wins.
        ViewNode child;
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                child = findNode(x, y, children.get(i), target, intransparent);
                if (child != null && child != EMPTY_NODE) {
                    return child;
                }
            }
        }
        return EMPTY_NODE;
    }

    /**
     * pickNode
     *
     */
    private ViewNode pickNode(ViewNode node1, ViewNode node, boolean intransparent) {
        // The target node always counts as a hit. In the normal mode another node counts only if
        // it has a background: a leaf with a background never enters the block, and a group with a
        // background returns at the next line. In the intransparent mode another node counts only
        // if it is self-clickable and covers less than 70% of the page. On 1080x2340, that is
        // under 1,769,040 px².
        if (node != node1 && (intransparent || node1.isViewGroup() || !node1.hasBackground())) {
            if (!intransparent && node1.isViewGroup() && node1.hasBackground()) {
                return node1;
            }
            if (intransparent && node1.isSelfClickable()
                    && DisplayUtils.area(node1.getRect()) < DisplayUtils.area(pageBounds) * AREA_RATIO) {
                return node1;
            }
            return EMPTY_NODE;
        }
        return node1;
    }

    /**
     * getAncestor
     *
     */
    private ViewNode getAncestor(ViewNode start, int depth) {
        // Climbs up to depth fathers and stops early at null, so a shallow tree yields null.
        AtomicReference<ViewNode> rawNode = new AtomicReference<>(start);
        int level = 0;
        while (level < depth && rawNode.get() != null) {
            rawNode.set(rawNode.get().getFather());
            level++;
        }
        return rawNode.get();
    }

    /**
     * isAncestor
     *
     */
    private boolean isAncestor(ViewNode child, ViewNode root) {
        // Walks upward from the second argument looking for the first. It is true when the hit
        // node equals the first argument or lies inside its subtree, and false for null or
        // sentinel inputs.
        if (root != null && child != null && child != EMPTY_NODE && root != EMPTY_NODE) {
            ViewNode father = root;
            while (father != null) {
                if (father == child) {
                    return true;
                }
                father = father.getFather();
            }
        }
        return false;
    }

    /**
     * checkCenter
     *
     */
    private boolean checkCenter(ViewNode node, boolean intransparent) {
        // Samples a 3x3 grid at 50%, 15% and 85% of the width and height, starting at the center.
        // A sample that lands on the node or a descendant records its anchor and returns false.
        // The method returns true only when no in-page sample reaches the node, which includes a
        // node with no sample on the page. Class names containing "testWebNode" return false as
        // soon as one sample is in page.
        float[] anchors = {0.50F, 0.15F, 0.85F};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int[] pos = toPointInts(anchors[i], anchors[j], node.getRect());
                int x = pos[0];
                int y = pos[1];
                if (pageBounds.contains(x, y)) {
                    if (node.getClassName().contains("testWebNode")) {
                        return false;
                    }
                    ViewNode largest = findNode(x, y, this.rootNode, node, intransparent);
                    if (isAncestor(node, largest)) {
                        node.setAnchorX(anchors[i]);
                        node.setAnchorY(anchors[j]);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * toStringBuilders
     *
     */
    public static List<StringBuilder> toStringBuilders(List<AutoAnalysisWidget> widgets, boolean brief) {
        // The list starts with the version line, followed by one describe() line per widget in
        // input order.
        List<StringBuilder> results = new ArrayList<>();
        results.add(new StringBuilder("version:" + VERSION));
        for (AutoAnalysisWidget widget : widgets) {
            results.add(new StringBuilder(widget.describe()));
        }
        return results;
    }

    /**
     * buildRoot
     *
     */
    private void buildRoot(List<View> parentViews, Rect pageBounds) {
        // The synthetic root has id 0 and spans pageBounds. Each top-level view gets a background,
        // so it stays accessible and opaque in hit tests, and a z scale of 0, so NODE_ORDER ranks
        // the windows by build order alone.
        ViewNode root = new ViewNode(0, this.activity, pageBounds);
        this.allNodes.add(root);
        this.nodeCount++;
        List<ViewNode> children = new ArrayList<>();
        for (View view : parentViews) {
            ViewNode node = buildNode(view, root);
            if (node != null && node != EMPTY_NODE) {
                children.add(node);
                node.setFather(root);
                node.setHasBackground(true);
                node.setZScale(0.0F);
            }
        }
        nodeSet.add(root);
        childrenMap.put(root, children);
    }

    /**
     * getChildren
     *
     */
    public List<ViewNode> getChildren(ViewNode root) {
        // Returns the live list, or null for a node without an entry.
        return childrenMap.get(root);
    }

    /**
     * sharesAncestor
     *
     */
    private boolean sharesAncestor(final ViewNode node, ViewNode other, final int level) {
        // Records the other node and up to level of its ancestors, then walks the first node and
        // up to level of its ancestors looking for a match. With level 1, two siblings match
        // through their shared father. With level 0, only a node matched with itself returns true.
        Set<ViewNode> records = new HashSet<>();
        int min = other.getDepth() - level;
        int depth = other.getDepth();
        while (other != null && depth >= min) {
            records.add(other);
            other = other.getFather();
            depth--;
        }
        min = node.getDepth() - level;
        depth = node.getDepth();
        ViewNode p = node;
        while (p != null && depth >= min) {
            if (records.contains(p)) {
                return true;
            }
            p = p.getFather();
            depth--;
        }
        return false;
    }

    /**
     * fillTextsRight
     *
     */
    private void fillTextsRight(int depth, ViewNode node) {
        // Collects text nodes near the image (see isOverlapping) and tracks the smallest
        // horizontal gap to any of them. appendNearby then builds the label.
        if (node.isLayoutChanged()) {
            return;
        }
        StringBuilder possibleIntention = new StringBuilder();
        List<ViewNode> adjacentNodes = new ArrayList<>();
        int minAdjacentRange = -1;
        for (ViewNode other : nodeSet) {
            if (isOverlapping(depth, node, other)) {
                continue;
            }
            minAdjacentRange = updateMinDistance(node, adjacentNodes, minAdjacentRange, other);
        }
        if (adjacentNodes.size() == 0) {
            return;
        }
        appendNearby(depth, node, possibleIntention, adjacentNodes, minAdjacentRange);
    }

    /**
     * appendNearby
     *
     */
    private void appendNearby(int depth, final ViewNode node, StringBuilder possibleIntention,
            List<ViewNode> adjacentNodes, int minAdjacentRange) {
        // At depths 0 and 1 every collected text is used. Deeper searches keep only texts within
        // 2.5 times the smallest gap: with a gap of 20, texts at most 50 px away. The node is
        // marked changed even when the resulting label is empty.
        for (ViewNode viewNode : adjacentNodes) {
            int dist = Math.min(Math.abs(viewNode.getRect().left - node.getRect().right),
                    Math.abs(viewNode.getRect().right - node.getRect().left));
            if (depth < 2 || dist <= minAdjacentRange * 2.5) {
                possibleIntention.append(viewNode.getText());
            }
        }
        node.setPossibleIntention(possibleIntention.toString());
        node.setLayoutChanged(true);
    }

    /**
     * updateMinDistance
     *
     */
    private int updateMinDistance(final ViewNode node, List<ViewNode> adjacentNodes,
            int minAdjacentRange, ViewNode other) {
        // The gap is the lesser of |other.left − node.right| and |other.right − node.left|. For
        // node x 100..200 and other x 230..300, these are 30 and 200, giving 30. Every candidate
        // is appended whatever its distance.
        if (minAdjacentRange < 0 || minAdjacentRange > Math.abs(other.getRect().left - node.getRect().right)) {
            minAdjacentRange = Math.abs(other.getRect().left - node.getRect().right);
        }
        if (minAdjacentRange < 0 || minAdjacentRange > Math.abs(other.getRect().right - node.getRect().left)) {
            minAdjacentRange = Math.abs(other.getRect().right - node.getRect().left);
        }
        adjacentNodes.add(other);
        return minAdjacentRange;
    }

    /**
     * isOverlapping
     *
     */
    private boolean isOverlapping(final int depth, final ViewNode node, ViewNode other) {
        // Returns true to reject a candidate. A candidate is rejected for empty text, for being
        // blocked, or for overlapping the image's father neither vertically nor horizontally. It
        // is also rejected if it is the node itself or shares no ancestor within depth levels.
        if (TextUtils.isEmpty(other.getText())) {
            return true;
        }
        if (other.isBlocked()) {
            return true;
        }
        if (!(other.getRect().bottom > node.getFather().getRect().top
                && other.getRect().top < node.getFather().getRect().bottom)) {
            if (!(other.getRect().right > node.getFather().getRect().left
                    && other.getRect().left < node.getFather().getRect().right)) {
                return true;
            }
        }
        if (other.equals(node)) {
            return true;
        }
        return !sharesAncestor(node, other, depth);
    }

    /**
     * appendTextsByBottom
     *
     */
    private void appendTextsByBottom(final ViewNode node, List<ViewNode> stack, StringBuilder pos) {
        // Takes texts from the lowest bottom upward and stops after the first one lying wholly
        // above this node, which is still included. For a node with top 500 and candidate bottoms
        // 520, 480 and 300, the texts at 520 and 480 are used.
        stack.sort((a, b) -> compareByBottomDesc(a, b));
        for (ViewNode other : stack) {
            pos.append(other.getText());
            if (other.getRect().bottom <= node.getRect().top) {
                break;
            }
        }
        node.setPossibleIntention(pos.toString());
        node.setLayoutChanged(true);
    }

    /**
     * getWidgets
     *
     */
    public List<AutoAnalysisWidget> getWidgets(Bitmap bitmap) {
        // Needs a prior analysis: with no root or no nodes it returns an empty list.
        ScreenLogger.info(TAG, "time_control start getWidget");
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (this.rootNode == null || this.nodeCount == 0) {
            return results;
        }
        cropIcons(bitmap);
        HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets = new HashMap<>();
        // The search bar and largest image widgets go straight into results, so they are never
        // nested under route items.
        addSpecialWidgets(results);
        // Edit boxes, switches and seek bars are each excluded as they are built, which keeps
        // markClickable and buildTextWidgets from treating them again.
        buildEditWidgets(mapToWidgets);
        buildBlocks(mapToWidgets);
        buildCardWidgets(mapToWidgets);
        buildCheckListWidgets(results);
        processNodes(mapToWidgets);
        // Route items take their widgets out of the map; only what no route claimed is appended
        // below, in HashMap order.
        buildRouteWidgets(results, mapToWidgets);
        for (Map.Entry<ViewNode, AutoAnalysisWidget> entry : mapToWidgets.entrySet()) {
            results.add(entry.getValue());
        }
        // The root widget collects the text of nodes not yet enabled, which is text no other
        // widget has taken.
        AutoAnalysisWidget rootWidget = new AutoAnalysisWidget(this.rootNode, true);
        addAllTexts(rootWidget);
        results.add(rootWidget);
        recycleBitmaps();
        ScreenLogger.info(TAG, new StringBuilder("time_control end getWidget, size:")
                .append(results.size())
                .toString());
        return results;
    }

    /**
     * addSpecialWidgets
     *
     */
    private void addSpecialWidgets(List<AutoAnalysisWidget> mapToWidgets) {
        // Adds to the result list it is given, despite the parameter name. No search widget is
        // added when only the sentinel comes back. No image list is added when findLargestNode
        // returns null.
        ViewNode searchBar = findBestSearchNode();
        if (searchBar != null && searchBar != EMPTY_NODE) {
            mapToWidgets.add(new SearchBarWidget(searchBar));
        }
        searchBar = findLargestNode();
        if (searchBar != null) {
            mapToWidgets.add(new AutoImageList(searchBar));
        }
    }

    /**
     * buildEditWidgets
     *
     */
    private void buildEditWidgets(HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Each edit text first gains its overlapping labeled nodes as children, then gets an
        // AutoEditBox and is excluded.
        for (ViewNode node : editTextNodes) {
            linkOverlappingNodes(node);
            mapToWidgets.put(node, new AutoEditBox(node));
            node.setExcluded(true);
        }
    }

    /**
     * buildRouteWidgets
     *
     */
    private void buildRouteWidgets(List<AutoAnalysisWidget> results,
                                   HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Only the first route node is used, which after the sort in collectRouteNodes is the one
        // with the most children.
        for (ViewNode route : routeNodes) {
            buildRouteWidget(results, mapToWidgets, route);
            break;
        }
    }

    /**
     * buildRouteWidget
     *
     */
    private void buildRouteWidget(List<AutoAnalysisWidget> results,
            HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets,
            ViewNode route) {
        // Children are copied and sorted by id, which is build order. Blocked children and
        // children with no child, search flag, text or description are dropped. Each kept child
        // becomes an item numbered from 1. For children with ids 7, 3 and 9 where 9 is empty,
        // items 1 and 2 are ids 3 and 7.
        List<ViewNode> children = new ArrayList<>(getChildren(route));
        List<ViewNode> filtered = new ArrayList<>();
        if (children.size() > 0) {
            children.sort((a, b) -> compareByIndex(a, b));
            for (ViewNode child : children) {
                if (!(child.isBlocked() || !hasContent(child))) {
                    filtered.add(child);
                }
            }
        }
        if (filtered.size() > 0) {
            AutoList autoList = new AutoList(route);
            int position = 0;
            for (ViewNode child : filtered) {
                position++;
                AutoListItem item = new AutoListItem(child);
                item.setLength(1);
                item.setIndex(position);
                // Holds the mapped widgets found in the child's subtree, plus widgets for labeled
                // nodes not yet enabled. If both are empty, a clickable placeholder for the child
                // itself is used.
                List<AutoAnalysisWidget> children2 = collectWidgets(child, mapToWidgets);
                children2.addAll(buildLinkedWidgets(child));
                item.setExtras(buildChildWidgets(child));
                if (children2.isEmpty()) {
                    AutoAnalysisWidget holder3 = new AutoAnalysisWidget(child);
                    holder3.setClickable(true);
                    children2.add(holder3);
                }
                item.getChildren().addAll(children2);
                autoList.addItem(item);
            }
            results.add(autoList);
        }
    }

    /**
     * isMatchingText
     *
     */
    private static boolean isMatchingText(String existText, ViewNode left) {
        // Nodes without a bitmap never match. A null intention is treated as empty, and the match
        // is exact after trimming.
        if (left.getBitmap() == null) {
            return false;
        }
        String pos = left.getPossibleIntention() == null ? "" : left.getPossibleIntention().trim();
        return existText.equals(pos);
    }

    /**
     * hasSecond
     *
     */
    private static boolean hasSecond(Pair t) {
        return t.second != null;
    }

    /**
     * addSearchWidget
     *
     */
    private void addSearchWidget(String existText, Pair t) {
        // Uses the first child of the ancestor with the album item id and copies its normalized
        // text onto the matched node.
        childrenMap.get(t.second)
                .stream()
                .filter((l) -> isAlbumItem(l))
                .findFirst()
                .ifPresent((rec) -> applyPairText(t, existText, rec));
    }

    /**
     * applyPairText
     *
     */
    private static void applyPairText(Pair t, String popText, ViewNode rec) {
        ViewNode instance = (ViewNode) t.first;
        instance.setImplicitIntentExtra(NluTextUtils.normalizeSentence(rec.getText()));
        instance.setImplicitIntent(popText);
    }

    /**
     * getPresetWidgets
     *
     */
    public static List<AutoAnalysisWidget> getPresetWidgets(String activityName, boolean hasSplit) {
        // Returns fixed widgets with pixel rectangles for a few known activity names, and none
        // when hasSplit is true or the name is empty. The checks are independent: the exact name
        // at 2049 also contains a prefix tested at 2056, so that activity gets two widgets.
        List<AutoAnalysisWidget> results = new ArrayList<>();
        if (!hasSplit && !TextUtils.isEmpty(activityName)) {
            if ("com.huawei.carcontact.dial.AutoDialerActivity".equals(activityName)) {
                ViewNode viewNode = new ViewNode();
                viewNode.setRect(new Rect(192, 168, 1920, 720));
                SlideListWidget widget = new SlideListWidget(viewNode);
                widget.setScrollBackward(true);
                results.add(widget);
            }
            if ("com.autonavi.map.activity.NewMapActivity".equals(activityName)) {
                ViewNode viewNode = new ViewNode();
                viewNode.setRect(new Rect(240, 300, 380, 420));
                viewNode.setClickable(true);
                viewNode.setPossibleIntention("导航目的地搜索");
                results.add(new AutoAnalysisWidget(viewNode));
            }
            if (activityName.contains("com.baidu")
                    || activityName.contains("com.autonavi.map")
                    || activityName.contains("com.sogou.map")) {
                ViewNode viewNode = new ViewNode();
                viewNode.setRect(new Rect(200, 0, 900, 700));
                SlideListWidget widget = new SlideListWidget(viewNode);
                widget.setScrollBackward(true);
                results.add(widget);
            }
            if ("com.kugou.android.app.hicar.HiCarMainActivity".equals(activityName)) {
                ViewNode viewNode = new ViewNode();
                viewNode.setRect(new Rect(1340, 100, 1900, 700));
                SlideListWidget widget = new SlideListWidget(viewNode);
                widget.setScrollBackward(true);
                results.add(widget);
            }
            if ("com.android.mediacenter.content.activity.HicarHorizontalScreenActivity".equals(activityName)) {
                ViewNode viewNode = new ViewNode();
                viewNode.setPossibleIntention("上1首上1曲上1个上1集");
                viewNode.setRect(new Rect(800, 470, 850, 520));
                viewNode.setClickable(true);
                viewNode.setSelfClickable(true);
                results.add(new AutoAnalysisWidget(viewNode));
            }
        }
        return results;
    }

    /**
     * addAllTexts
     *
     */
    private void addAllTexts(AutoAnalysisWidget widget) {
        // Nodes that are blocked or already enabled (attributed to another widget) are skipped. An
        // intention is only added for visible nodes, while text and description are added
        // regardless.
        for (ViewNode node : nodeSet) {
            if (node.isBlocked()) {
                continue;
            }
            if (node.isEnabled()) {
                continue;
            }
            if (!TextUtils.isEmpty(node.getText())) {
                widget.addContent(node.getText(), node.getRect(), node.getAlpha());
            }
            if (!TextUtils.isEmpty(node.getDescription())) {
                widget.addContent(node.getDescription(), node.getRect(), node.getAlpha());
            }
            if (!TextUtils.isEmpty(node.getPossibleIntention()) && node.isVisible()) {
                widget.addContent(node.getPossibleIntention(), node.getRect(), node.getAlpha());
            }
        }
    }

    /**
     * propagateText
     *
     */
    private void propagateText(ViewNode root, final ViewNode node,
            HashMap<ViewNode, AutoAnalysisWidget> mapToWidgets) {
        // Walks upward from the node itself to the nearest node that has a widget in the map. The
        // text, description, hint and intention each go to that widget with the node's rectangle,
        // and the node is marked enabled. If the walk reaches a null parent, the text is not
        // attributed.
        AutoAnalysisWidget ancestor = mapToWidgets.get(root);
        if (ancestor != null) {
            if (!TextUtils.isEmpty(node.getText())) {
                Rect bounds = node.getRect();
                // For this launcher activity, text from nodes whose class contains
                // "BubbleTextView" is placed at the owning widget's rectangle instead of the
                // node's.
                if ("com.huawei.android.launcher.unihome.UniHomeLauncher".equals(this.className)) {
                    if (node.getClassName().contains("BubbleTextView")) {
                        bounds = root.getRect();
                    }
                }
                ancestor.addContent(node.getText(), bounds, node.getAlpha());
            }
            if (!TextUtils.isEmpty(node.getDescription())) {
                ancestor.addContent(node.getDescription(), node.getRect(), node.getAlpha());
            }
            if (!TextUtils.isEmpty(node.getHint())) {
                ancestor.addContent(node.getHint(), node.getRect(), node.getAlpha());
            }
            if (!TextUtils.isEmpty(node.getPossibleIntention())) {
                ancestor.addContent(node.getPossibleIntention(), node.getRect(), node.getAlpha());
            }
            node.setEnabled(true);
        } else {
            ViewNode parent;
            // A node with a distinct deepest child steps to that child instead of its father.
            if (root.getDeepestChild() != null && root != root.getDeepestChild()) {
                parent = root.getDeepestChild();
            } else {
                parent = root.getFather();
            }
            if (parent != null) {
                propagateText(parent, node, mapToWidgets);
            }
        }
    }

    /**
     * runInParallel
     *
     */
    private void runInParallel(ImageResolver[] analyzers) {
        // Runs text recognition on every unblocked node that has a bitmap, split across
        // THREAD_COUNT tasks. analyzers needs at least THREAD_COUNT entries.
        List<ViewNode> nodeList = new ArrayList<>();
        ScreenLogger.info(TAG, new StringBuilder("viewNodeSet size: ")
                .append(nodeSet.size())
                .toString());
        for (ViewNode node : nodeSet) {
            if (node.getBitmap() == null) {
                continue;
            }
            if (node.isBlocked()) {
                continue;
            }
            nodeList.add(node);
        }
        int totalNum = nodeList.size();
        ScreenLogger.info(TAG, "viewNodeList size: " + totalNum);
        if (totalNum == 0) {
            return;
        }
        ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_COUNT);
        final CountDownLatch latch = new CountDownLatch(THREAD_COUNT);
        // With 5 nodes, count is 2.5: the first task gets indices 0..1 and the second gets 2..4.
        // The second task always takes the remainder, so every node is processed once.
        float count = (float) nodeList.size() / THREAD_COUNT;
        int start = 0;
        for (int i = 0; i < THREAD_COUNT; i++) {
            Set<ViewNode> subNodeSet = new HashSet<>();
            subNodeSet.clear();
            int end = (int) ((i + 1) * count);
            if (i == 1) {
                end = totalNum;
            }
            if (start < end) {
                subNodeSet.addAll(nodeList.subList(start, end));
            }
            // A task is started even for an empty slice, so each one counts the latch down and
            // await can return.
            threadPool.execute(new NodeTextTask(latch, subNodeSet, analyzers[i]));
            start = end;
        }
        try {
            latch.await();
            ScreenLogger.info(TAG, "all child thread end !!");
        } catch (InterruptedException e) {
            ScreenLogger.warn(TAG, "child thread exception");
        } finally {
            // The pool is shut down after both tasks finish or after the wait is interrupted.
            threadPool.shutdown();
        }
    }

    /**
     * isBlockedBy
     *
     */
    private boolean isBlockedBy(final ViewNode node, int depth, ViewNode other) {
        // Returns true to reject a candidate. A kept node is unblocked and not the node itself,
        // and has text or a description. It overlaps the node's father vertically, shares an
        // ancestor within depth levels, and has its right edge strictly left of the node's right
        // edge.
        if (other.isBlocked()) {
            return true;
        }
        if (other.equals(node)) {
            return true;
        }
        if (TextUtils.isEmpty(other.getText()) && TextUtils.isEmpty(other.getDescription())) {
            return true;
        }
        if (!(other.getRect().bottom > node.getFather().getRect().top
                && other.getRect().top < node.getFather().getRect().bottom)) {
            return true;
        }
        if (!sharesAncestor(node, other, depth)) {
            return true;
        }
        return node.getRect().right <= other.getRect().right;
    }

    /**
     * Each task works on its own disjoint slice of nodes, so no node is written by two threads.
     */
    static class NodeTextTask implements Runnable{

        ImageResolver analyzer;

        Set<ViewNode> nodes;

        CountDownLatch latch;

        NodeTextTask(CountDownLatch latch, Set<ViewNode> nodes, ImageResolver analyzer) {
            this.nodes = nodes;
            this.analyzer = analyzer;
            this.latch = latch;
        }

        /**
         * run
         *
         */
        @Override
        public void run() {
            Thread.currentThread().setName("ActivityResolver-LatchThread");
            ScreenLogger.info(TAG, "LatchThread: " + Thread.currentThread().getName() + "processing....." + nodes.size());
            for (ViewNode node : nodes) {
                // Recognized strings are joined with '|': ["a","b"] becomes "a|b", and an existing
                // intention "x" becomes "x a|b".
                List<String> texts = analyzer.recognize(node, true);
                StringBuilder possibleIntention = new StringBuilder();
                boolean isClipped = false;
                for (String str : texts) {
                    possibleIntention.append(str);
                    possibleIntention.append("|");
                    if (str.contains(KEYWORD_FULL)) {
                        isClipped = true;
                    }
                }
                // Removes the trailing separator left by the loop.
                if (possibleIntention.length() >= 1) {
                    possibleIntention.deleteCharAt(possibleIntention.length() - 1);
                }
                // Any recognized text makes the node clickable and on screen. The node is marked
                // clipped if a string has KEYWORD_FULL, and a switch if the text has either
                // literal.
                if (possibleIntention.length() > 0) {
                    node.setPossibleIntention(node.getPossibleIntention() + " " + possibleIntention.toString());
                    node.setClipped(isClipped);
                    node.setClickable(true);
                    node.setSelfClickable(true);
                    if (possibleIntention.toString().contains("打开开关")
                            || possibleIntention.toString().contains("关闭开关")) {
                        node.setSwitch(true);
                    }
                    node.setOnScreen(true);
                }
                // A description containing KEYWORD_FULL makes the node a clickable clipped node
                // even when nothing was recognized.
                if (node.getDescription().contains(KEYWORD_FULL)) {
                    node.setClipped(true);
                    node.setClickable(true);
                    node.setSelfClickable(true);
                }
            }
            ScreenLogger.info(TAG, new StringBuilder("LatchThread: ")
                    .append(Thread.currentThread().getName())
                    .append("end.....")
                    .toString());
            // Counts down once per task, after every node in the slice has been handled.
            latch.countDown();
        }
    }

}
