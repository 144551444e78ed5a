/*
 * Binds a layout whose only tracked view is its ConstraintLayout root, so there are no child
 * lookups. inflate builds the tree, optionally attaches it, and passes it to bind. bind checks the
 * view for null and casts it, so the only ways to fail are a null view or a root of another type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video18.dating.R;
import androidx.viewbinding.ViewBinding;

public final class ScrollStubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  private ScrollStubBinding(@NonNull ConstraintLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ScrollStubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scroll_stub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollStubBinding bind(@NonNull View rootView) {
    // Without this check, the cast below would accept null and produce a holder whose getRoot()
    // returns null. With it, the failure names the offending argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ScrollStubBinding((ConstraintLayout) rootView);
  }
}
