/*
 * Click listener on the touch area of basic-list rows that passes its bound task to the adapter's
 * MissionSelectListener.
 */
package com.torberio.bagibagi.adapter;

import android.view.View;

import com.torberio.bagibagi.model.Task;

class AdsLayoutClickListener implements View.OnClickListener {
    final MissionAdapter adapter;
    final Task event;

    AdsLayoutClickListener(MissionAdapter adapter, Task event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {

        adapter.listener.onMissionSelected(event);
    }
}
