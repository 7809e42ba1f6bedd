/*
 * Groups the three text views of one point-history row for a single bind.
 */
package com.torberio.bagibagi.adapter;

import com.torberio.bagibagi.view.CustomTextView;

class PointHistoryViewHolder {
    public CustomTextView pointsView;
    public CustomTextView createdView;
    public CustomTextView titleView;

}
