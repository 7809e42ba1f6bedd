/*
 * Each tick adds 1000 ms and submits the code as soon as the input is non-empty, or once 15000 ms
 * have elapsed regardless. It then cancels autoFillTimer.
 */
package com.torberio.bagibagi;

class VerificationCountdownTickRunnable implements Runnable {
    final VerificationCountdownTask task;

    VerificationCountdownTickRunnable(VerificationCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        if(!task.activity.codeInput.getText().toString().isEmpty()) {
            task.activity.dismissProgress();
            task.activity.submitCode();
            task.activity.autoFillTimer.cancel();
        } else if (task.activity.autoFillElapsedMillis >= 15000) {
            task.activity.dismissProgress();
            task.activity.submitCode();
            task.activity.autoFillTimer.cancel();
        }

        task.activity.autoFillElapsedMillis += 1000;

    }
}
