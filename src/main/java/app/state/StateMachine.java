/*
 * Holds the current gesture state and drives it with incoming triggers. dispatchTrigger first
 * swaps an unfit state for idle, then lets the state pick its successor through setState. When the
 * successor reports no next state, it resets to idle and performs every action in the QRBContext
 * as a bubble or a survey. The bubble shown last is kept so that dismissAction can close it.
 */
package app.state;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.qrb.action.BubbleAction;
import com.huawei.qrb.action.PopupDialogItem;
import com.huawei.qrb.action.QSurveyActivity;
import com.huawei.qrb.action.SurveyMarker;
import com.huawei.qrb.api.ActionChoice;
import com.huawei.qrb.api.QRBAction;
import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.Trigger;

import norviria.log.HiLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class StateMachine {

    private static final String TAG = "f";
    private State state;
    /**
     * Set only by showAction and read by dismissAction.
     */
    private SurveyMarker popupAction;

    public StateMachine(State state) {
        this.state = state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void dismissAction() {
        if (popupAction == null) {
            return;
        }
        ((BubbleAction) popupAction).dismiss();
    }

    private void showAction(int type, String message, QRBContext context) {
        // All three known types build the same BubbleAction; only the log text differs.
        if (type == 0) {
            HiLogger.info(TAG, "showAction BUBBLE_DIALOG");
            popupAction = new BubbleAction(message);
        } else if (type == 1) {
            HiLogger.info(TAG, "showAction POPUP_DIALOG");
            popupAction = new BubbleAction(message);
        } else if (type == 2) {
            HiLogger.info(TAG, "showAction BUBBLE_POPUP");
            popupAction = new BubbleAction(message);
        } else {
            HiLogger.info(TAG, "actionType error");
        }

        ((BubbleAction) popupAction).show(context);
    }

    /**
     * Shows the survey activity with the options of the first action.
     *
     * @param context QRB context holding the actions and the Android context
     */
    public static void showSurvey(QRBContext context) {
        ArrayList<PopupDialogItem> popupDialogItem = new ArrayList<>();
        // Only the first action's options feed the survey, even when the POPUP action being run is
        // a different one.
        QRBAction action = context.getActions().get(0);

        if (action == null || action.getOptions().isEmpty()) {
            return;
        }

        Context baseContext = context.getContext();
        if (baseContext == null) {
            return;
        }
        // Each choice becomes one dialog item that holds its option array as a list, kept in the
        // given order.
        for (ActionChoice question : action.getOptions()) {
            String name = question.getName();
            PopupDialogItem item;
            // When name is null or empty, the item is titled by the choice code instead of its name.
            if (TextUtils.isEmpty(name)) {
                item = new PopupDialogItem(question.getCode(), Arrays.asList(question.getOptions()));
            } else {
                item = new PopupDialogItem(name, Arrays.asList(question.getOptions()));
            }
            popupDialogItem.add(item);
        }

        Context activityContext = context.getContext();
        Intent intent = new Intent(activityContext, QSurveyActivity.class);
        // Needed when starting an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", popupDialogItem);
        intent.putExtra("faultInfo", context.getFaultInfo());
        intent.putExtra("packageName", activityContext == null ? "" : activityContext.getPackageName());
        activityContext.startActivity(intent);
    }

    public void dispatchTrigger(Trigger trigger, QRBContext context) {
        // step1: dispatch trigger, Triggers change the current state
        HiLogger.info(TAG, "dispatchTrigger  enter");
        if (trigger.getEvent() == null || context == null) {
            HiLogger.info(TAG, "dispatchTrigger  args is null");

            return;
        }

        // 检查当前的状态是否能处理该Trigger事件
        State lastState = null;
        Event event = trigger.getEvent();
        // For example, a ClickState at count 3 that receives SLIDE_LEFT is replaced by idle, which
        // then starts a SlideState, so the click count is lost.
        if (!this.state.canHandle(event)) {
            // If not, end the current state (reset, or start a new state) and create a new IdleState
            lastState = new IdleState(this.state.mode);
            this.state = lastState;
        }

        // 在当前状态状态基础上触发状态迁移
        if (this.state == null) {
            HiLogger.info(TAG, "triggerStateChange state is null");
        } else {
            // The state may replace itself through setState, so after this call this.state holds
            // the successor.
            this.state.onTrigger(this, trigger);
        }

        // step2: Check the status. If the status cannot be transferred again, dispatch the subscribed Action.
        HiLogger.info(TAG, "dispatchTrigger triggerStateChanged");
        // A null state counts as having no next state.
        boolean hasNextState = this.state == null ? false : this.state.hasNextState();
        // The reset goes to the idle state made above when there is one, otherwise to a new idle
        // state in the ended state's mode.
        if (!hasNextState) {
            HiLogger.info(TAG, " dispatchTrigger don't has next state");
            // Reset the status (to Idle) and wait for the next event
            this.state = (lastState == null) ? new IdleState(this.state.mode) : lastState;

            // Execute the actions
            for (QRBAction action : context.getActions()) {
                HiLogger.info(TAG, "dispatchTrigger start perform action");
                // Every action is performed in list order; each POPUP action launches the survey,
                // so two POPUP actions start it twice.
                switch (action.getType()) {
                    case BUBBLE:
                        HiLogger.info(TAG, "performAction bubble type action");
                        showAction(0, action.getText(), context);
                        break;
                    case POPUP:
                        HiLogger.info(TAG, "performAction popup type action");
                        showSurvey(context);
                        break;
                    case BUBBLE_POPUP:
                        HiLogger.info(TAG, "performAction bubble_popup type action");
                        showAction(2, action.getText(), context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns false for a null state; idle answers true.
     */
    public boolean hasNextState() {
        return this.state == null ? false : this.state.hasNextState();
    }
}
