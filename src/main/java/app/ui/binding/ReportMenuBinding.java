/*
 * Holds typed references to the nine child views of the report_menu layout: six buttons, two
 * LinearLayout containers and a title TextView, under a FrameLayout root. inflate inflates the
 * layout without attaching it, adds the root to parent only when attachToParent is true, and
 * passes it to bind. bind looks up the nine IDs in alphabetical order of field name and builds the
 * binding only if all are found. When several are missing, the exception names the first in that
 * order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;

/**
 * Binding of the report_menu layout: a bottom menu to report or block a user, whose reasons
 * container holds the report reasons.
 */
public final class ReportMenuBinding implements ViewBinding {
  /**
   * Returned through getRoot; bind casts the root to FrameLayout, so another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button absentButton;

  @NonNull
  public final Button blockButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout menuContainer;

  @NonNull
  public final LinearLayout reasonsContainer;

  @NonNull
  public final Button reportButton;

  @NonNull
  public final Button spamButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button unfriendlyButton;

  /**
   * Private, so only bind constructs a binding, and only after all nine lookups succeed.
   */
  private ReportMenuBinding(@NonNull FrameLayout rootView, @NonNull Button absentButton,
      @NonNull Button blockButton, @NonNull Button cancelButton,
      @NonNull LinearLayout menuContainer, @NonNull LinearLayout reasonsContainer,
      @NonNull Button reportButton, @NonNull Button spamButton, @NonNull TextView titleText,
      @NonNull Button unfriendlyButton) {
    this.rootView = rootView;
    this.absentButton = absentButton;
    this.blockButton = blockButton;
    this.cancelButton = cancelButton;
    this.menuContainer = menuContainer;
    this.reasonsContainer = reasonsContainer;
    this.reportButton = reportButton;
    this.spamButton = spamButton;
    this.titleText = titleText;
    this.unfriendlyButton = unfriendlyButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater make layout params for that parent
    // without adding the view twice when attachToParent is true.
    View root = inflater.inflate(R.layout.report_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportMenuBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one exit to the throw below, with no nested ifs.
    missingId: {
      // id is updated before each lookup, so after a break it holds the ID that was not found.
      id = R.id.absent_btn;
      Button absentButton = ViewBindings.findChildViewById(rootView, id);
      if (absentButton == null) {
        break missingId;
      }

      id = R.id.block_btn;
      Button blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      // The cancel button's ID is report_cancel_btn, not cancel_btn; the field name and the layout
      // ID are matched only here.
      id = R.id.report_cancel_btn;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.report_menu_container;
      LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      // findChildViewById searches the children of rootView, not rootView itself, so none of these
      // IDs can belong to the root.
      id = R.id.report_reasons_container;
      LinearLayout reasonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reasonsContainer == null) {
        break missingId;
      }

      id = R.id.report_btn;
      Button reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.spam_btn;
      Button spamButton = ViewBindings.findChildViewById(rootView, id);
      if (spamButton == null) {
        break missingId;
      }

      id = R.id.report_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.unfriendly_btn;
      Button unfriendlyButton = ViewBindings.findChildViewById(rootView, id);
      if (unfriendlyButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ReportMenuBinding((FrameLayout) rootView, absentButton, blockButton, cancelButton,
          menuContainer, reasonsContainer, reportButton, spamButton, titleText, unfriendlyButton);
    }
    // Reached only through a break; the message carries the full resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
