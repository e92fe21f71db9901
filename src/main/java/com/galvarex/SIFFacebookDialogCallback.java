/*
 * Turns the results of native Facebook dialogs, delivered by UiLifecycleHelper, into a single
 * share-complete report for native code.
 */
package com.galvarex;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

class SIFFacebookDialogCallback implements FacebookDialog.Callback {
	
	final SIFFacebook facebook;
	
	SIFFacebookDialogCallback(SIFFacebook facebook) {
		this.facebook = facebook;
	}
	
	@Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		MabLog.msg("SIFAndroidFacebook::" + "DialogCallback() completed");
		boolean nativeDialogDidComplete = FacebookDialog.getNativeDialogDidComplete(data);
		// Success needs both a completed dialog and the completion gesture "post"; any other or
		// missing gesture reports false.
		final boolean success = nativeDialogDidComplete && FacebookDialog.getNativeDialogCompletionGesture(data)!=null && FacebookDialog.getNativeDialogCompletionGesture(data).equals("post");
    	MabActivity.getInstance().runOnRenderThread(new Runnable () {
			public void run(){	facebook.nativeOnFacebookShareComplete(success); }
		});
	}
	
	@Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		MabLog.msg("SIFAndroidFacebook::" + "DialogCallback() error");
		// Errors always report false, after the stack trace is printed.
		error.printStackTrace();
    	MabActivity.getInstance().runOnRenderThread(new Runnable () {
			public void run(){	facebook.nativeOnFacebookShareComplete(false);	}
		});
    }
	
}
