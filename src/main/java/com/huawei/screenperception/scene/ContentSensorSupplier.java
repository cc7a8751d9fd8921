package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inspector.WindowInspector;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.screenperception.capability.supplier.contentsensor.agent.OperateImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Singleton that asks a component's app for its view tree through
 * ActivityManagerEx.requestContentOther and waits for the answer on a binder callback.
 */
public class ContentSensorSupplier implements DataSupplier {
    private static final String TAG = "ContentSensorSupplier";

    private static final int MAX_FAILURES = 3;

    /**
     * Each request waits up to 20 s for its callback.
     */
    private static final long REQUEST_TIMEOUT_MS = 20000;

    /**
     * Used instead when a request passes a timeout of 0 or less.
     */
    private static final int MIN_TIMEOUT_MS = 500;

    private static final String EXCLUDED_FLOATING_LAYOUT = "floating_layout";

    private static final String CHIPS_ROOT_LAYOUT = "chips_root_layout";

    private static final String CHIPS_ROOT_LAYOUT_PORT = "chips_root_layout_port";

    private static final int EXCLUDED_VIEW_ID = -1593839614;

    private static final int EXCLUDED_VIEW_ID_PORT = -1593839615;

    /**
     * The callback counts this down so the waiting thread wakes before the deadline.
     */
    private static CountDownLatch resultLatch = new CountDownLatch(1);

    private static final Object LOCK = new Object();

    private static ContentSensorSupplier instance;

    private int failureCount;

    /**
     * Handed to submitRequest so the caller's scheduler runs fetchRawData.
     */
    BiFunction<ComponentName, Command, List<RawData>> requestFunction = (componentName, command) -> {
        return ContentSensorSupplier.this.fetchRawData(componentName, command);
    };

    private boolean isHealthy;

    private CountDownTimer timeoutTimer;

    private ImageResolver[] workers;

    private ContentSensorSupplier() {
        this.failureCount = 0;
        this.isHealthy = true;
        // Works as a debounce. Each completed grab cancels and restarts this 2 s countdown, so the
        // "chattingPageScroll" update fires 2 s after the last completion. Ticks are ignored.
        this.timeoutTimer = new CountDownTimer(2000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ScreenLogger.debug(TAG, "onFinish: ");
                CommandSender.getInstance().updateWidgets("chattingPageScroll");
            }
        };
        // Two ImageResolver workers are created up front. getWorkers returns a copy of the array,
        // but the workers in it are the same objects.
        this.workers = new ImageResolver[2];
        for (int i = 0; i < 2; ++i) {
            this.workers[i] = new ImageResolver();
        }
    }

    public static ContentSensorSupplier getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ContentSensorSupplier();
            }
            return instance;
        }
    }

    private boolean isRetryAllowed() {
        // Uses the same limit as MAX_FAILURES: once three failures are counted, fetchRawData
        // returns an empty list without sending a request.
        return this.failureCount < 3;
    }

    private List<View> collectCurrentViews() {
        List list = new ArrayList();
        // Decor views on the display from getDisplayId come first. Only when there are none does
        // it fall back to all global window views, and from those it keeps only the shown ones.
        List<View> nodeList = NodeUtil.getTopDecorViews(null,
                VirtualDisplayManager2.getInstance().getDisplayId());
        // 获取不到RootView，使用从getGlobalWindowViews拿view的方式
        if (nodeList == null || nodeList.isEmpty()) {
            ScreenLogger.info(TAG,
                    "copyNode: getValidDecorView is invalid, use origin method to"
                            + " get decor view");
            List<View> viewList = WindowInspector.getGlobalWindowViews();
            for (View view : viewList) {
                ScreenLogger.debug(TAG, "getGlobalWindowViews view: %s", view.toString());
                if (view.isShown()) {
                    if (isValidView(view)) {
                        list.add(view);
                        ScreenLogger.debug(TAG, "getCurrentViews: %s", view.toString());
                    }
                }
            }
        } else {
            for (View view : nodeList) {
                ScreenLogger.debug(TAG, "found valid view: %s", view.toString());
                if (isValidView(view)) {
                    list.add(view);
                    ScreenLogger.debug(TAG, "getCurrentViews: %s", view.toString());
                }
            }
        }
        ScreenLogger.debug(TAG, "viewList size: %d", list.size());
        return list;
    }

    @Override
    public List<RawData> fetchRawData(ComponentName componentName, Command command) {
        List list = new ArrayList();
        ActivityResolver activityResolver = null;
        long start = System.currentTimeMillis();
        ScreenLogger.debug(TAG, "getActivityResult componentName: %s", componentName);
        // Returns an empty list when retries are used up, when no bundle comes back, or when the
        // bundle lacks "activityResolver". Otherwise the list holds at most one resolver.
        if (!isRetryAllowed()) {
            return list;
        }
        Optional<Bundle> optionalResult = requestBundle(componentName, 1106,
                buildRequestBundle(command), REQUEST_TIMEOUT_MS);
        if (optionalResult.isPresent()) {
            Bundle bundle = optionalResult.get();
            // The class loader must be set before the bundle is read, so the ActivityResolver can
            // be unparceled.
            bundle.setClassLoader(ActivityResolver.class.getClassLoader());
            if (!bundle.containsKey("activityResolver")) {
                return list;
            }
            Object object = bundle.get("activityResolver");
            if (object instanceof ActivityResolver) {
                activityResolver = (ActivityResolver) object;
            }
            // The resolver is kept only when "activityFlag" is present, and that value becomes its
            // depth.
            if (activityResolver != null && bundle.containsKey("activityFlag")) {
                activityResolver.setDepth(bundle.getInt("activityFlag", 0));
                ScreenLogger.debug(TAG,
                        "get activity cost time: %d", System.currentTimeMillis() - start);
                list.add(activityResolver);
            }
        }
        return list;
    }

    public ImageResolver[] getWorkers() {
        return Arrays.copyOf(this.workers, this.workers.length);
    }

    private Optional<Bundle> requestBundle(ComponentName componentName, int eventType, Bundle bundle, long timeout) {
        ScreenLogger.debug(TAG, "request componentName: " + componentName + " type:" + eventType);
        if (bundle == null) {
            ScreenLogger.warn(TAG, "data is null");
            return Optional.empty();
        }
        // Puts this app's package, APK path and OperateImpl.copyNode into the request.
        bundle.putString("trunk_package_name",
                ConfigManager.getInstance().getPackageName());
        bundle.putString("trunk_apk_path",
                ConfigManager.getInstance().getAppContext().getPackageResourcePath());
        bundle.putString("trunk_class_name", OperateImpl.class.getName());
        bundle.putString("trunk_method_name", "copyNode");
        int displayId = ConfigManager.getInstance().getDisplayId();
        ScreenLogger.debug(TAG, "request displayId: " + displayId);
        bundle.putInt("display_id", displayId);
        // The screenshot is taken on the same display before the node request is sent.
        RuntimeDataManager.getInstance().takeScreenshot(displayId);
        bundle = requestContentNode(componentName, bundle, 0, timeout);
        return Optional.ofNullable(bundle);
    }

    private Bundle requestContentNode(ComponentName componentName, Bundle data, int eventType, long timeout) {
        long timeoutMs = timeout > 0 ? timeout : (long) MIN_TIMEOUT_MS;
        long start = System.currentTimeMillis();
        ScreenLogger.info(
                TAG, "requestContentNode---- start, componentName = "
                        + componentName + ", fwkCallTimeout = " + timeoutMs
                        + ", start = " + start);

        final Object sLock = new Object();
        final RequestResult result = new RequestResult();

        // The callback is registered only on Android Q or later. On older versions nothing sets
        // done, so the wait always runs until the deadline.
        if (NodeUtil.isAndroidQOrLater()) {
            registerCallback(data, sLock, result);
        }
        data.putBoolean("log_switch", true);
        data.putInt("app.mode.requestcs", 0);
        ScreenLogger.debug(TAG, "set app.mode.requestcs: "
                + data.getInt("app.mode.requestcs"));
        if (!ActivityManagerEx.requestContentOther(componentName,
                data, eventType)) {
            ScreenLogger.warn(TAG, "requestContentNode---- failed ");
            // A failed send returns an empty Bundle, not null, so callers still get a present
            // result.
            return new Bundle();
        }

        long now = System.currentTimeMillis();
        long deadline = now + timeoutMs;
        // Waits until the callback marks done or the deadline passes, reading the clock again on
        // each pass. An interrupt is logged and the wait goes on. Example: a timeoutMs of 20000
        // sent at time t gives a deadline of t+20000.
        while (true) {
            if (result.done) {
                break;
            }
            if (now >= deadline) {
                break;
            }
            try {
                resultLatch.await(deadline - now, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                ScreenLogger.error(TAG,
                        "[requestContentNode] InterruptedException");
            }

            now = System.currentTimeMillis();
        }

        ScreenLogger.info(TAG,
                "requestContentNode---- end, resultData = " + result.resultData
                        + ", resultCode:" + result.resultCode + ", time = "
                        + (System.currentTimeMillis() - start) + ",now:" + now
                        + ", deadline:" + deadline);

        // Past the deadline the data is discarded and null is returned, which requestBundle turns
        // into an empty Optional.
        if (now > deadline) {
            ScreenLogger.info(TAG, "requestContentNode---- timeout");
            if (!isHealthy) {
                ++this.failureCount;
            }
            result.resultData = null;
        } else {
            if (!isHealthy) {
                isHealthy = true;
                failureCount = 0;
            }
        }

        return result.resultData;
    }

    private void registerCallback(Bundle data, Object sLock, RequestResult result) {
        data.putBinder("IGrabNodeReceiver",
                new GrabNodeReceiver.Stub() {
                    @Override
                    public void onGrabNode(int resultCode,
                            Bundle resultData, int type) {
                        onContentNodeCallback(resultCode,
                                resultData, sLock, result);
                    }

                    @Override
                    public void onGrabCompleted() {
                        // Cancelling first makes the countdown restart from the full 2 s.
                        timeoutTimer.cancel();
                        timeoutTimer.start();
                    }
                }.asBinder());
    }

    private void onContentNodeCallback(int resultCode, Bundle resultData, Object sLock, RequestResult result) {
        ScreenLogger.info(TAG,
                "requestContentNode---- callback: " + resultCode + ", data:" + resultData);
        // The result fields are stored before the countdown wakes the waiting thread.
        result.resultData = resultData;
        result.done = true;
        result.resultCode = resultCode;
        resultLatch.countDown();
    }

    private ActivityResolver buildDecorViewNode(ComponentName componentName) {
        ScreenLogger.info(TAG, "get decor view from hicar");
        List viewList = collectCurrentViews();
        ActivityResolver activityResolver = new ActivityResolver();
        // A single view is resolved on its own. Any other count, including none, goes through
        // resolveViews.
        if (viewList.size() == 1) {
            View view = (View) viewList.get(0);
            activityResolver.resolveView(null, view);
        } else {
            activityResolver.resolveViews(null, viewList);
        }
        // Without a component the page is named "carLauncher" under the current package, the same
        // as FusionProcessor's fallback.
        if (componentName != null) {
            activityResolver.setClassName(componentName.getClassName());
            activityResolver.setPackageName(componentName.getPackageName());
        } else {
            activityResolver.setClassName("carLauncher");
            activityResolver.setPackageName(
                    ConfigManager.getInstance().getPackageName());
        }
        return activityResolver;
    }

    private boolean isValidView(View view) {
        // Views are excluded when their toString contains one of these texts or when they have one
        // of two fixed ids.
        return !view.toString().contains("navigation_bar_frame")
                && !view.toString().contains(EXCLUDED_FLOATING_LAYOUT)
                // 过滤悬浮卡片view
                && !view.toString().contains("switchapp.ApplistFrameLayout")
                && !view.toString().contains(CHIPS_ROOT_LAYOUT)
                && !view.toString().contains(CHIPS_ROOT_LAYOUT_PORT)
                && view.getId() != EXCLUDED_VIEW_ID_PORT
                && view.getId() != EXCLUDED_VIEW_ID;
    }

    @Override
    public Future<List<RawData>> submitRequest(Function<BiFunction<ComponentName, Command, List<RawData>>, Future<List<RawData>>> function) {
        return function.apply(this.requestFunction);
    }

    @Override
    public int executeCommand(ComponentName componentName, Command command) {
        // Stays -1 when componentName is null, when it belongs to this app's own package, when no
        // bundle comes back, or when the bundle has no "cmdResult".
        int result = -1;
        if (componentName != null
                && !ConfigManager.getInstance().getPackageName().equals(componentName.getPackageName())) {
            Optional<Bundle> optionalResult = requestBundle(componentName, 1106,
                    buildRequestBundle(command), REQUEST_TIMEOUT_MS);
            if (optionalResult.isPresent()) {
                Bundle bundle = optionalResult.get();
                bundle.setClassLoader(ActivityResolver.class.getClassLoader());
                // An "Escape_trunk_scroll" value of 2 marks the activator as both initialized and
                // activated.
                if (bundle.getInt("Escape_trunk_scroll") == 2) {
                    ActivatorManager.getInstance().getInitialized().set(true);
                    ActivatorManager.getInstance().getActivated().set(true);
                }
                result = bundle.getInt("cmdResult", -1);
            }
        }
        return result;
    }

    private Bundle buildRequestBundle(Command command) {
        Bundle result = new Bundle();
        result.putString("observe", command.getCmdType());
        result.putInt("id", command.getId());
        result.putString("name", command.getName());
        result.putString("widgetRect", command.getRect());
        result.putInt("cmdAttribute", command.getAttribute());
        result.putString("keywords", command.getKeywords());
        return result;
    }

    static class RequestResult {
        private boolean done;

        private int resultCode;

        private Bundle resultData;

        /**
         * resultCode stays -1 until the callback sets it.
         */
        private RequestResult() {
            this.done = false;
            this.resultData = null;
            this.resultCode = -1;
        }
    }
}
