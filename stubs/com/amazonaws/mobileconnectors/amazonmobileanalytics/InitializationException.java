// Stand-in for Amazon Mobile Analytics: the failure to make a manager.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
