// Stand-in for the Adxmi SDK (not served): called members only. A broadcast receiver for the
// SDK's points broadcasts: ACTION_EARN_POINTS carries one earned order in its extras and is handed
// to onEarnPoints (and to the registered PointsEarnNotify listeners); ACTION_VIEW_POINTS calls
// onViewPoints.
package net.adxmi.android.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PointsReceiver extends BroadcastReceiver {
    public static final String ACTION_EARN_POINTS = "net.adxmi.android.os.EARN_POINTS";
    public static final String ACTION_VIEW_POINTS = "net.adxmi.android.os.VIEW_POINTS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_EARN_POINTS.equals(intent.getAction())) {
            EarnPointsOrderList list = new EarnPointsOrderList();
            list.add(new EarnPointsOrderInfo(intent.getStringExtra("order_id"), intent.getStringExtra("message"),
                    intent.getStringExtra("custom_user_id"), intent.getIntExtra("points", 0),
                    intent.getStringExtra("product"), intent.getStringExtra("app_name")));
            onEarnPoints(context, list);
            for (PointsEarnNotify notify : PointsManager.getInstance(context).earnNotifies) {
                notify.onPointEarn(context, list);
            }
        } else if (ACTION_VIEW_POINTS.equals(intent.getAction())) {
            onViewPoints(context);
        }
    }

    protected abstract void onEarnPoints(Context context, EarnPointsOrderList list);

    protected abstract void onViewPoints(Context context);
}
