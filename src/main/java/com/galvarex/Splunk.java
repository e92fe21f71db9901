/*
 * Drives a third-party library from the activity lifecycle, keeping session_started in step with
 * the activity's stop and resume callbacks so each stop and resume acts only on a change of that
 * flag. The constructor sets up the library and registers both handlers on the UI thread; the
 * setters also post their calls there.
 */
package com.galvarex;

import com.splunk.mint.w;

public class Splunk
{
	boolean session_started=false;
	
	public Splunk(final String apiKey)
	{
		MabActivity.getInstance().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
		        		MabActivity activity=MabActivity.getInstance();

						w.b();
						w.a(activity, apiKey);		// start the lib - and also starts a session
						// Set inside the runnable, so an OnStop arriving before it runs sees
						// false.
						session_started=true;					

		        		activity.OnResume.add(Splunk.this, "OnResumed");
		        		activity.OnStop.add(Splunk.this, "OnStop");
					}
				});
	}
	
	public void OnStop()
	{
		if (session_started)
		{
			session_started=false;
			w.b(MabActivity.getInstance());
		}
		w.a();
	}

	public void OnResumed()
	{
		if (!session_started)
		{
			w.a(MabActivity.getInstance());
			session_started=true;
		}
	}
	
	public void SetUserIdentifier(final String user)
	{
		MabActivity.getInstance().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						w.b(user);
					}
				});
	}
	
	public void SetExtraData(final String key, final String value)
	{
		MabActivity.getInstance().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						w.a(key, value);
					}
				});
	}
	
	public void LeaveBreadcrumb(final String breadcrumb)
	{
		MabActivity.getInstance().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						w.a(breadcrumb);
					}
				});
	}
}
