/*
 * Closes the web view screen with RESULT_CANCELED, so the caller receives a canceled result.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.view.View;

class WebviewCancelClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    WebviewCancelClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
