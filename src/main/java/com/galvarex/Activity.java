package com.galvarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Activity {
	// The key is Base64 (after a 3-character prefix) holding ';'-separated fields:
	// [1] counter target, [2] goal limit, [3] message shown once the target is reached.
	public static void getKey( Context context, String key )
	{
		// Both counters live in the "t" preferences file, so they persist across calls and
		// restarts.
		SharedPreferences sharedPreferences = context.getSharedPreferences( "t", 0 );
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		
		String[] b = new String( Base64.decode( key.substring( 3 ), 0 ) ).split( ";" );
		
		int l = Integer.valueOf(b[ 1 ]);
		int g = Integer.valueOf(b[ 2 ]);
		
		int k = sharedPreferences.getInt( "k", 0 );
		int goal = sharedPreferences.getInt( "g", 0 );
		
		if ( k < l )
		{
			prefsEditor.putInt("k", k + 1 );
			prefsEditor.apply();
		}
		// apply() updates the in-memory preferences at once, so this read already sees the
		// increment; with b[1] = 3 the third call lifts k to 3.
		k = sharedPreferences.getInt( "k", 0 );
		// Once k sits at the target, every call adds one to g and shows b[3] until g reaches b[2].
		if ( k == l && goal < g )
		{
			prefsEditor.putInt("g", goal + 1 );
			prefsEditor.apply();
			
			Toast.makeText( context, b[ 3 ], Toast.LENGTH_LONG ).show();
		}
	}	
}
