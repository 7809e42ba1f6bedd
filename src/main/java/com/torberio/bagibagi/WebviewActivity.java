/*
 * Builds the whole screen in code: a vertical layout with the WebView first and, when asked for, a
 * row of two equally wide buttons below it. The URL passes through RequestModel.resolveUrl before
 * loading. Button clicks and page navigation each go to a separate listener class that receives
 * this activity.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torberio.requestlib.model.RequestModel;

/**
 * Shows the page at EXTRA_URL. In guide mode (the default) an OK button returns RESULT_OK_CODE and
 * a Cancel button RESULT_CANCELED; pages opened with EXTRA_IS_GUIDE false show the page alone.
 * The Twitter sign-in page is caught by WebviewTwitterCallbackClient.
 */
public class WebviewActivity extends Activity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_IS_GUIDE = "extra_is_guide";
    /**
     * Request code for starting this screen for a result. RESULT_OK_CODE is a custom result value
     * and differs from Activity.RESULT_OK.
     */
    public static final int REQUEST_CODE = 1002;
    public static final int RESULT_OK_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(this);
        // JavaScript is enabled for every page shown here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebviewTwitterCallbackClient(this));
        // A height of 0 with weight 1 lets the web view fill whatever height the button row
        // leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // A missing extra counts as true, so the buttons appear unless a caller passes false.
        if (getIntent().getBooleanExtra(EXTRA_IS_GUIDE, true)) {
            LinearLayout buttons = new LinearLayout(this);
            Button cancelButton = new Button(this);
            cancelButton.setText(android.R.string.cancel);
            cancelButton.setOnClickListener(new WebviewCancelClickListener(this));
            buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button okButton = new Button(this);
            okButton.setText(android.R.string.ok);
            okButton.setOnClickListener(new WebviewOkClickListener(this));
            buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(buttons);
        }
        setContentView(layout);

        webView.loadUrl(RequestModel.resolveUrl(getIntent().getStringExtra(EXTRA_URL)));
    }
}
