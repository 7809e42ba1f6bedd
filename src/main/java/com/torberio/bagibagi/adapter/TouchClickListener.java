/*
 * Click listener for a mission card's touch area that forwards its bound task to the adapter's
 * MissionSelectListener.
 */
package com.torberio.bagibagi.adapter;

import android.view.View;

import com.torberio.bagibagi.model.Task;

class TouchClickListener implements View.OnClickListener {
    final MissionAdapter adapter;
    final Task event;

    TouchClickListener(MissionAdapter adapter, Task event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onMissionSelected(event);
    }
}
