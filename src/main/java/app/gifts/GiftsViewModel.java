package app.gifts;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import app.api.ServerApi;
import app.core.OneShotEvent;

import emoji.EmojiItem;

/**
 * Gifts sheet state shared by the chat and the video call (activity scoped): whether the sheet is
 * open, the gift picked, the coin store opened for a gift the balance does not cover, and the gift
 * purchase itself (bill-create-purchase, category gift: the order is created, then paid).
 */
public class GiftsViewModel extends ViewModel {
    // true = sheet hidden, false = sheet shown
    private final MutableLiveData<OneShotEvent<Boolean>> giftsVisibilityEvent = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> giftsVisibility = giftsVisibilityEvent;
    // A gift the balance covers, to be sent
    private final MutableLiveData<OneShotEvent<EmojiItem>> giftSelected = new MutableLiveData<>();
    public LiveData<OneShotEvent<EmojiItem>> giftSelectedEvent = giftSelected;
    private final MutableLiveData<OneShotEvent<GiftSendResult>> sendResult = new MutableLiveData<>();
    public LiveData<OneShotEvent<GiftSendResult>> giftSendResult = sendResult;
    // A gift the balance does not cover; the coin store opens for it
    private final MutableLiveData<OneShotEvent<EmojiItem>> needCoins = new MutableLiveData<>();
    public LiveData<OneShotEvent<EmojiItem>> needCoinsEvent = needCoins;
    // The coin store opened for a gift closed: true after a purchase
    private final MutableLiveData<OneShotEvent<Boolean>> purchaseCompleted = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> purchaseCompletedEvent = purchaseCompleted;

    public String source = "";
    // Gift waiting for a coin purchase
    public EmojiItem pendingGift;
    public int balance;
    // The gifts sheet is open
    public boolean shopOpen = false;
    // The coin store is open over the gifts sheet for a gift
    public boolean giftDetailsOpen = false;

    /**
     * The argument means "hidden": true hides the sheet and clears shopOpen.
     */
    public void setGiftsVisible(boolean hidden) {
        shopOpen = !hidden;
        giftsVisibilityEvent.postValue(new OneShotEvent<>(hidden));
    }

    // A gift picked in the sheet or on a promo tile: sent when the balance covers its price,
    // otherwise the coin store is asked for
    public void selectGift(EmojiItem gift) {
        logGiftEvent(AnalyticsEvent.GIFT_SELECT, gift);
        // Read from the cached current user, so it is only as fresh as the last user load.
        balance = currentBalance();
        // A balance equal to the price is enough.
        if (balance >= gift.price) {
            giftSelected.postValue(new OneShotEvent<>(gift));
        } else {
            // Set before the event is posted, so observers already see the store as open.
            giftDetailsOpen = true;
            needCoins.postValue(new OneShotEvent<>(gift));
        }
    }

    public void closeShop(boolean purchased) {
        giftDetailsOpen = false;
        // Reread because a purchase in the store may have changed it.
        balance = currentBalance();
        purchaseCompleted.postValue(new OneShotEvent<>(purchased));
    }

    /**
     * The flags act independently; closeStore alone posts no event.
     */
    public void closeAll(boolean hideGifts, boolean closeStore) {
        if (closeStore) {
            giftDetailsOpen = false;
        }
        if (hideGifts) {
            shopOpen = false;
            giftsVisibilityEvent.postValue(new OneShotEvent<>(true));
        }
    }

    // The bottom sheet was hidden by the user
    public void onSheetHidden(boolean hidden) {
        shopOpen = !hidden;
        if (hidden) {
            giftDetailsOpen = false;
        }
    }

    // Creates the gift order and pays it from the wallet; the server delivers the gift message
    public void sendGift(long userId, EmojiItem gift, String channelId) {
        logGiftEvent(AnalyticsEvent.GIFT_SEND_TRY, gift);
        // Runs on the executor, so results reach LiveData through postValue.
        Application.executorService.execute(() -> {
            ServerApi api = ChocoApplication.getInstance().getDataManager();
            ApiResult result = api.purchaseGift(userId, gift.id, channelId);
            if (result.success) {
                // Paying runs only after the order exists and uses its order_id; the failing
                // step's result is the one reported.
                result = api.payGift(userId, result.json.optString("order_id"), gift.id, channelId);
            }
            if (result.success) {
                // Keeps the old balance when the reply has no "balance".
                balance = result.json.optInt("balance", balance);
                api.loadCurrentUser(true);
            }
            // String.valueOf makes the error non-null on any failure, even with no message.
            sendResult.postValue(new OneShotEvent<>(new GiftSendResult(gift, result.success ? null : String.valueOf(result.message))));
        });
    }

    public void logEvent(AnalyticsEvent event) {
        AnalyticsTracker.logEventFrom(event, source);
    }

    public void logGiftEvent(AnalyticsEvent event, EmojiItem gift) {
        Bundle params = new Bundle();
        params.putString("from", source);
        if (gift != null) {
            // gift_id is only sent when there is a gift.
            params.putString("gift_id", gift.id);
        }
        AnalyticsTracker.logEventToAll(event, params);
    }

    private int currentBalance() {
        return ChocoApplication.getInstance().getDataManager().getCurrentUser().balance;
    }
}
