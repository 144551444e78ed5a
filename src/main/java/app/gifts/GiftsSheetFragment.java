/*
 * Shows the gifts in a four-column grid together with the coin balance. A tapped gift is either
 * sent at once or first shown in a confirmation bar, depending on the stored no-confirmation
 * preference. Both view models are taken from the activity, so selections and send results are
 * shared with the screen that hosts the sheet. The balance is reloaded when the sheet opens and
 * after every gift sent without error. With a gift in the confirmation bar, close first returns to
 * the list and only a second tap hides the sheet.
 */
package app.gifts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import analytics.AnalyticsEvent;

import app.billing2.BillingViewModel;
import app.core.AppPreferences;
import app.core.OneShotEvent;
import app.ftf.BindingFragment;
import app.gift.GiftListAdapter;
import app.ui.binding.GiftListBinding;

import emoji.EmojiItem;
import emoji.EmojiRegistry;

import listener.GiftSelectionListener;

/**
 * Bottom sheet listing the gifts of the gifts dictionary with their prices. A tapped gift goes to
 * GiftsViewModel.selectGift, at once or after the confirmation bar when sending without
 * confirmation is off.
 */
public class GiftsSheetFragment extends BindingFragment<GiftListBinding> implements GiftSelectionListener {
    private static final int COLUMNS = 4;

    private GiftsViewModel viewModel;
    private BillingViewModel billingViewModel;
    // Gift shown in the confirmation bar
    private EmojiItem selectedGift;

    public GiftsSheetFragment() {
        isEmbedded = true;
    }

    @Override
    public GiftListBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return GiftListBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Activity scope gives this sheet and its host the same gift and balance state.
        viewModel = new ViewModelProvider(getActivity()).get(GiftsViewModel.class);
        billingViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // The observers follow the view lifecycle, so they stop when the view is destroyed; the
        // reload below then fills in the balance.
        billingViewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::setBalance);
        viewModel.giftSendResult.observe(getViewLifecycleOwner(), this::onGiftSendResult);
        billingViewModel.reloadBalanceAsync();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.giftList.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // The adapter gets a copy of the registry's items as they are when the view is created.
        binding.giftList.setAdapter(new GiftListAdapter(new ArrayList<>(EmojiRegistry.items.values()), this));
        binding.closeGiftList.setOnClickListener(this::onCloseClicked);
        binding.buySelectedGift.setOnClickListener(this::onSendClicked);
        // The stored value is applied before the listener is attached, so restoring it logs no
        // event and writes nothing back.
        binding.toggleWithoutConfirmation.setChecked(AppPreferences.getSendGiftWithoutConfirmation());
        binding.toggleWithoutConfirmation.setOnCheckedChangeListener(this::onToggleChanged);
        // The sheet starts with the list visible and no gift selected.
        showConfirmation(null);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onGiftSelected(EmojiItem gift) {
        // With the preference on, the gift goes straight to the view model, which sends it or asks
        // for coins depending on the balance.
        if (AppPreferences.getSendGiftWithoutConfirmation()) {
            viewModel.selectGift(gift);
            return;
        }
        viewModel.logGiftEvent(AnalyticsEvent.GIFT_CONFIRM_SHOWN, gift);
        showConfirmation(gift);
    }

    // null shows the list, a gift shows the confirmation bar for it
    private void showConfirmation(EmojiItem gift) {
        selectedGift = gift;
        binding.selectGiftGroup.setVisibility(gift == null ? View.VISIBLE : View.GONE);
        binding.selectedGiftGroup.setVisibility(gift == null ? View.GONE : View.VISIBLE);
        if (gift != null) {
            binding.selectedGiftImage.setImageResource(gift.imageRes);
            binding.selectedGiftPrice.setText(String.valueOf(gift.price));
        }
    }

    private void onSendClicked(View view) {
        EmojiItem gift = selectedGift;
        // The selection is read before it is cleared, and the bar is hidden before the gift is
        // passed on.
        showConfirmation(null);
        if (gift != null) {
            viewModel.selectGift(gift);
        }
    }

    private void onCloseClicked(View view) {
        // With the confirmation bar open, close only logs the dismissal and returns to the list.
        if (selectedGift != null) {
            viewModel.logGiftEvent(AnalyticsEvent.GIFT_CONFIRM_CLOSE, selectedGift);
            showConfirmation(null);
            return;
        }
        viewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_CLOSE);
        // For setGiftsVisible, true means the sheet is hidden.
        viewModel.setGiftsVisible(true);
    }

    private void onToggleChanged(CompoundButton button, boolean checked) {
        AppPreferences.setSendGiftWithoutConfirmation(checked);
        viewModel.logEvent(checked ? AnalyticsEvent.GIFTS_SHOP_SWC_ON : AnalyticsEvent.GIFTS_SHOP_SWC_OFF);
    }

    private void setBalance(Integer coins) {
        binding.coinsAmount.setText(String.valueOf(coins));
    }

    // A sent gift was paid from the wallet, so the shown balance is reloaded
    private void onGiftSendResult(OneShotEvent<GiftSendResult> event) {
        GiftSendResult result = event.getValue();
        // Only a result without error text means coins were spent; a failed send leaves the
        // balance as shown.
        if (result != null && result.error == null) {
            billingViewModel.reloadBalanceAsync();
        }
    }
}
