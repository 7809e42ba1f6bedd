/*
 * Plain holder of public references to one list row's text, icon and container views, with no
 * behavior of its own.
 */
package com.torberio.bagibagi.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public TextView dateText;
    public LinearLayout container;
    public TextView pointsText;
    public TextView statusText;

}
