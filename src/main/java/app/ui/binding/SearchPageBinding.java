/*
 * Holds typed references to a layout with a ConstraintLayout root and four required descendants: a
 * FrameLayout, a SwipeRefreshLayout, a RecyclerView and a ViewStub. These use the same ids as the
 * matching fields of SearchListBinding, without the action-bar views or popup stub. inflate
 * creates the tree and hands it to bind. bind resolves the four children in order and either
 * returns a holder with non-null fields or throws naming the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.video18.dating.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout firstLoadingStub;

  @NonNull
  public final SwipeRefreshLayout pullToRefreshContainer;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final ViewStub stubEmptyList;

  private SearchPageBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout firstLoadingStub,
      @NonNull SwipeRefreshLayout pullToRefreshContainer, @NonNull RecyclerView searchList,
      @NonNull ViewStub stubEmptyList) {
    this.root = root;
    this.firstLoadingStub = firstLoadingStub;
    this.pullToRefreshContainer = pullToRefreshContainer;
    this.searchList = searchList;
    this.stubEmptyList = stubEmptyList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflation uses parent only for layout parameters. A non-null parent is needed when
   * attachToParent is true, since the view is then added to it.
   */
  @NonNull
  public static SearchPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPageBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out here to the throw, with id naming the absent view.
    missingId: {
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

      // The whole subtree is searched, so search_list is found even when nested inside
      // pull_to_refresh_container.
      id = R.id.search_list;
      RecyclerView searchList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.search_list);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.stub_empty_list;
      ViewStub stubEmptyList = (ViewStub) ViewBindings.findChildViewById(rootView, R.id.stub_empty_list);
      if (stubEmptyList == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups pass, so a missing child is reported before
      // a wrong root type would raise ClassCastException.
      return new SearchPageBinding((ConstraintLayout) rootView, firstLoadingStub,
          pullToRefreshContainer, searchList, stubEmptyList);
    }
    // If search_list and stub_empty_list are both absent, only search_list is named, because
    // lookups stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
