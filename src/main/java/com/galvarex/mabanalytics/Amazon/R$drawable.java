package com.galvarex.mabanalytics.Amazon;

/**
 * Same drawable id as com.galvarex.mabanalytics.R$drawable. Both must change together or the two
 * packages load different images.
 */
public final class R$drawable {
    public static final int closeicon=0x7f020000;
}
