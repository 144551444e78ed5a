/*
 * Binds the fragment_search_tabs layout, whose root is a ConstraintLayout. It holds an action bar
 * container, two text views, a tab strip, a pager and a view stub that is not yet inflated.
 * inflate inflates the layout and passes the root to bind, which resolves six child ids in order
 * and throws naming the first absent one. Because the stub leaves the tree once it is inflated,
 * bind succeeds only while the stub is still in place.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;

public final class FragmentSearchTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RelativeLayout actionBarContainer;

  @NonNull
  public final BaseTextView centerTitle;

  @NonNull
  public final BaseTextView coinsAmount;

  /**
   * Only a reference: nothing here connects it to searchTabList, so any pairing of tabs and pages
   * has to be set up by the caller.
   */
  @NonNull
  public final TabLayout pagerTitleStrip;

  @NonNull
  public final ViewPager searchTabList;

  /**
   * Holds the ViewStub itself, not its future content. ViewStub.inflate replaces the stub in its
   * parent with the inflated layout and returns that view. Calling inflate a second time throws
   * IllegalStateException because the stub no longer has a parent.
   */
  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  private FragmentSearchTabsBinding(@NonNull ConstraintLayout root,
      @NonNull RelativeLayout actionBarContainer, @NonNull BaseTextView centerTitle,
      @NonNull BaseTextView coinsAmount, @NonNull TabLayout pagerTitleStrip,
      @NonNull ViewPager searchTabList, @NonNull ViewStub stubVideoCallRulesPopup) {
    this.root = root;
    this.actionBarContainer = actionBarContainer;
    this.centerTitle = centerTitle;
    this.coinsAmount = coinsAmount;
    this.pagerTitleStrip = pagerTitleStrip;
    this.searchTabList = searchTabList;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentSearchTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchTabsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.action_bar_container;
      RelativeLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.center_title;
      BaseTextView centerTitle = ViewBindings.findChildViewById(rootView, id);
      if (centerTitle == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.pager_title_strip;
      TabLayout pagerTitleStrip = ViewBindings.findChildViewById(rootView, id);
      if (pagerTitleStrip == null) {
        break missingId;
      }

      id = R.id.search_tab_list;
      ViewPager searchTabList = ViewBindings.findChildViewById(rootView, id);
      if (searchTabList == null) {
        break missingId;
      }

      // Succeeds only while the stub is still in the hierarchy. After the stub has been inflated,
      // binding the same root again fails here with a message naming stub_video_call_rules_popup.
      id = R.id.stub_video_call_rules_popup;
      ViewStub stubVideoCallRulesPopup = ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      // The arguments follow the constructor's order. centerTitle and coinsAmount are both
      // BaseTextView, so exchanging them would compile yet bind each field to the other view.
      return new FragmentSearchTabsBinding((ConstraintLayout) rootView, actionBarContainer,
          centerTitle, coinsAmount, pagerTitleStrip, searchTabList, stubVideoCallRulesPopup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
