package com.galvarex.mabanalytics;

/**
 * Each constant is an Android resource id used to look up a drawable in the app's resource table
 * at run time.
 */
public final class R$drawable {
    /**
     * The value must match the drawable entry in the packaged resources; any other value resolves
     * to a different resource or throws Resources.NotFoundException.
     */
    public static final int closeicon=0x7f020000;
}
