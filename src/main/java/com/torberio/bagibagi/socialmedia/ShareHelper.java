/*
 * Helps an activity share. It targets a plain-text send intent at the installed Gmail package, and
 * it shows a Yes/No dialog whose buttons go to ConfirmClickListener and CancelClickListener.
 */
package com.torberio.bagibagi.socialmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class ShareHelper {
	Activity activity;
private static final String TAG=ShareHelper.class.getName();
public ShareHelper(Activity activity) {
	this.activity=activity;
}
public Intent createGmailShareIntent()
{
	String[] POSSIBLE_PACKAGES = new String[] {"com.google.android.gm"};
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	
	shareIntent.setType("text/plain");
	List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
	int index=0;
	// Packages are tried in POSSIBLE_PACKAGES order, and the first installed name starting with an
	// entry pins the intent. It returns null when none matches, and the intent carries no text
	// extra yet.
	for(index=0;index<POSSIBLE_PACKAGES.length;index++){
		for(ResolveInfo info:resInfo){
		String packageName = info.activityInfo.packageName;
		Log.i(TAG, "packages *****"+packageName, null);
		if (packageName!=null&&packageName.startsWith(POSSIBLE_PACKAGES[index])) {
			shareIntent.setPackage(packageName);
			return shareIntent;
		}
	}
	}
return null;
}
public void showConfirmDialog(String message,String dialogTitle,String confirmMessage)
{
	AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	// The message to share goes to the Yes handler; the dialog itself shows confirmMessage.
	builder.setTitle(dialogTitle)
	.setMessage(confirmMessage)
	.setCancelable(true)
	.setPositiveButton("Yes", new ConfirmClickListener(this, message))
	.setNegativeButton("No", new CancelClickListener(this));
	AlertDialog dialog=builder.create();
	dialog.show();
}

}
