package com.huawei.screenperception.scene;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.screenperception.scene.VoiceSession.VoiceState;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The main function of the scenario tracker is as follows:
 *
 * <p>1. Transform the partitioned scenario information into scenario logic.For example, convert the number of
 * WeChat-related packages into WeChat scene logic for subsequent logic judgment
 *
 * <p>2. Aggregate associated scenarios.For example, the package of the same source, including the dialog scene and the
 * dialog box scene, is combined to form a scene group for queuing processing.The element is actually a scene queue
 *
 * <p>3. The priority of the scenario queue is sorted according to the characteristics of the scenario.Scenarios of
 * high priority or scenarios requiring shallow data can be set as the highest priority
 *
 * <p>4. The information is reported to the assistant according to the status of the assistant.For example, the voice
 * assistant is IDLE, and there is a conversation scenario to be found.The information is reported when the voice
 * assistant is IDLE, for reporting to the scenario logic
 *
 * <p>5. Create callbacks based on the assistant switch type.These callbacks can reflect the changes in the tracker
 * status information of the current context scene and operate on the corresponding business function switch
 */
public class SceneStateTracker {
    private static final String TAG = "SceneStateTracker";

    /**
     * This is the initial capacity only. A PriorityBlockingQueue grows without bound.
     */
    private static final int DEFAULT_CAPACITY = 1;

    /**
     * Written by setAssistantStateName and used only in log output. The decision to send a scene
     * depends on assistantState instead.
     */
    private volatile String assistantStateName = SceneConstants.SceneStates.IDLE;

    private static final Object stateLock = new Object();

    private static final Object sendLock = new Object();

    private AssistantCallback assistant;

    private VoiceState assistantState = VoiceState.NONE;

    private final String sourceType;

    private final Context context;
    /**
     * One queue per sender, keyed by getMsgFrom and ordered by PriorityComparator. Queues left
     * empty after a poll stay in the map and are skipped.
     */
    private final ConcurrentMap<String, PriorityBlockingQueue<Scene>> messageQueues;
    private PriorityComparator priorityComparator;
    private Scene currentScene;

    public SceneStateTracker(String sourceType) {
        this.sourceType = sourceType;
        messageQueues = new ConcurrentHashMap<>();
        priorityComparator = new PriorityComparator();
        context = ConfigManager.getInstance().getAppContext();
    }

    /**
     * Picks the sender whose queue head has the earliest timestamp. Each head is already the
     * highest-priority scene of its queue. Returns null when every queue is empty.
     */
    private String getFirstMsgSource() {
        ScreenLogger.info(TAG, "getFirstMsgSource");
        if (messageQueues == null || messageQueues.isEmpty()) {
            ScreenLogger.warn(TAG, "mMessageQueueMap is empty");
            return null;
        }
        String firstSource = null;
        Long time = System.currentTimeMillis();

        for (Map.Entry<String, PriorityBlockingQueue<Scene>> entry : messageQueues.entrySet()) {
            String source = entry.getKey();
            PriorityBlockingQueue<Scene> priorityQueue = entry.getValue();
            if (priorityQueue == null || priorityQueue.size() == 0) {
                ScreenLogger.warn(TAG, "getFirstMsgSource priorityQueue is empty");
                continue;
            }
            Scene peekScene = priorityQueue.peek();
            if (peekScene == null) {
                ScreenLogger.warn(TAG, "getFirstMsgSource peekScene is null");
                continue;
            }
            Long peekTime = peekScene.getBaseInfo().getTimestamp();
            // The first pick may equal the current time, later picks must be strictly earlier. So a
            // head stamped in the
            // future is never chosen, and on equal timestamps the first entry in map iteration
            // order wins. Example: heads at 100 and 90 select the sender at 90.
            if (firstSource == null ? peekTime <= time : peekTime < time) {
                time = peekTime;
                firstSource = source;
            }
        }
        return firstSource;
    }

    /**
     * Create scenes
     *
     * @param baseInfo Basic information
     */
    public void createScene(BaseInfo baseInfo) {
        ScreenLogger.info(TAG, "createScene");
        if (!(baseInfo instanceof WeChatMsgInfo)) {
            ScreenLogger.debug(TAG, "baseInfo is invalid");
            return;
        }

        // A message whose content is exactly one of the call markers is dropped and never queued.
        if (isCallNotification(((WeChatMsgInfo) baseInfo))) {
            ScreenLogger.warn(TAG, "redundant notification");
            return;
        }

        Scene newScene = SceneFactory.createScene(baseInfo);
        if (newScene == null) {
            ScreenLogger.error(TAG, "new scene is null");
            return;
        }
        if (newScene.getBaseInfo() instanceof WeChatMsgInfo) {
            String curSource = ((WeChatMsgInfo) newScene.getBaseInfo()).getMsgFrom();
            PriorityBlockingQueue<Scene> currentSourceQueue;
            if (messageQueues.containsKey(curSource)) {
                currentSourceQueue = messageQueues.get(curSource);
            } else {
                // A first message from a sender creates that sender's queue, which uses this
                // tracker's comparator.
                currentSourceQueue = new PriorityBlockingQueue<>(DEFAULT_CAPACITY, priorityComparator);
            }
            currentSourceQueue.add(newScene);
            messageQueues.put(curSource, currentSourceQueue);
        }
        // Every new scene triggers a send attempt. The attempt does nothing while the assistant is
        // neither IDLE nor NONE.
        sendTopSceneToAssistant();
    }

    /**
     * Sends at most one scene per call. It polls the head of the chosen sender's queue, makes it
     * currentScene and reports its converted state. The polled scene leaves the queue even when no
     * assistant is set. sendLock is static, so all trackers share it.
     */
    public void sendTopSceneToAssistant() {
        synchronized (sendLock) {
            ScreenLogger.debug(TAG, "sendTopSceneToAssistant mAssistantState: " + assistantStateName);
            if (currentScene != null) {
                ScreenLogger.warn(TAG, "perceptionState: " + currentScene.getPerceptionState());
                ScreenLogger.warn(TAG, "mCurrentScene: " + currentScene);
            } else {
                ScreenLogger.warn(TAG, "mCurrentScene is null");
            }
            if (assistantState != VoiceState.IDLE && assistantState != VoiceState.NONE) {
                return;
            }
            ScreenLogger.debug(TAG, "sendTopSceneToAssistant mMessageQueueMap: " + messageQueues);

            String firstSource = getFirstMsgSource();
            if (firstSource == null) {
                ScreenLogger.warn(TAG, "firstSource is null");
                return;
            }
            PriorityBlockingQueue<Scene> currentSourceQueue = messageQueues.getOrDefault(firstSource, null);
            if (currentSourceQueue == null) {
                ScreenLogger.warn(TAG, "currentSourceQueue is null");
                return;
            }
            if (currentSourceQueue.isEmpty()) {
                ScreenLogger.debug(TAG, "current source queue is empty");
                messageQueues.remove(firstSource);
                return;
            }
            // Remove the highest priority message from the queue
            currentScene = currentSourceQueue.poll();
            if (currentScene != null) {
                // Gives the scene this tracker, so that a finished action can call
                // sendTopSceneToAssistant again.
                currentScene.setTracker(this);
                SceneState sceneState = SceneInfoConverter.convert(currentScene.getBaseInfo());
                ScreenLogger.debug(TAG, "notify assistant perceptionInfo: " + sceneState);
                ScreenLogger.debug(TAG, "notify assistant mCurrentScene: " + currentScene);
                if (assistant != null) {
                    assistant.notifyAssistant(sceneState);
                }
            }
        }
    }

    public void release() {
        priorityComparator = null;
    }

    /**
     * Both scenes must carry WeChatMsgInfo, or the casts in compareScenes throw
     * ClassCastException.
     */
    static class PriorityComparator implements Comparator<Scene> {
        private PriorityComparator() {
        }

        /**
         * Compare logic
         * <p>1. The higher the priority of the scenario, the closer you are to the queue header.Scenarios with high
         * priority indicate that they need to be processed more quickly
         * <p>2. The same priority is defined based on the order of message arrival.The logic related to the former
         * scenario is preferentially processed
         *
         * @param scene1 scene
         * @param scene2 scene
         * @return Comparison information
         */
        private int compareScenes(Scene scene1, Scene scene2) {
            WeChatMsgInfo w1 = (WeChatMsgInfo) scene1.getBaseInfo();
            WeChatMsgInfo w2 = (WeChatMsgInfo) scene2.getBaseInfo();
            int diff;
            if (w1.getPriority() != w2.getPriority()) {
                // Example: priorities 5 and 3 give 3 - 5 = -2, so the priority-5 scene sorts
                // ahead.
                diff = w2.getPriority() - w1.getPriority();
            } else {
                // signum keeps a large long difference from overflowing when cast to int. The
                // result is -1, 0 or 1, with the earlier timestamp first.
                diff = Long.signum(w1.getTimestamp() - w2.getTimestamp());
            }
            return diff;
        }

        @Override
        public int compare(Scene s1, Scene s2) {
            return this.compareScenes(s1, s2);
        }
    }

    private boolean isHighPrioritySceneFirst(Scene scene2) {
        ScreenLogger.info(TAG, "isHighPrioritySceneFirst");
        if (currentScene != null && scene2 != null) {
            if (currentScene.getBaseInfo() instanceof WeChatMsgInfo && scene2.getBaseInfo() instanceof WeChatMsgInfo) {
                int priority1 = ((WeChatMsgInfo) currentScene.getBaseInfo()).getPriority();
                int priority2 = ((WeChatMsgInfo) scene2.getBaseInfo()).getPriority();
                ScreenLogger.debug(TAG, "curPriority: " + priority1 + ", newPriority: " + priority2);
                return priority2 > priority1;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isCallNotification(WeChatMsgInfo weChatMsgInfo) {
        return TextUtils.equals(weChatMsgInfo.getMsgContent(), SceneConstants.CallContent.VOICE_CALL)
                || TextUtils.equals(weChatMsgInfo.getMsgContent(), SceneConstants.CallContent.VIDEO_CALL);
    }

    public VoiceState getAssistantState() {
        return assistantState;
    }

    public void setAssistantStateName(String stateName) {
        synchronized (stateLock) {
            this.assistantStateName = stateName;
        }
    }

    public void forwardEvent(SceneEvent sceneEvent) {
        if (assistant != null) {
            assistant.onEvent(sceneEvent);
        }
    }

    public void setAssistant(AssistantCallback assistant) {
        this.assistant = assistant;
    }

    /**
     * Setting IDLE or NONE does not send a scene by itself. The next createScene call, or a
     * finished action, does.
     */
    public void setAssistantState(VoiceState assistantState) {
        this.assistantState = assistantState;
    }

    /**
     * Events go to the scene most recently sent to the assistant.
     */
    public void onGetEvent(SceneEvent event) {
        ScreenLogger.info(TAG, "onGetEvent");
        currentScene.onGetEvent(event);
    }

    public void notifyEventEnd(SceneEvent sceneEvent, boolean success) {
        if (assistant != null) {
            assistant.onEventEnd(sceneEvent, success);
        }
    }
}
