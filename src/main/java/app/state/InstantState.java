/*
 * Reached from idle on an INSTANT event. Because hasNextState is always false, the machine resets
 * to idle and runs its actions in that same dispatch, and onTrigger does nothing.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.Trigger;

public class InstantState extends State {
    public InstantState(QRBMode.Type type) {
        super(type);
    }

    @Override
    void onTrigger(StateMachine machine, Trigger args) {

    }

    @Override
    boolean canHandle(Event event) {
        return event == Event.INSTANT;
    }

    @Override
    boolean hasNextState() {
        return false;
    }
}
