/*
 * Callback through which mission rows report the task the user tapped.
 */
package com.torberio.bagibagi.adapter;

import com.torberio.bagibagi.model.Task;

public interface MissionSelectListener {
    public void onMissionSelected(Task task);
}
