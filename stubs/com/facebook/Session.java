// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): a sign-in session. A
// user signs in on a plain Log in / Cancel dialog; the token and user it makes are cached in the app's
// preferences, so that a later session opens from them without the dialog. Nothing leaves the device.
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        SessionDefaultAudience audience = SessionDefaultAudience.FRIENDS;
        int requestCode;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.activity = activity;
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    /** The intent action of a permission request, started for result. */
    public static final String ACTION_PERMISSIONS = "com.facebook.stand_in.PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "permissions";
    static final String PREFERENCES = "com.facebook.stand_in.session";

    private static Session activeSession;

    private final SharedPreferences preferences;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private NewPermissionsRequest pendingPermissions;

    public Session(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Any stored "token" counts as loaded here, with no expiry check, unlike the SDK, which
        // clears an expired cached token and starts in CREATED.
        state = preferences.contains("token") ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens the active session (a new one when there is none or it is closed): from the cached token,
     * or through the sign-in dialog when allowLoginUI. Without either it stays closed and null is
     * returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession == null || activeSession.isClosed()) {
            activeSession = new Session(activity);
        }
        Session session = activeSession;
        if (session.isOpened()) {
            session.addCallback(callback);
            callback.call(session, session.state, null);
        } else if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        } else {
            return null;
        }
        return session;
    }

    public void openForRead(final OpenRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
            return;
        }
        boolean cached = state == SessionState.CREATED_TOKEN_LOADED;
        setState(SessionState.OPENING, null);
        if (cached) {
            setState(SessionState.OPENED, null);
            return;
        }
        new AlertDialog.Builder(request.activity)
            .setTitle("Facebook")
            .setMessage("Sign in to share with your friends.")
            .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The user is made up on the device: a nine-digit id from 100000000 to
                    // 999999999, named "Player " followed by that id.
                    String id = String.valueOf(100000000L + new Random().nextInt(900000000));
                    preferences.edit().putString("token", UUID.randomUUID().toString())
                        .putString("user_id", id).putString("user_name", "Player " + id).apply();
                    setState(SessionState.OPENED, null);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in canceled"));
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Unlike the SDK, which throws when the session is not open or another request is pending,
     * this starts the request in any state and replaces any pending one.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        pendingPermissions = request;
        Intent intent = new Intent(ACTION_PERMISSIONS)
            .putExtra(EXTRA_PERMISSIONS, request.permissions.toArray(new String[0]));
        request.activity.startActivityForResult(intent, request.requestCode);
    }

    /** Takes the result of a permission request: RESULT_OK grants its permissions. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingPermissions == null || pendingPermissions.requestCode != requestCode) {
            return false;
        }
        List<String> requested = pendingPermissions.permissions;
        pendingPermissions = null;
        if (resultCode == Activity.RESULT_OK && isOpened()) {
            permissions.addAll(requested);
            setState(SessionState.OPENED_TOKEN_UPDATED, null);
        }
        return true;
    }

    public void closeAndClearTokenInformation() {
        preferences.edit().clear().apply();
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** The token of the signed-in user; null while the session is not open. */
    public String getAccessToken() {
        return isOpened() ? preferences.getString("token", null) : null;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    String getUserId() {
        return preferences.getString("user_id", null);
    }

    String getUserName() {
        return preferences.getString("user_name", null);
    }

    /**
     * Callbacks run at once here, inside setState on the calling thread, unlike the SDK, which
     * runs them later through a handler or executor.
     */
    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
