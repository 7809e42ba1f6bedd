/*
 * Registers the device with Google Cloud Messaging on a background thread. When that succeeds, it
 * stores the registration id and app version through GcmManager's static helpers.
 */
package com.torberio.bagibagi.manager;

import android.os.AsyncTask;
import android.util.Log;

import com.torberio.bagibagi.util.AppConfig;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegisterGcmTask extends AsyncTask<Void, Void, Void> {
    final GcmManager gcmManager;

    RegisterGcmTask(GcmManager gcmManager) {
        this.gcmManager = gcmManager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.gcmManager.context);
        try {
            // register blocks on the network, so it runs in doInBackground; an IOException from it
            // skips both saves.
            String registerId = gcm.register(AppConfig.getProjectNumber());
            Log.i("", "registerId:" + registerId);
            GcmManager.saveRegistrationId(registerId, this.gcmManager.context);
            GcmManager.saveAppVersion(this.gcmManager.context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
