/*
 * Starting state that accepts every event and turns it into the matching gesture state, passing
 * its mode on. It answers true to both canHandle and hasNextState, so the machine never swaps it
 * out for another idle state and never runs actions while it stays current.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.SlideTrigger;
import com.huawei.qrb.trigger.Trigger;

import norviria.log.HiLogger;

/**
 * idle state
 */
public class IdleState extends State {

    private static final String TAG = "b";

    public IdleState(QRBMode.Type type) {
        super(type);
    }

    @Override
    void onTrigger(StateMachine machine, Trigger trigger) {
        // An event with no case here leaves state null, and the machine's current state becomes
        // null.
        State state = null;
        switch (trigger.getEvent()) {
            case TIME_TICK:
                HiLogger.info(TAG, "onStateChanged TIME_TICK");
                state = new TimeTickState(mode);
                break;

            case CLICK:
                HiLogger.info(TAG, "onStateChanged CLICK");
                // The new ClickState already counts this click as the first.
                state = new ClickState(mode);
                break;

            case SLIDE_LEFT:
                HiLogger.info(TAG, "onStateChanged SLIDE_LEFT");
                // Each slide starts a SlideState with a fresh counter that records this first
                // direction.
                state = new SlideState(mode, SlideTrigger.Direction.LEFT);
                break;

            case SLIDE_RIGHT:
                HiLogger.info(TAG, "onStateChanged SLIDE_RIGHT");
                state = new SlideState(mode, SlideTrigger.Direction.RIGHT);
                break;

            case SLIDE_UP:
                HiLogger.info(TAG, "onStateChanged SLIDE_UP");
                state = new SlideState(mode, SlideTrigger.Direction.UP);
                break;

            case SLIDE_DOWN:
                HiLogger.info(TAG, "onStateChanged SLIDE_DOWN");
                state = new SlideState(mode, SlideTrigger.Direction.DOWN);
                break;

            case INSTANT:
                // InstantState reports no next state, so an INSTANT event makes the machine run
                // its actions in the same dispatch.
                state = new InstantState(mode);
                break;

            default:
                break;
        }

        machine.setState(state);
    }

    @Override
    boolean canHandle(Event event) {
        return true;
    }

    @Override
    boolean hasNextState() {
        return true;
    }
}
