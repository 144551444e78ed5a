/*
 * Holds the title, description, OK and cancel buttons and container of
 * R.layout.fragment_dialog_fragment. inflate builds the layout and passes it to bind. bind looks
 * up the five ids in order and throws a NullPointerException naming the first one absent. The root
 * must be a ConstraintLayout, because bind casts to that class once all five are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogFragmentBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final BaseButton dialogCancelBtn;

    public final CardView dialogContainer;

    public final BaseTextView dialogDesc;

    public final BaseButton dialogOkBtn;

    public final BaseTextView dialogTitle;

    private DialogFragmentBinding(ConstraintLayout rootView, BaseButton dialogCancelBtn,
            CardView dialogContainer, BaseTextView dialogDesc, BaseButton dialogOkBtn,
            BaseTextView dialogTitle) {
        this.rootView = rootView;
        this.dialogCancelBtn = dialogCancelBtn;
        this.dialogContainer = dialogContainer;
        this.dialogDesc = dialogDesc;
        this.dialogOkBtn = dialogOkBtn;
        this.dialogTitle = dialogTitle;
    }

    public static DialogFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false the inflated root, not parent, is returned, so bind searches the
        // dialog's own tree; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_dialog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * For example, if dialog_desc is absent, the cancel button and container are found first, id
     * then holds R.id.dialog_desc, and the thrown message names it.
     */
    public static DialogFragmentBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first view that was not found.
        missingId: {
            id = R.id.dialog_cancel_btn;
            BaseButton dialogCancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (dialogCancelBtn == null) {
                break missingId;
            }

            id = R.id.dialog_container;
            CardView dialogContainer = ViewBindings.findChildViewById(rootView, id);
            if (dialogContainer == null) {
                break missingId;
            }

            id = R.id.dialog_desc;
            BaseTextView dialogDesc = ViewBindings.findChildViewById(rootView, id);
            if (dialogDesc == null) {
                break missingId;
            }

            id = R.id.dialog_ok_btn;
            BaseButton dialogOkBtn = ViewBindings.findChildViewById(rootView, id);
            if (dialogOkBtn == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            BaseTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            // The ConstraintLayout cast comes after every lookup, so a root of another class fails
            // with ClassCastException, not the missing-view message.
            return new DialogFragmentBinding((ConstraintLayout) rootView, dialogCancelBtn,
                    dialogContainer, dialogDesc, dialogOkBtn, dialogTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
