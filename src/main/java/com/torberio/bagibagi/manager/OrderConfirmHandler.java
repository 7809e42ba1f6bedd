package com.torberio.bagibagi.manager;

import android.content.Context;

import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmHandler {
	
	public static int defaultOrderType = 1;

	/**
	 * Needs "order_id" and "order_number" in the confirm response. If either is missing, the
	 * exception is logged, no validation is sent and callback is never called.
	 */
	public static void confirmOrder(Context context, JSONObject order, RequestCallback callback){
		try {
			int orderId = order.getInt("order_id");
			String orderNumber = order.getString("order_number");

			RequestHelper.requestPaymentValidate(context,orderId, orderNumber,callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
