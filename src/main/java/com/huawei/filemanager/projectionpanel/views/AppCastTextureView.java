/*
 * Shows an app cast on a TextureView and keeps a virtual display sized to match it. When the
 * surface texture first becomes available, setTextureAvailable works out a target size. It then
 * either creates the virtual display on that surface or, if one is already active, asks the
 * animation manager to resize it. Size and visibility changes only raise needUpdateTextureView,
 * and the next frame delivered to onSurfaceTextureUpdated reruns setTextureAvailable once and
 * clears the flag. The IME is disabled for the cast display at most once, guarded by
 * needsWindowSetup, whether or not display metrics are present.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import app.capture.AppCastAnimationManager;
import app.capture.AppCastManager;
import app.capture.CastConfig;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

import java.util.Locale;
import java.util.Optional;

public class AppCastTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String LOG_TAG = AppCastTextureView.class.getSimpleName();

    private Context context;

    private AppCastAnimationManager textureRenderer;

    private AppCastManager appCastManager;

    private CastConfig projectionSettings;

    /**
     * Set by size changes, visibility changes and setNeedUpdateTextureView;
     * onSurfaceTextureUpdated consumes it by reapplying the size on the next frame and then
     * resetting it.
     */
    private boolean needUpdateTextureView;

    /**
     * Starts at -1, which differs from every View visibility constant, so callers of
     * getLastVisibility can tell that no visibility change has been seen yet.
     */
    private int lastVisibility = -1;

    /**
     * Recomputed on every setTextureAvailable call from the landscape window mode setting.
     */
    private boolean useFixedSize;

    /**
     * One-shot flag: it stays true from construction until the first setTextureAvailable call
     * disables the IME for the cast display.
     */
    private boolean needsWindowSetup;

    public AppCastTextureView(Context context) {
        super(context);
        this.context = context;
        // Registers this view as its own listener, so the four SurfaceTextureListener callbacks
        // below drive all sizing.
        setSurfaceTextureListener(this);
        needsWindowSetup = true;
        appCastManager = AppCastManager.getInstance(this.context);
        projectionSettings = CastConfig.getInstance();
        textureRenderer = AppCastAnimationManager.getInstance();
    }

    public int getLastVisibility() {
        return this.lastVisibility;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        PcUtils.logDebug(LOG_TAG, String.format(Locale.ROOT,"new width = %d, new height = %d, old width = %d, old height = %d", w, h, oldw, oldh));
        super.onSizeChanged(w, h, oldw, oldh);
        // Only marks the texture for update; the resize itself runs from onSurfaceTextureUpdated
        // on the next frame.
        needUpdateTextureView = true;
    }

    /**
     * get called when the native surface texture is ready to use
     * Fires when a SurfaceTexture is available for use.
     * Parameters:
     * surface – The SurfaceTexture for this view
     * width – The width of the surface
     * height – The height of the surface
     *
     * @param surface the native surface texture
     * @param width surface width
     * @param height surface height
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without a manager no display can be created or resized, so the surface is left unused.
        if (appCastManager == null) {
            PcUtils.logDebug(LOG_TAG, "onSurfaceTextureAvailable: mAppCastManager is null");
            return;
        }
        setTextureAvailable(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PcUtils.logDebug(LOG_TAG, "onSurfaceTextureDestroyed: ");
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        PcUtils.logDebug(LOG_TAG,"onSurfaceTextureSizeChanged: width=" + width + " ,height=" + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Runs setTextureAvailable at most once per raised flag, so steady frame updates do not
        // keep recreating or resizing the display.
        if (needUpdateTextureView) {
            setTextureAvailable(surface);
            needUpdateTextureView = false;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        PcUtils.logDebug(LOG_TAG, "onVisibilityChanged: visibility = " + visibility);
        lastVisibility = visibility;
        super.onVisibilityChanged(changedView, visibility);

        // Any visibility change, including becoming hidden, schedules a size reapply on the next
        // frame.
        needUpdateTextureView = true;

        if (visibility == View.VISIBLE) {
            // Gives focus to the cast task each time the view becomes visible.
            ActivityManagerEx.setFocusedTask(projectionSettings.getCastTaskId());
        }
    }

    @Override
    public void requestLayout() {
        PcUtils.logDebug(LOG_TAG, "requestLayout: surfaceTexture = " + (getSurfaceTexture() + ""));
        super.requestLayout();
    }

    public void setNeedUpdateTextureView(boolean needUpdateTextureView) {
        this.needUpdateTextureView = needUpdateTextureView;
    }

    public void setTextureAvailable(SurfaceTexture surface) {
        int newWidth;
        int newHeight;

        // Uses the metrics for index 0. When they are absent, no size is applied and no display is
        // created or resized, but the one-time IME setup still runs.
        Optional<DisplayMetrics> displayMetricsOptional = appCastManager.getDisplayMetricsOptional(0);
        if (!displayMetricsOptional.isPresent()) {
            if (needsWindowSetup) {
                needsWindowSetup = false;
                WindowManager wm = context.getSystemService(WindowManager.class);
                appCastManager.disableImeForDisplay(wm, projectionSettings.getDisplayId());
            }
            return;
        }

        useFixedSize = projectionSettings.isLandscapeWindowMode();
        // In landscape window mode, the size is always 1920x1080 and the stored display width and
        // height are left unchanged.
        if (useFixedSize) {
            newWidth = 1920;
            newHeight = 1080;
        } else {
            int longerSide = appCastManager.getDisplayWidth();
            int shorterSide = appCastManager.getDisplayHeight();

            // A folded screen whose default display is landscape gets a landscape size (width is
            // the longer side). Otherwise it is portrait. For example, 1080 and 2340 give 1080x2340
            // when the default display is portrait.
            if (Utils.isFoldedScreen()) {
                newWidth = projectionSettings.isDefaultDisplayLandscape() ? Math.max(longerSide, shorterSide)
                        : Math.min(longerSide, shorterSide);
                newHeight = projectionSettings.isDefaultDisplayLandscape() ? Math.min(longerSide, shorterSide)
                        : Math.max(longerSide, shorterSide);
            } else {
                // Non-folded screens are always portrait; for example, 2340 and 1080 in either
                // order give 1080x2340.
                newWidth = Math.min(longerSide, shorterSide);
                newHeight = Math.max(longerSide, shorterSide);
            }

            // The width and height are stored only on the derived-size path.
            projectionSettings.setDisplayWidth(newWidth);
            projectionSettings.setDisplayHeight(newHeight);
        }

        PcUtils.logInfo(LOG_TAG, "setTextureAvailable in, newWidth: " + newWidth + ", newHeight: " + newHeight);
        // An active display is resized in place with animation. Otherwise the buffer size is set
        // first, so the new virtual display renders at newWidth x newHeight.
        if (appCastManager.isVirtualDisplayActive()) {
            textureRenderer.animateResizeVirtualDisplay(surface, newWidth, newHeight);
        } else {
            surface.setDefaultBufferSize(newWidth, newHeight);
            appCastManager.createAppCastVirtualDisplay(surface, displayMetricsOptional.get(), newWidth, newHeight);
        }

        // Reached only when metrics are present; it shares needsWindowSetup with the early-return
        // branch, so the IME is disabled just once in total.
        if (needsWindowSetup) {
            needsWindowSetup = false;
            WindowManager wm = context.getSystemService(WindowManager.class);
            appCastManager.disableImeForDisplay(wm, projectionSettings.getDisplayId());
        }
    }
}
