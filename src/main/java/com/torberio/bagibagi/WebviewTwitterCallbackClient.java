/*
 * Watches web view navigation for the Twitter callback URL. On a match, it reads the OAuth
 * verifier query parameter, returns it to the caller with RESULT_OK, finishes the screen and stops
 * the load.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.bagibagi.util.AppConfig;

class WebviewTwitterCallbackClient extends WebViewClient {
    final WebviewActivity activity;

    WebviewTwitterCallbackClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("","shouldOverrideUrlLoading:"+url);
        boolean overide = false;
        if (url.contains(activity.getResources().getString(R.string.twitter_callback))) {
            Uri uri = Uri.parse(url);
            // getQueryParameter gives null when the parameter is absent, and that null is still
            // put into the result.
            String oauthVerifier = uri.getQueryParameter(activity.getString(R.string.twitter_oauth_verifier));
            Intent result = new Intent();
            result.putExtra(activity.getString(R.string.twitter_oauth_verifier), oauthVerifier);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            overide = true;
        }
        // Any other URL returns false and loads normally in the web view.
        return overide;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (AppConfig.isDebugMode) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
            handler.cancel();
        }
    }
}
