// Stand-in for the nabinbhandari Android permissions library (com.nabinbhandari.android.permissions,
// not served): the callbacks of one permission request.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** All requested permissions are granted. */
    public abstract void onGranted();

    /** Some permissions were refused. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }

    /**
     * Some permissions were refused for good ("don't ask again"). Returning false passes them on
     * to onDenied as well.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        return false;
    }
}
