package app.videocall;

import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.AbstractUser;

import app.core.OneShotEvent;

/**
 * State of the current video call, shared by the invite, ringing and active call screens of one
 * activity: who calls whom, the Agora channel, the call type and the call's events.
 */
public class VideoCallViewModel extends ViewModel {
    // The callee joined (or the call was accepted): the ringing screen shows "connecting"
    private final MutableLiveData<OneShotEvent<Boolean>> connecting = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> connectingEvent = connecting;

    // The first remote frame arrived: the ringing screen closes
    private final MutableLiveData<OneShotEvent<Boolean>> callStarted = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> callStartedEvent = callStarted;

    // The invite was answered: first = closes the invite, second = back to home
    private final MutableLiveData<OneShotEvent<Pair<Boolean, Boolean>>> inviteResult = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, Boolean>>> inviteResultEvent = inviteResult;

    // The callee accepted the incoming call: the call screen joins the channel
    private final MutableLiveData<OneShotEvent<Boolean>> callAccepted = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> callAcceptedEvent = callAccepted;

    // The call is to end: first = ended by the user, second = the end was requested
    private final MutableLiveData<OneShotEvent<Pair<Boolean, Boolean>>> close = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, Boolean>>> closeEvent = close;

    private final MutableLiveData<OneShotEvent<Boolean>> unblur = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> unblurEvent = unblur;

    // Messages of the in-call chat
    private final MutableLiveData<OneShotEvent<ChatMessage>> mutableNewMessage = new MutableLiveData<>();
    public LiveData<OneShotEvent<ChatMessage>> newMessage = mutableNewMessage;

    private final MutableLiveData<OneShotEvent<ChatMessage>> mutableMessageUpdated = new MutableLiveData<>();
    public LiveData<OneShotEvent<ChatMessage>> messageUpdated = mutableMessageUpdated;

    // 1: outgoing call, 2: incoming call
    private int callType = 0;
    private String channelName;
    private AbstractUser primaryUser;
    private AbstractUser secondaryUser;
    private boolean autoStart = false;
    private boolean fakeCall = false;
    private boolean rouletteCall = false;
    private boolean active = false;
    private boolean loading = false;
    private boolean observing = false;

    /**
     * On the main thread the value is set at once. Elsewhere each value is queued as its own
     * setValue, so quick successive events all arrive, where postValue would keep only the last.
     */
    private static <T> void post(MutableLiveData<OneShotEvent<T>> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(new OneShotEvent<>(value));
        } else {
            ChocoApplication.mainHandler.post(() -> data.setValue(new OneShotEvent<>(value)));
        }
    }

    /**
     * Called when the call screen is created: events left from an earlier call are dropped and
     * an auto-started incoming call is accepted at once.
     */
    public void init() {
        // From here isReady() is false and isRestricted() true until setActive(false).
        active = true;
        loading = false;
        // LiveData gives a new observer its latest value. Each stream is reset to an empty event
        // so the new screen does not replay the last call's events.
        post(connecting, null);
        post(callStarted, null);
        post(inviteResult, null);
        post(callAccepted, null);
        post(close, null);
        post(unblur, null);
        post(mutableNewMessage, null);
        post(mutableMessageUpdated, null);
        // Cleared before accepting, so a second init() does not accept the call again.
        if (autoStart) {
            autoStart = false;
            acceptCall();
        }
    }

    public void startObserving() {
        observing = true;
    }

    // The call has ended: nothing more is forwarded to its screen
    public void release() {
        observing = false;
        // Also drops the roulette mark, so the next call starts as an ordinary one unless it is
        // set again.
        rouletteCall = false;
    }

    public void acceptCall() {
        post(callAccepted, true);
    }

    public void onCallConnected() {
        post(connecting, true);
    }

    public void onRemoteVideoStarted() {
        post(callStarted, true);
    }

    public void finishCall(boolean byUser, boolean endRequested) {
        post(close, new Pair<>(byUser, endRequested));
    }

    public void rejectCall(boolean backToHome) {
        post(inviteResult, new Pair<>(true, backToHome));
    }

    // The invite was left without a call: the call state is cleared
    public void cancelCall() {
        // Only the request state is cleared; active, the call type and both users keep their
        // values.
        loading = false;
        fakeCall = false;
        channelName = null;
    }

    public void requestUnblur() {
        post(unblur, true);
    }

    public void addMessage(ChatMessage message) {
        // New messages pass only between startObserving and release; updateMessage has no such
        // check.
        if (observing) {
            post(mutableNewMessage, message);
        }
    }

    public void updateMessage(ChatMessage message) {
        post(mutableMessageUpdated, message);
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    // The caller
    public AbstractUser getPrimaryUser() {
        return primaryUser;
    }

    public void setPrimaryUser(AbstractUser user) {
        primaryUser = user;
    }

    // The callee
    public AbstractUser getSecondaryUser() {
        return secondaryUser;
    }

    public void setSecondaryUser(AbstractUser user) {
        secondaryUser = user;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    // A promo call: no channel is joined and the coin shop follows
    public boolean isFakeCall() {
        return fakeCall;
    }

    public void setFakeCall(boolean fakeCall) {
        this.fakeCall = fakeCall;
    }

    public boolean isRouletteCall() {
        return rouletteCall;
    }

    public void setRouletteCall(boolean rouletteCall) {
        this.rouletteCall = rouletteCall;
    }

    // A call screen is open
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Ignores loading, unlike isRestricted, so this is true while a call is only being requested.
     */
    public boolean isReady() {
        return !active;
    }

    // Calls and feeds wait while a call is open or being requested
    public boolean isRestricted() {
        return active || loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // The call request ended without a call
    public void hideLoading() {
        loading = false;
        // Unlike onBackPressed, this also clears the roulette mark.
        rouletteCall = false;
    }

    // An offer screen was closed with back: no call request waits on it any more
    public void onBackPressed() {
        loading = false;
    }

    public boolean isVipMode() {
        return ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar;
    }
}
