/*
 * Runs queued Commands one at a time on a Handler bound to the looper it is given.
 * startTaskWithBundle posts a single exec message. execTask takes the head of the queue:
 * observe-activity commands build a page through FusionProcessor from optional sensor data and
 * hand it to onPageLoaded, and other commands go to the sensor supplier when their type is in
 * INPUT_COMMANDS. postProcess then either schedules the next message after max(timeout, 10) ms or
 * ends the run and reports through TaskCallback. The volatile running flag is shared between the
 * posting caller and the handler thread and gates starts, refreshes and cancellation.
 */
package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A queue of commands
 *
 */
public class TaskQueue {
    private static final String LOG_TAG = "CapabilityCenterTask";

    private static final int MSG_EXEC_TASK = 1000;

    private static final int INITIAL_CAPACITY = 4;

    /**
     * 由sensorSupplier执行的指令集
     */
    private static final Set<String> INPUT_COMMANDS = new HashSet<String>() {
        // Needed because the double-brace set is an anonymous subclass of the Serializable
        // HashSet.
        private static final long serialVersionUID = -7560036442948682215L;

        {
            // Membership decides which non-observe commands runTask hands to the sensor supplier;
            // any other type yields RESULT_FAILED.
            add(Command.CMD_INPUT);
            add(Command.CMD_DELETE_INPUT);
            add(Command.CMD_PAGE_UP);
            add(Command.CMD_PAGE_DOWN);
            add(Command.CMD_CHECK_ON);
            add(Command.CMD_CHECK_OFF);
            add(Command.CMD_SWITCH_ON);
            add(Command.CMD_SWITCH_OFF);
            add(Command.CMD_TURN_UP_DOWN);
            add(Command.CMD_CONTROL_NUMBER);
        }
    };

    /**
     * Set true when a start message is posted. It is set false when the queue drains, a command
     * fails or stopTask runs.
     */
    private volatile boolean running = false;

    private DataSupplier sensorSupplier;

    private FusionProcessor pageBuilder;

    private ConcurrentLinkedQueue<Command> pendingTasks;

    private Handler handler;

    private TaskCallback callback;
    /**
     * current processing task
     */
    private Command currentTask = null;
    /**
     * Collects the per-task outcome marker and the elapsed time, for example "TopActivity|12";
     * logCost resets it.
     */
    private StringBuilder costLog = new StringBuilder();

    TaskQueue(TaskCallback callback, Looper looper) {
        pendingTasks = new ConcurrentLinkedQueue<>();
        this.callback = callback;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ScreenLogger.debug(LOG_TAG, "handle msg what:" + msg.what + ", data: "
                        + DisplayUtils.bundleToString(msg.getData()));
                if (msg.what == MSG_EXEC_TASK) {
                    // Only the start message can carry component data. Follow-up messages from
                    // scheduleNextTask carry none, so every later task gets a null component.
                    ComponentName componentName = parseComponent(msg);
                    execTask(componentName);
                }
            }
        };
        this.sensorSupplier = ContentSensorSupplier.getInstance();
        this.pageBuilder = new FusionProcessor();
    }

    /**
     * stop task
     */
    void stopTask() {
        ScreenLogger.info(LOG_TAG, "stopTask");
        // If an exec message is already posted, it still runs and finds the queue empty, which
        // reports "list empty".
        running = false;
        clearPendingTasks();

        callback.onTaskEnd(Command.RESULT_OK, "操作中止", false);
    }

    /**
     * 判断是否由更新页面渲染任务
     *
     * @return true：待执行/正在执行更新页面渲染任务
     */
    boolean isExistUpdateTask() {
        // A pending observe command of either kind counts, not only those marked forUpdateWidgets.
        if (currentTask != null &&
                Command.CMD_OBSERVE_ACTIVITY.equals(currentTask.getCmdType()) && isRunning()) {
            ScreenLogger.debug(LOG_TAG, "isExistUpdateTask curTask cmdType: " +
                    currentTask.getCmdType() +
                    ", inRunning: " +
                    running);
            return true;
        }
        for (Command cmd : pendingTasks) {
            if (Command.CMD_OBSERVE_ACTIVITY.equals(cmd.getCmdType())) {
                ScreenLogger.debug(LOG_TAG, "isExistUpdateTask cmdType is OBSERVE_ACTIVITY");
                return true;
            }
        }
        return false;
    }

    Command peekTask() {
        return pendingTasks.peek();
    }

    /**
     * whether a task has been started and not yet finished
     */
    protected boolean isRunning() {
        return running;
    }

    void clearPendingTasks() {
        pendingTasks.clear();
    }

    private ComponentName parseComponent(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            ScreenLogger.warn(LOG_TAG, "parseMsg bundle is null");
            return null;
        }
        String packageName = bundle.getString("packageName");
        String className = bundle.getString("className");
        // messages without component data carry no component
        if (packageName == null || className == null) {
            return null;
        }
        return new ComponentName(packageName, className);
    }

    private int runTopActivityTask(ComponentName componentName) {
        // Logs success and failure separately; the code is returned unchanged for postProcess.
        int code = runTask(componentName, currentTask);
        if (code == Command.RESULT_OK) {
            costLog.append("TopActivity|");
            ScreenLogger.debug(LOG_TAG, "contentSensorSupplier run task success:", currentTask);
        } else {
            costLog.append("RunFail|");
        }
        return code;
    }

    private IntegrateData buildPage(ComponentName componentName) {
        // observe task to build page
        boolean isUsingCSSupplier = isBit2Set(currentTask.getAttribute());

        ScreenLogger.debug(LOG_TAG, "getPageInfo: isUsingCSSupplier:"
                + isUsingCSSupplier + ", componentName:" + componentName);
        List contentDatas;
        if (isUsingCSSupplier) { // 0010
            // The component may be null for any task after the first in a run.
            contentDatas = sensorSupplier.fetchRawData(componentName, currentTask);
        } else {
            contentDatas = new ArrayList<>();
        }

        // Input-method and notification inputs are always empty here, and the fourth integrate
        // argument is null.
        List imeDatas = new ArrayList<>();
        List notificationDatas = new ArrayList<>();
        ScreenLogger.debug(LOG_TAG, "time control start createPage!!!");
        IntegrateData page = pageBuilder.integrate(contentDatas,
                imeDatas, notificationDatas, null);

        return page;
    }

    int pendingTaskCount() {
        return pendingTasks.size();
    }

    private void notifySuccess(int code) {
        // When this type finishes last, the run ends silently with no onTaskEnd.
        if (Command.CMD_OBSERVE_INPUT_METHOD.equals(currentTask.getCmdType())) {
            return;
        }
        callback.onTaskEnd(code, "操作成功", false);
    }

    /**
     * add a command to the queue
     *
     * @param command command
     */
    public void enqueueTask(Command command) {
        // The queue is unbounded, so offer never rejects; a queued command waits until a start or
        // scheduled message reaches it.
        pendingTasks.offer(command);
    }

    protected synchronized void startTask(long delay) {
        startTaskWithBundle(delay, null);
    }

    private void logCost(long delay) {
        // The elapsed milliseconds are appended after any marker before the log line is written,
        // for example "RunFail|" + 7 gives "RunFail|7".
        costLog.append(delay);
        ScreenLogger.debug(LOG_TAG, "cost:" + costLog.toString());
        costLog = new StringBuilder();
    }

    /**
     * start execute taskQueue, post msg to the handler for execution
     *
     * @param delay the delay time in ms
     * @param bundle transmits information
     */
    protected synchronized void startTaskWithBundle(long delay, Bundle bundle) {
        // Only peeks at the head; execTask removes it later on the handler thread.
        Command task = pendingTasks.peek();
        if (task == null) {
            ScreenLogger.warn(LOG_TAG, "startTask task is empty!!!");
            return;
        }

        ScreenLogger.debug(LOG_TAG, "time_control startTask delay:" + delay + " - isRunning:" + isRunning());
        // Only a refresh at the head is refused while running. Other heads post another exec
        // message even if one is already in flight.
        if (task.isForUpdateWidgets() && isRunning()) {
            ScreenLogger.warn(LOG_TAG, "already observe task running!");
            return;
        }

        Message msg = Message.obtain();
        msg.what = MSG_EXEC_TASK;
        if (bundle != null) {
            msg.setData(bundle);
        } else {
            ScreenLogger.info(LOG_TAG, "startTask bundle is null");
        }
        handler.sendMessageDelayed(msg, delay);
        // Set after posting; the delay of at least several milliseconds keeps the handler from
        // seeing it unset.
        running = true;
    }

    /**
     * send msg delay
     *
     * @param task preTask
     */
    private void scheduleNextTask(Command task) {
        // delay by the task's timeout, at least 10 ms
        long delay = Math.max(task.getTimeout(), 10L);
        // With timeout 0 the next message fires after 10 ms; with timeout 300 it fires after 300
        // ms.
        handler.sendEmptyMessageDelayed(MSG_EXEC_TASK, delay);
    }

    /**
     * execute the head task of the queue
     *
     * @param componentName componentName
     */
    private void execTask(ComponentName componentName) {
        int code = Command.RESULT_OK;

        // Reports RESULT_OK with "list empty" but leaves running unchanged.
        if (pendingTasks.size() == 0 || pendingTasks.peek() == null) {
            ScreenLogger.warn(LOG_TAG, "execTask taskList is empty");
            callback.onTaskEnd(code, "list empty", false);
            return;
        }

        long startTime = System.currentTimeMillis();
        // current task
        currentTask = pendingTasks.poll();

        ScreenLogger.debug(LOG_TAG, "execTask: %s", currentTask.toString());
        ScreenLogger.debug(LOG_TAG, "execTask componentName: " + componentName);

        // Observe commands never pass through runTask, so INPUT_COMMANDS does not apply to them.
        if (currentTask != null && Command.CMD_OBSERVE_ACTIVITY.equals(currentTask.getCmdType())) {
            IntegrateData page = buildPage(componentName);
            callback.onPageLoaded(page);
            // The refresh path returns before postProcess, so it sends no onTaskEnd and skips the
            // cancellation check.
            if (currentTask.isForUpdateWidgets()) {
                ScreenLogger.debug(LOG_TAG, "isForUpdateWidgets clearTask");
                if (pendingTasks.size() > 0) {
                    scheduleNextTask(currentTask);
                } else {
                    running = false;
                }
                logCost(System.currentTimeMillis() - startTime);
                return; // return directly, postProcess is skipped
            } else {
                // last observe task in the queue
                if (pendingTasks.size() == 0) {
                    // A run of one observe command therefore ends with code 3 instead of
                    // RESULT_OK.
                    code = Command.STATUS_LAST_TASK;
                }
            }
        } else {
            // Any type outside INPUT_COMMANDS comes back as RESULT_FAILED and ends the whole run
            // in postProcess.
            code = runTopActivityTask(componentName);

            long tCost = System.currentTimeMillis() - startTime;
            ScreenLogger.debug(LOG_TAG, "time_control_cost_time: %d", tCost);
        }

        logCost(System.currentTimeMillis() - startTime);
        postProcess(code);
    }

    /**
     * executed after current task finish: continue pushing tasks to handler or not.
     * as well as whether to stop task
     *
     * @param code code
     */
    private void postProcess(int code) {
        ScreenLogger.info(LOG_TAG, "postProcess");
        // Tasks remain but stopTask cleared running, so this is reported as a cancellation without
        // clearing them.
        if (pendingTasks.size() > 0 && !isRunning()) {
            callback.onTaskEnd(Command.RESULT_FAILED, "cancel", false);
            return;
        }

        // A failure drops every remaining task before reporting.
        if (code == Command.RESULT_FAILED) {
            clearPendingTasks();
            running = false;
            callback.onTaskEnd(Command.RESULT_FAILED, "fail", false);
            return;
        }
        // The delay comes from the task just finished, not from the next one.
        if (pendingTasks.size() > 0) {
            scheduleNextTask(currentTask);
        } else {
            running = false;
            notifySuccess(code);
        }
    }

    /**
     * run a command through the sensor supplier
     *
     * @param componentName componentName
     * @param task task
     * @return result code, RESULT_FAILED if the command is not supported
     */
    private int runTask(ComponentName componentName, Command task) {
        int result;
        if (INPUT_COMMANDS.contains(task.getCmdType())) {
            result = sensorSupplier.executeCommand(componentName, task);
        } else {
            result = Command.RESULT_FAILED;
        }
        return result;
    }

    private <T> Optional<T> getFutureResult(Future<T> future) {
        try {
            // Blocks the calling thread until the future completes; a null result or an exception
            // both give an empty Optional.
            return Optional.ofNullable(future.get());
        } catch (ExecutionException | InterruptedException e) {
            ScreenLogger.error(LOG_TAG, "getFutureResult exception: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * feature attribute is bit2
     *
     * @param num attribute
     * @return true or false
     */
    private boolean isBit2Set(int num) {
        // An attribute of 10 (binary 1010) AND 2 gives 2, so this is true; an attribute of 8 gives
        // 0, so it is false.
        return (num & Command.FLAG_BIT_2) != 0;
    }

    private boolean isBit4Set(int num) {
        return (num & Command.FLAG_BIT_4) != 0;
    }

    private boolean isBit8Set(int num) {
        return (num & Command.FLAG_BIT_8) != 0;
    }

    private void releaseCache() {
    }

    private void releaseResources() {
    }

    /**
     * callback
     *
     */
    public interface TaskCallback {
        /*
         * @param code result code
         * @param msg
         */
        void onTaskEnd(int code, String msg, boolean isEdge);

        /**
         * Called on the handler's thread for every observe command with whatever FusionProcessor
         * returns, before the queue decides what runs next.
         */
        void onPageLoaded(IntegrateData page);

        void onMessage(String msg);
    }
}
