/*
 * Holds app-wide settings computed once when the class loads: flags and ad credentials from
 * Android resources, the API URLs built from the development flag, the access token and the app
 * name. Every initializer reads the AppDelegate context, so that context must be set before
 * anything touches AppConfig.
 */
package com.torberio.bagibagi.util;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;

public class AppConfig {

    public static String selectProtocol(boolean isDevelopment) {
        String protocol = isDevelopment ? "https://" : "https://";
        return protocol;
    }

    public static String selectHost(boolean isDevelopment) {
        String host = isDevelopment ? "dev-api.example/" : "api.example/";
        return host;
    }

    public static String getProjectNumber() {
        String projectNumber =  "YOUR_PROJECT_NUMBER";
        return projectNumber;
    }

    public static final String admixAppId = AppDelegate.context.getResources().getString(R.string.admix_app_id);
    public static final String admixAppSecret = AppDelegate.context.getResources().getString(R.string.admix_app_secret);
    public static final boolean isDevelopment = AppDelegate.context.getResources().getBoolean(R.bool.IS_DEVELOPMENT);
    public static final boolean isDebugMode = AppDelegate.context.getResources().getBoolean(R.bool.IS_DEBUG_MODE);
    public static final boolean isDemoMode = AppDelegate.context.getResources().getBoolean(R.bool.IS_DEMO_MODE);
    public static boolean isAdsDfpEnable = AppDelegate.context.getResources().getBoolean(R.bool.IS_ADS_DFP_ENABLE);

    public static String protocol = selectProtocol(isDevelopment);
    public static final String baseUrl = protocol + selectHost(isDevelopment);
    public static final String apiUrl = baseUrl + "bagibagi/api/v1/";

    /**
     * Read once at class load; it is not final, so other code can replace it later.
     */
    public static String accessToken = AuthManager.getKeyString();
    public static final String appName = AppDelegate.getContext().getResources().getString(R.string.app_name);


}
