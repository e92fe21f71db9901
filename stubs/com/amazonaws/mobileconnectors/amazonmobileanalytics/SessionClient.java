// Stand-in for Amazon Mobile Analytics: the app's session, paused and resumed with the app.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
    public boolean active;

    public void pauseSession() {
        active = false;
    }

    public void resumeSession() {
        active = true;
    }
}
