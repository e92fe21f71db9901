/*
 * Shows a decompression error message with Retry and Cancel buttons. Retry asks the controller to
 * run decompression again, and Cancel asks it to finish the activity; cancelling the dialog itself
 * also finishes the attached activity. The activity is captured in onAttach and cleared in
 * onDetach, so onCreateDialog and onCancel rely on the fragment being attached.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galvarex.MabCore.R;

class MabDecompressErrorDialog extends DialogFragment {

  android.app.Activity mActivity;
  int mMessage;

  MabDecompressController mController;

  public MabDecompressErrorDialog(int message, MabDecompressController controller) {
    super();
    // A string resource id, later passed to setMessage.
    mMessage =  message;
    mController = controller;
  }

  @Override
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);

    mActivity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);

    mActivity.finish();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

    // Chain together various setter methods to set the dialog characteristics
    builder.setMessage(mMessage).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        mController.onRetry();
      }
    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        mController.onCancel();
      }
    });

    return builder.create();
  }

  @Override
  public void onDetach() {
    mActivity = null;

    super.onDetach();
  }
}
