package com.torberio.bagibagi;

import android.view.View;

class LoadingPageCloseClickListener implements View.OnClickListener {
    final LoadingPageNativeXActivity activity;

    LoadingPageCloseClickListener(LoadingPageNativeXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Close ends the loading page and its polling, so the wall does not open afterwards.
        activity.timer.cancel();
        activity.finish();
    }
}
