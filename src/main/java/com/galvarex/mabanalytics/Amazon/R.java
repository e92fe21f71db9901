package com.galvarex.mabanalytics.Amazon;

public final class R {
    /**
     * Same drawable id as com.galvarex.mabanalytics.R$drawable. Both must change together or the two
     * packages load different images.
     */
    public static final class drawable {
        public static final int closeicon=0x7f020000;
    }

    /**
     * These values mirror com.galvarex.mabanalytics.R$id one for one. A view id that differs between the
     * copies makes findViewById return null for code using the stale class.
     */
    public static final class id {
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
     * Mirrors com.galvarex.mabanalytics.R$layout. All three copies must list the same layout entries.
     */
    public static final class layout {
        public static final int decompress=0x7f03000f;
        public static final int downloader=0x7f030010;
        public static final int facebook_like=0x7f030011;
    }

    /**
     * Mirrors com.galvarex.mabanalytics.R$string. A mismatch here shows the wrong text or throws
     * Resources.NotFoundException.
     */
    public static final class string {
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
