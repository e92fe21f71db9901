/*
 * Shows modal alert dialogs on the UI thread and reports the pressed button to native code through
 * AlertResponse, along with the native listener handle and a 64-bit callback value. Display sends
 * each click as a Message to the shared main-looper handler, which rebuilds the callback from two
 * int halves. DisplayAlways calls AlertResponse directly from the button instead. The static
 * handler reads MabActivity.getInstance() when the class initialises, so the activity must exist
 * before this class is first used.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class MabAlertView {
	static final int kButton0 = 0;
	static final int kButton1 = 1;
	static final int kButton2 = 2;

	MabActivity activity = null;
	long listener = 0;
	AlertDialog 			dialog = null;

	public MabAlertView(long in_listener) {
		activity = MabActivity.getInstance();
		listener = in_listener;
	}

	/**
	 * With two buttons, button2 is the positive button and reports kButton1, and button1 is the
	 * negative button and reports kButton0. With one button, button1 reports kButton0.
	 */
	public void Display(final String title, final String message,
	                    final String button1, final String button2,
	                    final long callback) 
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// All buttons share this message, so the positive button in the two-button case
				// overwrites what just before sending.
				final Message ui_message = Message.obtain();
				ui_message.setTarget(handler);
				ui_message.what = kButton0;
				ui_message.obj = MabAlertView.this;
				// The 64-bit callback travels as its low (arg1) and high (arg2) halves.
				ui_message.arg1 = (int)callback;
				ui_message.arg2 = (int)(callback >>> 32);

				if (button2!=null) 
				{	
					dialog = new AlertDialog.Builder(activity)
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(button2, 
										new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									ui_message.what = kButton1;
									ui_message.sendToTarget();
								}
							})
							.setNegativeButton(button1, 
										new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									ui_message.sendToTarget();
								}
							})
							.show();
				} 
				else {
					dialog = new AlertDialog.Builder(activity)
							.setTitle(title).setMessage(message)
							.setCancelable(false)
							.setPositiveButton(button1, 
										new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ui_message.sendToTarget();
								}
							})
							.show();
				}
			}
		});

	}
	
	public void DisplayAlways(final String title, final String message,
            final String button1,
            final long callback) 
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The click listener is attached to the button after show(), so pressing it does
				// not dismiss the dialog and it can fire repeatedly.
				dialog = new AlertDialog.Builder(activity)
						.setTitle(title).setMessage(message)
						.setCancelable(false)
						.setPositiveButton(button1, null)
						.show();
				
				Button alert_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				
				if (alert_button!=null)
				{
					alert_button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							MabAlertView.this.AlertResponse(MabAlertView.this.listener, kButton0, callback);
						}
					});
				}
				}
			});

	}

	public boolean Visible()
	{
		// Returns false until Display or DisplayAlways has run on the UI thread.
		return (dialog != null) ? dialog.isShowing() : false;
	}

	public native void AlertResponse(long listener, int button, long callback);

	static Handler handler = new Handler(MabActivity.getInstance().getMainLooper()) 
	{
		@Override
		public void handleMessage(Message aInputMessage) {
			MabAlertView view =(MabAlertView) aInputMessage.obj;
			// Example: callback 0x100000002 arrives as arg2 = 1 and arg1 = 2. The mask keeps a
			// negative arg1 such as -1 from sign-extending over the high half.
			view.AlertResponse(view.listener,
					aInputMessage.what, ((long)aInputMessage.arg2 << 32) | (aInputMessage.arg1 & 0xffffffffL));
		}
	};
	
	
}
