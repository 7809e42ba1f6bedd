/*
 * Scroll listener for the mission list. When the list nears its end, it moves the fragment's
 * offset forward by one page and asks for more missions, guarded by hasMore and isLoadingMore. On
 * any scroll with items visible, it passes the visible range to onListScrolled.
 */
package com.torberio.bagibagi.fragment;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    final MissionListFragment fragment;

    ScrollListener(MissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page when the list is scrolled close to its end
        if (fragment.hasMore && totalItemCount != 0
                && (firstVisibleItem + visibleItemCount) >= totalItemCount - 1
                && !fragment.isLoadingMore) {

            // Example: with first visible 10, 11 visible and 22 total, 21 >= 21 holds, so the
            // offset grows by pageSize before loadMoreMissions reads it.
            fragment.offset += fragment.pageSize;
            fragment.loadMoreMissions();
        }
        if (!fragment.displayedMissions.isEmpty() && visibleItemCount > 0) {
            fragment.onListScrolled(firstVisibleItem, visibleItemCount);
        }
    }
}
