/*
 * Shows modal alerts on request and reports the user's choice back to native code. Static entry
 * points forward to the single instance, whose Request methods pack their arguments into a
 * RequestObject and post it to mRequestHandler. That handler builds the dialog on its own thread
 * after dismissing whatever dialog is current. Each button sends a reply Message, built with the
 * dialog, to the static _Handler, which passes assert replies straight to
 * nativeAssertAlertViewResponse and all other replies to nativeAlertViewResponse on the render
 * thread.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class SIFAlertView {
    /**
     * Null before getInstance and after CleanUp; every static entry point checks it and silently
     * drops the request when it is null.
     */
    static SIFAlertView alertViewInstance = null;
    /**
     * Request codes 0 to 5 are read only by mRequestHandler, and the click codes 0 and 1 only by
     * _Handler, so kOKRequest and kNegativeClick sharing the value 1 cannot collide.
     */
    static final int kAlertRequest = 0;
    static final int kAssertRequest = 5;
    static final int kDismissRequest = 4;
    static final int kMessageRequest = 3;
    static final int kNegativeClick = 1;
    static final int kOKRequest = 1;
    static final int kPositiveClick = 0;
    static final int kTwoButtonAlertRequest = 2;
    /**
     * A no-argument Handler uses the Looper of the thread running this static initializer, so
     * replies are handled on the thread that first initialized the class.
     */
    private static Handler _Handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only _Assert sets obj to the literal "assert". The identity comparison holds because
            // both sides are the same interned literal. msg.what is then MabAssertView's kBreak,
            // kContinue or kIgnore, and it goes to native code on this thread, not the render
            // thread.
            if (msg.obj == "assert") {
                SIFAlertView.nativeAssertAlertViewResponse(msg.what);
                return;
            }
            // These cases only log.
            switch (msg.what) {
                case kPositiveClick:
                    MabLog.msg("Positive click: " + msg.obj);
                    break;
                case kNegativeClick:
                    MabLog.msg("Negative click");
                    break;
                default:
                    break;
            }
            MabLog.msg("Alert messy " + msg.what + ", " + msg.obj);
            // For example, Yes in an _Alert with affirmative_message "retry" reaches
            // nativeAlertViewResponse(0, "retry"); No carries no obj, so it arrives as (1, null).
            final int click = msg.what;
            final String affirmativeMessage = (String) msg.obj;
            MabActivity.getInstance().runOnRenderThread(new Runnable() {
                public void run() {
                    SIFAlertView.nativeAlertViewResponse(click, affirmativeMessage);
                }
            });
        }
    };
    /**
     * The dialog shown most recently, or null once _Dismiss has run; each dialog-building method
     * replaces it.
     */
    private AlertDialog mCurrentDialog;
    /**
     * Created with the instance, so dialogs are built on the Looper of the thread that constructs
     * it. Messages are handled in the order posted, so a Dismiss posted after an Alert closes that
     * alert.
     */
    private Handler mRequestHandler = new Handler() {
        public void handleMessage(Message msg) {
            RequestObject obj = (RequestObject) msg.obj;
            if (msg.what == SIFAlertView.kAlertRequest) {
                SIFAlertView.this._Alert(obj.title, obj.message, obj.affirmative_message);
            } else if (msg.what == SIFAlertView.kOKRequest) {
                SIFAlertView.this._OK(obj.title, obj.message, obj.affirmative_message);
            } else if (msg.what == SIFAlertView.kTwoButtonAlertRequest) {
                SIFAlertView.this._TwoButtonAlert(obj.title, obj.message, obj.accept_button, obj.cancel_button, obj.affirmative_message);
            } else if (msg.what == SIFAlertView.kMessageRequest) {
                SIFAlertView.this._Message(obj.title, obj.message);
            } else if (msg.what == SIFAlertView.kAssertRequest) {
                SIFAlertView.this._Assert(obj.message);
            } else if (msg.what == SIFAlertView.kDismissRequest) {
                SIFAlertView.this._Dismiss();
            }
        }
    };
    /**
     * Captured once at construction and used as the context of every dialog. After the activity is
     * destroyed, a new instance is needed to use the new activity; SIFActivity.onDestroy calls
     * CleanUp for that.
     */
    private MabActivity mActivity = MabActivity.getInstance();

    /**
     * Argument bundle for one request. Fields a request type does not set stay null: only message
     * is set for an assert, and none for a dismiss.
     */
    private static class RequestObject {
        String accept_button;
        String affirmative_message;
        String cancel_button;
        String message;
        String title;
    }

    private SIFAlertView() {
    }

    public static void Alert(String title, String message, String affirmative_message) {
        if (alertViewInstance != null) {
            alertViewInstance.RequestAlert(title, message, affirmative_message);
        }
    }

    public static void AssertAlert(String message) {
        if (alertViewInstance != null) {
            alertViewInstance.RequestAssert(message);
        }
    }

    /**
     * Dismisses directly on the caller's thread rather than through the handler, then drops the
     * instance, so later entry points are ignored until getInstance runs again.
     */
    public static void CleanUp() {
        if (alertViewInstance != null) {
            alertViewInstance._Dismiss();
        }
        alertViewInstance = null;
    }

    public static void Dismiss() {
        if (alertViewInstance != null) {
            alertViewInstance.RequestDismiss();
        }
    }

    public static void MessageAlert(String title, String message) {
        if (alertViewInstance != null) {
            alertViewInstance.RequestMessage(title, message);
        }
    }

    public static void OK(String title, String message, String affirmative_message) {
        if (alertViewInstance != null) {
            alertViewInstance.RequestOK(title, message, affirmative_message);
        }
    }

    private void RequestDismiss() {
        RequestObject obj = new RequestObject();
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kDismissRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    public static void TwoButtonAlert(String title, String message, String accept_button, String cancel_button, String affirmative_message) {
        if (alertViewInstance != null) {
            alertViewInstance.RequestTwoButtonAlert(title, message, accept_button, cancel_button, affirmative_message);
        }
    }

    final synchronized void _Alert(String title, String message, String affirmative_message) {
        // Closing the current dialog first keeps mCurrentDialog pointing at the only open one.
        _Dismiss();
        final Message yesMsg = Message.obtain();
        // Each reply Message is prepared before the dialog exists and is sent once by its own
        // button. Back does not close it; one replaced or dismissed by a later request sends nothing.
        yesMsg.setTarget(_Handler);
        yesMsg.what = kPositiveClick;
        yesMsg.obj = affirmative_message;
        final Message noMsg = Message.obtain();
        noMsg.setTarget(_Handler);
        noMsg.what = kNegativeClick;
        // Because the dialog is not cancelable and each button sends its reply, every alert the
        // user closes yields exactly one reply: kPositiveClick with affirmative_message, or
        // kNegativeClick with none.
        this.mCurrentDialog = new AlertDialog.Builder(this.mActivity).setTitle(title).setMessage(message).setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                noMsg.sendToTarget();
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                yesMsg.sendToTarget();
            }
        }).show();
    }

    final synchronized void _Assert(String message) {
        _Dismiss();
        final Message breakMessage = Message.obtain();
        breakMessage.setTarget(_Handler);
        breakMessage.what = MabAssertView.kBreak;
        breakMessage.obj = "assert";
        final Message continueMessage = Message.obtain();
        continueMessage.setTarget(_Handler);
        continueMessage.what = MabAssertView.kContinue;
        continueMessage.obj = "assert";
        final Message ignoreMessage = Message.obtain();
        ignoreMessage.setTarget(_Handler);
        ignoreMessage.what = MabAssertView.kIgnore;
        ignoreMessage.obj = "assert";
        // Break is the positive, Continue the neutral and Ignore the negative button; with
        // cancelling off, the user can close the dialog only by reporting one of the three codes.
        this.mCurrentDialog = new AlertDialog.Builder(this.mActivity).setTitle("Assert").setMessage(message).setCancelable(false).setPositiveButton("Break", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                breakMessage.sendToTarget();
            }
        }).setNeutralButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                continueMessage.sendToTarget();
            }
        }).setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ignoreMessage.sendToTarget();
            }
        }).show();
    }

    /**
     * Only clears the field when no dialog is tracked. It is the first step of every
     * dialog-building method and also runs from CleanUp and finalize.
     */
    final void _Dismiss() {
        if (this.mCurrentDialog != null) {
            this.mCurrentDialog.dismiss();
        }
        this.mCurrentDialog = null;
    }

    final synchronized void _Message(String title, String message) {
        _Dismiss();
        // The only dialog with no buttons and default cancelability, so the user can close it and
        // no reply is ever sent. mCurrentDialog keeps pointing at it until the next request
        // dismisses it.
        this.mCurrentDialog = new AlertDialog.Builder(this.mActivity).setTitle(title).setMessage(message).show();
    }

    final synchronized void _OK(String title, String message, String affirmative_message) {
        _Dismiss();
        final Message yesMsg = Message.obtain();
        yesMsg.setTarget(_Handler);
        yesMsg.what = kPositiveClick;
        yesMsg.obj = affirmative_message;
        this.mCurrentDialog = new AlertDialog.Builder(this.mActivity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                yesMsg.sendToTarget();
            }
        }).show();
    }

    final synchronized void _TwoButtonAlert(String title, String message, String accept_button, String cancel_button, String affirmative_message) {
        _Dismiss();
        final Message acceptMessage = Message.obtain();
        acceptMessage.setTarget(_Handler);
        acceptMessage.what = kPositiveClick;
        acceptMessage.obj = affirmative_message;
        final Message cancelMessage = Message.obtain();
        cancelMessage.setTarget(_Handler);
        cancelMessage.what = kNegativeClick;
        // Same replies as _Alert, but the caller supplies the labels: cancel_button is the
        // negative and accept_button the positive button.
        this.mCurrentDialog = new AlertDialog.Builder(this.mActivity).setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelMessage.sendToTarget();
            }
        }).setPositiveButton(accept_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                acceptMessage.sendToTarget();
            }
        }).show();
    }

    /**
     * Creates the instance once under the class monitor; the method lock and the inner block take
     * the same reentrant monitor.
     */
    public static synchronized SIFAlertView getInstance() {
        synchronized (SIFAlertView.class) {
            if (alertViewInstance == null) {
                alertViewInstance = new SIFAlertView();
            }
        }
        return alertViewInstance;
    }

    public static native void nativeAlertViewResponse(int click, String affirmative_message);

    public static native void nativeAssertAlertViewResponse(int click);

    /**
     * Callable from any thread: it only queues a message, and the dialog is built later on
     * mRequestHandler's thread.
     */
    public synchronized void RequestAlert(String title, String message, String affirmative_message) {
        RequestObject obj = new RequestObject();
        obj.title = title;
        obj.message = message;
        obj.affirmative_message = affirmative_message;
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kAlertRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    public synchronized void RequestAssert(String message) {
        RequestObject obj = new RequestObject();
        obj.message = message;
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kAssertRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    public synchronized void RequestMessage(String title, String message) {
        RequestObject obj = new RequestObject();
        obj.title = title;
        obj.message = message;
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kMessageRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    public synchronized void RequestOK(String title, String message, String affirmative_message) {
        RequestObject obj = new RequestObject();
        obj.title = title;
        obj.message = message;
        obj.affirmative_message = affirmative_message;
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kOKRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    public synchronized void RequestTwoButtonAlert(String title, String message, String accept_button, String cancel_button, String affirmative_message) {
        RequestObject obj = new RequestObject();
        obj.title = title;
        obj.message = message;
        obj.accept_button = accept_button;
        obj.cancel_button = cancel_button;
        obj.affirmative_message = affirmative_message;
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = kTwoButtonAlertRequest;
        this.mRequestHandler.sendMessage(msg);
    }

    /**
     * Clears the handler and dismisses any dialog when the instance is collected; the static
     * reference keeps it reachable until CleanUp drops it.
     */
    protected void finalize() throws Throwable {
        this.mRequestHandler = null;
        _Dismiss();
        super.finalize();
    }
}
