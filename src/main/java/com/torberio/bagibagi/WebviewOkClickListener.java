/*
 * Closes the web view screen and reports WebviewActivity.RESULT_OK_CODE as the result code to the
 * caller.
 */
package com.torberio.bagibagi;

import android.view.View;

class WebviewOkClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    WebviewOkClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(WebviewActivity.RESULT_OK_CODE);
        activity.finish();
    }
}
