/*
 * Runs a one-to-one chat screen: it shows the message history in a reversed list, sends text,
 * photo and gift messages, and hosts a bottom sheet for gifts and the coin store. Pages of history
 * are loaded on a background executor through a loader and posted back to the main handler. New
 * incoming messages, translation state, gift results and purchases arrive through view-model
 * streams shared across the activity. A first message goes through a contact check before the real
 * send, and each send shows the message at once, then updates it on success or removes it on most
 * failures. The partner must be set through setOtherUser or restored from saved state before the
 * view is created, or the screen backs out.
 */
package ui.chat;

import android.animation.Animator;
import android.content.res.AssetFileDescriptor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ftf.BaseFragment;
import app.ftf.MediaPickerFragment;
import app.ftf.CamMicPermissionFragment;
import app.profile.ProfileFragment;
import app.offers.CoinsStoreFragment;
import app.offers.CoinStoreFragment;
import app.gifts.EmptySheetFragment;
import app.gifts.GiftsSheetFragment;
import app.gifts.GiftsViewModel;
import emoji.EmojiItem;
import app.gifts.GiftSendResult;
import valrobex.ChatViewCallback;
import chat.ChatActionListener;
import paging.PageLoadListener;
import app.chat.adapter.ChatMessageAdapter;
import chat.ChatViewModel;
import app.ui.binding.ChatBinding;
import app.ui.binding.PrivacyConsentBinding;
import app.videocall2.VideoCallActiveFragment;
import app.videocall.VideoCallViewModel;
import app.billing2.BillingViewModel;
import app.match.viewmodel.UserActionViewModel;
import app.feed.UserEventsViewModel;
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.core.AppPreferences;
import app.core.FragmentOverlayManager;
import app.core.KeyboardListenerRegistry;
import app.core.LinkClickHelper;
import app.core.OneShotEvent;
import model.CoinPack;
import emoji.EmojiRegistry;
import api.ApiResult;
import app.attachment.Attachment;
import app.attachment.PhotoAttachment;
import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds on the media picker base, so finished photo uploads arrive in onUploadComplete. It also
 * serves as the adapter's action listener and as the Paginate callbacks object that decides when
 * older pages load.
 */
public class ChatFragment extends MediaPickerFragment<ChatBinding> implements ChatActionListener, com.paginate.Paginate.Callbacks
{
    /**
     * All five view models come from the activity's ViewModelProvider in onCreateView, so their
     * state and events are shared with other fragments of the same activity; translationViewModel
     * is a BillingViewModel and carries the balance and coin pack purchases.
     */
    private UserActionViewModel  userViewModel;
    protected BillingViewModel   translationViewModel;
    private VideoCallViewModel   callViewModel;
    public  ChatViewModel        messagesViewModel;
    private GiftsViewModel       giftsViewModel;

    /**
     * Set while a page load is in flight. reloadMessages refuses to start while it is true, and it
     * is cleared when a page is delivered on the main thread or when a load fails.
     */
    private boolean isLoading = false;

    private LinearLayoutManager layoutManager;
    private ChatMessageAdapter   messageAdapter;
    private com.paginate.Paginate   paginationScroll;

    private ChatViewCallback      messageLoader;
    /**
     * Counts incoming messages added since the last unread-counter update.
     * updateUserMessagesCounter subtracts it from the activity-wide unread count, and the scroll
     * listener lowers it as the user scrolls toward position 0.
     */
    public  int newIncomingCount = 0;
    /**
     * Number shown on the '+ N' badge. updateUnreadCount raises it when the list is away from the
     * bottom and clears it when the list is near the bottom; sendMessage also resets it.
     */
    public  int badgeCount;

    private OtherUser otherUser;
    /**
     * Set when a message arrived while the list was scrolled away, so the scroll listener can mark
     * the chat read once the user scrolls back down to it.
     */
    private boolean needsScroll = false;
    /**
     * Input section height with one line of text. It is read after first layout or restored from
     * saved state, and adjustInputHeight snaps back to it when lines are removed.
     */
    private int msgBoxBaseHeight;
    private int pendingCount = 0;
    /**
     * Line count at the last height adjustment. afterTextChanged resizes the box only when the
     * current count differs from it.
     */
    private int prevLinesCount = 1;
    private boolean inputFocused = false;
    /**
     * Tracks whether the soft keyboard is shown. onInsetsApplied sets it, onInputClicked sets it
     * early, and updateSendButton reads it to hide the gift and call buttons while typing.
     */
    public boolean keyboardOpen = false;
    /**
     * Last keyboard height applied above the bottom inset. Resetting it to 0 forces the next
     * onInsetsApplied call to translate the views again.
     */
    public int keyboardHeight = 0;
    private int lastHeight = 0;
    /**
     * Layout height of the input section as first laid out. adjustInputHeight never goes below it,
     * and onSendClicked restores it.
     */
    public int defaultInputHeight = 0;
    /**
     * Set after a successful contact check, so later sends skip the check even while the message
     * list is still empty.
     */
    private boolean pendingSend = false;
    /**
     * Limits the chat-start and answer analytics to the first successful send of this fragment
     * instance.
     */
    private boolean firstMessageSent = false;
    /**
     * Holds the current user's isStar value captured in onCreateView. onUserStatusChanged compares
     * a later value against it to detect an upgrade.
     */
    private boolean userOnline = false;
    /**
     * Current input section height. It is saved so that a recreated fragment restores a multi-line
     * input box.
     */
    private int inputFieldHeight = 0;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Last resting state recorded by the sheet callback. While the sheet is settling, it decides
     * whether the shadow shows.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * True only between a user drag and the next expanded or hidden state, so that dismissing the
     * sheet by dragging also closes the shop.
     */
    private boolean giftsSheetVisible = false;
    /**
     * Coin store fragment added over the gifts sheet, or null when none is shown.
     */
    CoinsStoreFragment bottomSheetFragment;
    /**
     * Player for the gift sound. playGiftSound replaces it, and stopGiftSound releases it and
     * leaves it null.
     */
    private MediaPlayer giftSound = new MediaPlayer();
    /**
     * List handed to the adapter at setup. submitMessage treats a non-empty list as an existing
     * conversation and skips the contact check.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

    public ChatFragment()
    {
        this.drawBehind = true;
    }


    /**
     * Backs out when no partner was set or restored, before any setup touches otherUser. The steps
     * run in a fixed order: setupInputLayout needs the saved state for its one-shot height
     * restore, and setupMessageList creates the adapter and layout manager that later callbacks
     * read. A partner that is not active gets no input section.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (otherUser == null)
        {
            getActivity().onBackPressed();
            return;
        }
        observeUserAndMessages();
        updateToolbar();
        setupInputLayout(savedInstanceState);
        setupMessageList();
        setupInputListeners();
        if (otherUser.isNotActive())
            binding.inputSection.setVisibility(View.GONE);
        binding.coinsAmount.setOnClickListener(this::onCoinsClicked);
        updateGiftsButton();
    }

    @Override public ChatBinding createBinding(LayoutInflater inflater, ViewGroup container)
    {
        return ChatBinding.inflate(inflater, container, false);
    }

    /**
     * Binds the activity-scoped view models and their observers and starts a balance reload. When
     * the fragment is recreated, it restores the partner from the database using the row id saved
     * in onSaveInstanceState; a partner already set through setOtherUser is kept.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        userViewModel = new ViewModelProvider(this.getActivity()).get(UserActionViewModel.class);
        translationViewModel = new ViewModelProvider(this.getActivity()).get(BillingViewModel.class);
        callViewModel = new ViewModelProvider(this.getActivity()).get(VideoCallViewModel.class);
        messagesViewModel = new ViewModelProvider(this.getActivity()).get(ChatViewModel.class);
        giftsViewModel = new ViewModelProvider(getActivity()).get(GiftsViewModel.class);
        // The source field lives in an activity-scoped view model, so it is set again in
        // applyInsetPadding and onCoinsClicked.
        giftsViewModel.source = "chat_scr";
        translationViewModel.reloadBalanceAsync();

        observeViewModels();

        if (savedInstanceState != null && savedInstanceState.containsKey("other_user_id"))
        {
            if (otherUser == null)
            {
                // The saved long is the database row id, not the uid. A missing row leaves
                // otherUser null, and onViewCreated then backs out.
                OtherUser load = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
                if (load != null)
                {
                    load.loadMediaFromDb();
                    otherUser = load;
                }
            }
            msgBoxBaseHeight = savedInstanceState.getInt("msgBoxBaseHeight");
        }

        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_SHOWN);
        mediaMode = 1;
        // The logged-in user is stored as the base class's currentUser; its isStar value is
        // remembered in userOnline for onUserStatusChanged.
        User loggedUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        currentUser = loggedUser;
        userOnline = loggedUser.isStar;
        return this.rootView;
    }

    /**
     * Reopens the keyboard if it was marked open, then reloads the partner from the server on the
     * executor. Only a successful reload goes on to recompute the translation languages.
     */
    @Override public void onResume()
    {
        super.onResume();
        if (keyboardOpen)
        {
            ChocoApplication.toggleKeyboard(this.getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);
        }
        Application.executorService.execute(() -> {this.refreshTranslationIfNeeded();});
    }

    @Override public void onPause()
    {
        super.onPause();
        ChocoApplication.hideSoftInput(getActivity(), 0);
    }

    @Override public void onStop()
    {
        super.onStop();
        collapseBottomSheetState();
    }

    @Override public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Runs when insets are applied to this screen. It restores the gift source, refreshes the
     * toolbar and status bar, and after 150 ms updates the unread counter, which also reloads the
     * message list.
     */
    @Override public void applyInsetPadding()
    {
        giftsViewModel.source = "chat_scr";
        updateToolbar();
        applyStatusBarStyle();
        ChocoApplication.mainHandler.postDelayed(this::updateUserMessagesCounter, 150);
    }

    @Override public void onChildAttached(BaseFragment child)
    {
        this.updateToolbar();
    }

    /**
     * Unwinds open layers one at a time and returns false whenever it handled one. With the sheet
     * expanded and the shop open, it first closes gift details, or else asks for the gifts list;
     * an expanded sheet without the shop is hidden. Next comes an open video-call rules popup,
     * flagged by VideoCallStarter.callEnabled. Only when none of these apply does it log the chat
     * close and return true.
     */
    @Override public boolean shouldShowMenu()
    {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            if (giftsViewModel.shopOpen)
            {
                if (giftsViewModel.giftDetailsOpen)
                {
                    giftsViewModel.closeShop(false);
                    return false;
                }
                giftsViewModel.setGiftsVisible(true);
                return false;
            }
            if (bottomSheetBehavior != null)
            {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            hideBottomSheetFragment();
            return false;
        }
        if (VideoCallStarter.callEnabled)
        {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
            VideoCallStarter.callEnabled = false;
            UserHomeActivity.getInstance().rulesOverlay.setVisibility(View.GONE);
            applyStatusBarStyle();
            return false;
        }
        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_CLOSE);
        return true;
    }

    /**
     * Runs 300 ms after setupInputListeners, so the input section has been laid out; before
     * layout, getHeight() returns 0. A base height restored from saved state is kept rather than
     * re-read.
     */
    private void setupInputFocus()
    {
        binding.chatMessageInput.setOnFocusChangeListener(this::onInputFocusChanged);
        if (msgBoxBaseHeight == 0)
        {
            msgBoxBaseHeight = binding.inputSection.getHeight();
        }
    }

    /**
     * Fills the sheet container with an empty placeholder fragment and adds the gifts sheet above
     * it, then configures the behavior and wires every gift and purchase observer. Only
     * updateGiftsButton calls it, and only when the gift catalogue has items, so without gifts
     * bottomSheetBehavior stays null.
     */
    private void setupBottomSheet()
    {
        getChildFragmentManager().beginTransaction().replace(R.id.bottom_sheet_container, new EmptySheetFragment(), EmptySheetFragment.class.getCanonicalName()).commit();
        GiftsSheetFragment host = new GiftsSheetFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.bottom_sheet_container, host, GiftsSheetFragment.class.getCanonicalName());
        transaction.commit();
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetContainer);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setExpandedOffset(0);
        // Peek height is 55% of the real display height, and the coordinator container's bottom
        // margin is that plus 16 dp. For a 2000 px display at density 3, that gives a 1100 px peek
        // and a 1148 px margin.
        bottomSheetBehavior.setPeekHeight((int) ((float) FragmentOverlayManager.getRealDisplayMetrics(this.getActivity()).heightPixels * 0.55f));
        ((ViewGroup.MarginLayoutParams) binding.coordinatorContainer.getLayoutParams()).bottomMargin = bottomSheetBehavior.getPeekHeight() + ChocoApplication.getInstance().dpToPx(16);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // With collapsing skipped, the sheet moves straight between expanded and hidden.
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {

            @Override public void onSlide(View bottomSheet, float slideOffset)
            {
                // Any slide of the sheet hides the need-coins tooltip.
                if (binding.needCoinsContainer.getVisibility() == View.VISIBLE)
                {
                    binding.needCoinsContainer.setVisibility(View.GONE);
                }
            }

            @Override public void onStateChanged(View bottomSheet, int newState)
            {
                // A hide that follows a user drag also closes the shop. Every hide notifies the
                // view model, removes the coin store fragment and resets the recorded state and
                // drag flag.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    if (giftsSheetVisible)
                    {
                        giftsViewModel.closeShop(false);
                    }
                    giftsViewModel.onSheetHidden(true);
                    hideBottomSheetFragment();
                    bottomSheetState = BottomSheetBehavior.STATE_HIDDEN;
                    giftsSheetVisible = false;
                    return;
                }
                if (newState == BottomSheetBehavior.STATE_SETTLING)
                {
                    // While settling, the shadow shows unless the sheet last rested expanded. It
                    // is therefore visible on the way up from hidden and dropped on the way down
                    // from expanded.
                    binding.giftContainerShadow.setVisibility(bottomSheetState != BottomSheetBehavior.STATE_EXPANDED ? View.VISIBLE : View.GONE);
                    return;
                }
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                {
                    giftsSheetVisible = true;
                    return;
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED)
                {
                    binding.giftContainerShadow.setVisibility(View.VISIBLE);
                    bottomSheetState = BottomSheetBehavior.STATE_EXPANDED;
                    giftsSheetVisible = false;
                }
            }
        });
        binding.showGiftsBtn.setOnClickListener(this::onGiftsButtonClicked);
        // The view models are activity-scoped, so the handlers below act only while this chat is
        // the top fragment.
        giftsViewModel.giftsVisibility.observe(this.getViewLifecycleOwner(), this::onSheetStateChanged);
        giftsViewModel.giftSelectedEvent.observe(this.getViewLifecycleOwner(), this::onGiftSelected);
        giftsViewModel.giftSendResult.observe(this.getViewLifecycleOwner(), this::onGiftSendResult);
        giftsViewModel.needCoinsEvent.observe(this.getViewLifecycleOwner(), this::onGiftCoinsChecked);
        giftsViewModel.purchaseCompletedEvent.observe(this.getViewLifecycleOwner(), this::onGiftSent);
        translationViewModel.packPurchaseResultLiveData.observe(
            this.getViewLifecycleOwner(),
            new Observer<OneShotEvent<Pair<Boolean, CoinPack>>>()
            {

                private void updateBalance(int amount)
                {
                    translationViewModel.updateBalance(amount);
                }

                // Runs on the executor. On success it reloads the current user synchronously to
                // read the new balance and stores the bought pack's index; on failure it keeps the
                // cached balance. The shop closes after a success while it is open, or after a
                // failure on the pack with index 0. The balance is applied back on the main
                // thread.
                private void handlePackResult(Pair<Boolean, CoinPack> event)
                {
                    int balance;
                    if (((Boolean)event.first).booleanValue())
                    {
                        ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);
                        balance = ChocoApplication.getInstance().getDataManager().getBalance();
                        translationViewModel.setSelectedPackIndex(((CoinPack)event.second).index);
                    } else
                    {
                        balance = ((User) currentUser).balance;
                    }
                    if (((Boolean)event.first).booleanValue() && giftsViewModel.shopOpen || !((Boolean)event.first).booleanValue() && ((CoinPack)event.second).index == 0)
                    {
                        giftsViewModel.closeShop(true);
                    }
                    ChocoApplication.mainHandler.post(() -> {this.updateBalance(balance);});
                }

                // Ignores results while another fragment is on top. It moves the work off the main
                // thread only when observe(this) yields a payload.
                @Override public void onChanged(OneShotEvent<Pair<Boolean, CoinPack>> mEvent)
                {
                    if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
                    {
                        return;
                    }
                    Pair<Boolean, CoinPack> event = mEvent.observe(this);
                    if (event != null)
                    {
                        Application.executorService.execute(() -> {this.handlePackResult(event);});
                    }
                }
            }
        );
        // A no-op click listener makes the animation view clickable, so taps during a gift
        // animation do not reach the views beneath it.
        binding.animationView.setOnClickListener(ChatFragment::onEmptyClick);
    }

    private static void onEmptyClick(View view)
    {
    }

    private void onProfileClicked(View view)
    {
        openUserProfile();
    }

    /**
     * Opens the coin shop path from the balance button. It closes any open gift details, updates
     * gift visibility through the view model, drops any gift waiting for coins, logs the shop
     * open, and posts an insufficient-balance event tagged with this screen.
     */
    private void onCoinsClicked(View view)
    {
        if (giftsViewModel.giftDetailsOpen)
        {
            giftsViewModel.closeShop(false);
        }
        giftsViewModel.setGiftsVisible(true);
        giftsViewModel.source = "chat_scr";
        giftsViewModel.pendingGift = null;
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, "chat_scr", ShopAnalytics.shopType, null);
        translationViewModel.postInsufficientBalance(giftsViewModel.source);
    }

    /**
     * Builds the adapter over the shared messages list with a reversed vertical layout. Position 0
     * therefore sits at the bottom of the screen, and that is where the code scrolls after sends
     * and reloads. Pull-to-refresh goes through loadMessagesIfNeeded, and item animations are
     * turned off.
     */
    private void setupMessageList()
    {
        // No-op listener so that taps on the input overlay are swallowed.
        binding.inputOverlay.setOnClickListener(ChatFragment::onEmptyClick);
        binding.chatMessagesContainer.setOnRefreshListener(this::loadMessagesIfNeeded);
        // The loader holds the paging position (loadedCount) and the has-more flag for this
        // partner; its pages come back through MessagesLoadCallback.
        messageLoader = new ChatViewCallback(otherUser, null);
        ChatMessageAdapter adapter = new ChatMessageAdapter(messages, otherUser, messageLoader, this);
        messageAdapter = adapter;
        binding.currentChatList.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, true);
        layoutManager = lm;
        binding.currentChatList.setLayoutManager(lm);
        binding.currentChatList.setItemAnimator(null);
        // Pagination triggers within 20 items of the end. The second argument is this fragment,
        // which answers isLoading(), onLoadMore() and hasLoadedAllItems() as loading, load-more and has-no-more.
        paginationScroll = com.paginate.Paginate.with(binding.currentChatList, this).setLoadingTriggerThreshold(20).build();
        paginationScroll.setHasMoreDataToLoad(true);
        binding.currentChatList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // When the badge reaches the visible range, it is cut down to the first visible
                // position. For example, badge 5 with item 2 first visible gives an offset of 3,
                // so the badge becomes 2 and newIncomingCount drops by 3. A mark-as-read deferred
                // by onNewMessage runs at that point.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                layoutManager.findLastVisibleItemPosition();
                layoutManager.findFirstVisibleItemPosition();
                if (ChatFragment.this.badgeCount > 0 && firstVisiblePosition <= ChatFragment.this.badgeCount)
                {
                    int offset = ChatFragment.this.badgeCount - firstVisiblePosition;
                    ChatFragment.this.badgeCount -= offset;
                    if (ChatFragment.this.newIncomingCount > 0)
                    {
                        ChatFragment.this.newIncomingCount -= offset;
                    }
                    ChatFragment.this.updateUnreadBadge();
                    if (ChatFragment.this.needsScroll)
                    {
                        ChatFragment.this.messagesViewModel.markAsRead(ChatFragment.this.otherUser);
                        ChatFragment.this.needsScroll = false;
                    }
                }
                // The back-to-bottom button shows only when the list has items and the first
                // visible position is past 20.
                ChatFragment.this.binding.backToBottomBtn.setVisibility(
                    ChatFragment.this.messageAdapter.getItemCount() <= 0 || firstVisiblePosition <= 20 ? View.INVISIBLE : View.VISIBLE
                );
            }
        });
        binding.backToBottomBtn.setOnClickListener(this::onScrollToBottomClicked);
        updateUnreadBadge();
    }

    /**
     * Passes only when isReady() holds, then calls setReadyState(false), the same guard the other
     * click handlers use. Near the bottom it smooth-scrolls; from further up it jumps straight to
     * position 0.
     */
    private void onScrollToBottomClicked(View okView)
    {
        if (!isReady())
        {
            return;
        }
        setReadyState(false);
        if (isAtBottom())
        {
            binding.currentChatList.smoothScrollToPosition(0);
        } else
        {
            binding.currentChatList.scrollToPosition(0);
        }
    }

    @Override public boolean isLoading()
    {
        return this.isLoading;
    }

    /**
     * Replaces the root's inset handling and drives keyboard movement from the input section's
     * inset animation. After the first layout it records the input's default height and restores a
     * saved multi-line height.
     */
    private void setupInputLayout(@Nullable final Bundle savedInstanceState)
    {
        ViewCompat.setOnApplyWindowInsetsListener(this.rootView, ChatFragment::consumeInsets);
        WindowInsetsAnimationCompat.Callback imeCallback = new WindowInsetsAnimationCompat.Callback(0)
        {

            // After a closing animation, the views are reset in case the last frame left an
            // offset. While keyboardOpen is true, the position set by onProgress is kept.
            @Override public void onEnd(WindowInsetsAnimationCompat animation)
            {
                if (binding.inputSection == null || binding.chatMessagesContainer == null || keyboardOpen)
                {
                    return;
                }
                binding.inputSection.setTranslationY(0);
                binding.chatMessagesContainer.setTranslationY(0);
                binding.chatMessagesContainer.setPadding(
                    binding.chatMessagesContainer.getPaddingLeft(),
                    0,
                    binding.chatMessagesContainer.getPaddingRight(),
                    binding.chatMessagesContainer.getPaddingBottom()
                );
            }

            // On each frame, lifts the input section and the message container by the keyboard
            // height above the bottom inset, and pads the container's top by the same amount. An
            // IME bottom of 900 px with a 120 px inset moves both up 780 px. When the keyboard is
            // no higher than the inset, offsets and padding return to 0.
            @Override public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> list)
            {
                if (binding == null)
                {
                    return insets;
                }
                Insets imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime());
                if (imeHeight.bottom > bottomInset)
                {
                    binding.inputSection.setTranslationY((imeHeight.bottom - bottomInset) * -1);
                    binding.chatMessagesContainer.setTranslationY((imeHeight.bottom - bottomInset) * -1);
                    int bottomPadding = imeHeight.bottom - bottomInset;
                    binding.chatMessagesContainer.setPadding(
                        binding.chatMessagesContainer.getPaddingLeft(),
                        bottomPadding,
                        binding.chatMessagesContainer.getPaddingRight(),
                        binding.chatMessagesContainer.getPaddingBottom()
                    );
                } else
                {
                    binding.inputSection.setTranslationY(0);
                    binding.chatMessagesContainer.setTranslationY(0);
                    binding.chatMessagesContainer.setPadding(
                        binding.chatMessagesContainer.getPaddingLeft(),
                        0,
                        binding.chatMessagesContainer.getPaddingRight(),
                        binding.chatMessagesContainer.getPaddingBottom()
                    );
                }
                return insets;
            }

            @Override public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds)
            {
                return bounds;
            }

            @Override public void onPrepare(WindowInsetsAnimationCompat animation)
            {
            }
        };
        ViewCompat.setWindowInsetsAnimationCallback(this.rootView.findViewById(R.id.input_section), imeCallback);

        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override public void onGlobalLayout()
            {
                try
                {
                    // One-shot listener, removed in finally so it runs a single time even if
                    // reading the params throws. The saved values apply only on recreation, and
                    // the height only when it is non-zero.
                    defaultInputHeight = binding.inputSection.getLayoutParams().height;

                    if (savedInstanceState == null)
                    {
                        return;
                    }

                    inputFieldHeight = savedInstanceState.getInt("currentInputFieldHeight");
                    prevLinesCount = savedInstanceState.getInt("prevLinesCount");

                    if (inputFieldHeight != 0)
                    {
                        ((ConstraintLayout.LayoutParams)binding.inputSection.getLayoutParams()).height = inputFieldHeight;
                        binding.inputSection.invalidate();
                        binding.inputSection.requestLayout();
                    }
                }
                catch (Exception ignored)
                {

                }
                finally
                {
                    binding.getRoot().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // The refresh spinner cycles through the same color three times.
        binding.chatMessagesContainer.setColorSchemeColors(0xFF8F48D7, 0xFF8F48D7, 0xFF8F48D7);
    }

    /**
     * Replaces the root's default inset handling: nothing is applied as padding, and the insets
     * are returned with the system window part consumed.
     */
    @NonNull private static WindowInsetsCompat consumeInsets(View view, @NonNull WindowInsetsCompat insets)
    {
        insets.getSystemWindowInsets();
        return insets.consumeSystemWindowInsets();
    }

    /**
     * Wires the input: the focus listener and base height 300 ms later, then tap, text, send and
     * video-call handlers. It ends by hiding the keyboard, which also sets the initial button
     * visibility.
     */
    private void setupInputListeners()
    {
        ChocoApplication.mainHandler.postDelayed(this::setupInputFocus, 300);
        binding.chatMessageInput.setOnClickListener(this::onInputClicked);
        binding.chatMessageInput.addTextChangedListener(new TextWatcher()
        {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Runs after every edit. The send icon follows whether any text is present, and the
            // box is resized only when the line count changed since the last adjustment.
            @Override public void afterTextChanged(Editable editable)
            {
                updateSendButton();
                int linesCount = binding.chatMessageInput.getLineCount();
                if (linesCount == prevLinesCount)
                {
                    return;
                }
                adjustInputHeight(linesCount);
            }
        });
        binding.chatSendBtnSend.setOnClickListener(this::onSendClicked);
        binding.startVideoCallBtn.setOnClickListener(this::onVideoCallButtonClicked);
        hideKeyboard();
    }

    /**
     * Translator readiness re-runs translation on loaded messages, a message update refreshes one
     * row, and a translators-closed event resets stored translations and reopens the translator.
     */
    private void observeViewModels()
    {
        messagesViewModel.translatorReady.observe(this.getViewLifecycleOwner(), this::onDeliveryStatusChanged);
        messagesViewModel.secondaryTranslatorReady.observe(this.getViewLifecycleOwner(), ChatFragment::onSeenChanged);
        messagesViewModel.messageUpdated.observe(this.getViewLifecycleOwner(), this::onMessageUpdated);
        messagesViewModel.translatorsClosed.observe(this.getViewLifecycleOwner(), this::onDataReady);
    }

    private void observeUserAndMessages()
    {
        messagesViewModel.selectedMessage.observe(this.getViewLifecycleOwner(), this::onNewMessage);
        userViewModel.snackbar.observe(this.getViewLifecycleOwner(), this::onOtherUserUpdated);
        // The user live data is observed twice: one observer watches for a star upgrade, the other
        // writes the balance text.
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(this.getViewLifecycleOwner(), this::onUserStatusChanged);
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(this.getViewLifecycleOwner(), this::updateTitle);
    }

    /**
     * Accepts only messages from this chat's partner whose type is not 1, the type sendMessage
     * gives the user's own messages. When the adapter takes the message, it bumps the loader's
     * count so paging offsets stay aligned and counts it as new. Near the bottom the chat is
     * marked read at once; otherwise needsScroll defers that to the scroll listener. Type 0
     * messages are queued for translation, and the badge or scroll update runs in every case past
     * the guards.
     */
    private void onNewMessage(ChatMessage message)
    {
        if (message == null)
        {
            return;
        }
        AbstractUser sender = message.otherUser;
        if (sender == null || otherUser == null || sender.uid != otherUser.uid || message.type == 1)
        {
            return;
        }
        if (messageAdapter == null)
        {
            return;
        }
        if (messageAdapter.addMessage(message))
        {
            hideEmptyChatStub();
            messageLoader.loadedCount++;
            newIncomingCount++;
            if (isAtBottom())
            {
                otherUser.inMessageCount++;
                messagesViewModel.markAsRead(otherUser);
            } else
            {
                otherUser.newMessageCount++;
                needsScroll = true;
            }
            updateUnreadBadge();
            if (message.type == 0)
            {
                messagesViewModel.enqueueTranslation(message);
            }
        }
        updateUnreadCount();
    }

    /**
     * An event naming this chat's partner closes the chat.
     */
    private void onOtherUserUpdated(OtherUser event)
    {
        if (event != null && event.uid == otherUser.uid)
        {
            closeWhenOnTop();
        }
    }

    /**
     * Pops this chat only when it is the top fragment. Otherwise it retries every 100 ms until it
     * is, and stops once the fragment is no longer added.
     */
    private void closeWhenOnTop()
    {
        if (!isAdded())
        {
            return;
        }
        if (FragmentNavigator.getTopFragment() instanceof ChatFragment)
        {
            FragmentNavigator.popFragment(UserHomeActivity.getInstance(), true, false, this);
        } else
        {
            ChocoApplication.mainHandler.postDelayed(this::closeWhenOnTop, 100);
        }
    }

    private void onMessageUpdated(OneShotEvent event)
    {
        ChatMessage updatedMessage = (ChatMessage)event.getValue();
        updateMessageInList(updatedMessage);
    }

    /**
     * Finds the row through the adapter's indexOfMessage lookup and redraws only that row.
     */
    private void updateMessageInList(ChatMessage message)
    {
        if (message != null && messageAdapter != null)
        {
            int messageIndex = messageAdapter.indexOfMessage(message);
            messageAdapter.notifyItemChanged(messageIndex);
        }
    }

    /**
     * Acts only on a true value. It refreshes the options menu, clears stored translations, and
     * starts the translator again with the current language pair.
     */
    private void onDataReady(OneShotEvent event)
    {
        Boolean isReady = (Boolean)event.getValue();
        if ((isReady != null) && isReady.booleanValue())
        {
            if (getActivity() != null)
            {
                getActivity().invalidateOptionsMenu();
            }
            resetTranslations();
            updateTranslationLanguages();
        }
    }

    /**
     * Clears the stored translation of each type 0 message and saves it on the executor, iterating
     * a copy of the adapter's list. The affected rows are then redrawn on the main thread.
     */
    private void resetTranslations()
    {
        Application.executorService.execute(new Runnable()
        {
            private void refreshIncoming(ArrayList<ChatMessage> list)
            {
                for (ChatMessage message : list)
                {
                    if (message.type == 0)
                    {
                        updateMessageInList(message);
                    }
                }
            }

            @Override public void run()
            {
                if (messageAdapter == null)
                {
                    return;
                }
                ArrayList<ChatMessage> list = new ArrayList<ChatMessage>(messageAdapter.getMessages());
                for (ChatMessage message : list)
                {
                    if (message.type == 0)
                    {
                        message.translatedStatus = 0;
                        message.translatedMessage = "";
                        message.save();
                    }
                }
                ChocoApplication.mainHandler.post(() -> {this.refreshIncoming(list);});
            }
        });
    }

    /**
     * Pull-to-refresh entry. A current user without isStar first has their restricted messages for
     * this partner counted in the database, and a positive count ends the refresh without a
     * reload; other users reload directly.
     */
    private void loadMessagesIfNeeded()
    {
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar)
        {
            Application.executorService.execute(() -> {this.countRestrictedMessages();});
            return;
        }
        reloadMessages();
    }

    /**
     * Runs on the executor. It counts this partner's stored messages flagged with showRestrictions
     * and hands the count to the main thread.
     */
    private void countRestrictedMessages()
    {
        Long userId = otherUser.getId();
        int messagesCountRestricted = (new Select())
            .from(ChatMessage.class)
            .where("otherUser = ? and showRestrictions = ?", userId, Boolean.TRUE)
            .count();
        ChocoApplication.mainHandler.post(() -> {this.onMessageCountLoaded(messagesCountRestricted);});
    }

    private static void onSeenChanged(Boolean isSeen)
    {
    }

    private void onDeliveryStatusChanged(Boolean updated)
    {
        sendPendingMessages();
    }

    /**
     * Runs when the translator reports ready. Over a copy of the adapter list, it asks the view
     * model to translate each type 0 message that already holds translated text.
     */
    private void sendPendingMessages()
    {
        if (messageAdapter == null)
        {
            return;
        }

        ArrayList<ChatMessage> adapterMessages = new ArrayList<ChatMessage>(messageAdapter.getMessages());
        for (int i = 0; i < adapterMessages.size(); i++) {
            ChatMessage message = (ChatMessage)adapterMessages.get(i);
            if (message.type == 0 && !TextUtils.isEmpty(message.translatedMessage))
            {
                messagesViewModel.translateMessage(message);
            }
        }
    }

    private void onMessageCountLoaded(int messagesCountRestricted)
    {
        if (messagesCountRestricted > 0)
        {
            binding.chatMessagesContainer.setRefreshing(false);
        } else
        {
            reloadMessages();
        }
    }

    /**
     * Shows the logged-in user's formatted balance on the coins button. It is skipped before the
     * view exists or for a null user.
     */
    private void updateTitle(User loggedUser)
    {
        if (rootView == null || loggedUser == null)
        {
            return;
        }
        binding.coinsAmount.setText(loggedUser.getFormattedBalance());
    }

    /**
     * Polls every 200 ms until the gift registry reports loaded. The bottom sheet is built only
     * when the catalogue has items; otherwise the gifts button is shown at half opacity.
     */
    private void updateGiftsButton()
    {
        if (!EmojiRegistry.loaded)
        {
            ChocoApplication.mainHandler.postDelayed(this::updateGiftsVisibility, 200);
            return;
        }
        boolean isGiftsEnabled = EmojiRegistry.items.size() > 0;
        if (isGiftsEnabled)
        {
            setupBottomSheet();
        }
        binding.showGiftsBtn.setAlpha(isGiftsEnabled ? 1.0f : 0.5f);
    }

    /**
     * Fires when a user who lacked isStar at screen creation now has it. All messages are
     * unrestricted, the list is redrawn, and messages are synced again.
     */
    private void onUserStatusChanged(User user)
    {
        if (!userOnline && user.isStar){
            getMessageAdapter().setAllRestricted(false);
            refreshAdapter();
            UserHomeActivity.getInstance().syncMessages();
        }
    }

    /**
     * Maps the visibility event onto the sheet: true hides it, and false expands it and logs that
     * the shop was shown.
     */
    private void onSheetStateChanged(OneShotEvent event)
    {
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
        {
            return;
        }
        Boolean hidden = (Boolean)event.getValue();
        if (hidden == null)
        {
            return;
        }
        if (!hidden)
        {
            giftsViewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_SHOWN);
        }
        bottomSheetBehavior.setState(hidden ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hides the gifts button and sends the chosen gift through the view model, which later answers
     * through onGiftSendResult. Sheet dragging is disabled even for an empty event.
     */
    private void onGiftSelected(OneShotEvent event)
    {
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
        {
            return;
        }
        EmojiItem gift = (EmojiItem)event.getValue();
        if (gift != null)
        {
            binding.showGiftsBtn.clearAnimation();
            binding.showGiftsBtn.setVisibility(View.INVISIBLE);
            giftsViewModel.sendGift(otherUser.uid, gift, "");
            giftsViewModel.closeAll(true, true);
        }
        bottomSheetBehavior.setDraggable(false);
    }

    private void onVideoCallButtonClicked(View view)
    {
        startVideoCall();
    }

    /**
     * Marks the keyboard open before the insets arrive, so the gift and call buttons hide at once.
     * Clearing keyboardHeight makes the next onInsetsApplied translate the views, and the cursor
     * moves to the end of the text.
     */
    private void onInputClicked(View view)
    {
        if (keyboardOpen)
        {
            return;
        }
        keyboardOpen = true;
        keyboardHeight = 0;
        prevLinesCount = binding.chatMessageInput.getLineCount();
        binding.chatMessageInput.setSelection(binding.chatMessageInput.getText().length());
        updateSendButton();
    }

    /**
     * The input box shrinks back to its default height before the blank check, so even an empty
     * send resets a grown box. The trimmed text is sent as a plain message without attachments,
     * and the field is cleared.
     */
    private void onSendClicked(View view)
    {
        if (defaultInputHeight > 0)
        {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.inputSection.getLayoutParams();
            params.height = defaultInputHeight;
            binding.inputSection.setLayoutParams(params);
        }
        if (binding.chatMessageInput.getText() == null || binding.chatMessageInput.getText().toString().trim().length() == 0)
        {
            return;
        }
        String input = binding.chatMessageInput.getText().toString().trim();
        submitMessage(otherUser.uid, input, null);
        binding.chatMessageInput.setText("");
    }

    /**
     * Entry used by the empty-chat promo gifts. It is ignored while a gift animation is visible,
     * and the choice goes to the view model's selectGift.
     */
    public void sendGift(EmojiItem gift)
    {
        if (!isReady())
        {
            return;
        }
        if (binding.animationView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        hideKeyboard();
        giftsViewModel.selectGift(gift);
        setReadyState(false);
    }

    /**
     * Ignored while a gift animation plays. It hides the keyboard, asks the view model to show the
     * gifts list, and lets the user drag the sheet.
     */
    private void onGiftsButtonClicked(View view)
    {
        if (binding.animationView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        hideKeyboard();
        giftsViewModel.setGiftsVisible(false);
        giftsViewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_OPEN);
        bottomSheetBehavior.setDraggable(true);
    }

    private void updateGiftsVisibility()
    {
        updateGiftsButton();
    }

    /**
     * While the keyboard is open, the gift and call buttons are removed from layout. The send icon
     * switches to its active drawable when any text is present.
     */
    private void updateSendButton()
    {
        if (keyboardOpen)
        {
            binding.showGiftsBtn.setVisibility(View.GONE);
            binding.startVideoCallBtn.setVisibility(View.GONE);
        } else
        {
            binding.showGiftsBtn.setVisibility(View.VISIBLE);
            binding.startVideoCallBtn.setVisibility(View.VISIBLE);
        }
        binding.chatSendBtnSend.setImageResource(
            binding.chatMessageInput.getText().length() > 0
                ? R.drawable.ic_send_message_button_active
                : R.drawable.ic_send_message_button
        );
    }

    /**
     * Clears focus and hides the soft input from the send button. The views are reset to their
     * resting position here only when keyboardOpen is already false; otherwise onInsetsApplied
     * resets them when the keyboard reports closed.
     */
    public void hideKeyboard()
    {
        binding.chatSendBtnSend.clearFocus();
        ChocoApplication.getInstance();
        ChocoApplication.hideSoftInputForView(getActivity(), 0, binding.chatSendBtnSend);
        if (!keyboardOpen)
        {
            binding.inputSection.setTranslationY(0);
            binding.chatMessagesContainer.setTranslationY(0);
        }
        updateSendButton();
    }

    /**
     * Restarts paging from the first page: it rewinds the loader's count, allows more pages and
     * shows the refresh spinner. It is skipped while a load is running or before the loader
     * exists.
     */
    private void reloadMessages()
    {
        if (isLoading || messageLoader == null)
        {
            return;
        }
        binding.chatMessagesContainer.setRefreshing(true);
        isLoading = true;
        messageLoader.loadedCount = 0;
        messageLoader.setHasMore(true);
        loadMessagesInBackground();
    }

    /**
     * Shared by reloads and by onLoadMore, which continues from the loader's current count. The
     * load runs on the executor, and results come back through a new MessagesLoadCallback.
     */
    private void loadMessagesInBackground()
    {
        if (rootView == null || messageLoader == null)
        {
            return;
        }
        isLoading = true;
        Application.executorService.execute(() -> {this.loadMessages();});
    }

    private void loadMessages()
    {
        messageLoader.loadMessages(new MessagesLoadCallback());
    }

    /**
     * Runs on the executor from onResume. A failed partner reload leaves the languages unchanged.
     */
    private void refreshTranslationIfNeeded()
    {
        ApiResult result = ChocoApplication.getInstance().getDataManager().loadOtherUser(otherUser);
        if (!result.success)
        {
            return;
        }
        ChocoApplication.mainHandler.post(() -> {this.refreshTranslation();});
    }

    private void refreshTranslation()
    {
        updateTranslationLanguages();
    }

    /**
     * Translates from the partner's language into the device language, falling back to the device
     * language when the partner has none. A partner with "es" on an "en" device gives ("es",
     * "en"); a partner with no language gives ("en", "en").
     */
    private void updateTranslationLanguages()
    {
        String fromLang = otherUser != null ? otherUser.language : null;
        if (TextUtils.isEmpty(fromLang))
        {
            fromLang = Locale.getDefault().getLanguage();
        }
        String toLang = Locale.getDefault().getLanguage();
        timber.log.Timber.tag("TEST").i("Translator:fromLang:" + fromLang + " " + toLang);
        messagesViewModel.initTranslator(fromLang, toLang);
    }

    /**
     * Also clears the tag, so a later onGiftCoinsChecked finds no old Handler to cancel.
     */
    private void hideGiftTooltipView()
    {
        if (binding != null)
        {
            binding.needCoinsContainer.setVisibility(View.GONE);
            binding.needCoinsContainer.setTag(null);
        }
    }

    /**
     * Hides the keyboard 300 ms later, then pushes the partner's profile in mode 1 under the
     * other-user profile tag.
     */
    private void openUserProfile()
    {
        if (!isReady())
        {
            return;
        }
        ChocoApplication.mainHandler.postDelayed(this::hideKeyboardDelayed, 300);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.STRANGER_PROFILE_OPEN, "chat");
        ProfileFragment profile = new ProfileFragment();
        profile.setUser(otherUser);
        profile.setMode(1);
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), profile, NavigationTag.VIEW_OTHER_USER_PROFILE_TAG, false);
        setReadyState(false);
    }

    /**
     * Hides the keyboard and an expanded sheet before handing back navigation to the activity.
     * Nothing happens when the activity instance is gone.
     */
    private void onBackClicked(View view)
    {
        if (!isReady() || UserHomeActivity.getInstance() == null)
        {
            return;
        }
        if (keyboardOpen)
        {
            hideKeyboard();
        }
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            collapseBottomSheetState();
        }
        UserHomeActivity.getInstance().onBackPressed();
        setReadyState(false);
    }

    private void onReportClicked(View reportView)
    {
        if (isReady())
        {
            Navigator.showReportUser(this, otherUser, "chat");
            setReadyState(false);
        }
    }

    /**
     * Each call adds a new coin store fragment over the gifts sheet and keeps a reference to it,
     * so hideBottomSheetFragment can remove it. The sheet is expanded from hidden only when the
     * shop is not already open.
     */
    private void showBottomSheetFragment(boolean showNeededHint)
    {
        hideKeyboard();
        bottomSheetFragment = new CoinsStoreFragment();
        CoinStoreFragment.sourceScreen = "chat_scr";
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.bottom_sheet_container, bottomSheetFragment, CoinsStoreFragment.class.getCanonicalName());
        transaction.commit();
        if (bottomSheetBehavior != null)
        {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN && !giftsViewModel.shopOpen)
            {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            bottomSheetBehavior.setDraggable(true);
        }
        if (showNeededHint)
        {
            showPromoHint(R.string.str_promo_call_need_coins_title);
        }
    }

    /**
     * Skips all work unless the fragment is added and the activity is resumed and not finishing.
     * Removal uses commitAllowingStateLoss, a failed removal is ignored, and the reference is
     * dropped either way.
     */
    private void hideBottomSheetFragment()
    {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()
            || !getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
        {
            return;
        }
        if (bottomSheetFragment != null)
        {
            try
            {
                getChildFragmentManager().beginTransaction().remove(bottomSheetFragment).commitAllowingStateLoss();
            }
            catch (Exception ignored)
            {
            }
            bottomSheetFragment = null;
        }
        binding.needCoinsContainer.setVisibility(View.GONE);
    }

    private void collapseBottomSheetState()
    {
        if (bottomSheetBehavior != null)
        {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        hideBottomSheetFragment();
    }

    /**
     * Shows the empty-chat stub with the partner's round avatar, name, a gradient title and three
     * promo gifts with their prices. Everything runs inside one try block, so a missing view ends
     * the setup quietly.
     */
    private void setupEmptyChatStub()
    {
        try
        {
            if (rootView == null)
            {
                return;
            }
            View emptyChatStub = rootView.findViewById(R.id.empty_chat_list_stub_container);
            if (emptyChatStub != null)
            {
                emptyChatStub.setVisibility(View.VISIBLE);
            }
            ImageView avatarView = rootView.findViewById(R.id.empty_chat_stub_avatar);
            View loadProgress = rootView.findViewById(R.id.chat_stub_avatar_loader_progress);
            avatarView.setOnClickListener(this::onAvatarClicked);
            Handler mHandler = new Handler(Looper.getMainLooper());
            // The spinner appears only if the avatar is still loading after 1.5 s. Both Glide
            // outcomes cancel that pending show and hide the spinner.
            mHandler.postDelayed(() -> {ChatFragment.showView(loadProgress);}, 1500);
            Glide.with(avatarView.getContext()).load(otherUser.getSmallAvatarUrl()).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).listener(
                new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(
                        @Nullable GlideException e,
                        Object model,
                        Target<Drawable> target,
                        boolean isFirstResource
                    )
                    {
                        mHandler.removeCallbacksAndMessages(null);
                        ChocoApplication.mainHandler.post(() -> {ChatFragment.hideLoaderOnLoad(loadProgress);});
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(
                        Drawable resource,
                        Object model,
                        Target<Drawable> target,
                        DataSource dataSource,
                        boolean isFirstResource
                    )
                    {
                        mHandler.removeCallbacksAndMessages(null);
                        ChocoApplication.mainHandler.post(() -> {ChatFragment.hideLoaderOnReady(loadProgress);});
                        // Returning false lets Glide set the image on the avatar view as usual.
                        return false;
                    }


                }
            ).into(avatarView);
            TextView userNameView = rootView.findViewById(R.id.empty_chat_stub_user_name);
            // Age is appended only when it is at least 18, for example "userName, 24".
            userNameView.setText(otherUser.userName + ((otherUser.age >= 18) ? (", " + otherUser.age) : ""));
            userNameView.setOnClickListener(this::onUserNameClicked);
            TextView titleView = rootView.findViewById(R.id.empty_chat_stub_title);
            // The title text gets a two-color gradient spanning its measured text width and its
            // text size.
            Shader shader = new LinearGradient(0.0f, 0.0f, titleView.getPaint().measureText(titleView.getText().toString()), titleView.getTextSize(), new int[]{0xFFF19DFF, 0xFF8F48D7}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            titleView.getPaint().setShader(shader);
            // The three promo gifts are looked up by key. If any is missing, the prices and click
            // handlers are left unset.
            EmojiItem catItem = EmojiRegistry.items.get("videoline/cat");
            EmojiItem flowerItem = EmojiRegistry.items.get("videoline/flower");
            EmojiItem snickersItem = EmojiRegistry.items.get("videoline/snikers");
            if (catItem == null || flowerItem == null || snickersItem == null)
            {
                return;
            }
            ((TextView)rootView.findViewById(R.id.promo_gift_price_1)).setText(String.valueOf(catItem.price));
            ((TextView)rootView.findViewById(R.id.promo_gift_price_2)).setText(String.valueOf(flowerItem.price));
            ((TextView)rootView.findViewById(R.id.promo_gift_price_3)).setText(String.valueOf(snickersItem.price));
            rootView.findViewById(R.id.promo_gift_1).setOnClickListener((givenClickListener) -> {onPromoGiftOneClicked(catItem, givenClickListener);});
            rootView.findViewById(R.id.promo_gift_2).setOnClickListener((givenClickListener) -> {onPromoGiftTwoClicked(flowerItem, givenClickListener);});
            rootView.findViewById(R.id.promo_gift_3).setOnClickListener((givenClickListener) -> {onPromoGiftThreeClicked(snickersItem, givenClickListener);});
        } catch (Exception ignored)
        {
        }
    }

    private static void showView(View view){
        view.setVisibility(View.VISIBLE);
    }

    private static void hideLoaderOnLoad(View view){
        view.setVisibility(View.GONE);
    }

    private static void hideLoaderOnReady(View view){
        view.setVisibility(View.GONE);
    }


    private void onAvatarClicked(View avatar)
    {
        openUserProfile();
    }

    private void onUserNameClicked(View userName)
    {
        openUserProfile();
    }

    private void onPromoGiftOneClicked(EmojiItem gift, View promoView)
    {
        sendGift(gift);
    }

    private void onPromoGiftTwoClicked(EmojiItem gift, View promoView)
    {
        sendGift(gift);
    }

    private void onPromoGiftThreeClicked(EmojiItem gift, View promoView)
    {
        sendGift(gift);
    }

    /**
     * Looks the stub up by its inflated container id and does nothing when it is absent.
     */
    public void hideEmptyChatStub()
    {
        View emptyChatStub = rootView.findViewById(R.id.inflated_empty_chat_list_stub_container);
        if (emptyChatStub != null)
        {
            emptyChatStub.setVisibility(View.GONE);
        }
    }

    /**
     * Posted from sendMessage after a successful send. Selecting the message in the view model and
     * scrolling to position 0 happen only while the fragment is still added.
     */
    private void onMessageSent(ChatMessage message)
    {
        if (isAdded())
        {
            messagesViewModel.selectMessage(message);
            binding.currentChatList.scrollToPosition(0);
        }
    }

    /**
     * Adds a local gift message built from a JSON attachment with the gift id. Its muid is one
     * more than that of the adapter's item at the highest index, or 1 when the list is empty: a
     * muid of 40 there gives 41. The action is then triggered in the view model and the unread
     * state updated.
     */
    private void sendGiftMessage(String giftId)
    {
        try
        {
            String giftAttachmentJson = "{\"obj_type\":\"gift\",\"gift_id\":\"" + giftId + "\"}";
            ChatMessage message = new ChatMessage();
            long now = System.currentTimeMillis();
            message.type = 1;
            message.status = 1;
            message.time = String.valueOf(now / 1000);
            message.timestamp = now;
            message.otherUser = otherUser;
            if (!TextUtils.isEmpty(giftAttachmentJson))
            {
                message.setAttachJson(new JSONObject(giftAttachmentJson));
            }
            message.sent = true;
            long localMuid = 1L;
            if (messageAdapter.getItemCount() > 0)
            {
                localMuid = localMuid + (messageAdapter.getMessage((messageAdapter.getItemCount() - 1)).muid);
            }
            message.muid = localMuid;
            message.sortId = localMuid;
            message.muid = localMuid;
            messageAdapter.addMessage(message);
            messagesViewModel.triggerAction();
            updateUnreadCount();
            hideEmptyChatStub();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Near the bottom, this scrolls to position 0, clears the badge and marks the chat read.
     * Otherwise it adds one to the badge.
     */
    public void updateUnreadCount()
    {
        if (this.isAtBottom())
        {
            binding.currentChatList.smoothScrollToPosition(0);
            badgeCount = 0;
            messagesViewModel.markAsRead(otherUser);
        } else
        {
            badgeCount++;
        }
        updateUnreadBadge();
    }

    /**
     * A badge of zero or less is hidden; a positive one reads "+ N".
     */
    public void updateUnreadBadge()
    {
        if (badgeCount <= 0)
        {
            binding.unreadedMessageCounter.setVisibility(View.INVISIBLE);
        } else
        {
            binding.unreadedMessageCounter.setText("+ " + String.valueOf(badgeCount));
            binding.unreadedMessageCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the reversed layout, the last completely visible position is the topmost fully shown
     * item. The list counts as at the bottom while that index is below 35: 20 gives true and 40
     * gives false. NO_POSITION (-1), meaning no item is fully visible, also gives true.
     */
    public boolean isAtBottom()
    {
        return messageAdapter != null && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() < 35;
    }

    /**
     * On focus, resets the cached keyboard height so the next insets re-translate the views,
     * records the line count, moves the cursor to the end and updates the buttons.
     */
    private void onInputFocusChanged(View editor, boolean hasFocus)
    {
        if (hasFocus)
        {
            keyboardHeight = 0;
            prevLinesCount = binding.chatMessageInput.getLineCount();
            binding.chatMessageInput.setSelection(binding.chatMessageInput.getText().length());
            updateSendButton();
        }
    }

    /**
     * An established contact, a passed check or an existing conversation sends straight away on
     * the executor. Otherwise the input is hidden and the keyboard closed while the contact check
     * runs in the background.
     */
    public void submitMessage(long recipientId, String attachJson, ArrayList<Attachment> attachments)
    {
        if (otherUser.hasContactEstablished || pendingSend || !messages.isEmpty())
        {
            Application.executorService.execute(() -> {this.sendMessage(attachments, attachJson, recipientId);});
        } else
        {
            binding.inputSection.setVisibility(View.GONE);
            hideKeyboard();
            ChocoApplication.hideSoftInputForView(getActivity(), 0, binding.chatMessageInput);
            Application.executorService.execute(() -> {this.sendMessageInBackground(recipientId, attachJson, attachments);});
        }
    }

    private void sendMessageInBackground(long recipientId, String attachJson, ArrayList<Attachment> attachments)
    {
        // The contact check blocks this executor thread, and its result is handled on the main
        // thread.
        ApiResult result = ChocoApplication.getInstance().getDataManager().ensureContact(otherUser.uid);
        ChocoApplication.mainHandler.post(() -> {this.handleSendResult(result, recipientId, attachJson, attachments);});
    }

    private void handleSendResult(
        ApiResult result,
        long recipientId,
        String attachJson,
        ArrayList<Attachment> attachments
    )
    {
        // Acts only while the fragment is added and the activity instance exists. A failed check
        // shows the input again; unless the code is 12, it shows the error toast and navigates
        // back. Success sets pendingSend and calls submitMessage again, which now takes the direct
        // path.
        if (isAdded() && UserHomeActivity.getInstance() != null)
        {
            if (!result.success)
            {
                binding.inputSection.setVisibility(View.VISIBLE);
                if (result.code != 12)
                {
                    ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), 1);
                    UserHomeActivity.getInstance().onBackPressed();
                }
            } else
            {
                pendingSend = true;
                binding.inputSection.setVisibility(View.VISIBLE);
                submitMessage(recipientId, attachJson, attachments);
            }
        }
    }

    /**
     * Runs on the main thread for the optimistic message. It hides the empty stub, adds the row
     * and refreshes the badge.
     */
    private void addMessageToList(ChatMessage message)
    {
        if (isAdded())
        {
            hideEmptyChatStub();
            messageAdapter.addMessage(message);
            updateUnreadBadge();
        }
    }

    private static void saveMessage(ChatMessage message)
    {
        message.save();
    }

    /**
     * Removes the row by its muid, which is the local one assigned before sending.
     */
    private void removeMessageFromList(ChatMessage message)
    {
        messageAdapter.removeMessage(message.muid);
    }

    /**
     * Runs on the executor. It builds a type 1 message with status 1, a seconds-based time string
     * and a millisecond timestamp. The payload goes to attachData when attachments exist, and to
     * message text otherwise.
     */
    private void sendMessage(ArrayList<Attachment> attachments, String attachJson, long recipientId)
    {
        long date;
        ChatMessage message = new ChatMessage();
        long now = System.currentTimeMillis();
        message.type = 1;
        message.status = 1;
        message.time = String.valueOf(now / 1000);
        message.timestamp = now;

        if (attachments != null && !attachments.isEmpty())
        {
            message.attachData = attachJson;
        } else
        {
            message.message = attachJson;
        }

        message.sent = false;
        message.sendInProgress = true;
        message.lastSendingTryTime = now;

        ChatMessage lastMessage = null;
        // The new muid follows the newest stored message for this partner: a stored muid of 57
        // gives 58.
        if (otherUser.getId() != null)
        {
            lastMessage = (ChatMessage) new Select().from(ChatMessage.class).where("otherUser = ?", otherUser.getId())
                .limit(1).orderBy("muid DESC").executeSingle();
        }
        if (lastMessage != null)
        {
            message.muid = lastMessage.muid + 1;
            message.sortId = message.muid;
        } else
        {
            // With no stored message, the local muid is drawn at random from 100000000 to
            // 100000999.
            date = (int)(Math.random() * 1000.0 + 1.0E8);
            message.muid = date;
            message.sortId = date;
        }

        message.muid = message.sortId;
        if(attachments != null){
            message.attachments = attachments;
        }
        message.otherUser = otherUser;

        // The user's own send clears the badge before the row is shown on the main thread.
        badgeCount = 0;
        ChocoApplication.mainHandler.post(() -> {this.addMessageToList(message);});

        AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_TRY, "chat_scr");
        // The network send blocks this executor thread until the server answers.
        ApiResult d = ChocoApplication.getInstance().getDataManager().sendMessage(recipientId, message);
        if (!d.success)
        {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_FAILED, "chat_scr");
            // Code 12 keeps the message in the list: it is flagged restricted, saved, and the
            // subscription screen opens. No removal follows.
            if(d.code == 12){
                message.showRestrictions = true;
                message.sendInProgress = false;
                //показать окно покупки вип
                Application.executorService.execute(() -> {saveMessage(message);});
                Navigator.showBuySubscriptionVip(FragmentNavigator.getTopFragment(), "msg_send_try");
                ChocoApplication.mainHandler.post(() -> {refreshAdapter();});
                return;
            }

            // Codes 9 and 16 show their specific toasts, the first preferring the server's "error"
            // text. For every failure past code 12, the message is then deleted and removed from
            // the list.
            if(d.code == 9){
                String defaultErr = ChocoApplication.getInstance().getString(R.string.err_message_user_not_found);
                ChocoApplication.getInstance().showToastWithDuration(d.json.optString("error", defaultErr), 1);
            } else if(d.code == 16){
                ChocoApplication.getInstance().showToastWithDuration(ChocoApplication.getInstance().getString(R.string.err_send_msg_user_banned), 1);
            }

            // Only a saved row has an id; an unsaved message is just dropped from the list.
            if(message.getId() != null){
                message.delete();
            }

            ChocoApplication.mainHandler.post(() -> {removeMessageFromList(message);});
        } else
        {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_SUCCESS, "chat_scr");
            // An empty list logs a chat start. A list of up to nine items with no type 1 message
            // logs an answer.
            if (messageAdapter.getItemCount() < 10 && !firstMessageSent)
            {
                if (messageAdapter.getItemCount() == 0)
                {
                    AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_START);
                } else
                {
                    // the first own message in a chat that only has incoming ones counts as an answer
                    boolean hasOutgoing = false;
                    Iterator<ChatMessage> it = messageAdapter.getMessages().iterator();
                    while (it.hasNext())
                    {
                        if (((ChatMessage)it.next()).type == 1)
                        {
                            hasOutgoing = true;
                            break;
                        }
                    }
                    if (!hasOutgoing)
                    {
                        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_ANSWER);
                    }
                }
                firstMessageSent = true;
            }
            // The server's "created" time and "id" replace the local timestamp and muid. The local
            // muid is kept when no id comes back.
            message.timestamp = ChocoApplication.parseIsoCalendar(d.json.optString("created", "")).getTime().getTime();
            message.muid = d.json.optLong("id", message.muid);
            message.sent = true;
            message.sendInProgress = false;
            message.save();
            otherUser.outMessageCount++;
            otherUser.lastChatMessage = message;
            ChocoApplication.mainHandler.post(() -> {onMessageSent(message);});
            timber.log.Timber.tag("TEST").i("saved!:muid:%s", message.muid);
            // The same send also counts toward the partner's outgoing messages and may trigger an
            // app review prompt.
            Navigator.showAppReviewIfNeeded(this, 1);
        }
    }

    private void hideKeyboardDelayed()
    {
        hideKeyboard();
    }

    /**
     * Resizes the input section by whole line heights. With a 40 px line height, going from 2 to 3
     * lines adds 40 px. A jump from 2 to 7 lines sets 6 × 40 px plus 24 dp, and a single step past
     * 6 lines leaves the height unchanged. Dropping one line removes 40 px while between 2 and 5
     * lines remain; dropping to 1 line, or more than one line at a time, returns to
     * msgBoxBaseHeight.
     */
    private void adjustInputHeight(int linesCount)
    {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.inputSection.getLayoutParams();

        if (linesCount > prevLinesCount)
        {
            if (linesCount - prevLinesCount > 1)
            {
                if(linesCount >= 6)
                {
                    int h = binding.chatMessageInput.getLineHeight();
                    params.height = (h * 6) + FragmentOverlayManager.dpToPx(getActivity(), 24);
                }
                else
                {
                    params.height += (linesCount - prevLinesCount) * binding.chatMessageInput.getLineHeight();
                }
            }
            else
            {
                if(linesCount <= 6 && prevLinesCount >= 1)
                {
                    params.height += binding.chatMessageInput.getLineHeight();
                }
            }
        }
        else
        {
            if(linesCount < prevLinesCount)
            {
                if(prevLinesCount - linesCount > 1)
                {
                    if(linesCount <= 6)
                    {
                        params.height = msgBoxBaseHeight;
                    }
                }
                else
                {
                    if(linesCount < 6 && linesCount > 1)
                    {
                        params.height -= binding.chatMessageInput.getLineHeight();
                    }
                    else
                    {
                        if(linesCount == 1)
                        {
                            params.height = msgBoxBaseHeight;
                        }
                    }
                }
            }
        }
        this.prevLinesCount = linesCount;

        // The default height set at first layout is the floor, so the box never shrinks below it.
        if(params.height < defaultInputHeight){
            params.height = defaultInputHeight;
        }

        // The final height is saved in inputFieldHeight for state restore.
        inputFieldHeight = params.height;

        binding.inputSection.invalidate();
        binding.inputSection.requestLayout();
    }

    public void stopGiftSound()
    {
        try
        {
            // A playing player is stopped; any held player is released.
            if (giftSound != null)
            {
                if (giftSound.isPlaying())
                {
                    giftSound.stop();
                }
                giftSound.release();
            }
            // After this, giftSound is null until playGiftSound creates a fresh player.
            giftSound = null;
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Stops and releases the previous player, then plays the bundled gift sound once at full
     * volume. prepare() is synchronous, and the asset descriptor can be closed once setDataSource
     * returns.
     */
    public void playGiftSound()
    {
        try
        {
            stopGiftSound();

            giftSound = new MediaPlayer();
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd("gift_appears.mp3");
            giftSound.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            giftSound.prepare();
            giftSound.setVolume(1f, 1f);
            giftSound.setLooping(false);
            giftSound.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the local gift message, resets the placeholder, and plays the background animation with
     * a fresh listener, because old listeners are removed first. While this view is visible, the
     * gift button and promo gifts ignore taps.
     */
    private void playGiftAnimation(EmojiItem gift)
    {
        sendGiftMessage(gift.id);
        binding.showGiftPlaceholder.clearAnimation();
        binding.showGiftPlaceholder.setImageResource(0);
        binding.showGiftPlaceholder.setVisibility(View.INVISIBLE);
        binding.animationView.cancelAnimation();
        binding.animationView.removeAllAnimatorListeners();
        binding.animationView.setVisibility(View.VISIBLE);
        binding.animationView.setAnimation(R.raw.gift_back_anim);
        binding.animationView.addAnimatorListener(new Animator.AnimatorListener()
        {
            @Override public void onAnimationStart(Animator animation)
            {
                ChatFragment.this.playGiftSound();
                final Animation appearAnim = AnimationUtils.loadAnimation(binding.showGiftPlaceholder.getContext(), R.anim.gift_appears_anim);
                appearAnim.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener()
                {
                    @Override public void onAnimationEnd(Animation animation)
                    {
                        Animation appearAnim = AnimationUtils.loadAnimation(binding.showGiftPlaceholder.getContext(), R.anim.gift_appears_anim_1);
                        appearAnim.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener()
                        {
                            @Override public void onAnimationEnd(Animation animation)
                            {
                                final Animation appearAnim = AnimationUtils.loadAnimation(binding.showGiftPlaceholder.getContext(), R.anim.gift_appears_anim_3);
                                appearAnim.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener()
                                {
                                    @Override public void onAnimationEnd(Animation animation)
                                    {
                                        binding.showGiftPlaceholder.setImageResource(0);
                                        binding.showGiftPlaceholder.setVisibility(View.GONE);
                                    }
                                });
                                binding.showGiftPlaceholder.startAnimation(appearAnim);
                            }
                        });
                        binding.showGiftPlaceholder.startAnimation(appearAnim);
                    }
                });
                // The gift image appears 500 ms into the background animation and runs three
                // chained appear animations; the last one hides the placeholder.
                ChocoApplication.mainHandler.postDelayed(() -> showGift(gift, appearAnim), 500);
            }

            // When the background animation ends, the placeholder and animation view are hidden
            // and the gifts button returns.
            @Override public void onAnimationEnd(Animator animation)
            {
                binding.showGiftPlaceholder.clearAnimation();
                binding.showGiftPlaceholder.setImageResource(0);
                binding.showGiftPlaceholder.setVisibility(View.GONE);
                binding.animationView.setVisibility(View.GONE);
                binding.animationView.removeAllAnimatorListeners();
                binding.showGiftsBtn.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationCancel(Animator animation)
            {

            }

            @Override public void onAnimationRepeat(Animator animation)
            {

            }

            private void showGift(EmojiItem gift, Animation appearAnim)
            {
                // Checks the binding again because this runs 500 ms after being posted.
                if (binding != null)
                {
                    binding.showGiftPlaceholder.setImageResource(gift.imageRes);
                    binding.showGiftPlaceholder.setVisibility(View.VISIBLE);
                    binding.showGiftPlaceholder.startAnimation(appearAnim);
                }
            }
        });
        binding.animationView.playAnimation();
    }

    /**
     * A gift that costs coins is kept as pendingGift and shows the need-coins hint, which hides
     * itself after 3 s. Any non-null gift then opens the coin store.
     */
    private void onGiftCoinsChecked(OneShotEvent mEvent)
    {
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
        {
            return;
        }
        EmojiItem gift = (EmojiItem)mEvent.getValue();
        if (gift != null)
        {
            if (gift.price > 0)
            {
                giftsViewModel.pendingGift = gift;
                showPromoHint(R.string.str_gifts_need_coins_title);
                // Each hint stores its Handler in the view tag, so a newer hint cancels the older
                // hide before scheduling its own.
                if (binding.needCoinsContainer.getTag() instanceof Handler)
                {
                    ((Handler)binding.needCoinsContainer.getTag()).removeCallbacksAndMessages(null);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                binding.needCoinsContainer.setTag(handler);
                handler.postDelayed(this::hideGiftTooltipView, 3000);
                binding.needCoinsContainer.setOnClickListener(ChatFragment::onEmptyClick);
            }
            showBottomSheetFragment(false);
        }
    }

    /**
     * Success logs and plays the gift animation. Failure logs, shows the error text as a toast and
     * brings the gifts button back.
     */
    private void onGiftSendResult(OneShotEvent mEvent)
    {
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
        {
            return;
        }
        GiftSendResult result = (GiftSendResult)mEvent.getValue();
        if (result != null)
        {
            if (result.error == null)
            {
                giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_SUCCESS, (EmojiItem)result.gift);
                playGiftAnimation((EmojiItem)result.gift);
                return;
            }
            giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_FAILED, (EmojiItem)result.gift);
            ChocoApplication.getInstance().showToastWithDuration((String)result.error, 1);
            binding.showGiftsBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any non-null result removes the coin store. On true, a pending gift is sent if the balance
     * now covers its price; a balance of 30 against a price of 50 logs a failure and closes the
     * shop. On false, the pending gift is dropped.
     */
    private void onGiftSent(OneShotEvent mEvent)
    {
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment)) {
            return;
        }
        Boolean hidden = (Boolean)mEvent.getValue();
        if (hidden != null) {
            hideBottomSheetFragment();
            if (hidden.booleanValue()) {
                EmojiItem gift = giftsViewModel.pendingGift;
                if (gift != null) {
                    if (giftsViewModel.balance < gift.price) {
                        giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_FAILED, gift);
                        giftsViewModel.closeShop(false);
                        giftsViewModel.pendingGift = null;
                        return;
                    }
                    giftsViewModel.sendGift(otherUser.uid, gift, "");
                    giftsViewModel.closeAll(true, true);
                    giftsViewModel.pendingGift = null;
                    return;
                }
            }
            if (!hidden.booleanValue())
            {
                giftsViewModel.pendingGift = null;
            }
        }
    }

    /**
     * Shows the tooltip only when it is hidden and the fragment is added, so a visible hint keeps
     * its text. Its click listener does nothing.
     */
    private void showPromoHint(int textResId)
    {
        if (!isAdded() || binding == null || binding.needCoinsContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        binding.needCoinsContainer.setVisibility(View.VISIBLE);
        binding.needCoinsTitle.setText(textResId);
        binding.needCoinsContainer.setOnClickListener(this::onNeedCoinsClicked);
    }

    private void onNeedCoinsClicked(View view)
    {
        onEmptyClick(view);
    }

    /**
     * Paginate asks for the next page here, continuing from the loader's current count.
     */
    @Override public void onLoadMore()
    {
        loadMessagesInBackground();
    }

    /**
     * Reports all items loaded only once a loader exists and can load no more.
     */
    @Override public boolean hasLoadedAllItems()
    {
        return messageLoader != null && !messageLoader.canLoadMore();
    }

    /**
     * Keeps the input section and messages in step with the keyboard. With an IME bottom of 900 px
     * and a 120 px inset, both move up 780 px, unless 780 already matches keyboardHeight. A hidden
     * keyboard clears focus, resets the offsets and makes the input background transparent.
     */
    @Override public void onInsetsApplied(@NonNull WindowInsetsCompat insets)
    {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        boolean isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        int availableHeight = systemInsets.bottom - bottomInset;
        if (!isImeVisible)
        {
            binding.chatMessageInput.clearFocus();
        }
        if (isImeVisible && availableHeight != keyboardHeight)
        {
            binding.inputSection.setTranslationY(-availableHeight);
            binding.chatMessagesContainer.setTranslationY(-availableHeight);
            binding.inputSection.setBackgroundColor(0xfffafafa);
        } else if (!isImeVisible)
        {
            binding.inputSection.setTranslationY(0);
            binding.chatMessagesContainer.setTranslationY(0);
            binding.inputSection.setBackgroundColor(0x00ffffff);
        }
        keyboardOpen = isImeVisible;
        if (availableHeight > 0)
        {
            int cachedHeight = keyboardHeight;
            // The height is saved whenever it differs from the cached field or from the stored
            // value.
            if (availableHeight != cachedHeight || cachedHeight != ChocoApplication.getInstance().loadKeyboardHeight())
            {
                keyboardHeight = availableHeight;
                ChocoApplication.getInstance().saveKeyboardHeight(keyboardHeight);
            }
        }
        updateSendButton();
    }

    @Override public void releaseResources()
    {
    }

    /**
     * Redraws every row, then after 100 ms runs the scroll-or-badge update.
     */
    public void refreshAdapter()
    {
        if (messageAdapter != null)
        {
            messageAdapter.notifyDataSetChanged();
            ChocoApplication.mainHandler.postDelayed(this::refreshAfterDelay, 100);
        }
    }

    private void refreshAfterDelay()
    {
        updateUnreadCount();
    }

    /**
     * Applies only while this chat is the top fragment and the activity instance exists. It hides
     * the activity's action bar and binds the back, name, report, avatar, online dot and profile
     * handlers of the fragment's own toolbar.
     */
    public void updateToolbar()
    {
        if (!isAdded() || UserHomeActivity.getInstance() == null)
        {
            return;
        }
        if (!(FragmentNavigator.getTopFragment() instanceof ChatFragment))
        {
            return;
        }
        UserHomeActivity homeActivity = UserHomeActivity.getInstance();
        homeActivity.getSupportActionBar().hide();
        rootView.findViewById(R.id.left_action_container).setOnClickListener(this::onBackClicked);
        if (otherUser != null)
        {
            ((TextView)rootView.findViewById(R.id.user_name)).setText(otherUser.userName);
            rootView.findViewById(R.id.report_user_in_chat).setOnClickListener(this::onReportClicked);
            ImageView userAvatar = rootView.findViewById(R.id.user_avatar);
            // The medium avatar URL is avatarUrl with each "@" replaced by "150sq", or empty when
            // there is no URL.
            String mediumAvatarUrl = otherUser.avatarUrl != null && !otherUser.avatarUrl.isEmpty() ? otherUser.avatarUrl.replace("@", "150sq") : "";
            ImageLoaderHelper.getInstance().loadUserImage(
                otherUser,
                userAvatar,
                true,
                ChocoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.action_bar_user_avatar_size),
                ChocoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.action_bar_user_avatar_size),
                null,
                false,
                300,
                mediumAvatarUrl,
                null,
                true
            );
            ((ImageView)rootView.findViewById(R.id.user_online)).setBackgroundResource(
                otherUser.online
                    ? R.drawable.round_simple_online_icon_background
                    : R.drawable.round_simple_offline_icon_background
            );
            rootView.findViewById(R.id.center_container).setOnClickListener(this::onProfileClicked);
        }
    }

    /**
     * Always requests the phone state permission when it is missing, but that result does not
     * count. Because && stops early, audio is checked and requested only once the camera
     * permission is granted.
     */
    public boolean hasCallPermissions()
    {
        requestPermission("android.permission.READ_PHONE_STATE", 5);
        return requestPermission("android.permission.CAMERA", 3) && requestPermission("android.permission.RECORD_AUDIO", 2);
    }

    /**
     * Returns the current grant state; any request it starts completes later in
     * onRequestPermissionsResult.
     */
    @Override public boolean requestPermission(String permissionType, int requestCode)
    {
        boolean hasPermission = ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), permissionType) == 0;
        if (!hasPermission)
        {
            requestPermissions(new String[]{permissionType}, requestCode);
        }
        return hasPermission;
    }

    public OtherUser getUser()
    {
        return otherUser;
    }

    public ChatMessageAdapter getMessageAdapter()
    {
        return messageAdapter;
    }

    /**
     * Sends an uploaded photo as a message whose JSON names the sender, photo id and template URL.
     * Because an attachment is passed, sendMessage stores the JSON in attachData. The base class's
     * uploadPending flag is cleared even for a null photo.
     */
    @Override public void onUploadComplete(Photo photo)
    {
        if (photo != null)
        {
            ArrayList<Attachment> attachments = new ArrayList<Attachment>();

            PhotoAttachment pa = new PhotoAttachment(photo.url, photo.photoId);
            attachments.add(pa);

            String attachJson = "{\"obj_type\":\"photo\",\"user_id\":\"" + currentUser.uid + "\",\"photo_id\":\"" + photo.photoId + "\",\"template_url\":\"" + photo.url + "\"}";
            submitMessage(otherUser.uid, attachJson, attachments);
        }
        uploadPending = false;
    }

    public void setInputFocused(boolean focused)
    {
        this.inputFocused = focused;
    }

    /**
     * The given user is used at once; a background lookup may then replace otherUser with the
     * stored copy and its media.
     */
    public void setOtherUser(OtherUser user)
    {
        this.otherUser = user;
        Application.executorService.execute(() -> {this.loadOtherUser(user);});
    }

    private void loadOtherUser(OtherUser fetchedUser)
    {
        // Looks the partner up by uid. A stored copy has its media loaded; otherwise the given
        // user's media is saved.
        OtherUser loadedUser = (OtherUser) new Select().from(OtherUser.class).where("uid = ?", Long.valueOf(fetchedUser.uid)).executeSingle();
        if (loadedUser != null)
        {
            loadedUser.loadMediaFromDb();
            otherUser = loadedUser;
            return;
        }
        otherUser = fetchedUser;
        fetchedUser.saveMedia();
    }

    public void onMessageSave(ChatMessage message)
    {
        messagesViewModel.enqueueTranslation(message);
    }

    /**
     * Saves the partner's row id, after saving the partner when it has no id yet, together with
     * the three input height values that onCreateView and the layout listener read back.
     */
    @Override public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (otherUser != null)
        {
            if (otherUser.getId() == null){
                otherUser.saveMedia();
            }
            outState.putLong("other_user_id", otherUser.getId());
        }
        outState.putInt("msgBoxBaseHeight", msgBoxBaseHeight);
        outState.putInt("currentInputFieldHeight", inputFieldHeight);
        outState.putInt("prevLinesCount", prevLinesCount);
    }

    @Override public void onRequestPermissionsResult(
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 2, 3 and 5 come from hasCallPermissions. Each grant checks again, which
        // asks for the next missing permission: a camera grant leads to the audio request, and the
        // call starts once both camera and audio are granted.
        if (grantResults.length > 0 && grantResults[0] == 0 &&
            (
                requestCode == 2 ||
                requestCode == 3 ||
                requestCode == 5
            )
            && hasCallPermissions()
        )
        {
            startVideoCall();
        }
    }

    // The manual translate button: detect the language first, then translate
    @Override public void requestTranslation(ChatMessage message)
    {
        messagesViewModel.detectAndTranslate(message);
    }

    /**
     * Passes the isReady() guard and logs the attempt. Permissions are requested only when no
     * permission flow is already pending in either holder. The ready state is then set false again
     * after 2000 ms through setReadyStateDelayed.
     */
    @Override public void startVideoCall()
    {
        if (!isReady())
        {
            return;
        }
        AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_OUT_TRY, "chat");
        if (PermissionsActivity.permissionHandler == null && CamMicPermissionFragment.permissionAction == null)
        {
            requestVideoCallPermissions(otherUser);
        }
        setReadyStateDelayed(false, 2000);
    }

    /**
     * Checks camera and microphone permissions through the permissions library, tagged with this
     * screen. A grant either starts the call right away or first shows the call rules popup.
     */
    public void requestVideoCallPermissions(OtherUser oppositeUser)
    {
        if (oppositeUser == null)
        {
            return;
        }
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        VideoCallActiveFragment.channelKey = "chat_scr";
        Permissions.check(
            getActivity(),
            permissions,
            null,
            null,
            PermissionHelper.requestPermissions(getActivity(), new PermissionHandler()
            {

                // Once the rules have been accepted before, the call request goes straight out.
                // Otherwise callEnabled is set, which lets shouldShowMenu close the popup, and the
                // popup and the activity's overlay are shown with dimmed system bars.
                @Override public void onGranted()
                {
                    setReadyStateDelayed(false, 2000);
                    if (AppPreferences.isRulesShown())
                    {
                        VideoCallStarter.requestVideoCall(oppositeUser, callViewModel, new ViewModelProvider(getActivity()).get(UserEventsViewModel.class), translationViewModel);
                        return;
                    }
                    AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, "chat_scr");
                    VideoCallStarter.callEnabled = true;
                    // The ViewStub can be inflated only once and is replaced in the hierarchy, so
                    // later grants find no stub and show the already inflated popup by its id.
                    ViewStub rulesContainerStub = rootView.findViewById(R.id.stub_video_call_rules_popup);
                    if (rulesContainerStub != null)
                    {
                        PrivacyConsentBinding rulesBinding = PrivacyConsentBinding.bind(rulesContainerStub.inflate());
                        LinkClickHelper.bindLinkClick("terms_url", rulesBinding.showTerms, "match_scr");
                        LinkClickHelper.bindLinkClick("privacy_url", rulesBinding.showPrivacy, "match_scr");
                        // No-op click listeners keep taps on the popup and the overlay from
                        // reaching the views beneath.
                        rulesBinding.container.setOnClickListener((view) -> { });
                        if (UserHomeActivity.getInstance() != null)
                        {
                            UserHomeActivity.getInstance().rulesOverlay.setOnClickListener((view) -> { });
                        }
                        rulesBinding.btnAgree.setOnClickListener((view) -> {onAgree(rulesBinding, oppositeUser, view);});
                        rulesBinding.btnReject.setOnClickListener((view) -> {onReject(rulesBinding, view);});
                    } else
                    {
                        rootView.findViewById(R.id.video_call_rules_popup).setVisibility(View.VISIBLE);
                    }
                    if (UserHomeActivity.getInstance() != null)
                    {
                        UserHomeActivity.getInstance().rulesOverlay.setVisibility(View.VISIBLE);
                    }
                    setSystemBarStyle(0x6604040F, 0x6604040F, true, true);
                }

                // Clears the flag, remembers that the rules were accepted, hides the popup and
                // overlay, and starts the call request.
                private void onAgree(PrivacyConsentBinding binding, OtherUser user, View view)
                {
                    VideoCallStarter.callEnabled = false;
                    AppPreferences.setRulesShown(true);
                    binding.container.setVisibility(View.GONE);
                    VideoCallStarter.requestVideoCall(user, callViewModel, new ViewModelProvider(getActivity()).get(UserEventsViewModel.class), translationViewModel);
                    UserHomeActivity activity_ = UserHomeActivity.getInstance();
                    if (activity_ != null)
                    {
                        activity_.rulesOverlay.setVisibility(View.GONE);
                        activity_.rulesOverlay.setOnClickListener(null);
                    }
                    AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_AGREE);
                }

                // Clears the flag, hides the popup and overlay, and restores the status bar style
                // without starting a call.
                private void onReject(PrivacyConsentBinding binding, View view)
                {
                    VideoCallStarter.callEnabled = false;
                    binding.container.setVisibility(View.GONE);
                    AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
                    UserHomeActivity.getInstance().rulesOverlay.setVisibility(View.GONE);
                    UserHomeActivity.getInstance().rulesOverlay.setOnClickListener(null);
                    applyStatusBarStyle();
                }

            }, permissions, VideoCallActiveFragment.channelKey
            )
        );
    }

    /**
     * Near the bottom, subtracts this chat's new incoming messages from the activity-wide unread
     * count: 7 unread with 3 new here leaves 4. It then reloads messages and triggers the view
     * model action.
     */
    private void updateUserMessagesCounter()
    {
        if (isAtBottom() && newIncomingCount > 0)
        {
            UserHomeActivity.getInstance();
            AppConfig.setUnreadCount(UserHomeActivity.newMessagesCount - newIncomingCount);
            newIncomingCount = 0;
        }
        reloadMessages();
        messagesViewModel.triggerAction();
    }

    /**
     * Unregisters the activity's keyboard listener and closes the translators held by the shared
     * view model.
     */
    @Override public void onDestroy()
    {
        super.onDestroy();
        KeyboardListenerRegistry.unregister(getActivity());
        messagesViewModel.closeTranslators();
    }

    /**
     * Receives page results on the loader's thread and hands each one to the main thread.
     */
    class MessagesLoadCallback implements PageLoadListener
    {
        private void onLoadFailedOnMain()
        {
            // A failed load stops Paginate's loading, ends the spinner and shows the empty stub
            // when nothing is listed.
            paginationScroll.setHasMoreDataToLoad(false);
            binding.chatMessagesContainer.setRefreshing(false);
            if (messageAdapter.getItemCount() == 0)
            {
                setupEmptyChatStub();
            }
            binding.loadingProgress.setVisibility(View.GONE);
        }

        /**
         * Merges the page, passing whether this is a refresh. It jumps to position 0 on a first or
         * refreshed load and shows the empty stub when the first load is empty. Type 0 messages
         * are sent for translation, and isLoading is cleared last on the main thread.
         */
        private void onPageLoadedOnMain(List list)
        {
            if (messageAdapter == null)
            {
                return;
            }
            boolean wasEmpty = messageAdapter.getItemCount() == 0;
            messageAdapter.updateMessages(new ArrayList<>(list), binding.chatMessagesContainer.isRefreshing());
            if (wasEmpty || binding.chatMessagesContainer.isRefreshing())
            {
                binding.currentChatList.scrollToPosition(0);
            }
            if (wasEmpty && list.isEmpty())
            {
                setupEmptyChatStub();
            }
            binding.loadingProgress.setVisibility(View.GONE);
            paginationScroll.setHasMoreDataToLoad(false);
            binding.chatMessagesContainer.setRefreshing(false);
            for (ChatMessage message : (List<ChatMessage>) list)
            {
                if (message.type == 0)
                {
                    messagesViewModel.translateMessage(message);
                }
            }
            updateUnreadBadge();
            isLoading = false;
        }

        /**
         * Clears the loading flag and the loader's has-more flag on the calling thread before the
         * UI update is posted.
         */
        @Override public void onLoadFailed(ApiResult result)
        {
            isLoading = false;
            messageLoader.setHasMore(false);
            ChocoApplication.mainHandler.post(() -> {this.onLoadFailedOnMain();});
        }

        @Override public int onPageLoaded(List list, int page)
        {
            // Returns the page size to the loader right away; the list is updated later on the
            // main thread.
            ChocoApplication.mainHandler.post(() -> {this.onPageLoadedOnMain(list);});
            return list.size();
        }
    }

}
