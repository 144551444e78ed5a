/*
 * Shows a paged list of chat contacts and keeps it current using events from an activity-scoped
 * ChatViewModel. Loads run on Application.executorService. Results come back through
 * ContactsLoadCallback, which uses the package-private accessors at the end of this class. Each
 * chat event (a new message, a changed or deleted user, a read chat) copies the adapter's list,
 * edits the copy and hands it back through setUsers. Deleting asks for confirmation, calls the
 * data manager off the calling thread, and on success passes the deleted user back through the
 * view model.
 */
package ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import app.ftf.BaseFragment;
import app.billing2.BillingViewModel;
import app.chat.adapter.UserListAdapter;
import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;
import app.navigation.AppConfig;
import app.navigation2.FragmentNavigator;
import app.search.EndlessScrollListener;

import chat.ChatViewModel;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.ArrayList;

import valrobex.UserListLoader;

import scroll.EndlessScrollHelper;

/**
 * The adapter reports row actions through UserActionListener, and EndlessScrollHelper queries
 * paging state through PagingStateListener, so both call back into this fragment.
 */
public class ContactsFragment
        extends BaseFragment
        implements UserListAdapter.UserActionListener,
        EndlessScrollHelper.PagingStateListener {

    /**
     * Static, so every instance shares it; it is passed as the source to both the shop analytics
     * event and the billing view model when the coin balance is tapped.
     */
    public static String shopSource;

    private RecyclerView contactsList;
    private UserListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollHelper paginator;
    private UserListLoader contactsLoader;
    private View loadingStub, emptyOverlay;
    LinearLayoutManager layoutManager;

    /**
     * Set by startRefresh and cleared only by ContactsLoadCallback; while it is true,
     * refreshContacts returns early and isLoading reports true.
     */
    private boolean refreshing = false;

    private ChatViewModel viewModel;
    private BillingViewModel shopViewModel;

    public ContactsFragment() {
        this.useBottomPadding = true;
        this.drawBehind = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_contacts, null);

        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_LIST_SHOWN);

        // Both view models come from the activity's ViewModelProvider, so other fragments of the
        // same activity get these same instances.
        shopViewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        viewModel = new ViewModelProvider(requireActivity()).get(ChatViewModel.class);

        // Every observer is tied to the view lifecycle, so none of these handlers runs once the
        // view is destroyed.
        viewModel.selectedMessage.observe(getViewLifecycleOwner(), this::insertChatMessage);
        viewModel.user.observe(getViewLifecycleOwner(), this::onUserChanged);
        viewModel.userActionEvent.observe(getViewLifecycleOwner(), this::onDeleteRequested);
        viewModel.readUser.observe(getViewLifecycleOwner(), this::onChatRead);
        viewModel.actionTriggered.observe(getViewLifecycleOwner(), this::onReloadRequested);

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppConfig.clearMessagesFragment();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean animate) {

        // A false argument with animateEnter unset reloads the list quietly; a true argument
        // clears animateEnter, so the show that follows applyInsetPadding skips one reload but
        // later shows do not.
        if (!animate) {

            if (!animateEnter && adapter != null) {

                refreshContacts(false);
            }
        } else {

            animateEnter = false;
        }
    }

    @Override
    public boolean isLoading() {

        return refreshing;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onViewCreated, so contactsList already exists when the paginator is
        // built here.
        initPaginator();

        refreshHomeBadge();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.loadingStub = rootView.findViewById(R.id.first_loading_stub);


        refreshLayout = rootView.findViewById(R.id.contacts_list_container);
        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        refreshLayout.setColorSchemeColors(-7386921, -7386921, -7386921);

        contactsList = rootView.findViewById(R.id.contacts_list);
        contactsLoader = new UserListLoader();

        adapter = new UserListAdapter(this, getActivity());
        adapter.setHasStableIds(true);
        contactsList.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        contactsList.setLayoutManager(layoutManager);
        contactsList.getItemAnimator().setChangeDuration(0);
        // Animations stay off until the first page arrives; ContactsLoadCallback installs a
        // DefaultItemAnimator 700 ms after it hides the loading stub.
        contactsList.setItemAnimator(null);

        emptyOverlay = rootView.findViewById(R.id.overlay_contact_is_absent);
        ImageView icon = rootView.findViewById(R.id.overlay_contact_is_absent_image);
        icon.setImageResource(R.drawable.messages_stub);

        TextView text = rootView.findViewById(R.id.overlay_contact_is_absent_text);
        text.setText(R.string.str_no_contacts_stub_text_1);

        // Keeps the coin label in step with the data manager's user for as long as the view lives.
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::updateCoinsAmount);

        rootView.findViewById(R.id.coins_amount).setOnClickListener(this::onShopClicked);
    }

    @Override
    public void onLoadMoreRequested()
    {
        // Unlike refreshContacts, this leaves contactsLoader.offset untouched, so the next page
        // follows the ones already shown.
        startRefresh();
    }

    @Override
    public void openChat(OtherUser user, String text) {

        viewModel.emitUserText(user, text);
    }

    @Override
    public void applyInsetPadding() {
        // Marks that the fragment is being shown with its enter transition, which suppresses the
        // reload in onHiddenChanged.
        animateEnter = true;

        refreshHomeBadge();
    }

    @Override
    public void releaseResources()
    {

    }


    private void insertChatMessage(ChatMessage message) {
        if (adapter == null) return;


        // Works on a copy, and the adapter receives the new list through setUsers.
        ArrayList<OtherUser> updatedContacts = new ArrayList<>(adapter.getUsers());

        OtherUser otherUser = message.otherUser;
        int idx = indexOfUser(updatedContacts, otherUser.uid);

        // For a known contact, the existing entry is updated and moved to the top. For example,
        // with [A, B, C] and a type 0 message from C holding 2 unread, C goes to 3 and the list
        // becomes [C, A, B].
        if (idx >= 0) {

            otherUser = updatedContacts.get(idx);
            otherUser.lastChatMessage = message;

            if (message.type == 0) otherUser.newMessageCount++;

            otherUser.flag = true;
            updatedContacts.remove(idx);

        } else if (message.type == 0) {

            // For an unknown contact, the message's own user object becomes the new first row.
            message.otherUser.newMessageCount++;
        }

        updatedContacts.add(0, otherUser);

        adapter.setUsers(updatedContacts);
        if (contactsList != null) contactsList.scrollToPosition(0);

        updateEmptyOverlay();
    }

    private void onChatRead(OtherUser otherUser) {

        if (otherUser != null)
        {
            markChatRead(otherUser.uid);
        }
    }

    private void onReloadRequested(Boolean reload) {

        if (reload != null && reload)
        {
            refreshContacts(false);
        }
    }

    private void loadContacts()
    {
        // Each load gets a fresh callback bound to this fragment.
        contactsLoader.loadUsers(new ContactsLoadCallback(this));
    }


    @Override
    public boolean hasMoreUsers() {

        return contactsLoader.canLoadMore();
    }

    @Override
    public void deleteUser(OtherUser user) {

        viewModel.emitUserAction(user);
    }

    private void onDeleteRequested(OneShotEvent deleteEvent) {
        // The event is consumed once; a null result is ignored.
        OtherUser otherUser = (OtherUser) deleteEvent.consume();
        if (otherUser != null) confirmDelete(otherUser);
    }

    public void confirmDelete(final OtherUser otherUser) {
        if (otherUser == null) return;

        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_LIST_CHAT_DEL_TRY);
        // The dialog is attached to whichever fragment is on top, not necessarily this one.
        FragmentOverlayManager.showDialogByResIds(
                FragmentNavigator.getTopFragment(),
                R.string.str_delete_contact_dialog_header,
                R.string.str_delete_contact_dialog_desc,
                R.string.str_delete_contact_dialog_confirm,
                R.string.str_delete_contact_dialog_cancel,
                () -> {
                    AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_LIST_CHAT_DEL_CONFIRM);
                    deleteUserAsync(otherUser);
                },
                ContactsFragment::onDeleteCancelled);
    }

    private static void onDeleteCancelled() {
        AnalyticsTracker.logEvent(AnalyticsEvent.CHAT_LIST_CHAT_DEL_CANCEL);
    }

    public void deleteUserAsync(OtherUser otherUser) {

        // The delete call is handed to the shared executor; deleteContact reports back through the
        // main handler.
        Application.executorService.execute(() -> deleteContact(otherUser));
    }

    private void onSwipeRefresh() {
        refreshContacts(true);
    }

    public void refreshContacts(boolean showAnim) {

        // The paginator is built lazily here in case the call arrives before onResume has run.
        if (paginator == null) initPaginator();

        // A load already in flight, or a missing view, makes the request a no-op.
        if (refreshing || refreshLayout == null || contactsList == null) return;

        if (showAnim) refreshLayout.setRefreshing(true);

        // Resetting the offset makes the load start again from the first page.
        contactsLoader.offset = 0;
        startRefresh();
    }

    public void refreshHomeBadge() {

        // Hides the host activity's action bar only when this type of fragment is on top of the
        // navigator.
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof ContactsFragment) {

            UserHomeActivity.getInstance().getSupportActionBar().hide();
        }
    }

    public void initPaginator() {
        if (paginator == null) {
            // Built only once per instance; the paginator watches contactsList and asks this
            // fragment whether it is loading or has more.
            paginator = EndlessScrollHelper.create(contactsList, this)
                    .threshold(20)
                    .setEnabled(true)
                    .listener(new EndlessScrollListener())
                    .build();
        }
    }


    private void startRefresh() {

        // Guards against a load before the view or loader exists.
        if (rootView == null || contactsLoader == null) {
            return;
        }

        // Set before the task is queued, so a second request arriving before the load begins is
        // already rejected.
        refreshing = true;

        Application.executorService.execute(this::loadContacts);
    }


    private void updateCoinsAmount(User user) {

        if (rootView == null || user == null) return;

        TextView text = rootView.findViewById(R.id.coins_amount);
        text.setText(user.getFormattedBalance());
    }

    private void onShopClicked(View view) {

        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, shopSource, ShopAnalytics.shopType, null);
        shopViewModel.postInsufficientBalance(shopSource);
    }

    private void deleteContact(OtherUser otherUser) {

        // The outcome is read only from the result's success field.
        boolean success = ChocoApplication.getInstance().getDataManager().blockOrUnblockContact(otherUser, 1).success;

        if (!success) {

            ChocoApplication.getInstance().showResToast(R.string.err_during_user_delete);

        } else {

            otherUser.deleted = true;
            // The view model update is posted to the main handler instead of running on the
            // executor thread.
            ChocoApplication.mainHandler.post(() -> dispatchDelete(otherUser));
        }

    }

    private void dispatchDelete(OtherUser otherUser)
    {
        viewModel.setUser(otherUser);
    }


    /**
     * Linear scan by uid that skips null entries; it returns -1 for a null list or when nothing
     * matches.
     */
    private int indexOfUser(ArrayList<OtherUser> list, long uid) {

        if (list == null) return -1;

        for (int i = 0; i < list.size(); i++) {

            OtherUser user = list.get(i);

            if (user != null && user.uid == uid) return i;
        }

        return -1;
    }

    private void updateEmptyOverlay() {

        if (rootView == null || adapter == null) return;

        // The overlay appears only when the adapter holds zero rows.
        emptyOverlay.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }


    private void onUserChanged(OtherUser user) {

        if (user == null || adapter == null) return;

        ArrayList<OtherUser> updatedContacts = new ArrayList<>(adapter.getUsers());
        int idx = indexOfUser(updatedContacts, user.uid);

        // A deleted or blocked user is dropped if listed and never added if absent. For example,
        // with [A, B], a blocked B gives [A], and a new unblocked D gives [D, A, B].
        boolean forceRemove =
                user.deleted ||
                user.blocked;

        if (idx >= 0) {

            if (forceRemove) {

                updatedContacts.remove(idx);
            } else {

                updatedContacts.set(idx, user);
            }

            user.flag = true;

        } else if (!forceRemove) {

            updatedContacts.add(0, user);
        }

        // The only way here is an unlisted, removed user with an empty list, so nothing is pushed
        // to the adapter.
        if (updatedContacts.isEmpty() && idx < 0) return;

        adapter.setUsers(updatedContacts);
        // Scrolls to the top only when a new row was inserted, not when an existing one was
        // replaced or removed.
        if (contactsList != null && idx < 0) contactsList.scrollToPosition(0);

        updateEmptyOverlay();
    }

    private void markChatRead(long uid) {

        if (adapter == null) return;

        ArrayList<OtherUser> updatedContacts = new ArrayList<>(adapter.getUsers());

        int idx = indexOfUser(updatedContacts, uid);

        // Clears the unread count for the matching row; the copy is handed back even when no row
        // matches.
        if (idx >= 0) {

            updatedContacts.get(idx).flag = true;
            updatedContacts.get(idx).newMessageCount = 0;
        }

        adapter.setUsers(updatedContacts);
    }


    // accessors used by ContactsLoadCallback

    UserListAdapter getAdapter() {
        return adapter;
    }

    SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    RecyclerView getContactsList() {
        return contactsList;
    }

    View getLoadingStub() {
        return loadingStub;
    }

    UserListLoader getLoader() {
        return contactsLoader;
    }

    EndlessScrollHelper getPaginator() {
        return paginator;
    }

    void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    void requestRefresh() {
        startRefresh();
    }

    void refreshEmptyOverlay() {
        updateEmptyOverlay();
    }
}
