package com.galvarex.mabstore;

/**
 * Layout ids shared with the mabanalytics copies. Inflating with a mismatched id loads another
 * layout or fails.
 */
public final class R$layout {
    public static final int decompress=0x7f03000f;
    public static final int downloader=0x7f030010;
    public static final int facebook_like=0x7f030011;
}
