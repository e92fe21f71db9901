/*
 * Waits for the session opened by PostToFeed's fallback and then retries the post with the saved
 * Bundle, or reports a failed share if opening ends without an open session.
 */
package com.galvarex;

import com.facebook.Session;
import com.facebook.SessionState;

class SIFFacebookPostFeedSessionCallback implements Session.StatusCallback {
	
	final SIFFacebook facebook;
	private Object feed_params;
	
	public SIFFacebookPostFeedSessionCallback(SIFFacebook facebook, Object feed_params) {
		this.facebook = facebook;
		this.feed_params = feed_params;
	}
	
	@Override
	public void call(Session session, SessionState sessionState, Exception exception) {
		
		MabLog.msg("SIFAndroidFacebook::" + "PostFeedSessionCallback() sessionState: " + sessionState + " exception: " + exception);
		
		// The identity check ignores callbacks from a session that is no longer the active one.
		if( session.isOpened() && session == Session.getActiveSession() ) {
			facebook.PostToFeed(feed_params);
			session.removeCallback( this );
		} else if( !sessionState.equals(SessionState.OPENING) ) {
			// Any state other than OPENING ends the wait; removing the callback stops further
			// reports from this session.
			session.removeCallback( this );
			MabActivity.getInstance().runOnRenderThread(new Runnable () {
				public void run(){	facebook.nativeOnFacebookShareComplete(false); }
			});
		} else {
			// we're in between opening states so keep waiting
		}
	}
	
}
