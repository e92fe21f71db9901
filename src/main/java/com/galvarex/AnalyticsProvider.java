/*
 * Declares the calls every analytics backend must answer: starting and ending a session, and
 * sending a named event with no argument or with one int, float, string or JSON argument.
 */
package com.galvarex;

import org.json.JSONObject;

/**
 * An analytics service behind AnalyticsInterface.
 */
public interface AnalyticsProvider
{
	public void StartSession();

	public void EndSession();

	public void Event( String name, String category );

	public void EventWithIntArg( String name, String category, int v, String argName );

	public void EventWithFloatArg( String name, String category, float v, String argName );

	public void EventWithStringArg( String name, String category, String v, String argName );

	public void EventWithJSONArg( String name, JSONObject json, String argName );
}
