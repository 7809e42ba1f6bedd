package com.torberio.bagibagi.socialmedia;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handler for "Yes": sends the message through the mail app that ShareHelper finds, if any.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ShareHelper shareHelper;
	final String message;

	ConfirmClickListener(ShareHelper shareHelper, String message)
	{
		this.shareHelper = shareHelper;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = shareHelper.createGmailShareIntent();
		if (intent != null) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
			shareHelper.activity.startActivity(intent);
		}
	}
}
