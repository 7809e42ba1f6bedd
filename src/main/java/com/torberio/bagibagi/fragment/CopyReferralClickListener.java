/*
 * Copies a referral message to the clipboard on click, then records the copy. The text is a
 * formatted resource string filled with the referral code from AuthManager and the register points
 * from ReferralPrefs, followed by the share URL with the fragment's referralCode appended. After
 * copying, it logs an analytics event through the fragment, marks the code as shared and shows a
 * toast.
 */
package com.torberio.bagibagi.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.ReferralPrefs;

class CopyReferralClickListener implements View.OnClickListener {
        final ShareReferralFragment fragment;
        final Context context;
        CopyReferralClickListener(ShareReferralFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AuthManager authManager = new AuthManager(context);
            // The code in the message comes from AuthManager, while the code in the URL below
            // comes from the fragment field.
            String messageKode = String.format(context.getResources().getString(R.string.default_message_share_referral),
                    authManager.getReferralCode(),ReferralPrefs.getReferralRegisterPoints(context));
            String urlkode      =context.getResources().getString(R.string.share_url_referral) + fragment.referralCode;
            String message = messageKode+urlkode;

            // API levels below 11 only have the text ClipboardManager. Later levels use ClipData,
            // whose label describes the clip.
            if(android.os.Build.VERSION.SDK_INT < 11){
                @SuppressWarnings("deprecation")
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(message);
            } else{
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Kode Referral BAGIBAGI", message);
                clipboard.setPrimaryClip(clip);
            }
            String url = "Copy "+fragment.referralCode+", Copy "+urlkode;
            fragment.logReferralEvent(context,"Referrals","Copied Referral",url, 0);
            // This runs right after the clipboard write, so the shared flag is set whether or not
            // the user ever pastes.
            ReferralPrefs.markReferralCodeShared(context);
            Toast.makeText(context, "Kode Link Referral Berhasil Disalin", Toast.LENGTH_LONG).show();
        }
    }
