/*
 * Binds the open-chat layout. inflate builds R.layout.fragment_open_chat and passes its root to
 * bind, which finds four child views by id in a fixed order and throws a NullPointerException
 * naming the first id it cannot find. Only when all four exist does the private constructor store
 * them along with the root, cast to ConstraintLayout, which getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;

public final class FragmentOpenChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closePopup;

  @NonNull
  public final BaseButton openChatBtn;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final BaseButton btnConfirm;

  /**
   * Argument order matters: closePopup and btnBack share a type, as do openChatBtn and btnConfirm,
   * so swapping either pair would compile yet bind the wrong views.
   */
  private FragmentOpenChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closePopup, @NonNull BaseButton openChatBtn,
      @NonNull AppCompatImageView btnBack, @NonNull BaseButton btnConfirm) {
    this.rootView = rootView;
    this.closePopup = closePopup;
    this.openChatBtn = openChatBtn;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOpenChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching by hand keeps the layout's own root as the value bound.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_open_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpenChatBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so the error names the one that is missing.
    int id;
    missingId: {
      id = R.id.close_popup;
      AppCompatImageView closePopup = ViewBindings.findChildViewById(rootView, id);
      if (closePopup == null) {
        break missingId;
      }

      id = R.id.open_chat_btn;
      BaseButton openChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (openChatBtn == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      BaseButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, which is
      // separate from the missing-view error.
      return new FragmentOpenChatBinding((ConstraintLayout) rootView, closePopup, openChatBtn,
          btnBack, btnConfirm);
    }
    // Example: if close_popup and open_chat_btn are present but btn_back is not, the third check
    // breaks with id set to R.id.btn_back, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
