/*
 * Reports a successful login to native code whenever it sees an open active session; any other
 * state is only logged.
 */
package com.galvarex;

import com.facebook.Session;
import com.facebook.SessionState;

class SIFFacebookSessionStatusCallback implements Session.StatusCallback {
	
	final SIFFacebook facebook;
	
	SIFFacebookSessionStatusCallback(SIFFacebook facebook) {
		this.facebook = facebook;
	}
	
	@Override
	public void call(Session session, SessionState sessionState, Exception exception) {
			
		MabLog.msg("SIFAndroidFacebook::" + "SessionStatusCallback() sessionState: " + sessionState + " exception: " + exception);
		
		// No false result is ever sent from here; a failed login shows only as the absence of this
		// call.
		if( session.isOpened() && session == Session.getActiveSession() ) {
			MabActivity.getInstance().runOnRenderThread(new Runnable () {
				public void run(){	facebook.nativeOnFacebookLogIn(true); }
			});
		}
	}
}
