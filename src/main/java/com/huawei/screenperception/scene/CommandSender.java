/*
 * Single entry point that queues Commands on a TaskQueue and turns its callbacks into
 * IntegrateCallback events and PerceptionManager reports. The lazily built singleton starts a
 * worker HandlerThread whose looper runs the queue, plus a second background thread that receives
 * back and move-to-front messages from the system UI controller. Those messages, together with
 * activity resume callbacks, keep curComponentName and topTaskId current, skipping VoiceActivity
 * components. When a page arrives, resultCallback stores it, looks for a target rect (knowledge
 * graph first, then a fixed-bounds scan) and forwards it to the listener set by
 * startTaskWithOptions. A waitingConfirm flag, cleared by executeExistTask and stopTask, makes
 * every add and update method return without queuing.
 */
package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;

import java.util.List;
import java.util.Optional;

/**
 * Task manager
 *
 */
public class CommandSender implements FrameworkRegistry.ActivityListener {
    private static final String TAG = "CapabilityCenterManager";

    private static final Object INSTANCE_LOCK = new Object();

    private static CommandSender instance;

    /**
     * Used as the delay in milliseconds before the first queued task's message is handled.
     */
    public static final long DEFAULT_TIMEOUT_MS = 10L;

    public static final String SIMULATED_CLICK = "SimulatedClick";

    /**
     * Written both from the UI-controller thread and from onResumed; resetState and back messages
     * set it to null.
     */
    private ComponentName curComponentName = null;

    /**
     * Stays -1 until the first move-to-front message; isTopTaskFullScreen queries this id.
     */
    private int topTaskId = -1;

    private final Object stateLock = new Object();

    private TaskQueue taskQueue;

    private HandlerThread workerThread;

    /**
     * Holds the last page delivered by onPageLoaded. doUpdateWidgets sets it to null, so getPage
     * returns null until the refresh delivers a new page.
     */
    private IntegrateData page = null;

    /**
     * Set from the useCS argument of startTaskWithOptions and cleared in onTaskEnd only on
     * non-failure codes.
     */
    private boolean observing = false;

    private IntegrateCallback resultListener;
    /**
     * 执行已启动的task中 转义后的指令（语音输入/选择）是否需要用户确认或选择
     * true：待确认
     * false：不需要待确认/待确认操作已结束
     */
    private volatile boolean waitingConfirm = false;
    private volatile boolean detecting = false;
    // 标识屏是否点亮，屏灭时为true
    private volatile boolean scrOff = false;
    /**
     * TaskQueue calls these methods from its handler, which runs on the worker thread.
     */
    private TaskQueue.TaskCallback resultCallback = new TaskQueue.TaskCallback() {
        @Override
        public void onPageLoaded(IntegrateData data) {
            if (data == null) {
                ScreenLogger.warn(TAG, "onGetIntegrateData page is null!!!");
                return;
            }

            // The lock covers the rect lookup and the page assignment; the listener is called
            // after the lock is released.
            synchronized (stateLock) {
                if (data instanceof AutoAnalysisPage) {
                    AutoAnalysisPage autoPage = (AutoAnalysisPage) data;
                    // A rect found through the knowledge graph for the configured component is
                    // reported with code 0. The method then returns, so neither page nor the
                    // listener is updated.
                    Optional<Rect> rectWidget = KnowledgeGraphManager.getInstance().findRect(autoPage,
                            ConfigManager.getInstance().getComponent());
                    if (rectWidget.isPresent()) {
                        ScreenLogger.info(TAG, "know rect: " + rectWidget.get());
                        PerceptionManager.getInstance().reportResult(0,
                                rectWidget.get());
                        return;
                    } else if ("carLauncher".equals(autoPage.getPageName())) {
                        ScreenLogger.info(TAG, "parse page failed");
                        PerceptionManager.getInstance().reportResult(2, null);
                    } else {
                        // Any other page falls back to the bounds scan, and the result, which may
                        // be null, is reported with code 0.
                        Rect rect = findRectInChildren(autoPage);
                        ScreenLogger.info(TAG, "icon rect: " + rect);
                        PerceptionManager.getInstance().reportResult(0,
                                rect);
                    }
                }
                page = data;
            }

            // Passes the page just stored above unless the known-rect branch returned.
            if (resultListener != null) {
                resultListener.onIntegrated(data);
            }
        }

        /**
         * 按照界面截图测量的icon坐标，在整个界面中寻找映射的AutoWidget
         *
         * @param autoPage 由AutoWidget构成的dom树
         * @return Rect对象
         */
        private Rect findRectInChildren(AutoAnalysisPage autoPage) {
            // Widgets are checked in flattened order, so the first match wins; null is returned
            // when none match.
            List<AutoAnalysisWidget> allChild = autoPage.getFlattenedChildren();
            ScreenLogger.debug(TAG, "allChild size:" + allChild.size());
            for (AutoAnalysisWidget widget : allChild) {
                Rect localRect = widget.getBounds();
                if (isTargetRect(localRect)) {
                    return localRect;
                }
            }
            return null;
        }

        /**
         * the capability of rough finding the icon rect
         *
         * @param localRect widget bounds
         * @return true if the bounds lie in the expected icon area
         */
        private boolean isTargetRect(Rect localRect) {
            // All bounds are exclusive: a widget at left 1000, top 500, right 1100, bottom 600
            // passes every test, while one whose left is exactly 900 fails.
            return localRect.left > 900 && localRect.left < 1200
                    && localRect.right > 1000 && localRect.right < 1250
                    && localRect.top > 460 && localRect.top < 700
                    && localRect.bottom > 570 && localRect.bottom < 850;
        }

        /**
         * 根据pageName获取包含图标的视图对象，遍历后返回第一个不为空的bounds值
         */
        private Rect findIconRect(AutoAnalysisPage autoPage) {
            String pageName = autoPage.getPageName();
            // A page name missing from VIDEO_ACTIVITY_TITLES yields null, which ends the lookup
            // with a warning.
            String pageKey = VideoAppConfig.VIDEO_ACTIVITY_TITLES.getOrDefault(pageName, null);
            if (pageKey == null) {
                ScreenLogger.warn(TAG, "pageName is invalid");
                return null;
            }
            List<AutoAnalysisWidget> iconWidgets = autoPage.findWidgetsByKeys(pageKey);
            ScreenLogger.debug(TAG, "getIconRect iconWidgets size: " + iconWidgets.size());
            // Returns the first matching widget whose bounds are non-null.
            for (AutoAnalysisWidget iconWidget : iconWidgets) {
                Rect iconRect = iconWidget.getBounds();
                if (iconRect != null) {
                    return iconRect;
                }
            }
            return null;
        }

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onTaskEnd(int code, String msg, boolean cleanPage) {
            ScreenLogger.info(TAG, "onTaskEnd:" + code + ", msg:" + msg);
            // Without a listener the method returns early, so even a failure code does not clear
            // the pending tasks here.
            if (resultListener == null) {
                ScreenLogger.warn(TAG, "resultListener is null");
                return;
            }
            // TaskQueue sends RESULT_FAILED with "fail" after a failed command or "cancel" when
            // tasks remain but the queue is not running. The pending tasks are cleared and the
            // message is passed to onPackageExited.
            if (code == Command.RESULT_FAILED) {
                taskQueue.clearPendingTasks();
                resultListener.onPackageExited(msg);
                return;
            } else if (code == Command.RESULT_BACK) {
                resultListener.onPackageEntered("BACK");
            } else {
                resultListener.onPackageEntered("success");
            }
            // Only non-failure endings reset the observing flag.
            if (observing) {
                observing = false;
            }
        }
    };

    private CommandSender() {
        // The worker thread must be started before TaskQueue is built, because the queue's Handler
        // is bound to that thread's looper.
        startWorkerThread();
        taskQueue = new TaskQueue(resultCallback, workerThread.getLooper());
        initUiControllerHandler();
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread(TAG);
        workerThread.start();
    }

    // registers a handler receiving task move/back messages from the system UI controller
    private void initUiControllerHandler() {
        ScreenLogger.info(TAG, "initSystemUIControllerHandler START");
        try {
            // Controller messages run on their own background-priority thread, separate from the
            // worker that executes tasks.
            HandlerThread systemUIControllerRequest = new HandlerThread(TAG + "_UiController",
                    Process.THREAD_PRIORITY_BACKGROUND);
            systemUIControllerRequest.start();
            Looper looper = systemUIControllerRequest.getLooper();
            // If no looper is available, the handler is never registered and only the start log
            // appears.
            if (looper != null) {
                HwPCManagerEx.registHwSystemUIController(new Messenger(new UiControllerHandler(looper)));
                ScreenLogger.info(TAG, "initSystemUIControllerHandler SUCCESS");
            }
        } catch (RemoteException e) {
            ScreenLogger.error(TAG, "initSystemUIControllerHandler RemoteException");
        }
    }

    public IntegrateData getPage() {
        if (page == null) {
            ScreenLogger.warn(TAG, "Page is null!!!");
        }
        return page;
    }

    /**
     * 查询当前task是否为全屏状态
     *
     * @return true-全屏
     * false-非全屏
     */
    public boolean isTopTaskFullScreen() {
        boolean isTopFullScreen = false;
        try {
            // With topTaskId still -1, no move-to-front message has arrived yet; a null task info
            // or a RemoteException yields false.
            HwRecentTaskInfoEx taskInfo = HwPCManagerEx.getHwRecentTaskInfo(topTaskId);
            if (taskInfo != null && HwPCUtilsEx.isLayoutFullscreen(taskInfo.getWindowState())) {
                isTopFullScreen = true;
            }
        } catch (RemoteException e) {
            ScreenLogger.error(TAG, "isTopTaskFullScreen RemoteException.");
            return false;
        }
        return isTopFullScreen;
    }

    private class UiControllerHandler extends Handler {
        private static final int MSG_BACK = 17;
        private static final int MSG_MOVE_TO_FRONT = 18;
        private static final int MSG_BACK_CLEAR = 20;

        private UiControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                ScreenLogger.warn(TAG, "msg is null!!!");
                return;
            }
            final int what = msg.what;
            final int id = msg.arg1;
            // A back or back-clear message forgets the current component, whatever task id it
            // carries.
            if (what == MSG_BACK || what == MSG_BACK_CLEAR) {
                ScreenLogger.debug(TAG, "back what: %d, id: %d, curComponentName: %s ", what, id, curComponentName);
                curComponentName = null;
            } else if (what == MSG_MOVE_TO_FRONT) {
                ScreenLogger.debug(TAG, "move to front, id: %d, curComponentName: %s", id, curComponentName);
                // The task id from arg1 is recorded before the lookup, so isTopTaskFullScreen uses
                // it even if the component cannot be resolved.
                topTaskId = id;
                Optional<ComponentName> topActivityInvalid = getTopComponent(topTaskId);
                if (topActivityInvalid.isPresent()) {
                    // A VoiceActivity on top keeps the previous component; a failed lookup clears
                    // it.
                    if (!topActivityInvalid.get().toString().contains("VoiceActivity")) {
                        curComponentName = topActivityInvalid.get();
                    }
                    return;
                }
                curComponentName = null;
                ScreenLogger.warn(TAG, "curComponentName name or packageName is null.");
            }
        }
    }

    /**
     * 是否正在检测
     *
     * @return detecting flag
     */
    public boolean isDetecting() {
        return detecting;
    }

    public boolean isScreenOff() {
        return scrOff;
    }

    public ComponentName getCurComponentName() {
        return this.curComponentName;
    }

    public void executeExistTask() {
        // Posts the head of the queue after 10 ms and lifts the confirmation gate, so add and
        // update calls are accepted again.
        taskQueue.startTask(DEFAULT_TIMEOUT_MS);
        waitingConfirm = false;
        ScreenLogger.info(TAG, "executeExistTask isWaitingConfirm:" + waitingConfirm);
    }

    public void stopTask() {
        // TaskQueue.stopTask clears the queue and reports RESULT_OK, so a registered listener
        // receives onPackageEntered("success").
        taskQueue.stopTask();
        waitingConfirm = false;
        ScreenLogger.info(TAG, "stopTask isWaitingConfirm:" + waitingConfirm);
    }

    public void refreshWidgets() {
        // Resolver type 2 sets attribute bit 2, so the rebuilt page uses sensor-supplied data.
        updateWidgetsByIntent(null, 2);
    }

    private static Optional<ComponentName> getTopComponent(int topTaskId) {
        HwRecentTaskInfoEx info;
        try {
            info = HwPCManagerEx.getHwRecentTaskInfo(topTaskId);
        } catch (RemoteException e) {
            ScreenLogger.error(TAG, "handleMessage Unable to get running tasks");
            return Optional.empty();
        }

        // An empty task, or one without a top activity, is treated the same as a failed remote
        // call.
        if (info == null || info.isEmpty() || info.getTopActivity() == null) {
            ScreenLogger.error(TAG, "task info or top activity is empty.");
            return Optional.empty();
        }

        return Optional.ofNullable(info.getTopActivity());
    }

    @Override
    public void onPaused(ComponentName componentName) {
        ScreenLogger.debug(TAG, "activityPaused: %s", componentName);
    }

    /**
     * reset state
     */
    public void resetState() {
        ScreenLogger.debug(TAG, "init");
        this.curComponentName = null;
    }

    @Override
    public void onResumed(ComponentName resumeComp) {
        ScreenLogger.debug(TAG, "activityResumed: %s, curComponentName: %s", resumeComp, curComponentName);
        // Uses the same VoiceActivity exclusion as the move-to-front handler, so a voice overlay
        // never replaces the tracked component.
        if (!resumeComp.toString().contains("VoiceActivity")) {
            this.curComponentName = resumeComp;
            ScreenLogger.info(TAG, "activityResumed changed curComponentName: " + curComponentName);
        }
    }

    public void setScreenOff(boolean screenOff) {
        this.scrOff = screenOff;
    }

    /**
     * getInstance
     *
     * @return instance
     */
    public static CommandSender getInstance() {
        // The first call runs the constructor, which starts both HandlerThreads and registers the
        // controller Messenger.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new CommandSender();
            }
            return instance;
        }
    }

    /**
     * 添加Task
     *
     * @param task task
     */
    public void addTask(Command task) {
        // While confirmation is pending, the task is dropped rather than held for later.
        if (waitingConfirm) {
            ScreenLogger.info(TAG, "addTask fail, Waiting Confirm!!!");
            return;
        }

        ScreenLogger.info(TAG, "addTask TaskInfo: " + task);
        taskQueue.enqueueTask(task);
    }

    /**
     * 添加系统指令Task
     *
     * @param command  intent
     * @param category keywords
     */
    public void addSystemTask(String command, String category) {
        addSystemTaskWithKeywords(command, category, null);
    }

    /**
     * 添加系统指令Task
     *
     * @param command  intent
     * @param category keywords
     * @param keywords widget rect
     */
    public void addSystemTaskWithKeywords(String command, String category, String keywords) {
        if (waitingConfirm) {
            ScreenLogger.info(TAG, "addSystemTask fail, Waiting Confirm!!!");
            return;
        }

        ScreenLogger.info(TAG, "addSystemTask intent: " + command + ", keywords: " + category);
        // Arguments shift by one slot: command becomes the name, category becomes keywords, and
        // keywords becomes the rect string.
        taskQueue.enqueueTask(new Command(Command.CMD_SYSTEM, 0, command, category,
                keywords));
    }

    public void startTask(IntegrateCallback listener) {
        ScreenLogger.info(TAG, "startTask ResultListener");
        startTaskWithListener(listener, false);
    }

    public void startTaskWithListener(IntegrateCallback listener, boolean useCS) {
        // Resolver type 2 sets bit 2 on the observe command added when useCS is true.
        startTaskWithOptions(listener, useCS, DEFAULT_TIMEOUT_MS, 2);
    }

    public void startTaskWithType(IntegrateCallback listener, boolean useCS, int resolverType) {
        startTaskWithOptions(listener, useCS, DEFAULT_TIMEOUT_MS, resolverType);
    }

    public void startTaskWithOptions(IntegrateCallback listener, boolean useCS, long delay, int resolverType) {
        // Replaces any earlier listener, so only the most recent caller receives results.
        resultListener = listener;
        observing = useCS;
        if (useCS) {
            // The observe command goes to the tail behind tasks already queued. When it is the
            // last one, execTask ends with STATUS_LAST_TASK and the listener gets "success".
            taskQueue.enqueueTask(new Command(Command.CMD_OBSERVE_ACTIVITY, null, null, resolverType));
        }
        taskQueue.startTask(delay);
    }

    /**
     * refresh widgetData
     *
     * @param pkg name of the observe command
     */
    public void updateWidgets(String pkg) {
        updateWidgetsByIntent(pkg, 2);
    }

    /**
     * 更新页面控件树
     *
     * @param resolverType 针对指定解析类型进行更新
     */
    public void updateWidgetsByType(int resolverType) {
        updateWidgetsByIntent(null, resolverType);
    }

    public void updateWidgetsWithBundle(Bundle bundle) {
        doUpdateWidgets(null, 2, bundle);
    }

    public void updateWidgetsByIntent(String intent, int resolverType) {
        doUpdateWidgets(intent, resolverType, null);
    }

    /**
     * 更新页面控件树
     *
     * @param intent       cmd
     * @param resolverType 解析器
     * @param bundle       传参
     */
    public void doUpdateWidgets(String intent, int resolverType, Bundle bundle) {
        if (waitingConfirm) {
            ScreenLogger.info(TAG, "updateWidgets fail, Waiting Confirm!!!!!!");
            return;
        }
        // Any observe command still pending, or one currently running, blocks a second refresh.
        if (taskQueue.isExistUpdateTask()) {
            ScreenLogger.info(TAG, "updateWidgets exist update task!");
            return;
        }
        ScreenLogger.debug(TAG, "updateWidgets");
        page = null;
        // The intent goes in as the name, and forUpdateWidgets is true. The run therefore ends
        // without onTaskEnd, and the listener only sees onIntegrated.
        taskQueue.enqueueTask(new Command(Command.CMD_OBSERVE_ACTIVITY, intent, resolverType, true));
        // The bundle may carry "packageName" and "className", which TaskQueue turns into the
        // component for the task at the head.
        taskQueue.startTaskWithBundle(10L, bundle);
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }
}
