/*
 * Drives the open-URL page. A loading overlay shows during navigation and hides on each finished
 * page, which also reports an impression. A URL containing endUrl finishes the survey unless a
 * request is in progress, and the countdown starts after a page load.
 */
package com.torberio.bagibagi;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.bagibagi.util.AppConfig;

class EventOpenUrlWebViewClient extends WebViewClient {
    final EventOpenUrlActivity activity;

    EventOpenUrlWebViewClient(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("", "MyWebViewClient shouldOverrideUrlLoading:" + url);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // Returning false lets the WebView load the URL itself; this method only shows the
        // overlay.
        return false;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        activity.loadingLayout.setVisibility(View.GONE);
        Log.i("", "MyWebViewClient onPageFinished:" + url + "----" + !activity.requestInProgress + "- endUrl: -" + activity.endUrl + " condition: " + url.contains(activity.endUrl));
        activity.reportImpression();

        if ((url.contains(activity.endUrl)) && !activity.requestInProgress) {
            activity.finishSurvey();

        }

        // Each tick sets timerExpired, and the final tick leaves displayedTime at 0. After the
        // first tick, later page loads do not start the countdown again.
        if (!activity.timerExpired && activity.displayedTime > 0) {
            activity.startTimer();
        }
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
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
