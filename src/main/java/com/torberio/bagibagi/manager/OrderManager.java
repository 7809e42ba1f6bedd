/*
 * Drives an order through three requests that share this object as their callback: checkout, then
 * order confirm built from the checkout reply, then payment validation built from the confirm
 * reply. onRequestSuccess picks the next step from the tag and hands the validation reply to the
 * OrderCallback listener. Failures at any step are reported to Google Analytics and Mixpanel and
 * then passed to the listener. savePriceInfo is a separate static that stores two prices in
 * preferences.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager implements RequestCallback {


    Context context;
    OrderCallback listener;
    private boolean checkoutInProgress;

    public OrderManager(Context ctx, OrderCallback callback) {
        context = ctx;
        listener = callback;
    }

    public void retryOrderRequest(int orderType){
        // The listener hears of the retry before the checkout request goes out.
        listener.onRetryStarted();
        RequestHelper.requestCheckout(context, orderType,this);
    }

    public void submitCheckout(JSONObject order) {
        // The checkout reply becomes the parameters of the confirm request.
        String paramOrder = RequestParams.buildPurchaseConfirmParams(context, order);

        RequestHelper.requestOrderConfirm(context, paramOrder, this);
    }

    @Override
    public void onRequestFailed(Object tag, int httpErrorCode, JSONObject response) {
        Log.i("", "OrderManager onTaskRequestFailed:" + tag + "--" + response);
        if(tag == "ORDER_CHECKOUT_TAG"){
            checkoutInProgress = false;
        }
        // Starts as the HTTP code, so the listener still gets a code when the body has no
        // error_code or cannot be parsed.
        int errorCodeInt =  httpErrorCode;
        try {
            String message = "";

            if(!response.isNull("error_code")){
                errorCodeInt = response.getInt("error_code");
            }
            if(!response.isNull("user_message")){
                message = response.getString("user_message");
            }else{
                if(!response.isNull("developer_message")){
                    message = response.getString("developer_message");
                }
            }
            String tagString = RequestHelper.getTagName(tag, context);
            String label = tagString+" HTTP "+httpErrorCode+" error_code:"+errorCodeInt+", "+message;

            reportError(context, "HTTP Errors", "Received HTTP "+httpErrorCode, label, -100);

        }catch(JSONException e){
            e.printStackTrace();
        }

        // Runs after the catch, so a JSONException while reading the body does not stop the
        // listener from hearing of the failure.
        listener.onOrderFailed(tag, errorCodeInt, response);
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int errorCode, String message) {
        Log.i("", "OrderManager onTaskConnectionFailedWithErrorCode:" + tag + "--" + errorCode);
        // The incoming message is replaced by a local string chosen by code: timeout, no
        // connection, or any code of 500 or more, and empty otherwise. The original text never
        // reaches the report.
        if (errorCode == ScoopRequestManager.CODE_TIMEOUT ){
            message = context.getResources().getString(R.string.wording_request_timeout);
        } else if (errorCode == ScoopRequestManager.CODE_NO_CONNECTION ){
            message = context.getResources().getString(R.string.wording_no_internet);
        } else if (errorCode >= 500 ){
            message = context.getResources().getString(R.string.wording_title_dialog_notification);
        } else {
            message = "";
        }


        String tagString = RequestHelper.getTagName(tag, context);
        String label = tagString+" HTTP "+errorCode+", "+message;

        reportError(context, "HTTP Errors", "Received HTTP "+errorCode, label, -1000);

        // A connection failure has no body, so the listener gets null as the response.
        listener.onOrderFailed(tag, errorCode, null);


    }

    @Override
    public void onRequestSuccess(Object tag, int httpStatus, JSONObject response) {
        Log.i("", "OrderManager onTaskRequestSuccess:" + tag + "--" + response);
        // A checkout reply starts the confirm request and a confirm reply starts validation. Only
        // the validation reply reaches the listener, and replies with other tags are ignored.
        if(tag == "ORDER_CHECKOUT_TAG"){
            checkoutInProgress = false;
            submitCheckout(response);
        }else if( tag == "ORDER_CONFIRM_TAG"){
            OrderConfirmHandler.confirmOrder(context, response,this);

        }else if(tag == "PAYMENT_VALIDATE_TAG"){
            listener.onOrderSucceeded(tag, response);

        }
    }



    /**
     * Static and separate from the order chain; both values go to the shared preference file under
     * fixed keys and are committed synchronously.
     */
    public static void savePriceInfo(int priceIDR, int pricePoint, Context ctx) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("priceIDR", priceIDR);
        editor.putInt("pricePoint", pricePoint);
        editor.commit();
    }

    /**
     * Same reporting as the analytics log manager: the failure goes to both services, and only
     * Google Analytics gets the value.
     */
    public void reportError(Context context, String category, String action, String label, int value){
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }
}
