/*
 * Shows the platform date dialog on the UI thread, opened at today's date, and hands the chosen
 * date to native code on the render thread with the native reference given at construction.
 * Destroy zeroes that reference.
 */
package com.galvarex.turbo;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galvarex.MabActivity;
import com.galvarex.MabLog;

import java.util.Calendar;

public class CompetitionDatePicker implements DatePickerDialog.OnDateSetListener {
    long                thiz = 0;

	MabActivity		    activity = null;

	public CompetitionDatePicker(long zthiz) {
		thiz = zthiz;
		activity = MabActivity.getInstance();
	}

	final native void nativeOnPickerSet(long nativeRef, int year, int month, int day);
	
	void Destroy()
	{
		thiz = 0;
	}
	public void ShowPicker()
	{
		MabLog.msg("Show Date Picker");		
		activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				//Bring up the native Android given date picker for our purposes
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, which is the form DatePickerDialog expects, so
				// no adjustment is needed.
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog mDatePickerDialog = new DatePickerDialog(activity, CompetitionDatePicker.this, mYear, mMonth, mDay);
				mDatePickerDialog.show();
			}
		});

	}

	/**
	 * The month arrives zero-based, as DatePickerDialog reports it (March is 2), and is passed on
	 * unchanged.
	 */
	public void onDateSet(DatePicker view, final int year, final int month, final int day) 
	{
		//Pass the picked date to native code on the render thread
		activity.runOnRenderThread(new Runnable() 
		{
			public void run()
			{
				nativeOnPickerSet(thiz, year, month, day);
			}
		});

	}
}
