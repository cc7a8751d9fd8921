/*
 * Entered from idle on a TIME_TICK event. Because hasNextState is always false, the machine resets
 * to idle and runs its actions in that same dispatch. If it is the current state when a tick
 * arrives, onTrigger hands control back to idle.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.Trigger;

import norviria.log.HiLogger;

/**
 * Time tick state: handles a time tick event and returns to the idle state.
 */
public class TimeTickState extends State {

    private static final String TAG = "g";

    public TimeTickState(QRBMode.Type type) {
        super(type);
    }

    @Override
    boolean canHandle(Event event) {
        HiLogger.info(TAG, "TimeTickState canProcess event: " + event);
        return event == Event.TIME_TICK;
    }

    @Override
    void onTrigger(StateMachine machine, Trigger args) {
        machine.setState(new IdleState(mode));
    }

    @Override
    boolean hasNextState() {
        return false;
    }

}
