/*
 * Wraps an AdapterView's item click handling so the app's saved item listener, kept on the owning
 * ClickDetector, runs first, and the click trigger is dispatched only while the owner's state
 * machine reports a next state.
 */
package app.detect;

import android.view.View;
import android.widget.AdapterView;

import norviria.log.HiLogger;

class AdapterClickHook implements AdapterView.OnItemClickListener {
    /**
     * Owner
     */
    final ClickDetector owner;

    AdapterClickHook(ClickDetector owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HiLogger.info(ClickDetector.TAG, "adapt view onItemClicked");
        if (owner.adapterListener != null) {
            owner.adapterListener.onItemClick(parent, view, position, id);
        }
        if (!owner.hasNextState()) {
            return;
        }
        owner.dispatchTrigger(owner.trigger);
    }
}
