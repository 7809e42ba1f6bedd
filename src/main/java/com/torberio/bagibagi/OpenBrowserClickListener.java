/*
 * Turns a click into an ACTION_VIEW intent, and the system picks the app that shows the URL.
 */
package com.torberio.bagibagi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the mission's start page in the default browser.
 */
class OpenBrowserClickListener implements View.OnClickListener {
    final EventOpenUrlActivity activity;

    OpenBrowserClickListener(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // startUrl is read at click time, so a value set after the listener was attached is still
        // used.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.startUrl)));
    }
}
