/*
 * Counts consecutive click events and reports no further state once five have arrived, which makes
 * the machine run its actions.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.Trigger;

/**
 * Click state
 */
public class ClickState extends State {

    int clickCount = 0;

    public ClickState(QRBMode.Type type) {
        super(type);

        // The count becomes 1, so from idle the first click gives 1 and the fifth gives 5, which
        // ends the chain.
        clickCount++;
    }

    public ClickState(QRBMode.Type type, int clickCount) {
        super(type);
        this.clickCount = clickCount;
    }

    @Override
    void onTrigger(StateMachine machine, Trigger args) {
        // Each click builds a new ClickState with the incremented count, so the count is carried
        // forward across the chain of states.
        machine.setState(new ClickState(mode, ++clickCount));
    }

    @Override
    boolean canHandle(Event event) {
        return event == Event.CLICK;
    }

    @Override
    boolean hasNextState() {
        return clickCount < 5;
    }
}
