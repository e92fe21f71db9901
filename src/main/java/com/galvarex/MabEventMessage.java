package com.galvarex;

/**
 * Passed to an event's listeners in turn; a listener that handles it absorbs it, so that the
 * later listeners and the default handling leave it alone.
 */
public class MabEventMessage<T>
{
	private boolean absorbed = false;

	public void absorbMessage()
	{
		absorbed = true;
	}

	public boolean wasAbsorbed()
	{
		return absorbed;
	}
}
