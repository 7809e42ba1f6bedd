/*
 * Downloads referral codes on a background thread and shows them on the login screen.
 * doInBackground reads the whole response from the URL that RequestModel.resolveUrl builds from
 * the first argument. onPostExecute runs on the UI thread, splits the text on '#' and fills up to
 * six numbered rows.
 */
package com.torberio.bagibagi;

import android.os.AsyncTask;

import com.torberio.requestlib.model.RequestModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class LoginReferralFetchTask extends AsyncTask<String, Void, String> {
    final LoginActivity activity;

    LoginReferralFetchTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        return this.fetchText(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        showReferralCodes(result);
    }

    protected String fetchText(String... urls) {
        URL url = null;
        BufferedReader in = null;
        // Starts empty, so any failure returns an empty string rather than null.
        String text = "";
        try {
            url = new URL(RequestModel.resolveUrl(urls[0]));

            // Read all the text returned by the server
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String str;
            while ((str = in.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with no separator; a body with
                // lines AB and CD becomes ABCD.
                text = text+str;
            }
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A read that fails partway still closes the reader and its network stream.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    protected void showReferralCodes(String result) {
        super.onPostExecute(result);
        // An empty result still yields one empty element, so row 1 gets number 1 and a blank code.
        // The text 'X1 # Y2' fills rows 1 and 2 with the trimmed codes X1 and Y2.
        String[] referralCodes = result.split("#");

        // Codes past the sixth are ignored, and rows beyond the number of codes keep their
        // previous text.
        for (int i = 0; i < referralCodes.length; i++) {
            if(i == 0) {
                activity.tocNumber1.setText(String.valueOf(i+1));
                activity.tocReferral1.setText(referralCodes[i].trim());
            } else if(i == 1) {
                activity.tocNumber2.setText(String.valueOf(i+1));
                activity.tocReferral2.setText(referralCodes[i].trim());
            }else if(i == 2) {
                activity.tocNumber3.setText(String.valueOf(i+1));
                activity.tocReferral3.setText(referralCodes[i].trim());
            }else if(i == 3) {
                activity.tocNumber4.setText(String.valueOf(i+1));
                activity.tocReferral4.setText(referralCodes[i].trim());
            }else if(i == 4) {
                activity.tocNumber5.setText(String.valueOf(i+1));
                activity.tocReferral5.setText(referralCodes[i].trim());
            }else if(i == 5) {
                activity.tocNumber6.setText(String.valueOf(i+1));
                activity.tocReferral6.setText(referralCodes[i].trim());
            }
        }
    }
}
