/*
 * Wraps the Adxmi SDK so one object sets up the ad manager, configures and opens the offers wall,
 * and listens for points events. The constructor calls initAdManager and then registerListeners,
 * so the SDK is initialised with the configured app id and key before the offers wall is
 * configured and told the app launched. unregisterListeners removes both points registrations and
 * tells the offers manager the app is exiting, so it should be called once for each constructed
 * instance. Both points callbacks are empty, so notifications arrive here but change nothing.
 */
package com.torberio.bagibagi.manager.admix;

import android.content.Context;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.util.AppConfig;

import net.adxmi.android.AdManager;
import net.adxmi.android.os.EarnPointsOrderList;
import net.adxmi.android.os.OffersBrowserConfig;
import net.adxmi.android.os.OffersManager;
import net.adxmi.android.os.PointsChangeNotify;
import net.adxmi.android.os.PointsEarnNotify;
import net.adxmi.android.os.PointsManager;

public class AdxmiManager implements PointsChangeNotify, PointsEarnNotify {
    Context context;
    public AdxmiManager(Context context) {
        this.context = context;
        initAdManager();
        registerListeners(context);

    }
    private final static String appId = AppConfig.admixAppId;
    private final static String apiKey = AppConfig.admixAppSecret;
    public void initAdManager(){
        AdManager.getInstance(context).init(appId,apiKey);
    }
    public void showOffersWall()
    {
        OffersManager.getInstance(context).showOffersWall();
    }
    public void exitOffersWall(){
        OffersManager.getInstance(context).onAppExit();
    }


    private void registerListeners(Context context){
        configureOffers(context);
        // configureOffers runs first so the custom user id and browser settings are already set
        // when onAppLaunch is called.
        OffersManager.getInstance(context).onAppLaunch();
        //取得积分变化的通知
        PointsManager.getInstance(context).registerNotify(this);
        //取得积分赚取的通知
        PointsManager.getInstance(context).registerPointsEarnNotify(this);

    }

    private void configureOffers(Context context){

        AuthManager authManager = new AuthManager(context);
        // The user id from AuthManager is set as the custom user id before any offers are shown;
        // AdxmiPointReceiver later reads it back from each order through getCustomUserID.
        OffersManager.getInstance(context).setCustomUserId(String.valueOf(authManager.getUserId()));
        OffersManager.setUsingServerCallBack(true);

        // 设置积分墙广告列表主标题
        OffersBrowserConfig.setBrowserTitleText("BAGIBAGI");
        // 设置积分墙广告列表标题栏背景色
        OffersBrowserConfig.setBrowserTitleBackgroundColor(context.getResources().getColor(R.color.red));
        OffersBrowserConfig.setPointsLayoutVisibility(false);

    }

    public void unregisterListeners(Context context){
        PointsManager.getInstance(context).unRegisterNotify(this);
        PointsManager.getInstance(context).unRegisterPointsEarnNotify(this);
        exitOffersWall();
    }

    @Override
    public void onPointEarn(Context context, EarnPointsOrderList list) {

    }

    @Override
    public void onPointBalanceChange(int pointAmount) {

    }
}
