/*
 * Reads the install referrer string and, when it has a referral_code, keeps its key=value pairs as
 * JSON in ReferralPrefs. It then forwards the same intent to the Google Analytics campaign
 * receiver.
 */
package com.torberio.bagibagi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torberio.bagibagi.manager.ReferralPrefs;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrerString = intent.getStringExtra("referrer");
		JSONObject data=null;
		try
		{
			String decoded=URLDecoder.decode(referrerString, "UTF-8");
			data=new JSONObject();
			for(String pair:decoded.split("&"))
			{
				String[] pairdata=pair.split("=");
				// Pairs without exactly one '=' are dropped: "referral_code=AB12&utm_source=x"
				// gives two keys, while "a=b=c" is skipped.
				if(pairdata.length==2)data.put(pairdata[0], pairdata[1]);
			}
			if((data!=null) && !data.isNull("referral_code"))
			{
				ReferralPrefs.setReferralCodeReceivedJson(context, data.toString());
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.i("","InstallReferrerReceiver data:"+data);

		// Chain this intent to the GA install receiver
		CampaignTrackingReceiver googleReceiver = new CampaignTrackingReceiver();
		// Runs even when parsing failed or no code was found.
		googleReceiver.onReceive(context, intent);
	}
	
}
