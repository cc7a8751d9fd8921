/*
 * Each node records one on-screen view as a flat set of text, geometry, type and interaction
 * flags, and links to a father node and a list of children, so that a screen becomes a simplified
 * view tree. A node comes from one of five sources: a live View (the full constructor or the
 * lighter one), a web element taken from a ViewNode2, a fake root that spans the package rect, a
 * parcel, or the no-argument constructor, whose fields are then filled through setters.
 * Clickability and opacity pass from father to child, so a father must be built before its
 * children. Small image-like nodes also capture two bitmaps of the view. Nodes cross process
 * boundaries as Parcelables, and writeToParcel and the parcel constructor must keep exactly the
 * same field order.
 */
package com.huawei.screenperception.scene;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 同一个屏幕下的所有View按树状存储，构建该树可以认为是构建一个简化了的DumpTree
 */
public class ViewNode implements Parcelable {

    /**
     * Rebuilds nodes through the parcel constructor, which reads fields in the order writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator<ViewNode> CREATOR = new Parcelable.Creator<ViewNode>() {
        @Override
        public ViewNode createFromParcel(Parcel in) {
            return new ViewNode(in);
        }

        @Override
        public ViewNode[] newArray(int size) {
            // A negative size is clamped to zero, so the array allocation cannot throw.
            return new ViewNode[Math.max(size, 0)];
        }
    };
    /**
     * START_MARKER and END_MARKER bracket each node's block of key,value lines in toPrintLines.
     */
    static final String START_MARKER = "PrintViewNodeStart******";
    static final String END_MARKER = "PrintViewNodeEnd=======";
    private static final String TAG = "ViewNode";
    /**
     * Text fields start as empty strings, so label building and printing never see null unless a
     * ViewHelper call or a parcel read returns null.
     */
    private String text = "";
    private String description = "";
    private String hint = "";
    private String idName = "";
    private String backgroundClass = "null";
    private String viewId = "";
    private String viewTypes = "";
    private String webTag = "";
    private String possibleIntention = "";
    /**
     * implicitIntent and implicitIntentExtra stay null until their setters run, and toString then
     * prints them as "null".
     */
    private String implicitIntent;
    private String implicitIntentExtra;
    /**
     * @brief 显示出来的UI元素区域
     */
    private Rect rect = null;
    /**
     * clickable includes clickability inherited from the father, while selfClickable holds only
     * the node's own judgement; the constructors and updateClickable derive clickable from
     * selfClickable.
     */
    private boolean clickable = false;
    private boolean selfClickable = false;
    private boolean editText = false;
    private boolean search = false;
    private boolean viewGroup = false;
    private boolean checkBox = false;
    private boolean imageView = false;
    private boolean needSnapshot = false;
    private boolean textView = false;
    private boolean switchWidget = false;
    private float alpha = 1.0f;
    private int id = -1;
    private int fatherId = -1;
    /**
     * index stays -1 unless setIndex is called; no constructor sets it.
     */
    private int index = -1;
    private int depth = -1;
    /**
     * Points to the deepest node reported through updateDeepestChild, or to this node after
     * unparcelling when it is self-clickable; getClickableAncestor walks through it.
     */
    private ViewNode deepestChild = null;
    private ViewNode father = null;
    private String label = "";
    private String className = "";
    private boolean visible = true;
    private Set<String> tags = new HashSet<>();
    /**
     * Live views store View.hashCode() here; the fake root uses -2 and web nodes use -3, which
     * keeps the three kinds of node apart.
     */
    private int viewHashCode = -1;
    private boolean excluded = false;
    private boolean ignored = true;
    private boolean web = false;
    private boolean blocked = false;
    private boolean overlay = false;
    private boolean skipped = false;
    private boolean accessible = true;
    private boolean hasBackground = false;
    private boolean seekBar = false;
    private boolean spinner = false;
    private boolean enabled = false;
    private boolean focused = false;
    private boolean selected = false;
    private boolean clipped = false;

    private int backgroundColor = 0;
    private boolean flutter = false;
    private float zScale = 0.0f;
    private boolean covered = false;
    private boolean canTouch = false;
    private boolean scrollableHorizontally = false;
    private boolean scrollableVertically = false;
    private boolean listLike = false;
    private boolean layoutChanged = false;
    private boolean button = false;
    private boolean onScreen = false;
    /**
     * Only analyzeBitmapBackground uses this, to pick sample pixels, so the same bitmap can give a
     * different hasBackground result from one run to the next.
     */
    private SecureRandom random = new SecureRandom();
    private int depthWeight = 1;
    /**
     * Anchors default to the centre of the rect (0.5, 0.5) and change only through setAnchorX and
     * setAnchorY.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    private View view = null;
    private android.graphics.Bitmap bitmap = null;
    private android.graphics.Bitmap grayBitmap = null;
    private Activity activity = null;
    private float seekBarProgress = 0.0f;

    private List<ViewNode> children = new ArrayList<>();
    /**
     * Filled from WidgetTypes.classesFor(viewTypes) and queried by hasViewClass; the parcel
     * constructor rebuilds it from the parcelled viewTypes string.
     */
    private List<Class> viewClasses = new ArrayList<>();

    /**
     * Writes the two bitmaps only when needSnapshot is true, which matches the conditional read in
     * the parcel constructor. Both bitmaps are recycled right after they are written, so this
     * node's bitmaps must not be drawn or parcelled again after writeToParcel.
     */
    private void writeBitmaps(Parcel parcel, int i) {
        if (needSnapshot) {
            parcel.writeParcelable(bitmap, i);
            parcel.writeParcelable(grayBitmap, i);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (grayBitmap != null) {
                grayBitmap.recycle();
            }
        }
    }

    /**
     * Builds a "package:type/entry" string from the view's resource id. For example, an id of
     * 0x7f0a0012 has the package byte 0x7f000000, so the result starts with "app:". viewId stays
     * empty when the id is -1, when it is not positive, when resources are null, or when a lookup
     * throws NotFoundException.
     */
    private void calcViewId() {
        int id = view.getId();
        viewId = "";
        if (id == -1) {
            return;
        }
        Resources res = view.getResources();
        if ((id > 0) && res != null) {
            // The top byte of a resource id is its package: 0x7f for the app, 0x01 for the framework.
            int packageId = id & 0xff000000;
            try {
                String packageStr;
                if (packageId == 0x7f000000) {
                    packageStr = "app";
                } else if (packageId == 0x01000000) {
                    packageStr = "android";
                } else {
                    // Ids outside the app and framework packages, such as those from a shared
                    // library, are resolved by name through Resources.
                    packageStr = res.getResourcePackageName(id);
                }
                viewId = packageStr + ":" + res.getResourceTypeName(id) + "/"
                        + res.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                ScreenLogger.debug(TAG, "calcViewId NotFoundException");
            }
        }
    }

    /**
     * True only for image views whose rect area is at or under ImageResolver.maxPixels; rect must
     * already be set.
     */
    private boolean isSmallImage() {
        return imageView && (DisplayUtils.area(rect)) <= ImageResolver.maxPixels;
    }

    /**
     * Scrollability counts either direction on each axis. listLike tests membership in viewClasses
     * rather than using instanceof, so it depends on loadFromView having filled viewClasses first.
     * Both spellings of the list class name are matched.
     */
    private void updateScrollState() {
        String splits[] = className.split("\\.");
        scrollableHorizontally = view.canScrollHorizontally(-1) | view.canScrollHorizontally(1);
        scrollableVertically = view.canScrollVertically(-1) | view.canScrollVertically(1);
        if (splits.length >= 1) {
            listLike = hasViewClass(AbsListView.class)
                    || (hasViewClass(ViewGroup.class)
                    && splits[splits.length - 1].toLowerCase(Locale.ROOT)
                    .contains("recyclerview"))
                    || (hasViewClass(ViewGroup.class)
                    && splits[splits.length - 1].toLowerCase(Locale.ROOT)
                    .contains("recylerview"));
        }
    }

    /**
     * On the light constructor path, a snapshot depends only on size. No position check against a
     * package rect is made, unlike updateSnapshotFlag.
     */
    private void refreshSnapshot() {
        needSnapshot = isSmallImage();
        if (needSnapshot) {
            captureBitmap();
            captureGrayBitmap();
        }
    }

    private void updateBackground() {
        hasBackground = view.getBackground() != null;
        backgroundClass = hasBackground ? view.getBackground().getClass().toString() : "";

    }

    /**
     * Reads the live view's state into the node for the light constructor. It must run before
     * updateClickable, which reads listLike, and before refreshSnapshot, which reads rect and
     * imageView.
     */
    private void loadFromView() {
        text = ViewHelper.getTextOrFallback(view, null);
        description = ViewHelper.getContentDescription(view);
        hint = ViewHelper.getHintText(view);
        idName = ViewHelper.getResourceName(view);
        zScale = view.getZ();
        className = view.getClass().getName();
        rect = NodeUtil.getViewRect(view);
        visible = (view.getVisibility() == View.VISIBLE);
        focused = view.hasFocus();
        viewHashCode = view.hashCode();
        viewTypes = WidgetTypes.describeTypes(view);
        viewClasses = WidgetTypes.classesFor(viewTypes);
        if (seekBar) {
            updateSeekBarProgress();
        }
        updateScrollState();
    }

    /**
     * Derives clickability from the father's already computed flags. A list-like view is never
     * self-clickable through its own click flags, but a child of a list-like father that has a
     * touch listener is. For example, a plain row with an OnTouchListener inside a list becomes
     * selfClickable = true, and clickable then follows from selfClickable or the father's
     * clickable.
     */
    private void updateClickable() {
        canTouch = NodeUtil.hasTouchListener(view);
        selfClickable = view.isClickable() || view.isContextClickable()
                || view.isLongClickable();

        selfClickable = selfClickable && !this.listLike;
        if (!selfClickable && father != null && father.listLike && canTouch) {
            selfClickable = true;
        }
        clickable = selfClickable || (father != null && father.clickable);
    }

    /**
     * Renders the view at its measured size over a white fill. A zero or negative measured
     * dimension leaves bitmap untouched, which is null unless a setter stored one.
     */
    private void captureBitmap() {
        if (needSnapshot) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            bitmap = android.graphics.Bitmap
                    .createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return;
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        }
    }

    /**
     * Same as captureBitmap, but over a light gray fill, so both bitmaps have the same size and
     * differ only in the background under transparent areas.
     */
    private void captureGrayBitmap() {
        if (needSnapshot) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            grayBitmap = android.graphics.Bitmap
                    .createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            if (grayBitmap == null) {
                return;
            }
            Canvas canvas = new Canvas(grayBitmap);
            canvas.drawColor(Color.LTGRAY);
            view.draw(canvas);
        }
    }

    /**
     * Joins text, description and hint with single spaces; for example "OK", "" and "" give "OK
     * ". Because the result is never empty, even when all three parts are empty, the label is
     * built only once.
     */
    private void buildLabel() {
        if (TextUtils.isEmpty(label)) {
            label = text + " " + description + " " + hint;
        }
    }

    /**
     * Normalizes progress into 0..1 relative to min. For example, min 10, max 50 and progress 30
     * give a range of 40 and a position of 20, so 0.5. A range under 1 is treated as 1, which
     * avoids division by zero.
     */
    private void updateSeekBarProgress() {
        if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            float max = seekBar.getMax() - seekBar.getMin();
            if (max < 1f) {
                max = 1f;
            }
            float process = seekBar.getProgress() - seekBar.getMin();
            if (process < 0f) {
                process = 0f;
            }
            if (process > max) {
                process = max;
            }
            seekBarProgress = process / max;
        }
    }

    /**
     * For class short names containing "fasttext", text is always replaced by the description. For
     * short names containing "textview", the description only fills an empty text. A null resource
     * name becomes "".
     */
    private void updateTextAndId(View view, String viewName) {
        if (viewName.toLowerCase(Locale.ROOT).contains("fasttext")) {
            text = description;
        }
        idName = ViewHelper.getResourceName(view);
        if (idName == null) {
            idName = "";
        }

        if (viewName.toLowerCase(Locale.ROOT).contains("textview")) {
            if (TextUtils.isEmpty(text)) {
                text = description;
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getGrayBitmap() {
        return grayBitmap;
    }

    public String getText() {
        return text;
    }

    public Rect getRect() {
        return rect;
    }

    public ViewNode getFather() {
        return father;
    }

    public View getView() {
        return view;
    }

    public String getDescription() {
        return description;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isSelfClickable() {
        return selfClickable;
    }

    public int getId() {
        return id;
    }

    public int getFatherId() {
        return fatherId;
    }

    public String getHint() {
        return hint;
    }

    public String getPossibleIntention() {
        return possibleIntention;
    }

    public String getImplicitIntent() {
        return implicitIntent;
    }

    public String getImplicitIntentExtra() {
        return implicitIntentExtra;
    }

    public int getDepth() {
        return depth;
    }

    boolean isAccessible() {
        return accessible;
    }

    ViewNode getDeepestChild() {
        return deepestChild;
    }

    /**
     * Returns this node if it is self-clickable. Otherwise, from each node it steps to
     * deepestChild when that points elsewhere and to the father when it is unset or points to
     * itself. It returns null if the chain runs out without finding a self-clickable node.
     */
    public ViewNode getClickableAncestor() {
        ViewNode cur = this;
        while (cur != null && !cur.isSelfClickable()) {
            if (cur.deepestChild == null || cur.deepestChild == cur) {
                cur = cur.father;
            } else {
                cur = cur.deepestChild;
            }
        }
        return cur;
    }

    /**
     * Builds the label on first use, so later changes to text, description or hint do not change a
     * label that was already built.
     */
    String getLabel() {
        if (TextUtils.isEmpty(label)) {
            buildLabel();
        }
        return label;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Produces one "key,value" line per field between the two markers, with values appended as
     * they are. rect must be non-null here, because its coordinates are read directly.
     */
    List<String> toPrintLines() {
        List<String> lines = new ArrayList<>();
        lines.add(START_MARKER);
        lines.add("text," + text);
        lines.add("description," + description);
        lines.add("hint," + hint);
        lines.add("className," + className);
        lines.add("idName," + idName);
        lines.add("rect," + rect.left + ',' + rect.top + "," + rect.right + "," + rect.bottom);
        lines.add("isCanTouch," + canTouch);
        lines.add("isClickable," + clickable);
        lines.add("isSelfClickable," + selfClickable);
        lines.add("isVisible," + visible);
        lines.add("isEditText," + editText);
        lines.add("isSearch," + search);
        lines.add("isViewGroup," + viewGroup);
        lines.add("isCheckBox," + checkBox);
        lines.add("isImageView," + imageView);
        lines.add("isWebView," + web);
        lines.add("isSwitch," + switchWidget);
        lines.add("isHasBackGround," + hasBackground);
        lines.add("isSeekBar," + seekBar);
        lines.add("isFocus," + focused);
        lines.add("isSelected," + selected);
        lines.add("isSpinner," + spinner);

        lines.add("id," + id);
        lines.add("fatherId," + fatherId);
        lines.add("viewHashCode," + viewHashCode);
        lines.add("depth," + depth);
        lines.add("backgroundColor," + backgroundColor);
        lines.add("alpha," + alpha);
        lines.add("seekBarProcess," + seekBarProgress);

        lines.add("zScale," + zScale);
        lines.add("isScrollableHorizontally," + scrollableHorizontally);
        lines.add("isScrollableVertically," + scrollableVertically);

        lines.add(END_MARKER);
        return lines;
    }

    /**
     * Web takes precedence over Flutter; OCR is never returned by this method.
     */
    public NodeKind getNodeKind() {
        if (web) {
            return NodeKind.WEB;
        }

        if (flutter) {
            return NodeKind.FLUTTER;
        }

        return NodeKind.OTHER;
    }

    float getZScale() {
        return zScale;
    }

    public List<ViewNode> getChildren() {
        return children;
    }

    boolean isCovered() {
        return covered;
    }

    boolean isCanTouch() {
        return canTouch;
    }

    boolean isScrollableVertically() {
        return scrollableVertically;
    }

    public boolean isListLike() {
        return listLike;
    }

    boolean isLayoutChanged() {
        return layoutChanged;
    }

    /**
     * Counts a node as visual when it has a background or is text- or image-like, either by its
     * own flags or by the classes derived from viewTypes.
     */
    boolean hasVisualContent() {
        return hasBackground || textView || imageView
                || hasViewClass(android.widget.TextView.class)
                || hasViewClass(android.widget.ImageView.class);
    }

    String getWebTag() {
        return webTag;
    }

    long getArea() {
        return DisplayUtils.area(rect);
    }

    public boolean isOnScreen() {
        return onScreen;
    }

    public int getDepthWeight() {
        return depthWeight;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public String getViewId() {
        return viewId;
    }

    public String getIdName() {
        return idName;
    }

    public boolean getFocused() {
        return focused;
    }

    public boolean isSwitch() {
        return switchWidget;
    }

    boolean isEnabled() {
        return enabled;
    }

    boolean isSeekBar() {
        return seekBar;
    }

    boolean isIgnored() {
        return ignored;
    }

    public boolean isWebView() {
        return web;
    }

    boolean hasBackground() {
        return hasBackground;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isVisible() {
        return visible;
    }

    boolean isSkipped() {
        return skipped;
    }

    public boolean isEditText() {
        return editText;
    }

    public boolean isSearch() {
        return search;
    }

    public boolean isViewGroup() {
        return viewGroup;
    }

    boolean isCheckBox() {
        return checkBox;
    }

    public boolean hasSnapshot() {
        return needSnapshot;
    }

    public boolean isImageView() {
        return imageView;
    }

    public boolean isTextView() {
        return textView;
    }

    @Override
    public String toString() {
        return "ViewNode{" +
                "text='" + text + '\'' +
                ", description='" + description + '\'' +
                ", hint='" + hint + '\'' +
                ", rect=" + rect +
                ", id=" + id +
                ", fatherId=" + fatherId +
                ", depth=" + depth +
                ", isSelected=" + selected +
                ", viewHashCode=" + viewHashCode +
                ", idName='" + idName + '\'' +
                ", possibleIntention:'" + possibleIntention + '\'' +
                ", implicitIntent:'" + implicitIntent +
                ", implicitIntentExtra:'" + implicitIntentExtra + '\'' +
                ", isClickable=" + clickable +
                '\'' +
                '}';
    }

    boolean isBlocked() {
        return blocked;
    }

    public float getAlpha() {
        return alpha;
    }

    boolean isOverlay() {
        return overlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always returns 0; no timestamp is stored on the node.
     */
    public long getTimestamp() {
        return 0L;
    }

    /**
     * Field order here is a wire format shared with ViewNode(Parcel): any added or reordered write
     * must be mirrored there. view, activity, father, children, tags, label and the intent fields
     * are not written, so an unparcelled node stands alone without tree links.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeString(description);
        parcel.writeString(this.hint);
        parcel.writeString(className);
        parcel.writeString(idName);
        parcel.writeString(backgroundClass);
        parcel.writeString(viewTypes);
        parcel.writeParcelable(rect, i);
        parcel.writeBoolean(clickable);
        parcel.writeBoolean(selfClickable);
        parcel.writeBoolean(visible);
        parcel.writeBoolean(editText);
        parcel.writeBoolean(search);
        parcel.writeBoolean(viewGroup);
        parcel.writeBoolean(checkBox);
        parcel.writeBoolean(imageView);
        parcel.writeBoolean(web);
        parcel.writeBoolean(switchWidget);
        parcel.writeBoolean(hasBackground);
        parcel.writeBoolean(seekBar);
        parcel.writeBoolean(focused);
        parcel.writeBoolean(selected);
        // needSnapshot is written before the bitmaps so the reader knows whether bitmap data
        // follows at the end.
        parcel.writeBoolean(needSnapshot);
        parcel.writeBoolean(flutter);

        parcel.writeBoolean(spinner);
        parcel.writeBoolean(textView);
        parcel.writeBoolean(canTouch);
        parcel.writeBoolean(scrollableHorizontally);
        parcel.writeBoolean(scrollableVertically);
        parcel.writeBoolean(listLike);
        parcel.writeBoolean(button);
        parcel.writeInt(id);
        parcel.writeInt(fatherId);
        parcel.writeInt(viewHashCode);
        parcel.writeInt(depth);
        parcel.writeFloat(alpha);
        parcel.writeFloat(seekBarProgress);
        parcel.writeFloat(zScale);

        parcel.writeInt(backgroundColor);
        parcel.writeString(viewId);

        writeBitmaps(parcel, i);
    }

    public int getViewHashCode() {
        return viewHashCode;
    }

    public int getIndex() {
        return index;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setHasBackground(boolean b) {
        hasBackground = b;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setViewGroup(boolean viewGroup) {
        this.viewGroup = viewGroup;
    }

    void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    void setOverlay(boolean b) {
        overlay = b;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setClickable(boolean b) {
        clickable = b;
    }

    public void setSelfClickable(boolean b) {
        selfClickable = b;
    }

    void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    void setFlutter(boolean flutter) {
        this.flutter = flutter;
    }

    void setCovered(boolean covered) {
        this.covered = covered;
    }

    void setLayoutChanged(boolean b) {
        layoutChanged = b;
    }

    void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    void setPossibleIntention(String possibleIntention) {
        this.possibleIntention = possibleIntention;
    }

    public void setImplicitIntent(String s) {
        implicitIntent = s;
    }

    public void setImplicitIntentExtra(String s) {
        implicitIntentExtra = s;
    }

    void setWebTag(String webTag) {
        this.webTag = webTag;
    }

    /**
     * Appends only; the child's father and fatherId are not updated here.
     */
    void addChild(ViewNode node) {
        children.add(node);
    }

    public void setAnchorY(float y) {
        anchorY = y;
    }

    public void setAnchorX(float x) {
        anchorX = x;
    }

    /**
     * Needs rect and the imageView, button, viewGroup, selfClickable and blocked flags to be set
     * already, which is why the full constructor calls it after fillFromViewTree and
     * detectWebView.
     */
    private void updateSnapshotFlag(Rect packageRect) {
        // Take a snapshot only when the node is small enough and its center lies inside the package rect.
        final int x = (rect.left + rect.right) / 2;
        final int y = (rect.top + rect.bottom) / 2;
        long maxSmallImagePixelNumber = ImageResolver.maxPixels;
        boolean isSmallImage = (DisplayUtils.area(rect)) <= maxSmallImagePixelNumber;
        boolean isAtScreenCenter = packageRect.contains(x, y);
        boolean isSmallAndCutImage = isSmallImage && isAtScreenCenter;
        // For example, a 100x100 image button whose centre (50, 50) lies inside the package rect,
        // and whose area is within the limit, gets a snapshot. So does a small, self-clickable,
        // non-group view in the same position, provided neither is blocked.
        needSnapshot = (isSmallAndCutImage && (imageView || button)
                || isSmallAndCutImage && !viewGroup && !blocked && selfClickable)
                && !blocked;
    }

    /**
     * A view counts as web content by type or when its class short name contains "webview". Web
     * content is then forced to be both clickable and self-clickable.
     */
    private void detectWebView(View view, String shortName) {
        web = (view instanceof WebView
                || shortName.toLowerCase(Locale.ROOT).contains("webview"));
        if (web) {
            clickable = true;
            selfClickable = true;
        }
    }

    /**
     * Recomputes imageView, scrollability, listLike and clickability for the full constructor,
     * using instanceof and the class short name in splits. Father must be fully built, because its
     * listLike and clickable flags are read.
     */
    private void fillFromViewTree(View view, Rect packageRect, ViewNode Father,
                                  String[] splits) {
        if (splits.length >= 1) {
            imageView = (view instanceof ImageView
                    || splits[splits.length - 1].toLowerCase(Locale.ROOT).contains("photoview")
                    || splits[splits.length - 1].toLowerCase(Locale.ROOT)
                    .contains("detailiconfonttextview"));

        }
        scrollableHorizontally = view.canScrollHorizontally(-1) | view.canScrollHorizontally(1);
        scrollableVertically = view.canScrollVertically(-1) | view.canScrollVertically(1);

        listLike = view instanceof AbsListView
                || (view instanceof ViewGroup
                && splits[splits.length - 1].toLowerCase(Locale.ROOT)
                .contains("recyclerview"))
                || (view instanceof ViewGroup
                && splits[splits.length - 1].toLowerCase(Locale.ROOT)
                .contains("recylerview"));

        // 假定矩形小于总面积0.7且有可点击属性的是可点击的。
        selfClickable = view.isClickable() || view.isContextClickable()
                || view.isLongClickable();
        // For example, with a 1000x2000 package rect the limit is 1,400,000 pixels, so a clickable
        // 1000x1500 view (1,500,000) is not treated as self-clickable.
        selfClickable = selfClickable && (DisplayUtils.area(rect)) < DisplayUtils
                .area(packageRect) * 0.7;

        selfClickable = isSelfClickable() && !listLike;
        selfClickable = selfClickable || "mini播放条".equals(description);
        // canTouch here was set in fillFromView, so it already includes its rect position
        // conditions.
        selfClickable = selfClickable || (className.contains("com.taobao") && canTouch);
        // Every direct child of a list-like father becomes self-clickable, whatever its own flags
        // say.
        selfClickable = selfClickable || (Father != null && Father.listLike);
        clickable = selfClickable || (Father != null && Father.clickable);

        // Class short names containing these switch spellings are forced to be clickable,
        // overriding the list and area rules above.
        String splits_1 = splits[splits.length - 1].toLowerCase(Locale.ROOT);
        if (splits_1.contains("switchbutton") || splits_1.contains("switchbtn")) {
            clickable = true;
            selfClickable = true;
        }
    }

    /**
     * Chooses how to judge the background by drawable type. With no drawable at all, hasBackground
     * copies listLike. backgroundClass changes only when a drawable exists, so otherwise it keeps
     * its default.
     */
    private void detectBackground(View view, String packageName, boolean isWebInterface) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            applyColorBackground((ColorDrawable) background);
        } else if (background instanceof BitmapDrawable) {
            analyzeBitmapBackground(packageName, isWebInterface,
                    (BitmapDrawable) background);
        } else if (background != null) {
            setBackgroundFromPackage(packageName, isWebInterface);
        } else {
            hasBackground = listLike;
        }

        if (background != null) {
            backgroundClass = background.getClass().toString();
        }
    }

    /**
     * Only web interfaces from the two listed package names count as having a background. The full
     * constructor always passes false, so on that path this sets false.
     */
    private void setBackgroundFromPackage(String packageName, boolean isWebInterface) {
        if (isWebInterface && (packageName.contains("com.tencent.qqmusic.activity")
                || packageName.contains("com.android.mediacenter"))) {
            hasBackground = true;
        } else {
            hasBackground = false;
        }
    }

    private void analyzeBitmapBackground(String packageName, boolean isWebInterface,
                                         BitmapDrawable background) {
        if (isWebInterface && (packageName.contains("com.tencent.qqmusic.activity")
                || packageName.contains("com.android.mediacenter"))) {
            hasBackground = true;
        } else {
            // A BitmapDrawable with no bitmap counts as no background.
            if (background.getBitmap() == null) {
                hasBackground = false;
                return;
            }
            int width = background.getBitmap().getWidth();
            int height = background.getBitmap().getHeight();
            int alphaCounter = 0;
            // Sample random pixels; the bitmap counts as a background when most of them are opaque.
            for (int i = 0; i < 10; ++i) {
                // nextDouble is below 1, so coordinates stay within 0..width-1 and 0..height-1,
                // provided the bitmap has a non-zero size.
                int randw = (int) (random.nextDouble() * width);
                int randh = (int) (random.nextDouble() * height);
                int pixel = background.getBitmap().getPixel(randw, randh);
                int alpha = Color.alpha(pixel);
                if (alpha > 127) {
                    ++alphaCounter;
                }
            }
            // For example, 6 opaque samples out of 10 give true, while exactly 5 give false.
            hasBackground = alphaCounter > 5;
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. view, activity and father stay
     * null after reading, and viewClasses is rebuilt from the parcelled viewTypes rather than
     * read.
     */
    public ViewNode(Parcel parcel) {
        text = parcel.readString();
        description = parcel.readString();
        hint = parcel.readString();
        className = parcel.readString();
        idName = parcel.readString();
        backgroundClass = parcel.readString();
        viewTypes = parcel.readString();

        viewClasses = WidgetTypes.classesFor(viewTypes);

        rect = parcel.readParcelable(Rect.class.getClassLoader());
        clickable = parcel.readBoolean();
        selfClickable = parcel.readBoolean();
        visible = parcel.readBoolean();
        editText = parcel.readBoolean();
        search = parcel.readBoolean();
        viewGroup = parcel.readBoolean();
        checkBox = parcel.readBoolean();
        imageView = parcel.readBoolean();
        web = parcel.readBoolean();
        switchWidget = parcel.readBoolean();
        hasBackground = parcel.readBoolean();
        seekBar = parcel.readBoolean();
        focused = parcel.readBoolean();
        selected = parcel.readBoolean();
        needSnapshot = parcel.readBoolean();
        flutter = parcel.readBoolean();
        spinner = parcel.readBoolean();
        textView = parcel.readBoolean();
        canTouch = parcel.readBoolean();
        scrollableHorizontally = parcel.readBoolean();
        scrollableVertically = parcel.readBoolean();
        listLike = parcel.readBoolean();
        button = parcel.readBoolean();
        id = parcel.readInt();
        fatherId = parcel.readInt();
        viewHashCode = parcel.readInt();
        depth = parcel.readInt();
        alpha = parcel.readFloat();
        seekBarProgress = parcel.readFloat();
        zScale = parcel.readFloat();
        backgroundColor = parcel.readInt();
        viewId = parcel.readString();

        // Marks a self-clickable node as its own deepestChild, so getClickableAncestor stops on
        // it.
        if (selfClickable) {
            deepestChild = this;
        }

        // Bitmaps follow the other fields only when needSnapshot was written as true.
        if (needSnapshot) {
            bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
            grayBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        }
    }

    /**
     * this.alpha is the product of the alphas along the ancestor chain, so fillFromView must have
     * run first. This sets hasBackground from the color alpha and the node alpha.
     */
    private void applyColorBackground(ColorDrawable background) {
        backgroundColor = background.getColor();
        // A nearly transparent color, or a nearly transparent node, does not count as a background.
        int alpha = Color.alpha(backgroundColor);
        // For example, an opaque color (alpha 255) on a node whose alpha chain multiplies to 0.05
        // still gives no background.
        if (alpha < 200 || this.alpha < 0.1) {
            hasBackground = false;
        } else {
            hasBackground = true;
        }
    }

    public float getSeekBarProgress() {
        return seekBarProgress;
    }

    boolean isClipped() {
        return clipped;
    }

    public void setSwitch(boolean isSwitch) {
        switchWidget = isSwitch;
    }

    void setGrayBitmap(Bitmap bit) {
        grayBitmap = bit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Keeps the deepest node reported so far; when two nodes have equal depth, the one reported
     * first is kept.
     */
    void updateDeepestChild(ViewNode node) {
        if (deepestChild == null || deepestChild.depth < node.depth) {
            deepestChild = node;
        }
    }

    void setZScale(float zScale) {
        this.zScale = zScale;
    }

    void setClipped(boolean b) {
        clipped = b;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public void setIndex(int i) {
        index = i;
    }

    public void setBitmap(Bitmap bit) {
        bitmap = bit;
    }

    public void setRect(Rect r) {
        rect = r;
    }

    public void setFather(ViewNode father) {
        this.father = father;
    }

    /**
     * List.contains compares Class objects by equality, so a subclass matches only if
     * WidgetTypes.classesFor listed it itself.
     */
    boolean hasViewClass(Class cls) {
        return viewClasses.contains(cls);
    }

    public enum NodeKind {
        WEB, FLUTTER, OTHER, OCR;
    }

    /**
     * A node with no view, for fixed widgets; its fields come from the setters.
     */
    public ViewNode() {
    }

    /**
     * Builds a root node with no activity.
     */
    public ViewNode(int id, Rect packageRect) {
        this(id, null, packageRect);
    }

    /**
     * Builds the tree root without a view: depth 0, no father, and a rect covering the whole
     * package rect.
     */
    public ViewNode(int id, Activity curActivity, Rect packageRect) {
        activity = curActivity;
        this.id = id;
        fatherId = -1;
        depth = 0;
        view = null;
        viewHashCode = -2;
        className = "FakeRoot";
        rect = packageRect;
    }

    /**
     * Builds a node for a web element under an existing father, which must not be null. Only
     * elements with no children are self-clickable, and clickable also inherits from the father.
     */
    public ViewNode(int id, ViewNode father, Activity curActivity, ViewNode2 webView) {
        activity = curActivity;
        this.id = id;

        this.fatherId = father.getId();
        depth = father.getDepth() + 1;
        visible = true;
        selfClickable = webView.getChildren().size() == 0;
        clickable = selfClickable | father.isClickable();
        view = null;
        viewHashCode = -3;
        className = "testWebNode." + webView.getName();

        hint = webView.getHint();
        rect = webView.getRect();
        text = webView.getText();
        if (text == null) {
            text = "";
        }

        web = true;
        editText = webView.isEditable();
        // For an INPUT, a "checkbox" type marks a switch, a "search" type marks both an edit field
        // and a search field, and any other type marks an edit field. TEXTAREA, IMG and LI set
        // their own flags, and any other tag keeps the editable flag from ViewNode2.
        switch (webView.getName()) {
            case "INPUT":
                if ("checkbox".equals(webView.getInputType())) {
                    switchWidget = true;
                    break;
                }
                if ("search".equals(webView.getInputType())) {
                    editText = true;
                    search = true;
                    break;
                }
                editText = true;
                break;
            case "TEXTAREA":
                editText = true;
                break;
            case "IMG":
                imageView = true;
                break;
            case "LI":
                viewGroup = true;
                break;
        }

        // When web editing is disabled in ConfigManager, no web node is treated as editable,
        // whatever its tag.
        if (!ConfigManager.getInstance().isWebEditEnabled()) {
            editText = false;
        }
    }

    /**
     * Builds a node through a lighter path. The steps run in order because updateClickable needs
     * listLike from loadFromView, and refreshSnapshot needs rect and imageView.
     */
    public ViewNode(View view, int id, ViewNode father) {
        this.view = view;
        this.id = id;
        this.father = father;

        fatherId = father != null ? father.getId() : -1;
        depth = father != null ? father.getDepth() + 1 : 0;

        loadFromView();
        updateClickable();
        updateBackground();
        refreshSnapshot();
    }

    /**
     * Builds a node from a live view. fillFromView sets base fields and the father link,
     * fillFromViewTree and detectWebView then settle clickability, and background, text fixes,
     * snapshot and resource id follow, each after the flags it reads.
     */
    public ViewNode(View view, Rect packageRect, int id, String packageName,
                    Activity curActivity, ViewNode father) {
        fillFromView(view, id, curActivity, father);

        String[] splits = className.split("\\.");
        // If the class name splits into nothing, construction stops early and leaves only the
        // fields set by fillFromView.
        if (splits.length == 0) {
            return;
        }

        fillFromViewTree(view, packageRect, father, splits);
        detectWebView(view, splits[splits.length - 1]);
        detectBackground(view, packageName, false);
        updateTextAndId(view, splits[splits.length - 1]);

        zScale = view.getZ();

        updateSnapshotFlag(packageRect);
        captureBitmap();
        captureGrayBitmap();
        if (seekBar) {
            updateSeekBarProgress();
        }
        calcViewId();
    }

    /**
     * Copies the view's base state and links the node to its father, which must already be built.
     */
    private void fillFromView(View view, int id, Activity curActivity, ViewNode Father) {
        activity = curActivity;
        this.view = view;
        this.id = id;
        fatherId = Father == null ? -1 : Father.id;
        depth = Father == null ? 0 : Father.depth + 1;
        this.father = Father;

        this.text = ViewHelper.getTextOrFallback(view, null);
        this.description = ViewHelper.getContentDescription(view);
        this.hint = ViewHelper.getHintText(view);
        className = view.getClass().getName();
        this.rect = NodeUtil.getViewRect(view);
        // Touch counts only when a touch listener exists and the rect starts below the top edge
        // (top > 0) and ends past 80 pixels down.
        this.canTouch = NodeUtil.hasTouchListener(view) && rect.bottom > 80 && rect.top > 0;
        this.visible = (view.getVisibility() == View.VISIBLE);
        this.focused = view.hasFocus();
        this.viewHashCode = view.hashCode();
        this.editText = view instanceof EditText;
        this.viewGroup = view instanceof ViewGroup;
        this.checkBox = view instanceof CheckBox;
        this.spinner = view instanceof Spinner;
        this.textView = view instanceof TextView;
        this.button = view instanceof Button;
        this.switchWidget = view instanceof Switch;
        this.seekBar = view instanceof SeekBar;
        // A checkbox is never marked selected here, even if its view reports being selected.
        this.selected = (!checkBox) && (view.isSelected());
        // Alpha multiplies down the chain; for example, a father at 0.5 and a view at 0.4 give
        // 0.2.
        this.alpha = view.getAlpha() * (Father == null ? 1.0f : Father.getAlpha());
    }

}
