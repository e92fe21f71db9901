package com.galvarex.mabanalytics;

public final class R {
    /**
     * Each constant is an Android resource id used to look up a drawable in the app's resource table
     * at run time.
     */
    public static final class drawable {
        /**
         * The value must match the drawable entry in the packaged resources; any other value resolves
         * to a different resource or throws Resources.NotFoundException.
         */
        public static final int closeicon=0x7f020000;
    }

    /**
     * View ids passed to findViewById. The same values appear in the Amazon and mabstore R$id classes,
     * and they must stay equal so either class reaches the same views.
     */
    public static final class id {
        /**
         * Ids follow the Android 0xPPTTEEEE form. For example, 0x7f090040 is package 0x7f, type 0x09
         * and entry 0x0040. Every id here shares the 0x7f09 prefix.
         */
        public static final int buttonRow=0x7f090040;
        public static final int com_galvarex_mabcore_apkx_approveCellular=0x7f09003d;
        public static final int com_galvarex_mabcore_apkx_background=0x7f090033;
        public static final int com_galvarex_mabcore_apkx_cancelButton=0x7f09003c;
        public static final int com_galvarex_mabcore_apkx_downloaderDashboard=0x7f090035;
        public static final int com_galvarex_mabcore_apkx_pauseButton=0x7f09003b;
        public static final int com_galvarex_mabcore_apkx_progressAsFraction=0x7f090036;
        public static final int com_galvarex_mabcore_apkx_progressAsPercentage=0x7f090037;
        public static final int com_galvarex_mabcore_apkx_progressAverageSpeed=0x7f090039;
        public static final int com_galvarex_mabcore_apkx_progressBar=0x7f090038;
        public static final int com_galvarex_mabcore_apkx_progressTimeRemaining=0x7f09003a;
        public static final int com_galvarex_mabcore_apkx_resumeOverCellular=0x7f090041;
        public static final int com_galvarex_mabcore_apkx_statusText=0x7f090034;
        public static final int com_galvarex_mabcore_apkx_textPausedParagraph1=0x7f09003e;
        public static final int com_galvarex_mabcore_apkx_textPausedParagraph2=0x7f09003f;
        public static final int com_galvarex_mabcore_apkx_wifiSettingsButton=0x7f090042;
        public static final int com_galvarex_mabcore_decompress_background=0x7f09002e;
        public static final int com_galvarex_mabcore_decompress_dashboard=0x7f09002f;
        public static final int com_galvarex_mabcore_decompress_percentageText=0x7f090031;
        public static final int com_galvarex_mabcore_decompress_progressBar=0x7f090032;
        public static final int com_galvarex_mabcore_decompress_statusText=0x7f090030;
        public static final int like_view=0x7f090044;
        public static final int name=0x7f090043;
    }

    /**
     * Layout ids for inflation. They carry type byte 0x03, so 0x7f030010 is layout entry 0x0010.
     */
    public static final class layout {
        public static final int decompress=0x7f03000f;
        public static final int downloader=0x7f030010;
        public static final int facebook_like=0x7f030011;
    }

    /**
     * String ids for getString. They carry type byte 0x04 and sit in entries 0x0000 through 0x000e
     * with no gaps.
     */
    public static final class string {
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
}
