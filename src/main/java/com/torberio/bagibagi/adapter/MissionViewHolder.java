/*
 * Holds the views of one mission row. MissionAdapter fills only the fields its chosen layout uses,
 * so compact rows leave the preview, badge, wording and provider fields null.
 */
package com.torberio.bagibagi.adapter;

import android.view.View;
import android.widget.ImageView;

import com.torberio.bagibagi.view.CustomTextView;

class MissionViewHolder {
    public ImageView iconView;
    public CustomTextView titleView;
    public CustomTextView descriptionView;
    public CustomTextView pointValueView;
    public CustomTextView displayedWordingView;
    public View touchLayout;
    public CustomTextView providedByView;
    public ImageView previewIcon;


}
