/*
 * Drives the session opening started by Authenticate. A created session is opened for read with
 * statusCallback, and an open one is passed straight to statusCallback. Any other state, or a null
 * session, is only logged.
 */
package com.galvarex;

import com.facebook.Session;
import com.facebook.SessionState;

class SIFFacebookAuthenticatedSessionStatusCallback implements Session.StatusCallback {
	
	final SIFFacebook facebook;
	
	SIFFacebookAuthenticatedSessionStatusCallback(SIFFacebook facebook) {
		this.facebook = facebook;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception e) {
		if( session != null ) {
			MabLog.msg("SIFAndroidFacebook::" + "AuthenticatedSessionStatusCallback() session is not null");
			// CREATED_TOKEN_LOADED means a cached token was found; CREATED means login is still
			// needed.
			if( session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || session.getState().equals(SessionState.CREATED) ) {
				MabLog.msg("SIFAndroidFacebook::" + "AuthenticatedSessionStatusCallback() open session for read");
				session.openForRead( new Session.OpenRequest(facebook.activity).setCallback(facebook.statusCallback) );
			} else if (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
				// Calling statusCallback directly gives native code its login report even when no
				// further state change follows.
				facebook.statusCallback.call(session, session.getState(), null);
			} else {
				MabLog.msg("SIFAndroidFacebook::" + "AuthenticatedSessionStatusCallback() session state is not CREATED or OPENED, state: " + state + ", exception: " + e);
			}
		} else {
			MabLog.msg("SIFAndroidFacebook::" + "AuthenticatedSessionStatusCallback() session is NULL, state: " + state + ", exception: " + e);
		}
	}
	
}
