/*
 * Base for the gesture states. The machine asks canHandle before onTrigger, then asks hasNextState
 * to decide whether to reset and run actions.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.Trigger;

/**
 * Abstract base state of the trigger state machine
 */
public abstract class State {
    /**
     * Each state passes this on to the state it creates.
     */
    public final QRBMode.Type mode;

    public State(QRBMode.Type type) {
        this.mode = type;
    }

    abstract boolean canHandle(Event event);

    abstract boolean hasNextState();

    abstract void onTrigger(StateMachine machine, Trigger trigger);
}
