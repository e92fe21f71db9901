/*
 * Shows a failed assertion to the user and reports their choice back to native code. Assert builds
 * a non-cancelable dialog on the UI thread with Break, Continue and Ignore buttons. Each button
 * sends a prepared Message carrying this object and a mode code to the shared handler on the main
 * looper, which then calls the native AssertResponse with the stored response_ptr.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class MabAssertView {
  /**
   * Created when the class loads, so MabActivity.getInstance() must already return an activity by
   * then; all instances share this one handler.
   */
  static Handler handler = new MabAssertViewHandler(MabActivity.getInstance().getMainLooper());
  AlertDialog dialog;
  MabActivity activity = MabActivity.getInstance();
  long response_ptr;

  /**
   * Mode codes sent as Message.what and passed unchanged to AssertResponse as its mode.
   */
  static final int kBreak = 0;
  static final int kContinue = 1;
  static final int kIgnore = 2;

  public MabAssertView(long response_ptr) {
    this.response_ptr = response_ptr;
  }

  public void Assert(final String expression, final String message) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        // The three messages are built before the dialog so that each button listener only has to
        // send its own one.
        final Message breakMessage = Message.obtain();
        breakMessage.setTarget(handler);
        breakMessage.what = MabAssertView.kBreak;
        breakMessage.obj = MabAssertView.this;

        final Message continueMessage = Message.obtain();
        continueMessage.setTarget(handler);
        continueMessage.what = MabAssertView.kContinue;
        continueMessage.obj = MabAssertView.this;

        final Message ignoreMessage = Message.obtain();
        ignoreMessage.setTarget(handler);
        ignoreMessage.what = MabAssertView.kIgnore;
        ignoreMessage.obj = MabAssertView.this;

        dialog = new AlertDialog.Builder(activity).setTitle("Assert Failed: " + expression).setMessage(message).setCancelable(false)
            .setPositiveButton("Break", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            breakMessage.sendToTarget();
          }
        }).setNeutralButton("Continue", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            continueMessage.sendToTarget();
          }
        }).setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ignoreMessage.sendToTarget();
          }
        }).show();
      }
    });
  }

  public native void AssertResponse(long response_ptr, int mode);
}
