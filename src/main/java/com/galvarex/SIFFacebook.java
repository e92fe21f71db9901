/*
 * Connects native game code to the Facebook Android SDK's session, dialogs and Graph requests.
 * Native code calls the public methods, and most of them post their work through a main-looper
 * Handler. That work opens a session, shows a share, feed or request dialog, or sends a Graph
 * request. Results go back to native code through one of the native methods, each called from a
 * Runnable given to MabActivity's runOnRenderThread. State is shared through the SDK's active
 * Session and through a UiLifecycleHelper, which the host activity must feed through the lifecycle
 * and onActivityResult methods. The constructor must run first, because it creates both the helper
 * and the Handler.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.List;

public class SIFFacebook {
	 
	/**
	 * Passed with the publish-permission request so that onActivityResult can pick that result out
	 * from other activity results and report the granted state.
	 */
	private static final int PERMISSION_REQUEST_CODE = 12321;
	/**
	 * The single permission that AddPublishPermissions asks for and that HasPublishPermissions and
	 * onActivityResult look for in the session's permission list.
	 */
	private static final String PERMISSIONS = "publish_stream";
	
	private long thiz;
	/**
	 * Entry points that carry each result back to native code; every Java caller invokes them from
	 * a Runnable handed to runOnRenderThread rather than directly inside the SDK callback.
	 */
	public native void nativeOnFacebookInviteComplete(int sent);
	public native void nativeOnFacebookShareComplete(boolean success);
	public native void nativeOnFacebookLogIn(boolean success);
	public native void nativeOnFacebookPermissionsGranted(boolean success);
	public native void nativeOnFacebookFriendsListRecieved(String[] friend_ids, String[] friend_names);
	public native void nativeOnFacebookUserDetailRecieved(String user_id, String user_token);
	
	Activity activity = null;
	UiLifecycleHelper uiHelper = null;
	/**
	 * Given to UiLifecycleHelper and to openForRead, so state changes of those sessions reach it
	 * and an open active session is reported as a login.
	 */
	Session.StatusCallback statusCallback = new SIFFacebookSessionStatusCallback(this);
	/**
	 * Used only by Authenticate; it either opens a created session for read or forwards an already
	 * open one to statusCallback.
	 */
	Session.StatusCallback authenticatedSessionStatusCallback = new SIFFacebookAuthenticatedSessionStatusCallback(this);
	/**
	 * Receives the results of native share and Open Graph dialogs that uiHelper tracks, delivered
	 * through onActivityResult.
	 */
	private FacebookDialog.Callback dialogCallback = new SIFFacebookDialogCallback(this);
	/**
	 * Bound to the main looper so dialog and session work queued from native code runs on the UI
	 * thread.
	 */
	private Handler handler;
	
	public SIFFacebook(Activity activity, Bundle savedInstanceState) {
		// Runs before the Handler exists, so any method that posts work can only be used after the
		// constructor returns.
		onCreate(activity,savedInstanceState);
		
		Settings.setPlatformCompatibilityEnabled(true);
		handler = new Handler(Looper.getMainLooper());
	}
	
	// Facebook Callback called to show results
	@SuppressWarnings("unused")
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		MabLog.msg("SIFAndroidFacebook::onActivityResult(), requestCode: "+requestCode+", resultCode: "+resultCode);
		
		Session session = Session.getActiveSession();
		MabLog.msg("Session: "+session);
		
		if (uiHelper!=null) {
			// Lets the SDK finish login, permission and dialog flows; results of tracked dialogs
			// are routed to dialogCallback.
			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
			
			// check to see if this is the permission request callback
			if (requestCode == PERMISSION_REQUEST_CODE) {
				MabLog.msg("Permissions Request Callback");
				
				// Only an open session produces a report; if the session is not open, native code
				// gets no permission callback for this request.
				if (session.isOpened()) {
					// True only if the permission list read after the request now contains
					// PERMISSIONS.
					final boolean has_publish_permissions = session.getPermissions().contains(PERMISSIONS);
					MabActivity.getInstance().runOnRenderThread(new Runnable () {
						public void run(){	nativeOnFacebookPermissionsGranted(has_publish_permissions); }
					});
				}
			}
		}
	}
	public void onCreate(Activity activity, final Bundle savedInstanceState) {
		this.activity = activity;
		
		// A helper made on an earlier call is kept, and only its onCreate runs again with the new
		// saved state.
		if (uiHelper==null) {
			uiHelper = new UiLifecycleHelper(activity, statusCallback);
		}
	    uiHelper.onCreate(savedInstanceState);

	}
	/**
	 * Lifecycle forwards to the SDK helper; each one does nothing until onCreate has created the
	 * helper.
	 */
	public void onDestroy() { if (uiHelper!=null) { uiHelper.onDestroy(); } }
	public void onPause() { if (uiHelper!=null) { uiHelper.onPause(); } }
	public void onResume() { if (uiHelper!=null) { uiHelper.onResume(); } }
	public void onSaveInstanceState(Bundle outState) { if (uiHelper!=null) { uiHelper.onSaveInstanceState(outState); } 	}
	public void onStop() { if (uiHelper!=null) { uiHelper.onStop();  } }
	
	
	
	/**
	 * With show_ui false, openActiveSession shows no login UI and only opens a cached token; with
	 * true it may show login. In both cases authenticatedSessionStatusCallback handles the
	 * resulting state.
	 */
	public void Authenticate(final boolean show_ui) {
		MabLog.msg("SIFAndroidFacebook Authenticating facebook now, show_ui: "+show_ui);
		handler.post(new Runnable() {
			public void run() {
				MabLog.msg("SIFAndroidFacebook open active session if cached");
				Session.openActiveSession(activity, show_ui, authenticatedSessionStatusCallback);
			}
		});
	}
	
	/**
	 * Closes the active session and wipes its cached token, so a later Authenticate(false) has
	 * nothing to reopen.
	 */
	public void Logout() {
		Session session = Session.getActiveSession();
		MabLog.msg("SIFAndroidFacebook Logout");
		session.closeAndClearTokenInformation();
	}
	
	
	@SuppressWarnings("unused")
	public String GetAuthenticationToken() {
		MabLog.msg("SIFAndroidFacebook::GetAuthenticationToken()");
		return Session.getActiveSession().getAccessToken();
	}
	
	@SuppressWarnings("unused")
	public boolean IsAuthenticated() {
		Session session = Session.getActiveSession();
		MabLog.msg("SIFAndroidFacebook IsAuthenticated: " +  session.isOpened());
		return session.isOpened();
	}
	/**
	 * The argument must be a Bundle. Its name, caption, description, link and picture keys fill
	 * the native share dialog, while the web fallback receives the whole Bundle.
	 */
	public void PostToFeed(Object feed_params_obj) {
		final Bundle parameters = (Bundle)feed_params_obj;
		handler.post(new Runnable() {
			public void run() {
				// Prefers the share dialog of the installed Facebook app, whose result returns
				// through onActivityResult and dialogCallback.
				if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {	
					FacebookDialog.ShareDialogBuilder share_dialog_builder = new FacebookDialog.ShareDialogBuilder(activity)
				            .setName(parameters.getString("name"))
				            .setCaption(parameters.getString("caption"))
				            .setDescription(parameters.getString("description"))
				            .setLink(parameters.getString("link"))
				            .setPicture(parameters.getString("picture"));
					
					FacebookDialog postShareDialog = share_dialog_builder.build();

			        // Tracking the pending call lets uiHelper match the later activity result to
			        // this dialog.
			        uiHelper.trackPendingDialogCall(postShareDialog.present());
			        
				} else {
					final Session session = Session.getActiveSession();
					// The web feed dialog needs an open session; otherwise a session is opened
					// with login UI, and its callback calls PostToFeed again once the session
					// opens.
					if (session.isOpened()) {
						WebDialog webDialog = (new WebDialog.FeedDialogBuilder(activity, session, parameters))
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {
										public void onComplete(Bundle values, FacebookException error) {
											MabLog.msg("SIFAndroidFacebook Completed post to feed request");
											// Success means the dialog returned a post_id. A
											// cancel or an error gives null values or no such key,
											// which reports false.
											final boolean success = (values!=null) && (values.containsKey("post_id"));
											
											MabActivity.getInstance().runOnRenderThread(new Runnable () {
												public void run(){	nativeOnFacebookShareComplete(success); }
											});
										}
									})
								.build();
						// The flag is set before show so the dialog window is laid out full
						// screen.
						webDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						webDialog.show();
					} else {
						Session.openActiveSession(activity, true, new SIFFacebookPostFeedSessionCallback(SIFFacebook.this, parameters));
					}
				}
			}
		});
		
	}
	/**
	 * True only when the installed app can present an Open Graph action dialog; stories have no
	 * web fallback.
	 */
	public boolean CanShareStory() { 
		return FacebookDialog.canPresentOpenGraphActionDialog(activity.getApplicationContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
	}
	public void PostStoryToFeed(Object story_to_share_obj) {
		// When no story dialog can be shown, nothing happens and native code receives no callback.
		if (CanShareStory()) {
			// The argument must be a SIFFacebookOGStory; its build method supplies the dialog to
			// present.
			final SIFFacebookOGStory ogStory = (SIFFacebookOGStory)story_to_share_obj;
			handler.post(new Runnable() {
				public void run() {			
					FacebookDialog dialog = ogStory.build();
					uiHelper.trackPendingDialogCall(dialog.present());
				}
			});
		}
	}
	
	public void GetFriendsList() {
		handler.post(new Runnable() {
			public void run() {
				// Asks the Graph API for the user's friends on the active session; onCompleted
				// runs when the async request finishes.
				Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {

					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						// Return empty arrays if no users
						final String[] friend_ids = new String[(users!=null) ?  users.size() : 0];
						final String[] friend_names = new String[(users!=null) ?  users.size() : 0];
			            if (users!=null) {
			            	int index = 0;
				            for (GraphUser user: users) {
				            	friend_ids[index] = user.getId();
				            	friend_names[index] = user.getName();
				            	index++;
				            }
			            }
			            
			            MabActivity.getInstance().runOnRenderThread(new Runnable () {
			            	// init stores the arrays and returns the Runnable itself, so the
			            	// Runnable can be built and filled in one expression.
			            	private String[] friend_ids, friend_names;
			            	public Runnable init(String[] friend_ids, String[] friend_names) {
			            		this.friend_ids = friend_ids;
			            		this.friend_names = friend_names;
			            		return this;
			            	}
							public void run(){	nativeOnFacebookFriendsListRecieved(friend_ids, friend_names); }
			            }.init(friend_ids, friend_names));
						
					}
				}).executeAsync();
			}
		});
	}
	
	public void GetUserDetail() {
		handler.post(new Runnable() {
			public void run() {
				Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						final Session session = Session.getActiveSession();
			            try {
			            	MabLog.msg("SIFAndroidFacebook User Details Recieved " +user);
				            // A null user sends nothing to native code, so no user-detail callback
				            // arrives for that request.
				            if (user!=null) {
				            	final String id = user.getId();
				            	// The token is read when the callback runs, from whatever session
				            	// is active then, and is sent alongside the id from the response.
				            	final String token = session.getAccessToken();
				            	
				            	MabActivity.getInstance().runOnRenderThread(new Runnable () {
									public void run(){	nativeOnFacebookUserDetailRecieved(id, token); }
				            	});
				            }
			            } catch (Exception e) {
			            	// Any exception thrown while reading the id or token is logged and
			            	// swallowed, and native code gets no callback.
			            	MabLog.msg("SIFAndroidFacebook Fail to get user details");
			            	e.printStackTrace();
			            }
					}
				}).executeAsync();
			}
		});
	}

	public boolean HasPublishPermissions() {
		MabLog.msg("SIFAndroidFacebook::HasPublishPermissions()");
		Session session = Session.getActiveSession();
		// No active session means no permissions.
		if( session == null ) {
			return false;
		}
		List<String> permissions = session.getPermissions();
		return permissions.contains( PERMISSIONS );
	}
	
	public void AddPublishPermissions() {
		MabLog.msg("SIFAndroidFacebook::AddPublishPermissions()");
		Session session = Session.getActiveSession();
		// Without an active session the request is skipped, and native code gets no permission
		// callback.
		if( session != null ) {
			// Asks for PERMISSIONS with a FRIENDS default audience. The request code sends the
			// result to onActivityResult, which reports whether the permission was granted.
			Session.NewPermissionsRequest permReq = new Session.NewPermissionsRequest(activity, PERMISSIONS );
			permReq.setDefaultAudience( SessionDefaultAudience.FRIENDS );
			permReq.setRequestCode( PERMISSION_REQUEST_CODE );
			session.requestNewPublishPermissions( permReq );
		}
	}
	
	/**
	 * The argument must be a Bundle of request-dialog parameters; the dialog is built on the
	 * active session when the posted Runnable runs.
	 */
	public void SendPlayAppRequest(Object request_params_obj) {		
		final Bundle parameters = (Bundle)request_params_obj;
	
		handler.post(new Runnable() {
			public void run() {
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), parameters)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
								public void onComplete(Bundle values, FacebookException error) {
									MabLog.msg("SIFAndroidFacebook Completed sending play app request");
									int request_count = 0;
									// The count is the number of recipient ids, each a string under
									// "to[0]", "to[1]" and so on, e.g. three invited friends give 3.
									// A cancel or error gives 0.
									if (values!=null)
										for (String key : values.keySet())
											if (key.startsWith("to[")) request_count++;
									final int result = request_count;
									
									MabActivity.getInstance().runOnRenderThread(new Runnable () {
										public void run(){	nativeOnFacebookInviteComplete(result); }
									});
								}
							}).build();	
					requestsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					requestsDialog.show();
			}
            
		});
	}
	
	// ----------
	// Publish commands that don't go via UI Dialogs
	// ----------
	@SuppressWarnings("unused")
	public void PublishStory(String path, Object params) {
		MabLog.msg("SIFAndroidFacebook::PublishStory( " + path + ", " + params + " )");
		Bundle postParams = (Bundle) params;
		
		// Posts the Bundle to the given Graph path on the active session without any dialog; the
		// outcome is only logged, and native code is not told.
		Request request = new Request(
				Session.getActiveSession(),
				path,
				postParams,
				HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError responseError = response.getError();
						if( responseError != null ) {
							MabLog.msg("SIFAndroidFacebook::PublishStory() failed: " + responseError.getErrorMessage() );
						} else {
							MabLog.msg("SIFAndroidFacebook::PublishStory() success");
						}
					}
				});
		// Runs as a one-request batch in the background; this method returns without waiting for
		// it.
		Request.executeBatchAsync(request);
	}
	
	@SuppressWarnings("unused")
	public void PublishCustomStory(String path, Object params) {
		MabLog.msg("SIFAndroidFacebook::PublishCustomStory( " + path + ", " + params + " )");
		Bundle postParams = (Bundle) params;
		
		// Builds the same POST request as PublishStory; only the log text differs.
		Request request = new Request(
				Session.getActiveSession(),
				path,
				postParams,
				HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError responseError = response.getError();
						if( responseError != null ) {
							MabLog.msg("SIFAndroidFacebook::PublishCustomStory() failed: " + responseError.getErrorMessage() );
						} else {
							MabLog.msg("SIFAndroidFacebook::PublishCustomStory() success");
						}
					}
				});
		Request.executeBatchAsync(request);
	}

	public void PublishScore(long score) {
		MabLog.msg("SIFAndroidFacebook::PublishScore( " + score + " )");
		Bundle postParams = new Bundle();
		// The score is sent as a decimal string, so 1500 becomes "1500", posted to me/scores with
		// no report to native code.
		postParams.putString("score", "" + score );
		Request request = new Request(
				Session.getActiveSession(),
				"me/scores",
				postParams,
				HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError responseError = response.getError();
						if( responseError != null ) {
							MabLog.msg("SIFAndroidFacebook::PublishScore() failed: " + responseError.getErrorMessage() );
						} else {
							MabLog.msg("SIFAndroidFacebook::PublishScore() success");
						}
					}
				});
		Request.executeBatchAsync(request);
	}
	
	public void PublishAchievement(String url) {
		MabLog.msg("SIFAndroidFacebook::PublishAchievement( " + url + " )");
		Bundle postParams = new Bundle();
		// The URL goes under "achievement" to me/achievements; a null url becomes the string
		// "null" through the concatenation.
		postParams.putString("achievement", "" + url );
		Request request = new Request(
				Session.getActiveSession(),
				"me/achievements",
				postParams,
				HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError responseError = response.getError();
						if( responseError != null ) {
							MabLog.msg("SIFAndroidFacebook::PublishAchievement() failed: " + responseError.getErrorMessage() );
						} else {
							MabLog.msg("SIFAndroidFacebook::PublishAchievement() success");
						}
					}
				});
		Request.executeBatchAsync(request);
	}
	
}
