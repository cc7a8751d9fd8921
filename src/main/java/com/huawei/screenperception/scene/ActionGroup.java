package com.huawei.screenperception.scene;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Action group
 */
public class ActionGroup {
    private static final String TAG = "ActionGroup";

    private SceneEvent owner;

    private ActionGroupListener listener;

    private ConcurrentLinkedQueue<BaseAction> actionQueue;

    private BaseAction currentAction;

    /**
     * Action group
     * @param sceneEvent owner
     * @param listener listener
     */
    public ActionGroup(SceneEvent sceneEvent, ActionGroupListener listener) {
        this.listener = listener;
        this.actionQueue = new ConcurrentLinkedQueue<>();
        this.owner = sceneEvent;
    }

    /**
     * Runs queued actions in FIFO order and removes each one as it goes. It stops at the first
     * failing non-optional action and leaves the rest queued. An empty queue returns true.
     */
    private Boolean deplete() {
        ScreenLogger.debug(TAG, "deplete mActionsQueue:");
        while (!actionQueue.isEmpty()) {
            currentAction = actionQueue.peek();
            boolean actionResult = actionQueue.poll().execute();
            ScreenLogger.debug(TAG, new StringBuilder().append("mCurrentAction: ")
                    .append(currentAction)
                    .append(", actionResult:")
                    .append(actionResult)
                    .append(", isOptional:")
                    .append(currentAction.isOptional()).toString());
            if (!actionResult && !currentAction.isOptional()) {
                return false;
            }
        }
        return true;
    }

    public SceneEvent getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ActionGroup{");
        sb.append("mActionsQueue=").append(this.actionQueue);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns this so calls can be chained. Actions run in the order they were added.
     */
    public ActionGroup addAction(BaseAction action) {
        this.actionQueue.offer(action);
        return this;
    }

    /**
     * execute
     * @param threadPool executor pool
     * @return result
     */
    public boolean execute(ExecutorService threadPool) {
        // Blocks the caller until deplete finishes on the pool. On an exception or interrupt, res
        // stays false and the listener is still told false.
        Future<Boolean> future = threadPool.submit(this::deplete);
        boolean res = false;
        try {
            res = future.get();
            ScreenLogger.debug(TAG, "res:" + res);
        } catch (ExecutionException | InterruptedException e) {
            ScreenLogger.debug(TAG, new StringBuilder().append("action is exception:").append(e.getMessage())
                    .toString());
        }
        notifyListener(res);
        return res;
    }

    /**
     * Only onResult is called here; onComplete is not.
     */
    private void notifyListener(boolean isSuccess) {
        if (listener == null) {
            ScreenLogger.warn(TAG, "listener is null, result: " + isSuccess);
            return;
        }
        if (isSuccess) {
            this.listener.onResult(owner, true);
        } else {
            this.listener.onResult(owner, false);
        }
    }
}
