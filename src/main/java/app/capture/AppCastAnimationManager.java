/*
 * Hides virtual display resizes behind a black mask and makes each resize wait for the one before
 * it. animateResizeVirtualDisplay queues a task on the executor. While animating is set, that task
 * waits up to three seconds on resizeLatch, then installs a fresh latch and posts
 * startResizeDisplay to the main looper. When the size changes, the mask fades in, the display is
 * resized once the mask is opaque, and the mask fades out. removeListener then removes the mask,
 * clears animating and releases the latch. A separate freeform mask showing the app icon fades in
 * and out over a root view the caller supplies.
 */
package app.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

import huawei.android.widget.ProgressBar;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class AppCastAnimationManager {
    private static final Object lock = new Object();
    private static volatile AppCastAnimationManager instance;

    /**
     * Set by the queued resize task before it posts startResizeDisplay, and cleared when that
     * resize finishes; the next queued task waits only while it is true.
     */
    private volatile boolean animating;
    /**
     * Tracks only the freeform mask: it is set when the fade-in starts and cleared as soon as the
     * fade-out is scheduled, not when the view detaches.
     */
    private boolean maskShown;

    private RelativeLayout progressView;
    private RelativeLayout freeformView;

    private View maskView;
    private ImageView iconView;
    private ViewGroup.LayoutParams viewParams;
    private WindowManager.LayoutParams windowParams;

    /**
     * Bound to the virtual display by initVirtualDisplayWindowManager; when no virtual display is
     * found, the value from an earlier call is kept.
     */
    private WindowManager windowManager;
    /**
     * A count-one latch, replaced for every resize; counting it down releases a task waiting in
     * animateResizeVirtualDisplay.
     */
    private volatile CountDownLatch resizeLatch;
    /**
     * The root most recently passed to showFreeformMask; detachListener removes freeformView only
     * while this root is still its parent.
     */
    private ViewGroup parentView;

    private final Context context;
    private ExecutorService executor;
    private Handler handler;
    private AppCastManager projectionManager;

    /**
     * Builds the views once, so every later show reuses them. Without an application context the
     * views stay null, but the layout params are still built.
     */
    private AppCastAnimationManager() {
        this.animating = false;
        this.maskShown = false;
        this.executor = PcUtils.newSingleThreadPool("AppCastAnimationManager");
        this.context = FileManagerApplication.getAppContext();
        this.projectionManager = AppCastManager.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        if (this.context == null) {
            PcUtils.logWarning("AppCastAnimationManager", "initView: mContext is null");
        } else {
            // display mask
            this.maskView = new View(this.context);

            // freeform mask with the app icon
            this.freeformView = new RelativeLayout(this.context);
            this.freeformView.setBackgroundColor(Color.BLACK);
            this.freeformView.setGravity(Gravity.CENTER);
            // A square 120 dp box for the icon, converted to pixels for the current screen
            // density.
            int size = (int) Utils.dp2px(this.context.getResources(), 120.0f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
            int titleHeight = (int) this.context.getResources().getDimension(R.dimen.app_cast_title_height_default);
            this.iconView = new ImageView(context);
            // Top padding equal to the title bar height shifts the drawn icon down inside its box.
            this.iconView.setPadding(0, titleHeight, 0, 0);
            this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.freeformView.addView(iconView, layoutParams);

            // progress bar
            ProgressBar progress = new ProgressBar(this.context);
            this.progressView = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams progressParams =
                    new RelativeLayout.LayoutParams(-2, -2);
            this.progressView.setGravity(Gravity.CENTER);
            this.progressView.addView(progress, progressParams);
        }

        // Fills the parent in both directions (-1 is MATCH_PARENT); used when freeformView is
        // added to the caller's root.
        this.viewParams = new ViewGroup.LayoutParams(-1, -1);
        // One window params object is shared by the display mask and the progress view.
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.type = 2038;
        this.windowParams.format = 1;
    }

    /**
     * Static so ResizeEndListener can resize through the manager once the mask is opaque; without
     * a cast manager it only logs.
     */
    static void resizeVirtualDisplay(AppCastAnimationManager manager, SurfaceTexture texture, int width, int height) {
        AppCastManager castManager = manager.projectionManager;
        if (castManager == null) {
            PcUtils.logWarning("AppCastAnimationManager", "resizeVirtualDisplay: mAppCastManager is null");
        } else {
            castManager.resizeVdToFullScreen(texture, width, height);
        }
    }

    /**
     * Attaches the mask with a transparent background, so the colour animation that follows starts
     * from invisible.
     */
    private void addDisplayMask() {
        if (this.maskView == null || this.windowParams == null) {
            PcUtils.logWarning("AppCastAnimationManager", "addDisplayMask: mDisplayMask or mDisplayMaskLayoutParams is null");
        } else {
            initVirtualDisplayWindowManager();
            this.maskView.setBackgroundColor(Color.TRANSPARENT);
            // The parent check stops a second attach; if the mask is already attached, only its
            // colour is reset to transparent.
            if (this.windowManager != null && this.maskView.getParent() == null) {
                try {
                    this.windowManager.addView(this.maskView, this.windowParams);
                } catch (IllegalStateException | IllegalArgumentException ex) {
                    PcUtils.logError("AppCastAnimationManager", "The specified child mDisplayMask already has a parent");
                }
            }
        }
    }

    /**
     * Drives the view's alpha property through setAlpha, from one value to the other over period
     * milliseconds.
     */
    private ObjectAnimator fadeAnimator(View view, float from, float to, long period) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(period);
        return animator;
    }

    /**
     * Drives backgroundColor through setBackgroundColor over period milliseconds.
     */
    private ValueAnimator colorAnimator(View view, int from, int to, long period) {
        ValueAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor",
                from, to);
        // ArgbEvaluator blends each channel separately. Plain int steps from TRANSPARENT (0) to
        // BLACK (0xFF000000, -16777216) would give 0xFF800000 halfway, an opaque dark red, instead
        // of half-transparent black.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(period);
        return animator;
    }

    /**
     * Creates the one shared manager on first call. A first call made before the application
     * context exists leaves every view null for as long as the instance lives.
     */
    public static synchronized AppCastAnimationManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppCastAnimationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up the projection's current virtual display on each call, so views added afterwards go
     * to that display rather than the default screen.
     */
    private void initVirtualDisplayWindowManager() {
        if (projectionManager == null || context == null) {
            PcUtils.logWarning("AppCastAnimationManager", "initVirtualDisplayWindowManager: key parameter is empty.");
        } else {
            VirtualDisplay display = this.projectionManager.getVirtualDisplay();
            if (display == null) {
                PcUtils.logWarning("AppCastAnimationManager", "initVirtualDisplayWindowManager: virtualDisplay is empty.");
            } else {
                this.windowManager = context.createDisplayContext(display.getDisplay()).getSystemService(WindowManager.class);
            }
        }
    }

    /**
     * Attaches the mask and fades it from transparent to black over 400 ms. The caller's listener
     * hears the end, and the mask stays attached and black until animatorRemoveDisplayMask.
     */
    public void animatorAddDisplayMask(Animator.AnimatorListener listener) {
        addDisplayMask();
        ValueAnimator animator = colorAnimator(this.maskView, Color.TRANSPARENT,
                Color.BLACK, 400L);
        animator.addListener(listener);
        animator.start();
    }

    public void addProgressBar() {
        // Skips a second attach when the progress view is already on a window, and adds nothing if
        // no window manager has ever been obtained.
        if (this.progressView == null || this.progressView.isAttachedToWindow()) {
            PcUtils.logWarning("AppCastAnimationManager", "addProgressBar: view status is abnormal: " + this.progressView);
        } else {
            initVirtualDisplayWindowManager();
            if (this.windowManager != null) {
                this.windowManager.addView(this.progressView, this.windowParams);
            }
        }
    }

    /**
     * Returns at once; the resize runs later on the main thread, after the executor task has
     * waited for any earlier resize.
     */
    public void animateResizeVirtualDisplay(SurfaceTexture texture, int width, int height) {
        this.executor.execute(() -> {
            PcUtils.logInfo("AppCastAnimationManager", "animateResizeVirtualDisplay: execute start");
            if (this.animating) {
                try {
                    PcUtils.logInfo("AppCastAnimationManager", "animateResizeVirtualDisplay: await");
                    // Blocks the executor thread until the earlier resize counts down or three
                    // seconds pass; after a timeout the old latch is dropped and this resize goes
                    // ahead anyway.
                    boolean isTimeout = this.resizeLatch.await(3L, TimeUnit.SECONDS);
                    PcUtils.logInfo("AppCastAnimationManager", "mAnimatorLock: isTimeOut: " + !isTimeout);
                } catch (InterruptedException e) {
                    PcUtils.logError("AppCastAnimationManager", "mAnimatorLock await error!");
                }
            }
            // The fresh latch and the flag are set before posting, so a request queued behind this
            // one sees animating and waits for it.
            this.resizeLatch = new CountDownLatch(1);
            animating = true;
            // Posted to the main looper because startResizeDisplay touches views and starts
            // animators.
            this.handler.post(() -> startResizeDisplay(texture, width, height));
        });
    }

    /**
     * Acts only while a freeform window is visible. The icon defaults to the wireless projection
     * drawable. It is replaced by the application icon of the stored projected package, when that
     * package is installed.
     */
    public void showFreeformMask(ViewGroup freeformRoot) {
        if (!ActivityManagerEx.isFreeFormVisible()) {
            PcUtils.logWarning("AppCastAnimationManager", "freeform is invisible, ignore animator");
        } else if (this.context == null || freeformRoot == null) {
            PcUtils.logWarning("AppCastAnimationManager", "animatorAddFreeFromMask: mContext or rootView is null.");
        } else {
            this.parentView = freeformRoot;
            // Alpha is zeroed before attaching, so the mask does not appear at full opacity before
            // the fade-in starts.
            freeformView.setAlpha(0.0f);
            String projectedPkgName = CastConfig.getInstance().getProjectedPackageName();
            Drawable icon = ContextCompat.getDrawable(this.context, R.drawable.ic_public_wireless_projection);
            PackageManager packageManager = this.context.getPackageManager();
            try {
                icon = packageManager.getApplicationIcon(projectedPkgName);
            } catch (PackageManager.NameNotFoundException e) {
                PcUtils.logWarning("AppCastAnimationManager", "animatorAddFreeFromMask: app not found");
            }
            this.iconView.setImageDrawable(icon);
            ViewGroup parentView = this.parentView;
            View childView = this.freeformView;
            ViewGroup.LayoutParams layoutParams = this.viewParams;
            if (parentView == null || childView == null) {
                PcUtils.logWarning("AppCastAnimationManager", "safeAddView: parentView or childView is null");
            } else if (childView.getParent() != null) {
                PcUtils.logWarning("AppCastAnimationManager", "safeAddView: childView has parent, remove it");
                ViewParent childParent = childView.getParent();
                if (!(childParent instanceof ViewGroup)) {
                    PcUtils.logWarning("AppCastAnimationManager", "safeAddView: childView parent is not ViewGroup");
                } else {
                    ((ViewGroup) childParent).removeView(childView);
                    parentView.addView(childView, layoutParams);
                }
            } else {
                parentView.addView(childView, layoutParams);
            }
            this.maskShown = true;
            fadeAnimator(this.freeformView, 0.0f, 1.0f, 400L).start();
        }
    }

    /**
     * Fades the mask from black to transparent over 400 ms; removeListener then detaches it and
     * releases any waiting resize.
     */
    public void animatorRemoveDisplayMask() {
        ValueAnimator animator = colorAnimator(this.maskView, Color.BLACK,
                Color.TRANSPARENT, 400L);
        animator.addListener(this.removeListener);
        animator.start();
    }

    public void animatorRemoveFreeFormMask() {
        // Fades the freeform mask out after a 400 ms delay, and detachListener removes it at the
        // end. maskShown is cleared at once, so isMaskShown already reports false during the
        // delay.
        ObjectAnimator animator = fadeAnimator(this.freeformView, 1.0f, 0.0f, 400L);
        animator.addListener(this.detachListener);
        animator.setStartDelay(400L);
        animator.start();
        this.maskShown = false;
    }

    public boolean isMaskShown() {
        return this.maskShown;
    }

    /**
     * Runs on the main thread as posted by animateResizeVirtualDisplay. It compares the virtual
     * display's current size with the target to choose between a masked resize and a direct one.
     */
    public void startResizeDisplay(SurfaceTexture texture, int width, int height) {
        PcUtils.logInfo("AppCastAnimationManager", "startResizeDisplay in");
        AppCastManager castManager = this.projectionManager;
        boolean isNeedAnimator = false;
        if (castManager == null) {
            PcUtils.logWarning("AppCastAnimationManager", "isNeedAnimatorResize: mAppCastManager is empty.");
        } else {
            VirtualDisplay display = castManager.getVirtualDisplay();
            if (display == null) {
                PcUtils.logWarning("AppCastAnimationManager", "isNeedAnimatorResize: virtualDisplay is empty.");
            } else {
                Display vd = display.getDisplay();
                DisplayMetrics vdMetrics = new DisplayMetrics();
                vd.getMetrics(vdMetrics);
                // A difference in either dimension triggers the mask. A 1920x1080 display asked
                // for 1920x1080 resizes directly, while a request for 2560x1440 goes through the
                // animation.
                if (vdMetrics.widthPixels != width || vdMetrics.heightPixels != height) {
                    isNeedAnimator = true;
                }
            }
        }
        if (isNeedAnimator) {
            PcUtils.logInfo("AppCastAnimationManager", "startResizeDisplay: animator resize");
            // With 400 ms animators the sequence runs like this: fade to black from 0 to 400 ms
            // and resize at its end via ResizeEndListener. The mask then holds black through the
            // 400 ms start delay and fades out from 800 to 1200 ms. Finally removeListener
            // detaches it and releases the latch.
            addDisplayMask();
            ValueAnimator displayMaskAnimator = colorAnimator(this.maskView, Color.TRANSPARENT, Color.BLACK, 400L);
            displayMaskAnimator.addListener(new ResizeEndListener(this, texture, width, height));
            ValueAnimator removeMask = colorAnimator(this.maskView, Color.BLACK, Color.TRANSPARENT, 400L);
            removeMask.addListener(this.removeListener);
            removeMask.setStartDelay(400L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(displayMaskAnimator, removeMask);
            animatorSet.start();
        } else {
            // The size is unchanged, or there is no virtual display or cast manager: the display
            // is resized without a mask when a manager exists, and the latch is released at once.
            castManager = this.projectionManager;
            if (castManager == null) {
                PcUtils.logWarning("AppCastAnimationManager", "resizeVirtualDisplay: mAppCastManager is null");
            } else {
                castManager.resizeVdToFullScreen(texture, width, height);
            }
            this.animating = false;
            CountDownLatch latch = this.resizeLatch;
            if (latch != null && latch.getCount() > 0L) {
                PcUtils.logInfo("AppCastAnimationManager", "startResizeDisplay: normal resize, countDown");
                this.resizeLatch.countDown();
            }
        }
    }

    /**
     * Detaches only through the window manager obtained last; a view that was never attached or is
     * already removed is left alone.
     */
    public void removeProgressBar() {
        if (this.windowManager == null || this.progressView == null) {
            return;
        }

        if (this.progressView.isAttachedToWindow()) {
            this.windowManager.removeView(this.progressView);
        }
    }

    /**
     * Runs when the freeform fade-out ends, and removes the mask only while its parent is the root
     * stored by the latest showFreeformMask.
     */
    private Animator.AnimatorListener detachListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            AppCastAnimationManager manager = AppCastAnimationManager.this;
            ViewGroup parentView = manager.parentView;
            View childView = manager.freeformView;
            if (parentView == null || childView == null) {
                PcUtils.logWarning("AppCastAnimationManager", "safeRemoveView: parentView or childView is null");
            } else if (childView.getParent() != parentView) {
                PcUtils.logWarning("AppCastAnimationManager", "safeRemoveView: childView parent error");
            } else {
                parentView.removeView(childView);
            }
        }
    };

    /**
     * Ends every masked resize and every animatorRemoveDisplayMask: it detaches the display mask
     * if attached, then clears animating and releases the latch so the next queued resize can
     * proceed.
     */
    private Animator.AnimatorListener removeListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (AppCastAnimationManager.this.windowManager != null && AppCastAnimationManager.this.maskView != null &&
                    AppCastAnimationManager.this.maskView.isAttachedToWindow()) {
                AppCastAnimationManager.this.windowManager.removeView(AppCastAnimationManager.this.maskView);
            }

            AppCastAnimationManager.this.animating = false;
            if (AppCastAnimationManager.this.resizeLatch != null && AppCastAnimationManager.this.resizeLatch.getCount() > 0L) {
                PcUtils.logInfo("AppCastAnimationManager", "onAnimationEnd, countDown");
                AppCastAnimationManager.this.resizeLatch.countDown();
            }
        }
    };
}
