package com.galvarex.turbo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
