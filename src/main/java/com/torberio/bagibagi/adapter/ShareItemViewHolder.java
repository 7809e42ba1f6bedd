/*
 * Holds a share row's icon and title views and is kept in the row's tag.
 */
package com.torberio.bagibagi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ShareItemViewHolder {
    public ImageView iconView;
    public TextView titleView;
}
