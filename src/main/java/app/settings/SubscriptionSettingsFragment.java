/*
 * Shows the subscription management text and turns an appended phrase into a link to the store's
 * subscription page. onViewCreated builds a SpannableString from the layout's description plus the
 * clickable phrase, with the click and bold spans covering only the appended part. The toolbar is
 * installed from onResume and applyInsetPadding, and only while this fragment is on top of
 * FragmentNavigator.
 */
package app.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.Purchase;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.ftf.BindingFragment;

import app.core.AppPreferences;

import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.ManageSubscriptionsBinding;

import app.navigation2.FragmentNavigator;

public class SubscriptionSettingsFragment extends BindingFragment<ManageSubscriptionsBinding> {

    public SubscriptionSettingsFragment() {
        this.fullBleed = false;
        this.statusBarColor = 0x7c000000;
        this.navBarColor = 0xfffafafa;
        this.lightStatusBar = false;
        this.lightNavBar = true;
    }

    /**
     * Back tap is handled once: isReady gates it and setReadyState(false) blocks repeats.
     */
    private void onBackClick(View view) {
        if (isReady()) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    @Override
    public ManageSubscriptionsBinding createBinding(LayoutInflater layoutInflater, ViewGroup vg) {
        return ManageSubscriptionsBinding.inflate(layoutInflater, vg, false);
    }

    public void setupToolbar() {
        if (UserHomeActivity.getInstance() == null || !(FragmentNavigator.getTopFragment() instanceof SubscriptionSettingsFragment))
            return;
        ActionBarCommonBinding actionbarBinding = ActionBarCommonBinding.inflate(getLayoutInflater(), null, false);
        ActionBar actionBar = UserHomeActivity.getInstance().getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarBinding.getRoot());
        actionbarBinding.centerTitle.setText(R.string.str_settings_subs_management_title);
        actionbarBinding.leftActionIcon.setImageResource(R.drawable.ic_arrow_back);
        ((View) actionbarBinding.leftActionIcon.getParent()).setOnClickListener(view -> onBackClick(view));
        ((View) actionbarBinding.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        String string = getString(R.string.str_settings_subs_management_desc_clickable);
        // A space joins the layout's text and the phrase, and both spans start at the original
        // text's length; e.g. a 40-character description and a 12-character phrase give a
        // 53-character string with spans from 40 to 53, covering the space and the phrase.
        SpannableString spannablestring = new SpannableString(binding.manageSubsDesc.getText() + " " + string);
        spannablestring.setSpan(new ClickableSpan() {
            // Opens the store's subscription page, for the saved purchase's product when there is one.
            @Override
            public void onClick(View view) {
                // The URL is the formatted string with the package name and the saved product id,
                // or an empty string when none is stored; any exception while building or starting
                // the intent is caught and printed.
                try {
                    Purchase purchase = null;
                    if (AppPreferences.getSkuId() != null)
                        purchase = new Purchase(AppPreferences.getSkuId(), "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_google_subscription_settings_url,
                            "com.video18.dating",
                            (purchase != null) ? purchase.getSkus().get(0) : "")));
                    UserHomeActivity.getInstance().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Draws the link underlined in a fixed color instead of the theme's link color.
            @Override
            public void updateDrawState(TextPaint textpaint) {
                super.updateDrawState(textpaint);
                textpaint.setUnderlineText(true);
                textpaint.setColor(0xff1f1f1f);
            }
        }, binding.manageSubsDesc.getText().length(), spannablestring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take the bold style,
        // unlike the click span.
        spannablestring.setSpan(new StyleSpan(Typeface.BOLD), binding.manageSubsDesc.getText().length(), spannablestring.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.manageSubsDesc.setText(spannablestring);
        // LinkMovementMethod makes the ClickableSpan respond to taps, and the highlight color
        // gives the pressed link the same color as its text.
        binding.manageSubsDesc.setMovementMethod(LinkMovementMethod.getInstance());
        binding.manageSubsDesc.setHighlightColor(0xff1f1f1f);
    }

    /**
     * Top margin equals the status bar inset plus the action bar height, so the content sits below
     * the custom bar.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat windowinsetscompat) {
        windowinsetscompat.getInsets(WindowInsetsCompat.Type.ime());
        ((ViewGroup.MarginLayoutParams) binding.container.getLayoutParams()).topMargin = (topInset)
                + ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void applyInsetPadding() {
        // The toolbar is re-applied on inset passes as well as on resume.
        setupToolbar();
    }
}
