/*
 * Click listener for a card's point badge that hands its bound task to the adapter's
 * MissionSelectListener.
 */
package com.torberio.bagibagi.adapter;

import android.view.View;

import com.torberio.bagibagi.model.Task;

class PointClickListener implements View.OnClickListener {
    final MissionAdapter adapter;
    final Task event;

    PointClickListener(MissionAdapter adapter, Task event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onMissionSelected(event);
    }
}
