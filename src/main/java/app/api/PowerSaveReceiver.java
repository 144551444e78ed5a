package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.s_2;

public class PowerSaveReceiver extends BroadcastReceiver {
    s_2<Boolean> blockedState = new s_2<>();

    public s_2<Boolean> getBlockedState() {
        return blockedState;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isBlocked = intent.getBooleanExtra("android.app.extra.BLOCKED_STATE", false);
        // Posts the inverse: true means not blocked; a missing extra reads as not blocked.
        blockedState.l(!isBlocked);
    }
}
