/*
 * Holds the mutable state of a cast session: task ids, display ids and size, crop rect, flags,
 * projected and top package and activity names, and several mode booleans. getInstance shares one
 * lazily created instance, and the public constructor also allows separate ones. Each accessor
 * reads or writes a single field and no setter checks its argument, so a negative width or an
 * unknown id is stored as given.
 */
package app.capture;

import android.graphics.Rect;

public class CastConfig {
    private static final Object lock = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object; lock
     * guards that creation.
     */
    private static volatile CastConfig instance;

    private int handledDisplayId;
    private int displayHeight;

    private int castTaskId;
    private int topTaskId;
    private int displayId;
    private int castWindowTaskId;
    private int flags;
    private int previousCastTaskId;
    private int displayWidth;
    private boolean defaultDisplayLandscape;

    private String projectedPackageName;
    private String topActivityName;
    private String topBasePackageName;
    private String topPackageName;

    private boolean landscapeWindowMode;
    private boolean projecting;
    private boolean reconnecting;
    private boolean freeformVisible;
    private boolean oneStepLandscapeSupported;

    /**
     * Returned and replaced as the same object. No copy is made on set or get, so later changes to
     * a Rect a caller still holds show up here.
     */
    private Rect cropRect;

    /**
     * The cast task, top task, display, handled display and previous cast task ids start at -1 and
     * strings start empty, so unset values need no null checks. displayHeight, castWindowTaskId,
     * displayWidth, landscapeWindowMode and cropRect keep Java defaults: 0, false and null.
     */
    public CastConfig() {
        this.castTaskId = -1;
        this.topTaskId = -1;
        this.displayId = -1;
        this.handledDisplayId = -1;

        this.projectedPackageName = "";
        this.topActivityName = "";
        this.topPackageName = "";
        this.topBasePackageName = "";

        this.freeformVisible = false;

        this.previousCastTaskId = -1;
        this.flags = 0;

        this.projecting = false;
        this.oneStepLandscapeSupported = false;
        this.defaultDisplayLandscape = false;
        this.reconnecting = false;
    }

    /**
     * Creates the shared instance on first use under lock; the second null check stops two threads
     * that both saw null from building two instances.
     */
    public static CastConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CastConfig();
                }
            }
        }
        return instance;
    }

    public int getHandledDisplayId() {
        return this.handledDisplayId;
    }

    public void setHandledDisplayId(int handledDisplayId) {
        this.handledDisplayId = handledDisplayId;
    }

    public Rect getCropRect() {
        return this.cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public int getDisplayHeight() {
        return this.displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        // Height and width are set independently; nothing here ties them to displayId or to the
        // crop rect.
        this.displayHeight = displayHeight;
    }

    public int getDisplayWidth() {
        return this.displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayId() {
        return this.displayId;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public int getCastWindowTaskId() {
        return this.castWindowTaskId;
    }

    public void setCastWindowTaskId(int castWindowTaskId) {
        this.castWindowTaskId = castWindowTaskId;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        // Replaces the whole flag value; no bit is merged with the previous one.
        this.flags = flags;
    }

    public int getPreviousCastTaskId() {
        return this.previousCastTaskId;
    }

    public String getProjectedPackageName() {
        return this.projectedPackageName;
    }

    public int getCastTaskId() {
        return this.castTaskId;
    }

    public String getTopActivityName() {
        return this.topActivityName;
    }

    public String getTopBasePackageName() {
        return this.topBasePackageName;
    }

    public int getTopTaskId() {
        return this.topTaskId;
    }

    public String getTopPackageName() {
        return this.topPackageName;
    }

    public boolean isOneStepLandscapeSupported() {
        return this.oneStepLandscapeSupported;
    }

    public boolean isDefaultDisplayLandscape() {
        return this.defaultDisplayLandscape;
    }

    public boolean isLandscapeWindowMode() {
        return this.landscapeWindowMode;
    }

    public boolean isReconnecting() {
        return this.reconnecting;
    }

    public boolean isFreeformVisible() {
        return this.freeformVisible;
    }

    public boolean isProjecting() {
        return this.projecting;
    }

    public void setOneStepLandscapeSupported(boolean oneStepLandscapeSupported) {
        this.oneStepLandscapeSupported = oneStepLandscapeSupported;
    }

    public void setFreeformVisible(boolean freeformVisible) {
        this.freeformVisible = freeformVisible;
    }

    public void setLandscapeWindowMode(boolean landscapeWindowMode) {
        this.landscapeWindowMode = landscapeWindowMode;
    }

    /**
     * Nothing here copies castTaskId into this field, and reset leaves it as it is; callers record
     * the previous id themselves.
     */
    public void setPreviousCastTaskId(int previousCastTaskId) {
        this.previousCastTaskId = previousCastTaskId;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setReconnecting(Boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Stores whatever is given, including null, which replaces the empty-string default.
     */
    public void setProjectedPackageName(String projectedPackageName) {
        this.projectedPackageName = projectedPackageName;
    }

    public void setCastTaskId(int castTaskId) {
        this.castTaskId = castTaskId;
    }

    public void setTopActivityName(String topActivityName) {
        this.topActivityName = topActivityName;
    }

    public void setTopBasePackageName(String topBasePackageName) {
        this.topBasePackageName = topBasePackageName;
    }

    public void setTopTaskId(int topTaskId) {
        this.topTaskId = topTaskId;
    }

    public void setDefaultDisplayLandscape(boolean defaultDisplayLandscape) {
        this.defaultDisplayLandscape = defaultDisplayLandscape;
    }

    public void setTopPackageName(String topPackageName) {
        this.topPackageName = topPackageName;
    }

    public void setProjecting(boolean projecting) {
        this.projecting = projecting;
    }

    /**
     * Clears only the cast task id, projected package name and top base package name. Top
     * activity name, top package name, display id, flags, crop rect and every boolean keep their
     * values.
     */
    public void reset() {
        this.castTaskId = -1;
        this.projectedPackageName = "";
        this.topBasePackageName = "";
    }
}
