/*
 * Checks go through hasPermission, which is static so any Context can use it.
 * getMissingPermissions filters a list through it in order, and getPermissionMessage maps a
 * permission to explanatory text. showPermissionDialog then either opens a settings screen or
 * calls requestPermissions with REQUEST_CODE. Usage access is judged by its app-op mode, because
 * it is granted in the settings and not through the request dialog.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions of one activity: check, ask (the answer comes to the activity's
 * onRequestPermissionsResult) and explain.
 */
public class PermissionHelper {
    /**
     * Sent with every requestPermissions call here, so onRequestPermissionsResult can tell these
     * answers apart from other requests.
     */
    public static final int REQUEST_CODE = 100;
    /** Needed before a mission opens: usage access, granted by the user in the settings. */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.PACKAGE_USAGE_STATS};

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * For usage stats, an explicit app-op mode decides: MODE_ALLOWED gives true, and any other set
     * mode, such as MODE_IGNORED, gives false. Only MODE_DEFAULT falls through to the ordinary
     * check below.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            if (mode != AppOpsManager.MODE_DEFAULT) {
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        }
        // Every other permission, and usage stats left in default mode, uses the normal grant
        // check.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Keeps the input order. An empty array, or one where every permission is held, gives an empty
     * list, not null.
     */
    public ArrayList<String> getMissingPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Both location permissions share one message. Any permission not listed, usage stats
     * included, gets the default text.
     */
    public String getPermissionMessage(String permission) {
        int message;
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            message = R.string.permission_message_location;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            message = R.string.permission_message_phone_state;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            message = R.string.permission_message_storage;
        } else if (Manifest.permission.RECEIVE_SMS.equals(permission)) {
            message = R.string.permission_message_sms;
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            message = R.string.permission_message_camera;
        } else {
            message = R.string.permission_message_default;
        }
        return activity.getString(message);
    }

    /**
     * Explains why permissions are needed. OK opens the app's settings page when openSettings is
     * set (the system no longer asks); otherwise it asks for the listed permissions, sending the
     * user to the usage access settings for that one.
     */
    public void showPermissionDialog(final ArrayList<String> permissions, String title, String message, final boolean openSettings) {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable, so only Cancel, which just closes it, or OK dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // openSettings takes priority. If usage access is in the list, the usage
                        // access settings open, and the other listed permissions are not requested
                        // on that tap.
                        if (openSettings) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        } else if (permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
                            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        } else if (!permissions.isEmpty()) {
                            // An empty list skips the request, so OK only closes the dialog.
                            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), REQUEST_CODE);
                        }
                    }
                })
                .show();
    }
}
