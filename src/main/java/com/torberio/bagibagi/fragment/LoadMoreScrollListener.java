package com.torberio.bagibagi.fragment;

import android.util.Log;
import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        final HistoryFragment fragment;


        LoadMoreScrollListener(HistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
            Log.i("", "load_more_history isAvaiableToLoadMore:" + fragment.hasMore + " - " + totalItemCount+" isLoadmoreRequesting:"+ fragment.isLoadingMore+ " -- " + (firstVisibleItem + visibleItemCount));
            // Fires when the last visible position reaches one before the end or passes it. For
            // example, with 40 items, first 30 plus 9 visible gives 39, which is at least 40 - 1.
            // hasMore and isLoadingMore stop requests after a short page or while one is pending.
            if (fragment.hasMore && totalItemCount != 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount-1 && !fragment.isLoadingMore) {

                // Advances by one page before requesting, so offset goes 0, then 40, then 80.
                fragment.offset	=	fragment.offset+fragment.limit;

                Log.i("", "load_more:"+ (firstVisibleItem + visibleItemCount) + " totalItemCount :"+(totalItemCount-1)+" limit:"+fragment.limit+"  offset:"+fragment.offset);
                fragment.loadMore();
            }
        }
    }
