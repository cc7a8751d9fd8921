/*
 * Builds one detector per requested type, runs its init and returns the detectors keyed by type.
 * Types are matched by enum ordinal: 1 gives a TimerDetector, 2 and 3 a SlideDetector, 4 a
 * ClickDetector. Any other ordinal creates no detector and instead dispatches an InstantTrigger at
 * once on a new StateMachine that idles in the INSTANT type.
 */
package app.detect;

import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.QRBMode.Type;
import com.huawei.qrb.trigger.InstantTrigger;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.state.IdleState;
import app.state.StateMachine;
import norviria.log.HiLogger;

/**
 * 检测器工厂
 */
public class DetectorFactory {
    private static final String TAG = "d";

    /**
     * 创建检测器/检测器列表
     *
     * @param context    上下文
     * @param typeSet    Type
     * @return 类型与检测器的映射
     */
    public static Map<Type, Detector> createDetectors(QRBContext context,
                                                      EnumSet<Type> typeSet) {
        // An empty set returns a new empty map and logs nothing.
        if (typeSet.isEmpty()) {
            return new HashMap<Type, Detector>();
        }

        Detector detector;
        Map<Type, Detector> detectors = new HashMap<>();

        for (Type type : typeSet) {
            HiLogger.info(TAG, "createDetector type: " + type);

            // 按Type序号创建检测器, 其余类型直接即时触发
            switch (type.ordinal()) {
                case 1:
                    detector = new TimerDetector(context, type);
                    break;
                case 2:
                case 3:
                    detector = new SlideDetector(context, type);
                    break;
                case 4:
                    detector = new ClickDetector(context, type);
                    break;
                default:
                    final IdleState idleState = new IdleState(Type.INSTANT);
                    StateMachine instantContext = new StateMachine(idleState);
                    new InstantTrigger().dispatch(context, instantContext);
                    detector = null;
                    break;
            }

            // init runs before the detector is stored, so callers get detectors whose hooks are
            // already in place, or were skipped because no view was found.
            if (detector != null) {
                detector.init();
                detectors.put(type, detector);
            }
        }

        return detectors;
    }
}
