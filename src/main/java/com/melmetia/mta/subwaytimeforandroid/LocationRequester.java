/*
 * Checks and asks for the fine location permission on behalf of one activity.
 * checkLocationPermission answers at once when the permission is already granted. Otherwise it
 * starts the system request and returns false, so the caller must wait for the activity's result
 * callback. The static dialog explains the need and fires that same request from its button, so
 * both paths report back under one request code.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the fine location permission; the answer reaches the activity's
 * onRequestPermissionsResult under REQUEST_CODE.
 */
public class LocationRequester {

    /**
     * Package-visible so code in the same package can match the result; the activity test expects
     * 99 for both the first request and the one from the dialog.
     */
    static final int REQUEST_CODE = 99;

    private final Activity activity;

    public LocationRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the permission is granted; otherwise it is asked for and false is returned.
     */
    public boolean checkLocationPermission() {
        // Only a granted state returns true; a denied or not-yet-asked permission both fall
        // through to a new request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means "not granted yet", not "refused".
        requestPermission(activity);
        return false;
    }

    /**
     * Explains why the location is needed; the button asks for it again.
     */
    public static void showRequestLocationPermissionDialog(final Activity activity) {
        // Built with only a positive button, whose click repeats the system request; nothing else
        // in this dialog acts on the answer.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_permission_title)
                .setMessage(R.string.location_permission_body)
                .setPositiveButton(R.string.location_permission_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(activity);
                    }
                })
                .show();
    }

    /**
     * Static so the dialog's listener, which holds only the activity, can call it without an
     * instance.
     */
    private static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }
}
