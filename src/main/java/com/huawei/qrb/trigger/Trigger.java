package com.huawei.qrb.trigger;

import com.huawei.qrb.api.QRBContext;

import app.state.StateMachine;

/**
 * A gesture seen on a watched view, fed to its state machine.
 */
public abstract class Trigger {
    public abstract Event getEvent();

    /**
     * Hands this trigger to the machine; a detector without a machine drops it.
     *
     * @param context context of the watched view
     * @param machine state machine of the detector, may be null
     */
    public void dispatch(QRBContext context, StateMachine machine) {
        if (machine != null) {
            machine.dispatchTrigger(this, context);
        }
    }
}
