/*
 * Runnable that MissionAdapter posts to the UI thread to load one mission's high-resolution
 * preview and its icon into a card's image views through Picasso.
 */
package com.torberio.bagibagi.adapter;

import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.view.CircleTransformation;
import com.squareup.picasso.Picasso;

class AdImageLoader implements Runnable {
    final MissionAdapter adapter;
    final Task event;
    /**
     * The holder's previewIcon and iconView must be non-null; the adapter checks both before
     * posting this task.
     */
    final MissionViewHolder holder;

    AdImageLoader(MissionAdapter adapter, Task event, MissionViewHolder holder) {
        this.adapter = adapter;
        this.event = event;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The view's size in pixels, the unit resize takes. For example, 160dp at density 2.0
        // gives a resize target of 320.
        int desiredWidth = (int) adapter.context.getResources().getDimension(R.dimen.standard_width_mobile_ads);
        int desiredHeight = (int) adapter.context.getResources().getDimension(R.dimen.standard_height_mobile_ads);
        Log.i("", "eventAdapter height:" + desiredHeight + " widht:" + desiredWidth);

        // The preview is transformed with CircleTransformation, then resized to the ad dimensions
        // and center-cropped so it fills that box. The memory cache is skipped, so each bind
        // fetches from disk or network again, and the logo shows if loading fails.
        Picasso.with(adapter.context).load(event.imageHighres).transform(new CircleTransformation(7, 0)).resize(desiredWidth, desiredHeight).centerCrop().error(R.drawable.logo).skipMemoryCache().into(holder.previewIcon);
        // The icon is scaled to its view's measured size, with the logo shown while loading and on
        // error.
        Picasso.with(adapter.context).load(event.imageIcons).placeholder(R.drawable.logo).error(R.drawable.logo).fit().skipMemoryCache().into(holder.iconView);
    }
}
