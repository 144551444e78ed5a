package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

public class PowerSaveReceiver extends BroadcastReceiver {
    MutableLiveData<Boolean> blockedState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getBlockedState() {
        return blockedState;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isBlocked = intent.getBooleanExtra("android.app.extra.BLOCKED_STATE", false);
        // Posts the inverse: true means not blocked; a missing extra reads as not blocked.
        blockedState.postValue(!isBlocked);
    }
}
