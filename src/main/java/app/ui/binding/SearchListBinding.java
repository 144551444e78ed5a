/*
 * Holds typed references to a layout with a ConstraintLayout root and eight required descendants:
 * a RelativeLayout, two text views, a FrameLayout, a SwipeRefreshLayout, a RecyclerView and two
 * ViewStubs. inflate creates the tree and passes it to bind. bind looks up all eight in order and
 * throws on the first absent one; otherwise it returns a holder whose fields are all non-null. The
 * root is taken directly from the view passed in rather than found by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RelativeLayout actionBarContainer;

  /**
   * Found by searching the whole subtree, so center_title may sit at any depth, for example inside
   * action_bar_container. The same holds for coins_amount.
   */
  @NonNull
  public final BaseTextView centerTitle;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final FrameLayout firstLoadingStub;

  @NonNull
  public final SwipeRefreshLayout pullToRefreshContainer;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final ViewStub stubEmptyList;

  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  private SearchListBinding(@NonNull ConstraintLayout root,
      @NonNull RelativeLayout actionBarContainer, @NonNull BaseTextView centerTitle,
      @NonNull BaseTextView coinsAmount, @NonNull FrameLayout firstLoadingStub,
      @NonNull SwipeRefreshLayout pullToRefreshContainer, @NonNull RecyclerView searchList,
      @NonNull ViewStub stubEmptyList, @NonNull ViewStub stubVideoCallRulesPopup) {
    this.root = root;
    this.actionBarContainer = actionBarContainer;
    this.centerTitle = centerTitle;
    this.coinsAmount = coinsAmount;
    this.firstLoadingStub = firstLoadingStub;
    this.pullToRefreshContainer = pullToRefreshContainer;
    this.searchList = searchList;
    this.stubEmptyList = stubEmptyList;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * parent gives layout parameters during inflation. It receives the view only when attachToParent
   * is true, and must then be non-null.
   */
  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // A null from any lookup breaks out of this block to the throw, with id left naming the view
    // that was not found.
    missingId: {
      id = R.id.action_bar_container;
      RelativeLayout actionBarContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.action_bar_container);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.center_title;
      BaseTextView centerTitle = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.center_title);
      if (centerTitle == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.coins_amount);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.first_loading_stub;
      FrameLayout firstLoadingStub = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.first_loading_stub);
      if (firstLoadingStub == null) {
        break missingId;
      }

      id = R.id.pull_to_refresh_container;
      SwipeRefreshLayout pullToRefreshContainer = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.pull_to_refresh_container);
      if (pullToRefreshContainer == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.search_list);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.stub_empty_list;
      // A ViewStub is found only while still uninflated, because inflating replaces it in the
      // hierarchy. bind must therefore run before either stub is inflated.
      ViewStub stubEmptyList = (ViewStub) ViewBindings.findChildViewById(rootView, R.id.stub_empty_list);
      if (stubEmptyList == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      ViewStub stubVideoCallRulesPopup = (ViewStub) ViewBindings.findChildViewById(rootView, R.id.stub_video_call_rules_popup);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      // All eight lookups have succeeded at this point. The root cast runs here, after them, so a
      // wrong root type raises ClassCastException only when every child is present.
      return new SearchListBinding((ConstraintLayout) rootView, actionBarContainer, centerTitle,
          coinsAmount, firstLoadingStub, pullToRefreshContainer, searchList, stubEmptyList,
          stubVideoCallRulesPopup);
    }
    // Lookups stop at the first gap. If center_title and search_list are both absent, the message
    // ends in id/center_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
