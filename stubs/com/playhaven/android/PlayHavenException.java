// Stand-in for the PlayHaven SDK: an SDK error.
package com.playhaven.android;

public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }
}
