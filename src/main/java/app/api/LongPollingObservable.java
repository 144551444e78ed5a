package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;

/**
 * Rebroadcasts extras of intents with action "LongPollingObservable" to observers, keeping the
 * latest value.
 */
public class LongPollingObservable extends Observable {

    private Object lastData = null;

    public LongPollingObservable(Context conetxt) {
        IntentFilter intentFilter = new IntentFilter("LongPollingObservable");

        // Not exported, so only broadcasts from inside this app reach the receiver.
        conetxt.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public boolean enabled = false;

    public boolean running = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras are dropped and observers are not notified.
            if(intent!=null && intent.getExtras()!=null) {
                lastData = intent.getExtras().get("data");
                // Observable only notifies after setChanged, so this must come before
                // notifyObservers.
                setChanged();
                notifyObservers(lastData);
            }
        }
    };

}
