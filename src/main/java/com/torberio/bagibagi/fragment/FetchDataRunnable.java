/*
 * Refreshes the history list from the local cache on the UI thread and decides whether to ask the
 * server again. HistoryFragment.showData posts it. isFromRequest says whether a server response
 * just triggered it, so an empty cache after a response does not start another request in a loop.
 */
package com.torberio.bagibagi.fragment;

import android.util.Log;
import android.widget.TextView;

import com.torberio.bagibagi.manager.HistoryManager;
import com.torberio.bagibagi.model.PointHistory;

import java.util.ArrayList;

class FetchDataRunnable implements Runnable {
        final HistoryFragment fragment;

        final boolean isFromRequest;

        FetchDataRunnable(final HistoryFragment owner, boolean isFromRequest) {
            fragment = owner;
            this.isFromRequest = isFromRequest;
        }

        @Override
        public void run() {
            ArrayList<PointHistory> tempHistories = HistoryManager.fetchHistories(fragment.context);

            // A non-empty cache refills the fragment's list in place, because the adapter holds
            // that same ArrayList.
            if (tempHistories != null && !tempHistories.isEmpty()) {

                fragment.histories.clear();
                fragment.histories.addAll(tempHistories);
                fragment.adapter.notifyDataSetChanged();

                fragment.noResultText.setVisibility(TextView.GONE);

                if(fragment.isDataOld(fragment.histories)) {
                    fragment.loadHistory();
                }
            } else {
                if(!isFromRequest){
                    fragment.loadHistory();
                }
            }
            Log.d("","fetchDataView isFromRequest:"+isFromRequest);
        }
    }
