/*
 * Shows the more-menu page: onCreateView inflates the layout, tags five rows with integer
 * constants and makes the fragment their click handler, then records a screen view. onClick
 * dispatches on the row's tag to the about page, a guide web page opened for a result, the rating
 * page, or a plain web page for privacy policy and terms. Results that come back to the fragment
 * either report a share or go to the Facebook callback manager, and onShareSelected routes a
 * chosen share type to one of the RedeemHelper.share overloads.
 */
package com.torberio.bagibagi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torberio.bagibagi.AboutUsActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.WebviewActivity;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RedeemHelper;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.socialmedia.FacebookShareHelper;
import com.torberio.bagibagi.view.OnShareSelectedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MoreMenuFragment extends Fragment implements DialogInterface.OnDismissListener, View.OnClickListener, OnShareSelectedListener {

    /**
     * Tag values stored on the menu rows and compared in onClick; slots 5 and 7 are not bound to
     * any row here.
     */
    public final static Integer TAG_ABOUT_US = 1;
    public final static Integer TAG_FAQ = 2;
    public final static Integer TAG_RATING = 3;
    public final static Integer TAG_PRIVACY_POLICY = 4;
    public final static Integer TAG_SLOT_5 = 5;
    public final static Integer TAG_TERMS = 6;
    public final static Integer TAG_SLOT_7 = 7;

    private View menuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters come from container; menuView must be
        // set before bindMenuItems runs, because that method searches it.
        menuView = inflater.inflate(R.layout.more_menu_view, null);
        bindMenuItems();
        trackScreen();
        return menuView;
    }

    /**
     * The position argument is not stored; every call returns a new, identical fragment.
     */
    public static MoreMenuFragment newInstance(int position) {
        return new MoreMenuFragment();
    }

    /**
     * Every row gets this fragment as its listener, so the tag is the only thing onClick uses to
     * tell rows apart; if the layout lacks one of these ids, findViewById gives null and the
     * setOnClickListener call throws.
     */
    public void bindMenuItems() {
        RelativeLayout menuAboutUs = (RelativeLayout) menuView.findViewById(R.id.menu_about_us);
        RelativeLayout menuFaq = (RelativeLayout) menuView.findViewById(R.id.menu_faq);
        RelativeLayout menuRating = (RelativeLayout) menuView.findViewById(R.id.menu_rating);
        RelativeLayout menuPrivacy = (RelativeLayout) menuView.findViewById(R.id.menu_privacy_policy);
        RelativeLayout menuTerms = (RelativeLayout) menuView.findViewById(R.id.menu_term_and_condition);

        menuPrivacy.setOnClickListener(this);
        menuPrivacy.setTag(TAG_PRIVACY_POLICY);

        menuAboutUs.setOnClickListener(this);
        menuAboutUs.setTag(TAG_ABOUT_US);

        menuFaq.setOnClickListener(this);
        menuFaq.setTag(TAG_FAQ);

        menuRating.setOnClickListener(this);
        menuRating.setTag(TAG_RATING);

        menuTerms.setOnClickListener(this);
        menuTerms.setTag(TAG_TERMS);
    }

    @Override
    public void onClick(View v) {
        // Tags are compared with ==, which matches here because setTag stored the same constant
        // objects that are compared against; a tag that matches no branch does nothing.
        Log.i("", "onClick : " + v.getTag());
        if (v.getTag() == TAG_ABOUT_US) {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        } else if (v.getTag() == TAG_FAQ) {
            String url = getResources().getString(R.string.url_guide);
            Intent webIntent = new Intent(getActivity(), WebviewActivity.class);
            webIntent.putExtra(WebviewActivity.EXTRA_URL, url);
            // Started for a result, so the web page's result code reaches onActivityResult below,
            // unlike the privacy and terms pages that openWebPage opens.
            startActivityForResult(webIntent, WebviewActivity.REQUEST_CODE);
        } else if (v.getTag() == TAG_RATING) {
            RequestHelper.openRatingPage(getActivity());

        } else if (v.getTag() == TAG_PRIVACY_POLICY) {
            String url = getResources().getString(R.string.privacy_police_url);
            openWebPage(url);
        } else if (v.getTag() == TAG_TERMS) {
            String url = getResources().getString(R.string.term_and_condition_url);
            openWebPage(url);
        }
    }

    /**
     * Opens the URL in WebviewActivity with EXTRA_IS_GUIDE set to false, without waiting for a
     * result.
     */
    public void openWebPage(String url) {
        Intent webIntent = new Intent(getActivity(), WebviewActivity.class);
        webIntent.putExtra(WebviewActivity.EXTRA_URL, url);
        webIntent.putExtra(WebviewActivity.EXTRA_IS_GUIDE, false);
        startActivity(webIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("", "onActivityResult More Page View resultCode : " + resultCode + " requestCode:" + requestCode);
        // A result code of 1001 counts as a finished share and is reported with the client id; any
        // other code goes to the Facebook callback manager if one has been created, and is dropped
        // otherwise.
        if (resultCode == 1001) {
            RedeemHelper.reportShare(getActivity(), RequestParams.CLIENT_ID);
        } else if (FacebookShareHelper.callbackManager != null) {
            FacebookShareHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onShareSelected(int shareType, int dialogType) {
        AuthManager authManager = new AuthManager(getActivity());
        switch (shareType) {
            case 1:
                RedeemHelper.share(MoreMenuFragment.this, this.getActivity(), dialogType, false);
                break;
            case 2:
                RedeemHelper.share(getActivity(), dialogType, false);
                break;
            case 3:
                RedeemHelper.share(MoreMenuFragment.this, getActivity(), authManager, dialogType, false);
                break;
            case 4:
                RedeemHelper.share(MoreMenuFragment.this, this.getActivity(), authManager, dialogType, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one screen-view hit, named after this class's fully qualified name, through the shared
     * tracker; because onCreateView calls it, each view creation counts once.
     */
    public void trackScreen() {
        Tracker t = GoogleAnalyticsManager.getTracker();
        t.setScreenName(MoreMenuFragment.class.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
