/*
 * Listens for the death of a bound service binder and passes the client, the binder and itself to
 * PcAssistantClient.handleBinderDied so the client can unlink and rebind.
 */
package app.continuity;

import android.os.IBinder;

class BinderDeathRecipient implements IBinder.DeathRecipient {
    final PcAssistantClient client;
    final IBinder binder;

    BinderDeathRecipient(PcAssistantClient client, IBinder binder) {
        this.client = client;
        this.binder = binder;
    }

    @Override
    public void binderDied() {
        PcAssistantClient.handleBinderDied(this.client, this.binder, this);
    }
}
