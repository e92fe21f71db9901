package com.galvarex.mabanalytics.Amazon;

/**
 * Mirrors com.galvarex.mabanalytics.R$layout. All three copies must list the same layout entries.
 */
public final class R$layout {
    public static final int decompress=0x7f03000f;
    public static final int downloader=0x7f030010;
    public static final int facebook_like=0x7f030011;
}
