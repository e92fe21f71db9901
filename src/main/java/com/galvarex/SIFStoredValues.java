/*
 * Stores ints, longs, floats, booleans and strings in one SharedPreferences store behind static
 * accessors, so callers never hold an instance. getInstance must run first to create the single
 * shared object. Until then, and again after CleanUp clears it, every setter does nothing and
 * every getter returns its type's default. Each static accessor forwards to a synchronized
 * instance method that either writes through an editor committed at once or reads with a fixed
 * default.
 */
package com.galvarex;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;

public class SIFStoredValues
{
	/**
	 * The single shared instance; it is null before getInstance and after CleanUp, and every
	 * static accessor checks for that.
	 */
	private static SIFStoredValues sv = null;
	private SharedPreferences mPreferences;

	//--------------------------------------------------------------------------------------------
	// Public static accessors

	public static void RemoveStoredValue(String key)
	{
		if( sv != null )
			sv._RemoveStoredValue(key);
	}

	public static void SetStoredInt(String key, int value)
	{
		if( sv != null )
			sv._SetStoredInt(key, value);
	}

	public static void SetStoredLongLong(String key, long value)
	{
		if( sv != null )
			sv._SetStoredLongLong(key, value);
	}

	public static void SetStoredFloat(String key, float value)
	{
		if( sv != null )
			sv._SetStoredFloat(key, value);
	}

	public static void SetStoredBool(String key, boolean value)
	{
		if( sv != null )
			sv._SetStoredBool(key, value);
	}

	public static void SetStoredString(String key, String value)
	{
		if( sv != null )
			sv._SetStoredString(key, value);
	}

	/**
	 * Returns 0 both when no object exists and when the key is absent, so callers cannot tell the
	 * two cases apart.
	 */
	public static int GetStoredInt(String key)
	{
		return sv == null ? 0 : sv._GetStoredInt(key);
	}

	public static long GetStoredLongLong(String key)
	{
		return sv == null ? 0 : sv._GetStoredLongLong(key);
	}

	public static float GetStoredFloat(String key)
	{
		return sv == null ? 0.0f : sv._GetStoredFloat(key);
	}

	public static boolean GetStoredBool(String key)
	{
		return sv == null ? false : sv._GetStoredBool(key);
	}

	public static String GetStoredString(String key)
	{
		// Null-object and missing-key cases both yield the empty string here, mirroring the
		// numeric getters' 0 default.
		return sv == null ? "" : sv._GetStoredString(key);
	}

	public static void Backup()
	{
		MabLog.msg("Backing Up Stored Values");

		// Needs no stored-values object, only MabActivity's instance as context: dataChanged just
		// asks the platform backup service to schedule a backup.
		BackupManager bm = new BackupManager( MabActivity.getInstance() );
		bm.dataChanged();
	}

	public static void CleanUp()
	{
		// Only drops the reference; the next getInstance call builds a fresh object around
		// whatever preferences it is passed.
		sv = null;
	}

	//--------------------------------------------------------------------------------------------
	// Implementation

	private SIFStoredValues( SharedPreferences preferences )
	{
		mPreferences = preferences;
	}

	private synchronized void _RemoveStoredValue(String key)
	{
		SharedPreferences.Editor e = mPreferences.edit();
		e.remove( key );
		// commit writes to disk before returning, so the change is persisted even if the process
		// ends right after this call.
		e.commit();
	}

	private synchronized void _SetStoredInt(String key, int value)
	{
		MabLog.msg( "SetStoredInt(" + key + ") = " + value );

		SharedPreferences.Editor e = mPreferences.edit();
		e.putInt( key, value );
		e.commit();
	}

	private synchronized void _SetStoredLongLong(String key, long value)
	{
		MabLog.msg( "SetStoredLongLong(" + key + ") = " + value );

		SharedPreferences.Editor e = mPreferences.edit();
		e.putLong( key, value );
		e.commit();
	}

	private synchronized void _SetStoredFloat(String key, float value)
	{
		MabLog.msg( "SetStoredFloat(" + key + ") = " + value );

		SharedPreferences.Editor e = mPreferences.edit();
		e.putFloat( key, value );
		e.commit();
	}

	private synchronized void _SetStoredBool(String key, boolean value)
	{
		MabLog.msg( "SetStoredBool(" + key + ") = " + value );

		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean( key, value );
		e.commit();
	}

	private synchronized void _SetStoredString(String key, String value)
	{
		MabLog.msg( "SetStoredString(" + key + ") = " + value );

		SharedPreferences.Editor e = mPreferences.edit();
		e.putString( key, value );
		e.commit();
	}

	private synchronized int _GetStoredInt(String key)
	{
		// The key is read twice, once for the log and once for the result. SharedPreferences
		// throws ClassCastException if the key holds a value of another type.
		MabLog.msg( "GetStoredInt(" + key + ") = " + mPreferences.getInt( key, 0 ) );
		return mPreferences.getInt( key, 0 );
	}

	private synchronized long _GetStoredLongLong(String key)
	{
		MabLog.msg( "GetStoredLongLong(" + key + ") = " + mPreferences.getLong( key, 0 ) );
		return mPreferences.getLong( key, 0 );
	}

	private synchronized float _GetStoredFloat(String key)
	{
		MabLog.msg( "GetStoredFloat(" + key + ") = " + mPreferences.getFloat( key, 0 ) );
		return mPreferences.getFloat( key, 0.0f );
	}

	private synchronized boolean _GetStoredBool(String key)
	{
		MabLog.msg( "GetStoredBool(" + key + ") = " + mPreferences.getBoolean( key, false ) );
		return mPreferences.getBoolean( key, false );
	}

	private synchronized String _GetStoredString(String key)
	{
		MabLog.msg( "GetStoredString(" + key + ") = " + mPreferences.getString( key, "" ) );
		return mPreferences.getString( key, "" );
	}

	public static synchronized SIFStoredValues getInstance(SharedPreferences preferences)
	{
		// Only the first call's preferences are kept; later calls with different preferences get
		// the existing object back.
		if (sv == null)
		{
			sv = new SIFStoredValues( preferences );
		}
		return sv;
	}

	@Override
	protected void finalize() throws Throwable
	{
		mPreferences = null;
		super.finalize();
	}
}
