/*
 * Screen that asks for camera and microphone access for a caller, which stores its
 * PermissionHandler in the static permissionAction. Each switch tap requests one permission
 * through the Permissions library with a local handler, and onResume and grants re-read both
 * permissions into the switches. Once both are granted, the screen navigates back and runs the
 * caller's onGranted. If the screen is destroyed with neither permission granted, the caller's
 * onDenied runs instead. onDestroy then clears the static handler.
 */
package app.ftf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.navigation.AppConfig;
import app.navigation2.FragmentNavigator;
import app.ui.binding.AskCameraPermissionBinding;

import java.util.ArrayList;
import java.util.Arrays;

public class CamMicPermissionFragment extends BindingFragment<AskCameraPermissionBinding> {

    /**
     * Static, so it outlives the instance. It is consumed either by navigateHomeAfterPermissions
     * through onGranted or by onDestroy through onDenied, and each path nulls it.
     */
    public static PermissionHandler permissionAction;
    /**
     * Passed unchanged as the source of every analytics event logged here.
     */
    public static String analyticsSource;

    /**
     * Set on each switch tap and cleared by onBlocked, so only the first block after a tap opens
     * the settings page.
     */
    private boolean pendingPermissionRequest;

    /**
     * Full-bleed with a transparent status bar and dark status icons, so the layout draws under
     * the status bar. backEnabled makes shouldAllowBack return true.
     */
    public CamMicPermissionFragment() {
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = 0xFFFAFAFA;
        lightStatusBar = true;
        lightNavBar = true;
        drawBehind = true;
        backEnabled = true;
    }

    @Override
    public AskCameraPermissionBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return AskCameraPermissionBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_MIC_SCR_SHOWN, analyticsSource);

        binding.closeAskCamera.setOnClickListener(v -> onCloseClicked(v));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDenied needs both permissions missing. With only one granted, neither caller callback
        // runs here and the handler is simply dropped.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && permissionAction != null) {
            permissionAction.onDenied(getActivity(), new ArrayList<String>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        }
        permissionAction = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, which also covers a return from the settings page: the bars are
        // hidden again and the switches re-read the real permission state.
        UserHomeActivity.getInstance().getSupportActionBar().hide();
        AppConfig.setBarVisible(false, true);

        updatePermissionToggles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local handler shadows the static field. It only refreshes the switches; the
        // caller's handler is reached only through updatePermissionToggles.
        PermissionHandler permissionAction = new PermissionHandler() {
            @Override
            public boolean onBlocked(Context context, ArrayList<String> deniedPermissions) {
                // Only the first refusal after a tap opens the app's system settings page
                if (pendingPermissionRequest) {
                    pendingPermissionRequest = false;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onGranted() {
                updatePermissionToggles();
            }
        };

        binding.askPermissionCameraSwitch.setOnClickListener(v -> onCameraTryClicked(permissionAction, v));
        binding.askPermissionMicrophoneSwitch.setOnClickListener(v -> onMicTryClicked(permissionAction, v));
    }

    /**
     * The switches mirror granted permissions, not taps. When both are granted, the exit is posted
     * to ChocoApplication.mainHandler, so it runs after the current click or resume call returns.
     */
    private void updatePermissionToggles() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        binding.askPermissionCameraSwitch.setChecked(
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        binding.askPermissionMicrophoneSwitch.setChecked(
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ChocoApplication.mainHandler.post(() -> navigateHomeAfterPermissions());
        }
    }

    private static void navigateHomeAfterPermissions() {
        FragmentNavigator.navigateBack(UserHomeActivity.getInstance(), false);
        // The caller's success callback runs once, then is cleared so onDestroy does not also report a
        // denial.
        if (permissionAction != null) {
            permissionAction.onGranted();
            permissionAction = null;
        }
    }

    private void onCloseClicked(View v) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_MIC_SCR_CLOSE, analyticsSource);
        getActivity().onBackPressed();
    }

    /**
     * The request goes through the local handler. The refresh right after it sets the switch the
     * tap just toggled back to the current permission state.
     */
    private void onCameraTryClicked(PermissionHandler permissionAction, View v) {
        pendingPermissionRequest = true;
        Permissions.check(getActivity(), Manifest.permission.CAMERA, null, permissionAction);
        updatePermissionToggles();
        AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_TRY, analyticsSource);
    }

    /**
     * Same flow as the camera path, for RECORD_AUDIO and its own analytics event.
     */
    private void onMicTryClicked(PermissionHandler permissionAction, View v) {
        pendingPermissionRequest = true;
        Permissions.check(getActivity(), Manifest.permission.RECORD_AUDIO, null, permissionAction);
        updatePermissionToggles();
        AnalyticsTracker.logEventFrom(AnalyticsEvent.MIC_TRY, analyticsSource);
    }

    @Override
    public void releaseResources() {

    }
}
