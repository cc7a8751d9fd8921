package com.huawei.screenperception.scene;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行 ActionGroup 的执行器
 *
 */
public class ActionExecutorManager {
    private static final String TAG = "ActionExecutorManager";

    private static final int MSG_TIMEOUT = 1000;

    private static final int TIMEOUT_MS = 20000;

    private static final int QUEUE_CAPACITY = 10;

    /**
     * Shared by every init(). One thread runs ActionLoop, and the same pool is passed to
     * ActionGroup.execute, so that work has one thread left.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private HandlerThread handlerThread;
    private Handler handler;
    private BlockingDeque<ActionGroup> actionGroupQueue;
    private ActionLoop actionLoop;
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private ActionExecutorManager() {
    }

    /**
     * 静态内部类-单例模式
     */
    static class InstanceHolder {
        private static final ActionExecutorManager INSTANCE = new ActionExecutorManager();

        private InstanceHolder() {
        }
    }

    /**
     * 返回单例对象
     *
     * @return 单例对象
     */
    public static ActionExecutorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化并开始执行
     */
    public void init() {
        CommandSender.getInstance().resetState();
        // Each init() starts a new HandlerThread and Handler for the timeout message. The queue is
        // replaced too, so groups queued before are dropped.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = new HandlerThread("ActionExecutorManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this::handleMessage);

        // Bounded at 10; offer() returns false instead of blocking when full.
        actionGroupQueue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
        // addActionGroup rejects input until ActionLoop.run() sets this to true on the pool
        // thread.
        isRunning.set(false);
        // An existing loop is reused and submitted again; stop() clears it so the next init() gets
        // a fresh one with isQuit false.
        if (actionLoop == null) {
            actionLoop = new ActionLoop();
        }
        EXECUTOR.submit(actionLoop);
        ScreenLogger.debug(TAG, "init ok");
    }

    /**
     * 停止执行
     */
    public void stop() {
        if (actionLoop != null) {
            actionLoop.requestQuit();
            BlockingDeque<ActionGroup> queue = actionGroupQueue;
            if (queue != null) {
                // A placeholder group wakes the loop blocked in take(), so it can reach the isQuit
                // check.
                queue.offer(new ActionGroup(null, null));
            }
            actionLoop = null;
        }
        onStop();
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_TIMEOUT) {
            ScreenLogger.debug(TAG, "time out: on fail");
            onTimeout();
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * 添加ActionGroup
     *
     * @param actionGroup 待执行的ActionGroup
     */
    public void addActionGroup(ActionGroup actionGroup) {
        ScreenLogger.debug(TAG, "addActionGroup:" + actionGroup);
        if (!isRunning.get()) {
            ScreenLogger.warn(TAG, "addActionGroup is not running");
            return;
        }
        BlockingDeque<ActionGroup> queue = actionGroupQueue;
        if (queue != null) {
            // The offer result is only logged; when the queue is full the group is dropped.
            ScreenLogger.warn(TAG, "addActionGroup after offer:" + queue.offer(actionGroup));
        } else {
            ScreenLogger.warn(TAG, "addActionGroup queue is null");
        }
    }

    /**
     * Empty hook, called at the end of stop().
     */
    public void onStop() {
    }

    /**
     * Empty hook, run on the HandlerThread when MSG_TIMEOUT fires.
     */
    public void onTimeout() {
    }

    class ActionLoop implements Runnable {
        private AtomicBoolean isQuit = new AtomicBoolean(false);

        private ActionLoop() {
        }

        public void requestQuit() {
            isQuit.set(true);
        }

        @Override
        public void run() {
            ScreenLogger.info(TAG, "run in loop");
            isRunning.set(true);
            while (actionGroupQueue != null) {
                ActionGroup actionGroup = null;
                try {
                    ScreenLogger.info(TAG, "mActionGroupQueue len:" + actionGroupQueue.size());
                    // Blocks until a group arrives; groups run one at a time in queue order.
                    actionGroup = actionGroupQueue.take();
                    ScreenLogger.info(TAG, "after take actionGroup len:" + actionGroupQueue.size());
                    actionGroup.execute(EXECUTOR);
                } catch (InterruptedException e) {
                    // Interruption does not end the loop; it falls through to the quit check with
                    // no group executed.
                    ScreenLogger.error(TAG, "take InterruptedException");
                }

                // 判断是否退出
                if (isQuit.get()) {
                    ScreenLogger.info(TAG, "isQuit break loop");
                    isRunning.set(false);
                    // Pending timeouts are cleared only on quit.
                    handler.removeMessages(MSG_TIMEOUT);
                    break;
                }

                // 设置一个超时检测，如果超时还无结果时，可加一些兜底处理
                isRunning.set(true);
                // Each finished group adds another 20 s timeout message; earlier ones stay queued.
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
            }
        }
    }
}
