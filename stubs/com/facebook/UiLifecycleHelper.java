// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): ties the active
// session and the app's dialog calls to an activity's lifecycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Makes an active session if there is none. */
    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        pendingCall = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null) {
            outState.putString("com.facebook.stand_in.state", session.getState().name());
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    /**
     * Hands the result to the session, and to the callback when it answers the tracked dialog call:
     * a result without data is an error (the dialog was not completed), else its extras complete it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || call.getRequestCode() != requestCode || dialogCallback == null) {
            return;
        }
        pendingCall = null;
        Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
        if (data == null) {
            dialogCallback.onError(call, new FacebookException("Dialog was canceled"), extras);
        } else {
            dialogCallback.onComplete(call, extras);
        }
    }
}
