/*
 * Activity that only inflates detail_mission_layout as its content and adds no behavior of its
 * own.
 */
package com.torberio.bagibagi.view;

import android.app.Activity;
import android.os.Bundle;

import com.torberio.bagibagi.R;

public class DetailMissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_mission_layout);
    }
}
