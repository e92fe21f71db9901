package com.galvarex.mabanalytics;

/**
 * Layout ids for inflation. They carry type byte 0x03, so 0x7f030010 is layout entry 0x0010.
 */
public final class R$layout {
    public static final int decompress=0x7f03000f;
    public static final int downloader=0x7f030010;
    public static final int facebook_like=0x7f030011;
}
