/*
 * Remembers the last connectivity state passed to MabActivity; a change is stored only once an
 * activity instance exists to receive it, so earlier changes get re-sent later.
 */
package com.galvarex;

public class MabNetworkState {

	static private boolean was_connected = false;

	static public boolean getNetworkState() {
		return was_connected;
	}

	static public void setNetworkState(boolean is_connected) {
		if (was_connected != is_connected) {
			MabActivity mab = MabActivity.getInstance();
			if (mab != null) {
				MabLog.msg("MabNetworkState - change detected, now: "
						+ is_connected);
				mab.onNetworkStateChanged(is_connected);
				was_connected = is_connected;
			}
		}
	}
}
