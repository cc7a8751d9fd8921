/*
 * Tracks a run of slide gestures by counting each direction, and ends the run when enough slides
 * along the mode's axis have arrived. Each slide event builds a new SlideState that shares the
 * previous counter object, so counts accumulate across the chain until hasNextState turns false.
 */
package app.state;

import com.huawei.qrb.api.QRBMode;
import com.huawei.qrb.trigger.Event;
import com.huawei.qrb.trigger.SlideTrigger;
import com.huawei.qrb.trigger.Trigger;

import norviria.log.HiLogger;

/**
 * Slide state
 */
public class SlideState extends State {

    private static final String TAG = "d";
    /**
     * The second constructor replaces this with the caller's counter, while the first constructor
     * keeps this fresh one.
     */
    private SlideCounter counter = new SlideCounter();

    public SlideState(QRBMode.Type type, SlideTrigger.Direction direction) {
        super(type);

        this.counter.addSlideCount(direction);
    }

    public SlideState(QRBMode.Type type, SlideCounter counter, SlideTrigger.Direction direction) {
        super(type);
        // With a null counter the fresh counter is kept and this direction is not counted.
        if (counter != null) {
            this.counter = counter;
            this.counter.addSlideCount(direction);
        }
    }

    @Override
    void onTrigger(StateMachine machine, Trigger trigger) {
        HiLogger.info(TAG, "trigger event : " + trigger.getEvent());
        State state = null;
        switch (trigger.getEvent()) {
            case SLIDE_DOWN:
                // Passing the same counter lets the new state add to the counts made by earlier
                // states.
                state = new SlideState(mode, counter, SlideTrigger.Direction.DOWN);
                break;

            case SLIDE_UP:
                state = new SlideState(mode, counter, SlideTrigger.Direction.UP);
                break;

            case SLIDE_LEFT:
                state = new SlideState(mode, counter, SlideTrigger.Direction.LEFT);
                break;

            case SLIDE_RIGHT:
                state = new SlideState(mode, counter, SlideTrigger.Direction.RIGHT);
                break;

            // Through dispatchTrigger, only slide events reach this switch, since canHandle
            // rejects the others first.
            default:
                break;
        }

        machine.setState(state);
    }

    @Override
    boolean canHandle(Event event) {
        switch (event) {
            case SLIDE_DOWN:
            case SLIDE_UP:
            case SLIDE_LEFT:
            case SLIDE_RIGHT:
                return true;

            default:
                return false;
        }
    }

    @Override
    boolean hasNextState() {
        int slideLR = this.counter.horizontalSlideCount();
        int slideUD = this.counter.verticalSlideCount();
        HiLogger.info(TAG, "slideLR : " + slideLR);
        HiLogger.info(TAG, "hasNextState : " + (this.mode == QRBMode.Type.SCROLL_LR && slideLR < 4));
        // Only the axis named by the mode decides the result. In SCROLL_LR mode, left, right, left
        // gives 3 and the run goes on, and a fourth horizontal slide gives 4 and ends it. Vertical
        // slides in that mode are counted but do not change the result, and any other mode ends
        // the run at the first slide.
        return (this.mode == QRBMode.Type.SCROLL_LR && slideLR < 4) || (this.mode == QRBMode.Type.SCROLL_UD && slideUD < 4);
    }

    class SlideCounter {
        private int upCount = 0;
        private int downCount = 0;
        private int leftCount = 0;
        private int rightCount = 0;

        int horizontalSlideCount() {
            return leftCount + rightCount;
        }

        void addSlideCount(SlideTrigger.Direction direction) {
            switch (direction) {
                case LEFT:
                    leftCount++;
                    break;

                case UP:
                    upCount++;
                    break;

                case RIGHT:
                    rightCount++;
                    break;

                case DOWN:
                    downCount++;
                    break;

                default:
                    break;
            }
        }

        int verticalSlideCount() {
            return upCount + downCount;
        }
    }
}
