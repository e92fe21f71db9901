/*
 * Checks whether any installed app can view a URL, and opens the URL in such an app, using
 * MabActivity's current instance for the package manager and to start the activity.
 */
package com.galvarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class SIFWebBrowse
{
	static SIFWebBrowse instance;
	
	public static boolean CanOpenURL( String url )
	{
		MabLog.msg("Can open URL called in Java class WebBrowse");
		
		Intent my_intent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
		PackageManager manager = MabActivity.getInstance().getBaseContext().getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
		// startActivity requires; an empty list gives false.
		List<ResolveInfo> infos = manager.queryIntentActivities(my_intent, PackageManager.MATCH_DEFAULT_ONLY);
		return ( infos.size() > 0 );
	}
	
	public static void LaunchWebBrowserWithURL( String url )
	{
		MabLog.msg("Launch web browser with URL called in Java class WebBrowse");
		
		Intent my_intent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
		// startActivity throws ActivityNotFoundException when no app handles the URL, so
		// CanOpenURL is the check to make first.
		MabActivity.getInstance().startActivity(my_intent);
	}
}
