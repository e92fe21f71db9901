/*
 * Splits a comma-separated list of states into a single-choice list dialog, tracks the last tapped
 * row, and on Continue posts that state string to native code on the render thread. Cancel only
 * dismisses, so native code is not told. ShowPicker replaces state_array and selection before
 * posting the UI work, and onClick reads them later.
 */
package com.galvarex.turbo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvarex.MabActivity;
import com.galvarex.MabLog;

public class CompetitionStatePicker implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	long                thiz = 0;

	MabActivity		    activity = null;

	public CompetitionStatePicker(long zthiz) {
		thiz = zthiz;
		activity = MabActivity.getInstance();
	}

	final native void nativeOnPickerSet(long nativeRef, String state);

	void Destroy()
	{
		thiz = 0;
	}

	/**
	 * Set by item taps and reset by each ShowPicker, so Continue without a tap returns the first state.
	 */
	private int selection = 0;
	String[] state_array;
	ListView list_view;
	public void ShowPicker(String states)
	{
		MabLog.msg("Show State Picker");	
		// No trimming is done: "A, B" gives "A" and " B", and the spaces are shown and returned.
		state_array = states.split(",");
		selection = 0;

		activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				//bring up the stock AlertDialog Builder for showing a list
				ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(activity, R.layout.alert_dialog_single_choice, state_array);
				list_view = new ListView(activity);
				list_view.setAdapter(list_adapter);
				list_view.setItemsCanFocus(false);
				list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list_view.setOnItemClickListener(CompetitionStatePicker.this);
				MabLog.msg("view setup");
				
				//build the alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(list_view);
				builder.setTitle(R.string.dialog_state_title);    
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
					}
				});
				builder.setPositiveButton(R.string.dialog_state_continue, CompetitionStatePicker.this);

				MabLog.msg("dialog built");
				builder.show();
			}
		});

	}

	public void onClick(DialogInterface arg0, int arg1) 
	{
		// selection is a row position from onItemClick, and it indexes state_array because the
		// adapter was built from that same array.
		final String state = state_array[selection];
		MabLog.msg("CompetitionStatePicker picked - "+state);
		activity.runOnRenderThread(new Runnable() 
		{
			public void run()
			{
				// state was captured as a final local before posting, so the render thread sends
				// the value chosen at click time.
				nativeOnPickerSet(thiz, state);
			}
		});
		arg0.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// arg2 is the tapped row's position in the adapter.
		selection = arg2;
	}
}
