/*
 * Runs on the main looper and forwards each message's what code, with its view's response_ptr, to
 * native AssertResponse.
 */
package com.galvarex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MabAssertViewHandler extends Handler {
  MabAssertViewHandler(Looper looper) {
    super(looper);
  }

  @Override
  public void handleMessage(Message msg) {
    MabAssertView view = (MabAssertView)msg.obj;
    view.AssertResponse(view.response_ptr, msg.what);
  }
}
