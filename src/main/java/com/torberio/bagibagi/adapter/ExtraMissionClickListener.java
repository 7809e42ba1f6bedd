/*
 * Click listener for the extra-mission button on basic-list rows. A click passes the bound task to
 * the adapter's MissionSelectListener, just as the row's touch area does.
 */
package com.torberio.bagibagi.adapter;

import android.view.View;

import com.torberio.bagibagi.model.Task;

class ExtraMissionClickListener implements View.OnClickListener {
    final MissionAdapter adapter;
    final Task event;

    ExtraMissionClickListener(MissionAdapter adapter, Task event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onMissionSelected(event);
    }
}
