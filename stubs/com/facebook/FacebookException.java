// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
