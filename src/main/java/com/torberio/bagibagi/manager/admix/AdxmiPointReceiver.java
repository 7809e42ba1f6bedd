/*
 * Receiver subclass of the SDK's PointsReceiver that logs the first order of each earned-points
 * batch and ignores view-points events.
 */
package com.torberio.bagibagi.manager.admix;

import android.content.Context;
import android.util.Log;

import net.adxmi.android.os.EarnPointsOrderInfo;
import net.adxmi.android.os.EarnPointsOrderList;
import net.adxmi.android.os.PointsReceiver;

public class AdxmiPointReceiver extends PointsReceiver
{



    @Override
    protected void onEarnPoints(Context context, EarnPointsOrderList list) {
        // Only the order at position 0 is read and logged; any later orders in the same list are
        // skipped.
        EarnPointsOrderInfo earnPointsOrderInfo = list.get(0);

        Log.i("","onEarnPoints"+
                " getOrderID : "+earnPointsOrderInfo.getOrderID()+
                " getMessage :"+earnPointsOrderInfo.getMessage()+
                " getCustomUserID "+earnPointsOrderInfo.getCustomUserID()+
                " getPoints :"+earnPointsOrderInfo.getPoints()+

                " getProduct :"+earnPointsOrderInfo.getProduct()+
                " getAppName :"+earnPointsOrderInfo.getAppName()
        );

    }

    @Override
    protected void onViewPoints(Context context) {
    }
}
