package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.dalsavel.ui.activity.UserHomeActivity;

// Keeps a dialog's button actions while its fragment is made again
public class DialogViewModel extends ViewModel {

    private Runnable positiveAction;
    private Runnable negativeAction;

    // A re-made fragment has no actions of its own; the kept ones stay then
    public void setCallbacks(Runnable positiveAction, Runnable negativeAction) {
        // A null argument keeps the action already stored; it never clears it.
        if (positiveAction != null) {
            this.positiveAction = positiveAction;
        }
        if (negativeAction != null) {
            this.negativeAction = negativeAction;
        }
    }

    /**
     * The dialog closes first and the action runs after. With no home activity nothing closes, but
     * the action still runs.
     */
    public void positive() {
        close();
        if (positiveAction != null) {
            positiveAction.run();
        }
    }

    public void negative() {
        close();
        if (negativeAction != null) {
            negativeAction.run();
        }
    }

    // A button closes the dialog as Back does, before its action runs
    private static void close() {
        if (UserHomeActivity.getInstance() != null) {
            UserHomeActivity.getInstance().onBackPressed();
        }
    }
}
