// Stand-in for the nabinbhandari Android permissions library (com.nabinbhandari.android.permissions,
// not served): an invisible activity that asks Android for the permissions with requestPermissions
// and hands the answer to the pending handler.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;

    /** The handler of the request in progress; null when none is pending. */
    public static PermissionHandler permissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing of this activity is shown while Android asks.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.isEmpty() || permissionHandler == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler handler = permissionHandler;
        permissionHandler = null;
        finish();
        if (handler == null) {
            return;
        }
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> blocked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permissions[i]);
                // Refused without a rationale to show means "don't ask again".
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    blocked.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else if (blocked.isEmpty() || !handler.onBlocked(getApplicationContext(), blocked)) {
            handler.onDenied(getApplicationContext(), denied);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without an answer: the request counts as denied, so no handler stays pending.
        PermissionHandler handler = permissionHandler;
        if (isFinishing() && handler != null) {
            permissionHandler = null;
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            handler.onDenied(getApplicationContext(), permissions != null ? permissions : new ArrayList<>());
        }
    }
}
