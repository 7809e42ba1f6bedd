// Stand-in for the NativeX SDK (not served): called members only.
package com.nativex.monetization.communication;

import android.app.Activity;
import android.app.AlertDialog;

import com.nativex.monetization.business.reward.Reward;

public class RedeemRewardData {
    private final Reward[] rewards;

    public RedeemRewardData(Reward[] rewards) {
        this.rewards = rewards;
    }

    public Reward[] getRewards() {
        return rewards;
    }

    /** Tells the user what was earned. */
    public void showAlert(Activity activity) {
        StringBuilder message = new StringBuilder();
        for (Reward reward : rewards) {
            message.append(reward.getAmount()).append(' ').append(reward.getRewardName()).append('\n');
        }
        new AlertDialog.Builder(activity).setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
