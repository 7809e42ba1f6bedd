/*
 * Negative-button handler for ShareHelper's confirm dialog; onClick does nothing, so No only
 * closes the dialog.
 */
package com.torberio.bagibagi.socialmedia;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ShareHelper shareHelper;

	CancelClickListener(ShareHelper sharehelper)
	{
		shareHelper = sharehelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}


}
