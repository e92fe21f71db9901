package com.galvarex;

/**
 * Build-wide switches of the engine's Java layer.
 */
public class MabDefines
{
	// MabLog writes the game's log only while this is set.
	public static final boolean LOGGING_ENABLED = true;
}
