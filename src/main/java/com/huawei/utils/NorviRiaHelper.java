/*
 * Builds fault-report questionnaires, each a fault description plus multiple-choice questions, and
 * hands them to a ReportRegistry or an instant trigger, keyed by an integer view type. A single
 * lazily created instance holds the registry handle plus the currently registered context and its
 * view type: updateView swaps that registration, clearQrbObject removes it, and reportBug clears
 * it before firing an instant report through a state machine. getFaultInfo and buildQrbActions
 * group view types the same way, so types 0 and 4 get identical text and questions. Each public
 * method returns early unless isInternalUser() is true and norviRiaEnabled is false.
 */
package com.huawei.utils;

import android.content.Context;
import android.provider.Settings;

import norviria.register.ReportRegistry;
import app.state.IdleState;
import app.state.StateMachine;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.qrb.api.ActionChoice;
import com.huawei.qrb.api.QRBAction;
import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.StateCallback;
import com.huawei.qrb.data.FaultInfo;
import com.huawei.qrb.data.Option;
import com.huawei.qrb.trigger.InstantTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Quick report helper
 */
public class NorviRiaHelper {
    private static final String TAG = "w";
    /**
     * Guards the inner check in getInstance; the volatile instance field lets the unlocked outer
     * check see a fully constructed object.
     */
    private static final Object lock = new Object();
    private static volatile NorviRiaHelper instance = null;
    private ReportRegistry qrbManager;

    /**
     * -1 means the system property has not been read yet; isInternalUser fills it on the first
     * call and never reads it again.
     */
    private int userType = -1;

    /**
     * The context last passed to register, kept so clearQrbObject can unregister it later.
     */
    private QRBContext currentQrbObject = null;

    /**
     * View type of that registration, or -1 when nothing is registered; updateView compares
     * against it to skip repeated requests.
     */
    private int currentViewType = -1;

    /**
     * Read once, when the singleton is built, from a secure setting that defaults to 0; any
     * nonzero value makes every public method return early, and later changes to the setting are
     * not seen.
     */
    private final boolean norviRiaEnabled = Settings.Secure.getInt(FileManagerApplication.getAppContext()
            .getContentResolver(), "norviRiaExplorerEnabled", 0) != 0;

    private NorviRiaHelper() {
        qrbManager = ReportRegistry.getInstance();
    }

    private ActionChoice createDeviceTypeQuestion() {
        Option[] deviceTypeAnswers = new Option[]{
                new Option(R.string.answer_huawei, ""),
                new Option(R.string.answer_honor, ""),
                new Option(R.string.answer_xiaomi, ""),
                new Option(R.string.answer_haier, ""),
                new Option(R.string.answer_changhong, ""),
                new Option(R.string.answer_kangjia, ""),
                new Option(R.string.answer_samsung, ""),
                new Option(R.string.answer_sony, ""),
                new Option(R.string.answer_chuangwei, ""),
                new Option(R.string.answer_tcl, ""),
                new Option(R.string.answer_jimi, ""),
                new Option(R.string.answer_jianguo, ""),
                new Option(R.string.answer_other, ""),};
        return new ActionChoice(R.string.question_device_type, deviceTypeAnswers);
    }

    private ActionChoice createNetworkStatusQuestion() {
        Option[] networkStatusAnswers = new Option[]{
                new Option(R.string.answer_yes, ""),
                new Option(R.string.answer_no, ""),};
        return new ActionChoice(R.string.question_network_status, networkStatusAnswers);
    }

    private ActionChoice createDistanceQuestion(Context context) {
        Option[] distanceAnswers = new Option[]{
                new Option(R.string.answer_yes, ""),
                new Option(R.string.answer_no, ""),
        };
        if (context != null) {
            // The question text holds a format placeholder filled with 10 under Locale.ROOT so the
            // digits are not localized; without a context the unformatted resource id is used
            // instead.
            String question = String.format(Locale.ROOT,
                    context.getResources().getString(R.string.question_distance), 10);
            return new ActionChoice(question, distanceAnswers);
        } else {
            return new ActionChoice(R.string.question_distance, distanceAnswers);
        }
    }

    /**
     * Returns at most one BUBBLE_POPUP action per call, and every known case asks the device-type
     * question first; an unknown view type yields an empty list.
     */
    private List<QRBAction> buildQrbActions(Context context, int viewType) {
        QRBAction.Type actionType = QRBAction.Type.BUBBLE_POPUP;
        List<QRBAction> qrbActionList = new ArrayList<>();
        switch (viewType) {
            case 0:
            case 4: {
                ActionChoice[] answers = new ActionChoice[]{
                        createDeviceTypeQuestion(),
                        new ActionChoice(R.string.question_protocol, new Option[]{
                                new Option(R.string.answer_miracast, ""),
                                new Option(R.string.answer_cast, ""),
                                new Option(R.string.answer_dlna, ""),
                                new Option(R.string.answer_other, ""),
                                new Option(R.string.answer_unkown_protocol, ""),}),
                        createNetworkStatusQuestion(),
                        new ActionChoice(R.string.question_other_device_status, new Option[]{
                                new Option(R.string.answer_yes, ""),
                                new Option(R.string.answer_no, ""),
                                new Option(R.string.answer_no_device, ""),
                        }),};
                qrbActionList.add(new QRBAction(actionType, R.string.tips_not_find_device, "", answers));
                break;
            }
            case 1: {
                ActionChoice[] answers = new ActionChoice[]{
                        createDeviceTypeQuestion(),
                        createNetworkStatusQuestion(),
                        createDistanceQuestion(context),
                };
                qrbActionList.add(new QRBAction(actionType, R.string.tips_connect_timeout, "", answers));
                break;
            }
            case 2: {
                ActionChoice[] answers = new ActionChoice[]{
                        createDeviceTypeQuestion(),
                        new ActionChoice(R.string.question_repeat_failed, new Option[]{
                                new Option(R.string.answer_yes, ""),
                                new Option(R.string.answer_no, ""),
                        }),
                        createNetworkStatusQuestion(),
                        createDistanceQuestion(context),
                };
                // reported when connect fail
                qrbActionList.add(new QRBAction(actionType, R.string.tips_connect_failed, "", answers));
                break;
            }
            case 3: {
                ActionChoice[] answers = new ActionChoice[]{
                        createDeviceTypeQuestion(),
                        new ActionChoice(R.string.question_user_experience, new Option[]{
                                new Option(R.string.answer_performance_error, ""),
                                new Option(R.string.answer_screen_error, ""),
                                new Option(R.string.answer_video_error, ""),
                                new Option(R.string.answer_operate_error, ""),
                                new Option(R.string.answer_other, "")
                        }),
                        createDistanceQuestion(context),
                };
                qrbActionList.add(new QRBAction(actionType, R.string.tips_user_experience, "", answers));
                break;
            }
            default:
                PcUtils.logInfo(TAG, "getQRBAction default" + viewType);
                break;
        }
        return qrbActionList;
    }

    private FaultInfo getFaultInfo(Context context, int viewType) {
        if (context == null) {
            // Without a context the fault keeps its id but gets empty description text; an unknown
            // view type below also ends with an empty string.
            return new FaultInfo("9001_1008#fault_product_34", "");
        }

        String faultData = "";
        switch (viewType) {
            case 0:
            case 4: {
                faultData = context.getResources().getString(R.string.fault_find_device);
                break;
            }
            case 1: {
                // Filled with the same value, 10, as the distance question so both texts agree.
                faultData =
                        String.format(Locale.ROOT,
                                context.getResources().getString(R.string.fault_connect_timeout),
                                10);
                break;
            }
            case 2: {
                faultData = context.getResources().getString(R.string.fault_connect_failed);
                break;
            }
            case 3: {
                faultData = context.getResources().getString(R.string.fault_user_experience);
                break;
            }
            default:
                PcUtils.logInfo(TAG, "getFaultInfo default" + viewType);
                break;
        }
        return new FaultInfo("9001_1008#fault_product_34", faultData);
    }

    private boolean isInternalUser() {
        if (userType == -1) {
            // A missing property reads as 0, which is not internal; only the values 3 and 5 count.
            userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
        }
        return userType == 3 || userType == 5;
    }

    /**
     * obtain NorviRiaHelper
     *
     * @return quick report helper.
     */
    public static synchronized NorviRiaHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NorviRiaHelper();
                }
            }
        }
        return instance;
    }

    /**
     * clear QRB object
     */
    public void clearQrbObject() {
        // Both inputs to this guard are fixed after the first call, so it gives the same answer
        // for the life of the instance, and nothing was registered when it returns here.
        if (!isInternalUser() || norviRiaEnabled) {
            PcUtils.logDebug(TAG, "no need clear.");
            return;
        }
        if (currentQrbObject != null) {
            int ret = qrbManager.unregister(currentQrbObject);
            PcUtils.logInfo(TAG,
                    "clear mCurrentQrbObject, unregister ret" + ret
                            + "mCurrentViewType:" + currentViewType);
        }
        // Reset even when nothing was registered, so the next updateView for any type, including
        // the previous one, registers again.
        currentQrbObject = null;
        currentViewType = -1;
    }

    /**
     * report a bug
     * @param context context info
     * @param viewType view type
     */
    public void reportBug(QRBContext context, int viewType) {
        if (!isInternalUser() || norviRiaEnabled) {
            PcUtils.logDebug(TAG, "no need report.");
            return;
        }
        // Drops any registered view first, which also resets currentViewType.
        clearQrbObject();
        // The QRBContext must be non-null, since getContext() is called on it without a check.
        FaultInfo fault = getFaultInfo(context.getContext(), viewType);
        List<QRBAction> qrbActions = buildQrbActions(context.getContext(), viewType);
        StateCallback stateCallback = new StateCallback() {
            @Override
            public void onStateChanged(QRBContext context, QRBMode mode, int stateId) {
            }
        };

        // When the registry is disabled, the fault and actions are built but never attached, and
        // only the log line below runs.
        if (qrbManager.isEnabled()) {
            context.setFaultAndActions(fault, qrbActions, stateCallback);

            // Create a state machine starting in the idle state for an instant report.
            IdleState state = new IdleState(QRBMode.Type.INSTANT);
            StateMachine stateMachine = new StateMachine(state);

            // Dispatch an instant trigger for this context to the state machine.
            new InstantTrigger().dispatch(context, stateMachine);
        }
        PcUtils.logInfo(TAG, "reportBug" + "type:" + viewType);
    }

    /**
     * update quick report view
     * @param context view context info
     * @param viewType view type
     */
    public void updateView(QRBContext context, int viewType) {
        if (!isInternalUser() || norviRiaEnabled) {
            PcUtils.logDebug(TAG, "no need add.");
            return;
        }
        // Repeated calls with the same type are ignored, so a registration stays in place until
        // clearQrbObject or reportBug resets currentViewType.
        if (viewType == currentViewType) {
            PcUtils.logWarning(TAG, "viewType: " + viewType + " is currentViewType");
            return;
        }
        clearQrbObject();
        // Stored before register is called, so a later clearQrbObject unregisters this context
        // whatever register returned.
        currentQrbObject = context;
        currentViewType = viewType;

        QRBMode mode = null;
        // Type 4 shares its mode with type 1 here, although it shares fault text and questions
        // with type 0; an unknown type leaves mode null.
        switch (viewType) {
            case 0: {
                mode = new QRBMode(10);
                break;
            }
            case 1:
            case 4: {
                mode = new QRBMode(2);
                break;
            }
            case 2: {
                mode = new QRBMode(1);
                break;
            }
            case 3: {
                mode = new QRBMode(18);
                break;
            }
            default:
                PcUtils.logInfo(TAG, "getQRBMode default" + viewType);
                break;
        }
        FaultInfo fault = getFaultInfo(context.getContext(), viewType);
        List<QRBAction> qrbActions = buildQrbActions(context.getContext(), viewType);
        StateCallback stateCallback = new StateCallback() {
            @Override
            public void onStateChanged(QRBContext context, QRBMode mode, int stateId) {
            }
        };

        // The result is only logged; the stored context and view type stay set either way.
        int ret = qrbManager.register(currentQrbObject, mode, fault, qrbActions, stateCallback);
        PcUtils.logInfo(TAG, "updateView viewType" + viewType + "ret:" + ret);
    }
}
