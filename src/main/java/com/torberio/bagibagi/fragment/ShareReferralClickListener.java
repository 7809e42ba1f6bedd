package com.torberio.bagibagi.fragment;

import android.view.View;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RedeemHelper;

/**
 * Every click calls RedeemHelper.share (share to another app, with the referral link), and
 * nothing here blocks repeated clicks.
 */
class ShareReferralClickListener implements View.OnClickListener {
        final ShareReferralFragment  fragment;

        final AuthManager authManager;

        ShareReferralClickListener(ShareReferralFragment fragment, AuthManager authManager) {
            this.fragment  =   fragment;
            this.authManager  = authManager;
        }

        @Override
        public void onClick(View view) {
            RedeemHelper.share(fragment,fragment.getActivity(), authManager, 1, true);
        }
    }
