/*
 * Static helpers that reach Android services through the current activity: audio focus, opening
 * URLs, keeping the screen on, the loading wheel, quitting, and a table of device and app details.
 * The stored-value getters and setters pass keys straight to SIFStoredValues. Most calls do
 * nothing when no activity exists, while the audio focus calls and QuitApp need one.
 * GetSystemInformation fills a fixed sixteen-slot string array whose slot order is set by local
 * constants, and derives ODIN1 from the Android ID through SHA1 and convertToHex.
 */
package com.galvarex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Locale;

public class Natives 
{
	private static final String SHA1_ALGORITHM = "SHA-1";
	/**
	 * Single-byte charset, so the encoded byte count equals the string length that SHA1 passes to
	 * update. Characters outside the set are replaced.
	 */
	private static final String CHAR_SET = "iso-8859-1";
	
    /**
     * Ignores focus changes. The same instance is passed to both request and abandon so the system
     * can match the two calls.
     */
    private static OnAudioFocusChangeListener AudioListener = new OnAudioFocusChangeListener()
    {

		@Override
		public void onAudioFocusChange(int focusChange) 
		{
		}
    };
    
    private static void AbandonAudioFocus()
    {
    	MabLog.msg("Requesting Audio Focus...");
    	AudioManager aMgr = (AudioManager) MabActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
    	aMgr.abandonAudioFocus(AudioListener );
    }
    
    private static void BackupStoredValues()
    {
    	SIFStoredValues.Backup();
    }
    
	/**
	 * Does nothing when no activity exists, and passes yOffset through unchanged.
	 */
	private static void DisplayLoadingWheel(final boolean show, final float yOffset)
	{
		if( MabActivity.getInstance() != null )
		{
			MabActivity.getInstance().displayLoadingWheel( show, yOffset );
		}
	}
	
	private static String GetDefaultLocale()
	{
		// Returns the language code only, without the country.
		return Locale.getDefault().getLanguage();
	}
	
	private static String GetDeviceOdin1(String udid)
	{
		// With no Android ID, the build fingerprint is returned unhashed. Otherwise the result is
		// the ID's SHA-1 as 40 lowercase hex characters.
		if( udid == null || udid.isEmpty() )
		{
			return Build.FINGERPRINT;
		}

		return SHA1( udid );
	}
	
	/**
	 * Each stored-value accessor passes the key, and the value if any, unchanged to
	 * SIFStoredValues, with one getter and one setter per type.
	 */
	private static boolean GetStoredBool(String key)
    {
    	return SIFStoredValues.GetStoredBool(key);
    }

    private static float GetStoredFloat(String key)
    {
    	return SIFStoredValues.GetStoredFloat(key);
    }

    private static int GetStoredInt(String key)
    {
    	return SIFStoredValues.GetStoredInt(key);
    }

    private static long GetStoredLongLong(String key)
    {
    	return SIFStoredValues.GetStoredLongLong(key);
    }

    private static String GetStoredString(String key)
    {
    	return SIFStoredValues.GetStoredString(key);
    }

	private static String[] GetSystemInformation()
	{
		// Indices of the values in the returned array.
		class SystemInformation 
		{
			public static final int SYSINFO_OS_VERSION 			= 0;	
			public static final int SYSINFO_VERSION_INCREMENT 	= 1;	
			public static final int SYSINFO_SDK_VERSION 		= 2;	
			public static final int SYSINFO_DEVICE 				= 3;	
			public static final int SYSINFO_MODEL 				= 4;	
			public static final int SYSINFO_FINGERPRINT 		= 5;	
			public static final int SYSINFO_COUNTRY 			= 6;
			public static final int SYSINFO_DATE_TIME			= 7;	
			public static final int SYSINFO_APP_VERSION_NAME 	= 8;
			public static final int SYSINFO_ODIN1           	= 9;
			public static final int SYSINFO_UDID           	 	= 10;
			public static final int SYSINFO_MANUFACTURER	 	= 11;
			public static final int SYSINFO_BRAND           	= 12;
			public static final int SYSINFO_HARDWARE           	= 13;
			public static final int SYSINFO_APP_TAGS           	= 14;
			public static final int SYSINFO_ADB_ATTACHED        = 15;
			public static final int SYSINFO_COUNT 				= 16;				
		}

		// Kept when there is no activity or the package lookup fails.
		String AppVersionName = "0.0.0";
		// Sized from SYSINFO_COUNT, so a new slot needs its own index below the count and the
		// count raised by one.
		String[] sysInfoArray = new String[ SystemInformation.SYSINFO_COUNT ];
		sysInfoArray[ SystemInformation.SYSINFO_OS_VERSION ] 		= System.getProperty( "os.version" );
		sysInfoArray[ SystemInformation.SYSINFO_VERSION_INCREMENT ]	= Build.VERSION.INCREMENTAL;
		sysInfoArray[ SystemInformation.SYSINFO_SDK_VERSION ] 		= String.valueOf( android.os.Build.VERSION.SDK_INT );
		sysInfoArray[ SystemInformation.SYSINFO_DEVICE ] 			= Build.DEVICE;
		sysInfoArray[ SystemInformation.SYSINFO_MODEL ] 			= Build.MODEL;
		sysInfoArray[ SystemInformation.SYSINFO_FINGERPRINT ] 		= Build.FINGERPRINT;
		sysInfoArray[ SystemInformation.SYSINFO_COUNTRY ] 			= Locale.getDefault().getCountry();
		// hh is the 12-hour field and no am/pm marker is added, so 14:05 appears as 02:05.
		sysInfoArray[ SystemInformation.SYSINFO_DATE_TIME ] 		= DateFormat.format( "dd-MM-yyyy hh:mm", new Date() ).toString();
		
		if( MabActivity.getInstance() != null )
		{
			try 
			{
				String packageName = MabActivity.getInstance().getBaseContext().getPackageName();
				AppVersionName = MabActivity.getInstance().getBaseContext().getPackageManager().getPackageInfo( packageName, 0 ).versionName;
			} 
			catch( NameNotFoundException e ) 
			{
			}
		}
		
		sysInfoArray[ SystemInformation.SYSINFO_APP_VERSION_NAME ] 	= AppVersionName;
		// Without an activity there is no id, and ODIN1 falls back to the fingerprint.
		sysInfoArray[ SystemInformation.SYSINFO_UDID ] 				= ( MabActivity.getInstance() == null ) ? null : Settings.Secure.getString(MabActivity.getInstance().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// UDID must be filled before this line because ODIN1 is derived from it.
		sysInfoArray[ SystemInformation.SYSINFO_ODIN1 ]				= GetDeviceOdin1( sysInfoArray[ SystemInformation.SYSINFO_UDID ] );
		sysInfoArray[ SystemInformation.SYSINFO_MANUFACTURER ]		= Build.MANUFACTURER;
		sysInfoArray[ SystemInformation.SYSINFO_BRAND ]				= Build.BRAND;
		sysInfoArray[ SystemInformation.SYSINFO_HARDWARE ]			= Build.HARDWARE;
		sysInfoArray[ SystemInformation.SYSINFO_APP_TAGS ]			= Build.TAGS;

		// Report the ADB enabled setting.
		
		int adb_attached = 0;
		
		// ADB_ENABLED is in Settings.Global from API 17 and in Settings.Secure before that. Both
		// default to 0 when unset, and it stays 0 without an activity.
		if( MabActivity.getInstance() != null )
		{
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
			{
				adb_attached = Settings.Global.getInt( MabActivity.getInstance().getBaseContext().getContentResolver(), Settings.Global.ADB_ENABLED , 0);
			}
			else
			{
				adb_attached = Settings.Secure.getInt( MabActivity.getInstance().getBaseContext().getContentResolver(), Settings.Secure.ADB_ENABLED , 0);
			}
		}

		// Stored as decimal text, which is "0" when the setting is unset or there is no activity.
		sysInfoArray[ SystemInformation.SYSINFO_ADB_ATTACHED ]		= String.valueOf( adb_attached );
		
		
		
		// Strip surrounding whitespace.
		for( int i = 0; i < SystemInformation.SYSINFO_COUNT; ++i )
		{
			// Null slots, such as UDID without an activity or a missing version name, are left
			// null.
			if( sysInfoArray[ i ] != null && sysInfoArray[ i ] != "" )
			{
				sysInfoArray[ i ] = sysInfoArray[ i ].trim();
			}
		}
		
		return sysInfoArray;
	}
	
	private static void KeepScreenOn(boolean keepScreenOn)
	{
		if( MabActivity.getInstance() != null )
		{
			MabActivity.getInstance().keepScreenOn( keepScreenOn );
		}
	}
	
	private static void OpenURL(String page)
	{
		if( MabActivity.getInstance() != null )
		{
			// Uri.parse does not validate the text, so the intent is started with whatever page
			// holds.
			Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( page ) );
			MabActivity.getInstance().startActivity(i);
		}
	}
	
	private static void OpenUpgradeURL() 
	{
	   	// TextUtils.isEmpty treats null as empty, so an unset upgradeURL opens nothing.
	   	if( ( MabActivity.getInstance() != null ) && ( !TextUtils.isEmpty( MabActivity.upgradeURL ) )  )
		{
	        final Intent linkIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( MabActivity.upgradeURL ) );
			MabActivity.getInstance().startActivity( linkIntent );
		}
	}
	
	private static void QuitApp()
	{
		// Requires an existing activity instance.
		MabActivity.getInstance().quitApp();
	}
	
	private static void RemoveStoredValue(String key)
    {
    	SIFStoredValues.RemoveStoredValue(key);
    }
	
	private static boolean RequestAudioFocus()
	{
		MabLog.msg("Requesting Audio Focus...");
		AudioManager aMgr = (AudioManager) MabActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// Asks for lasting focus on the music stream, and returns true only when the request is
		// granted.
		int result = aMgr.requestAudioFocus(AudioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return ( AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result ); 
	}
	
	private static String SHA1(String inputString)
    {
		try
		{
			MessageDigest digest = MessageDigest.getInstance( SHA1_ALGORITHM );
			digest.update( inputString.getBytes( CHAR_SET ), 0, inputString.length() );
			// SHA-1 always produces 20 bytes, which become 40 hex characters.
			byte[] sha1hash = digest.digest();
			return convertToHex( sha1hash );
		} 
		catch( Exception e ) 
		{
			MabLog.msg("Error generating generating " + SHA1_ALGORITHM + e.toString() );
		}

		// On any failure the input comes back unchanged.
		return inputString;
    }
	
	private static String convertToHex(byte[] data)
	{
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < data.length; i++ ) 
		{
			// The byte is sign-extended to int before the shift, and the mask keeps only the high
			// nibble. For byte 0xA7 this gives 10, written as 'a', and then the low nibble 7,
			// giving "a7".
			int halfbyte = ( data[ i ] >>> 4 ) & 0x0F;
			// two_halfs goes from 0 to 1, so the loop body runs exactly twice per byte: high
			// nibble first, then the low nibble set at the end of the first pass.
			int two_halfs = 0;
			do 
			{
				if( ( 0 <= halfbyte ) && ( halfbyte <= 9 ) )
				{
					buf.append( ( char ) ( '0' + halfbyte ) );
				}
				else 
				{
					buf.append( ( char ) ( 'a' + ( halfbyte - 10 ) ) );
				}
				halfbyte = data[ i ] & 0x0F;
			} while( two_halfs++ < 1 );
		}
		return buf.toString();
	}
	
	private static void SetStoredBool(String key, boolean value)
    {
    	SIFStoredValues.SetStoredBool(key, value);
    }

    private static void SetStoredFloat(String key, float value)
    {
    	SIFStoredValues.SetStoredFloat(key, value);
    }

    private static void SetStoredInt(String key, int value)
    {
    	SIFStoredValues.SetStoredInt(key, value);
    }

    private static void SetStoredLongLong(String key, long value)
    {
    	SIFStoredValues.SetStoredLongLong(key, value);
    }

    private static void SetStoredString(String key, String value)
    {
    	SIFStoredValues.SetStoredString(key, value);
    }
}
