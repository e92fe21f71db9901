package com.galvarex.mabanalytics;

/**
 * String ids for getString. They carry type byte 0x04 and sit in entries 0x0000 through 0x000e
 * with no gaps.
 */
public final class R$string {
    /**
     * Entry numbers do not follow name order, so match each name to its own value rather than
     * assuming sorted ids.
     */
    public static final int decompress_failed=0x7f04000d;
    public static final int decompress_mkdirs_failed=0x7f04000a;
    public static final int decompress_remove_failed=0x7f04000b;
    public static final int decompress_sdcard_full=0x7f04000c;
    public static final int decompress_sdcard_unavailable=0x7f040008;
    public static final int decompress_sdcard_unwritable=0x7f040009;
    public static final int decompressing=0x7f040007;
    public static final int retry=0x7f04000e;
    public static final int text_button_cancel=0x7f040006;
    public static final int text_button_pause=0x7f040004;
    public static final int text_button_resume=0x7f040005;
    public static final int text_button_resume_cellular=0x7f040002;
    public static final int text_button_wifi_settings=0x7f040003;
    public static final int text_paused_cellular=0x7f040000;
    public static final int text_paused_cellular_2=0x7f040001;
}
