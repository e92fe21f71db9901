/*
 * Forwards the game's analytics calls to the library classes c and d, turning each event's
 * key-value argument into a JSONObject and running every library call on the activity's UI thread
 * through runOnUiThread. Init must run before the session, event and receiver methods, since each
 * of them dereferences the activity it stores, while GetApsalarID works without it.
 */
package com.galvarex;

import android.os.Bundle;

import com.apsalar.sdk.c;
import com.apsalar.sdk.d;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarAnalyticsProvider implements AnalyticsProvider {
	private MabActivity mActivity;
	private String mAppKey;
	private String mSecret;

	/**
	 * Stores the activity singleton and the credentials that StartSession later hands to d.a;
	 * calling it again affects only later calls.
	 */
	public void Init(String appkey,String secret) {
		mActivity = MabActivity.getInstance();
		mAppKey = appkey;
		mSecret = secret;
	}

	@Override
	public void StartSession() {
		// Copies the fields into final locals so the anonymous Runnable can capture them; the
		// values are fixed when StartSession is called, not when the Runnable runs.
		final MabActivity act = mActivity;
		final String appKey = mAppKey;
		final String secret = mSecret;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				d.a(act,appKey,secret);
			}
		});
	}

	@Override
	public void EndSession() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				d.a();
			}
		});
		
	}
	
	public void UnregisterReceiver(){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					d.b();
				} catch(Exception ex) {
				}
			}
		});
	}
	
	@Override
	public void Event(final String eventName, final String category) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				d.a(eventName);
			}
		});
	}

    @Override
    public void EventWithIntArg(final String eventName, final String key, final int value, final String argName) {
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// A fresh object per event holds the single pair, so key "level" with value 3
					// is sent as {"level":3}.
					JSONObject attributes = new JSONObject();
					attributes.put(key, value);
					
					d.b(eventName, attributes);
				} catch (JSONException e) {
					MabLog.err("ApsalarImpl.EventWithIntArg");
					e.printStackTrace();
				}
			}
		});
    }

    @Override
    public void EventWithFloatArg(final String eventName, final String key, final float value, final String argName) {
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject attributes = new JSONObject();
					attributes.put(key, value);
					
					d.b(eventName, attributes);
				} catch (JSONException e) {
					MabLog.err("ApsalarImpl.EventWithFloatArg");
					e.printStackTrace();
				}
			}
		});
    }

    @Override
    public void EventWithStringArg(final String eventName, final String key, final String value, final String argName) {
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject attributes = new JSONObject();
					attributes.put(key, value);
					
					d.b(eventName, attributes);
				} catch (JSONException e) {
					MabLog.err("ApsalarImpl.EventWithStringArg");
					e.printStackTrace();
				}
			}
		});
    }
    
    public void EventWithBundle(final String eventName, Object bundle){
    	// The cast runs on the calling thread, so a non-Bundle argument throws ClassCastException
    	// there before anything is queued.
    	final Bundle b = (Bundle)bundle;
    	
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject args = new JSONObject();
				try {
					// Each Bundle entry is copied as it is; if put throws, the loop stops and the
					// entries copied so far are still sent below.
					for (String key : b.keySet()) {
						args.put(key, b.get(key));
					}
				} catch (JSONException e) {
					MabLog.err("ApsalarAnalyticsProvider.EventWithBundle");
					e.printStackTrace();
				}
				
				d.b(eventName, args);
			}
		});
    	
    }
    
	@Override
	public void EventWithJSONArg(final String eventName, final JSONObject json, final String argName) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				d.b(eventName, json);
			}
		});
	}
	
	/**
	 * Chooses an identifier from the object returned by c.a(c.a()): its X field selects field Q or
	 * R, and "None" comes back when X is null or unrecognised or the selected field is null.
	 */
	public String GetApsalarID(){
		c connInfo = c.a(c.a());
        String userIDType = connInfo.X;
        if (userIDType == null){
        	return "None";
        }else if((userIDType.equals("ANDI")) && (connInfo.Q != null)){
            String andID = connInfo.Q;
            // This one specific value is reported as "None" instead of being returned.
            if (andID.equals("9774d56d682e549c")){
                andID = "None";
            }
            return andID;
        }else if((userIDType.equals("AIFA")) && (connInfo.R != null)){
            String aifaID = connInfo.R;
            return aifaID;
        }else{
            return "None";
        }
	}
}
