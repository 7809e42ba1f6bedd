/*
 * A timer task that adds one to HomeFragment's introSeconds field each time it runs.
 */
package com.torberio.bagibagi.fragment;

import java.util.TimerTask;

class CounterTask extends TimerTask {

    final HomeFragment fragment;

    CounterTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.introSeconds++;
    }
}
