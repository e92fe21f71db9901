/*
 * Writes debug and error messages to the Android log under one tag, only when logging is enabled.
 */
package com.galvarex;

import android.util.Log;

public class MabLog {

    public static void err( String msg )
    {
    	if ( MabDefines.LOGGING_ENABLED )
    		Log.e("mablog-java", msg);
    }
    
    public static void msg( String msg )
    {
    	if ( MabDefines.LOGGING_ENABLED )
    		Log.d("mablog-java", msg);
    }
}
