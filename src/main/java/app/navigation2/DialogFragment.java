/*
 * Shows a dialog screen with an optional title, an optional message and up to two buttons.
 * setTexts and setActions fill in its content before it is displayed. The texts are saved to the
 * instance state and restored, and the actions are handed to a fragment-scoped DialogViewModel
 * when the view is created. A button tap disables both buttons and then tells the view model. A
 * tap on the root view goes to the activity's back handling.
 */
package app.navigation2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import app.ftf.BindingFragment;
import app.ui.binding.DialogFragmentBinding;
import app.viewmodel.DialogViewModel;

public class DialogFragment extends BindingFragment<DialogFragmentBinding> {

    public static final String TAG = "d";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_TEXT = "positiveText";
    private static final String KEY_NEGATIVE_TEXT = "negativeText";
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private Runnable positiveAction;
    private Runnable negativeAction;
    private DialogViewModel viewModel;

    /**
     * Turns on the inherited ignoreInsets and fullBleed flags and makes the status and navigation
     * bar colors transparent, before any lifecycle callback runs.
     */
    public DialogFragment() {
        ignoreInsets = true;
        fullBleed = true;

        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
    }

    /**
     * Runs on the first tap of either button. Nothing here enables the buttons again, so a view
     * can trigger only one of the two view-model callbacks.
     */
    private void disableButtons() {
        binding.dialogOkBtn.setEnabled(false);
        binding.dialogCancelBtn.setEnabled(false);
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Taps on the root view act like the system back button.
     */
    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    private void onPositiveClick(View view) {
        disableButtons();
        viewModel.positive();
    }

    private void onNegativeClick(View view) {
        disableButtons();
        viewModel.negative();
    }

    /**
     * Must run before onCreateView, where the actions are passed to the view model. A later call
     * reaches the view model only when the view is created again.
     */
    public synchronized void setActions(Runnable positiveAction, Runnable negativeAction) {
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    /**
     * Must run before onViewCreated reads the texts. A null or empty title or message hides that
     * line, and a null or empty button text leaves that button unconfigured.
     */
    public synchronized void setTexts(String title, String message, String positiveText, String negativeText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the four texts come back from the bundle. The Runnables are not saved, so a
        // recreated instance holds only the actions later given to it through setActions.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
            positiveText = savedInstanceState.getString(KEY_POSITIVE_TEXT);
            negativeText = savedInstanceState.getString(KEY_NEGATIVE_TEXT);
        }
    }

    @Override
    public DialogFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view model is scoped to this fragment. setCallbacks runs on every view creation with
        // whatever actions this instance holds at that moment.
        viewModel = new ViewModelProvider(this).get(DialogViewModel.class);
        viewModel.setCallbacks(positiveAction, negativeAction);

        rootView.setOnClickListener(this::onBackClick);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(KEY_TITLE, title);
        savedInstanceState.putString(KEY_MESSAGE, message);
        savedInstanceState.putString(KEY_POSITIVE_TEXT, positiveText);
        savedInstanceState.putString(KEY_NEGATIVE_TEXT, negativeText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.dialogTitle.setText(title);
        binding.dialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        binding.dialogDesc.setText(message);
        binding.dialogDesc.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);

        // A button gets its label, becomes visible and gets a click listener only when it has
        // text. Otherwise it keeps its layout state.
        if (!TextUtils.isEmpty(positiveText)) {
            binding.dialogOkBtn.setText(positiveText);
            binding.dialogOkBtn.setVisibility(View.VISIBLE);
            binding.dialogOkBtn.setOnClickListener(this::onPositiveClick);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            binding.dialogCancelBtn.setText(negativeText);
            binding.dialogCancelBtn.setVisibility(View.VISIBLE);
            binding.dialogCancelBtn.setOnClickListener(this::onNegativeClick);
        }
    }

}
