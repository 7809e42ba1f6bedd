/*
 * Shows a task's terms and conditions with OK and Cancel buttons, and on OK starts the task
 * through MissionManager. The constructor keeps the fragment, activity and task, then setup fills
 * the texts and tags both buttons. OK checks the task's GPS requirement first: without a location
 * it replaces this dialog with a dismiss-only MessageDialog; otherwise it asks for camera
 * permission if needed and starts the mission.
 */
package com.torberio.bagibagi.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.PermissionHelper;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.admix.AdxmiManager;
import com.torberio.bagibagi.manager.mission.MissionManager;
import com.torberio.bagibagi.model.Task;

public class MissionTocDialog extends Dialog implements View.OnClickListener {

    /**
     * Button tags; onClick compares them by identity with the view tag, which is this same Integer
     * object.
     */
    public static final Integer CANCEL_TAG = 1;
    public static final Integer OK_TAG = 2;

    private TextView okButton;
    private TextView cancelButton;
    private TextView titleText;
    private TextView messageText;
    private final Task mission;
    private final AdxmiManager admixManager;

    Activity activity;
    Fragment fragment;

    public MissionTocDialog(Fragment fragment, Activity activity, AdxmiManager admixManager, Task mission) {
        super(activity);
        this.activity = activity;
        this.mission = mission;
        this.fragment = fragment;
        this.admixManager = admixManager;
        setup(mission);
    }

    public void setup(Task missionModel) {
        setContentView(R.layout.mission_toc_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        this.titleText = ((TextView) findViewById(R.id.dialog_title));
        this.messageText = ((TextView) findViewById(R.id.dialog_message_txt));

        this.okButton = ((TextView) findViewById(R.id.button_ok));
        this.cancelButton = ((TextView) findViewById(R.id.button_cancel));
        this.okButton.setTag(OK_TAG);
        this.cancelButton.setTag(CANCEL_TAG);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

        // Each '#' in the terms becomes a blank line, e.g. "Rule one#Rule two" shows as two
        // paragraphs; the scrolling movement method lets long terms scroll inside the TextView.
        String message = missionModel.termsAndCondition.replace("#", "\n\n");
        messageText.setMovementMethod(new ScrollingMovementMethod());
        messageText.setText(message);
        titleText.setText(missionModel.titleTermsAndCondition);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel tag is checked; any other clicked view is handled as OK.
        if (view.getTag() == CANCEL_TAG) {
            dismiss();

        } else {
            Log.d("", "missionModel_isGpsRequired : " + this.mission.isGpsRequired + " - " + LocationUtils.hasLocation(activity));

            // A task that needs GPS is blocked only when LocationUtils reports no location for the
            // activity.
            if (this.mission.isGpsRequired && !LocationUtils.hasLocation(activity)) {

                dismiss();
                showGpsDialog();
            } else {

                dismiss();
                cancel();
                PermissionHelper permissionHelper = new PermissionHelper(activity);
                // The permission request is only issued here; startMission runs right after it
                // without waiting for the user's answer.
                if (!PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
                    permissionHelper.requestPermission(Manifest.permission.CAMERA);
                }

                MissionManager.startMission(fragment,activity, mission);
            }
        }
    }

    /**
     * Uses TYPE_DISMISS, so OK only closes the notice; the terms dialog is already closed, and the
     * task is not started on this path.
     */
    public void showGpsDialog() {
        MessageDialog gpsDialog = new MessageDialog(activity, activity.getResources().getString(R.string.wording_title_dialog_notification), activity.getResources().getString(R.string.wording_enable_gps_for_mission), MessageDialog.TYPE_DISMISS);
        gpsDialog.show();
    }
}
