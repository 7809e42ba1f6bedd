/*
 * Background task whose only work is to post AdsLoadRunnable for its banner to the UI thread,
 * using the banner's context cast to Activity.
 */
package com.torberio.bagibagi.manager.ads;

import android.app.Activity;
import android.os.AsyncTask;

class DFPLoadTask extends AsyncTask<Void, Void, String> {
    final DFPBannerManager banner;

    DFPLoadTask(DFPBannerManager banner) {
        this.banner = banner;
    }

    @Override
    protected String doInBackground(Void... params) {
        ((Activity)banner.context).runOnUiThread(new AdsLoadRunnable(this));
        return null;
    }


}
