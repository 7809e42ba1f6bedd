package com.torberio.bagibagi;

import android.view.View;

class LoadingPageCloseClickListener implements View.OnClickListener {
    final LoadingPageNativeXActivity activity;

    LoadingPageCloseClickListener(LoadingPageNativeXActivity this_) {
        super();
        this.activity = this_;
    }

    @Override
    public void onClick(View view) {
        // Close simply ends the loading page.
        activity.finish();
    }
}
