/*
 * Keeps one lazily created instance that maps each registered context to the detectors built for
 * its mode types. register checks its input, drops any stored context that matches the new one,
 * configures the context, then stores what DetectorFactory returns; unregister destroys a matching
 * context's detectors and removes it. Both return OK or FAILED, and both refuse all work unless
 * isEnabled holds.
 */
package norviria.register;

import app.detect.Detector;
import app.detect.DetectorFactory;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.qrb.api.QRBAction;
import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.api.StateCallback;
import com.huawei.qrb.data.FaultInfo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import norviria.log.HiLogger;

/**
 * Keeps the detectors created for each registered context.
 */
public class ReportRegistry {
    private static final String TAG = "a";

    private static final int FAILED = -1;

    private static final int OK = 0;

    private static final int BETA_USER = 3;

    private static final int B = 1;

    private static final int C = 3;

    private static ReportRegistry instance;

    /**
     * Read or changed only in the constructor and the synchronized instance methods; replacement
     * and removal find keys with matches rather than equals.
     */
    private Map<QRBContext, Map<Type, Detector>> handlers;

    private int userType = 1;

    private int userLevel = B;

    private String testType = "";

    /**
     * The properties are read once, at the first getInstance call; a missing usertype gives 0, so
     * userLevel becomes B and isEnabled returns false.
     */
    private ReportRegistry() {
        handlers = new HashMap<QRBContext, Map<QRBMode.Type, Detector>>();
        userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
        userLevel = userType == BETA_USER ? C : B;
        testType = SystemPropertiesEx.get("persist.sys.hiview.testtype", "");
    }

    public static synchronized ReportRegistry getInstance() {
        if (instance == null) {
            instance = new ReportRegistry();
        }
        return instance;
    }

    /**
     * Example: usertype 3 with an empty testtype gives userLevel C and true; the same usertype
     * with testtype DistributedAutotest gives false.
     */
    public boolean isEnabled() {
        return userLevel == C && !"DistributedAutotest".equals(testType);
    }

    public synchronized int register(QRBContext object, QRBMode action, FaultInfo extra, List<QRBAction> mapInfo, StateCallback callback) {
        HiLogger.info(TAG, "enter register");
        if (!isEnabled()) {
            HiLogger.info(TAG, "version disabled");
            return FAILED;
        }
        if (object == null || action == null) {
            HiLogger.info(TAG, "object or extra is null");
            return FAILED;
        }
        if (mapInfo == null || mapInfo.isEmpty()) {
            HiLogger.info(TAG, "actions is empty or null");
            return FAILED;
        }
        // drop an earlier registration of the same context
        for (Iterator<QRBContext> iterator = handlers.keySet().iterator(); iterator.hasNext(); ) {
            QRBContext objectId = iterator.next();
            // Every stored key that matches is removed, not only the first, so registering a
            // context again replaces its entry instead of adding a second one.
            if (objectId.matches(object)) {
                iterator.remove();
            }
        }
        object.setModeFaultAndActions(action, extra, mapInfo, callback);
        EnumSet<Type> typeState = action.getTypes();
        HiLogger.info(TAG, "typeState size : " + typeState.size());
        Map<Type, Detector> typeHandler = DetectorFactory.createDetectors(object, typeState);
        // With no detectors the context is not stored, yet OK is still returned; a later
        // unregister of that context then returns FAILED.
        if (!typeHandler.isEmpty()) {
            handlers.put(object, typeHandler);
        }
        return OK;
    }

    public synchronized int unregister(QRBContext object) {
        if (!isEnabled()) {
            return FAILED;
        }
        if (object == null) {
            HiLogger.info(TAG, "unRegister object is null");
            return FAILED;
        }
        HiLogger.info(TAG, "unRegister object");
        for (Iterator<QRBContext> iterator = handlers.keySet().iterator(); iterator.hasNext(); ) {
            QRBContext objectId = iterator.next();
            if (objectId.matches(object)) {
                Map<Type, Detector> map = handlers.get(objectId);
                // Destroys each detector of the entry before the entry leaves the map.
                for (Iterator<Entry<Type, Detector>> typeHandler = map.entrySet().iterator(); typeHandler.hasNext(); ) {
                    Entry<Type, Detector> entry = typeHandler.next();
                    entry.getValue().destroy();
                }
                iterator.remove();
                // Returns at the first match, so one matching entry at most is handled per call.
                return OK;
            }
        }
        return FAILED;
    }
}
