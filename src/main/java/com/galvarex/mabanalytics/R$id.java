package com.galvarex.mabanalytics;

/**
 * View ids passed to findViewById. The same values appear in the Amazon and mabstore R$id classes,
 * and they must stay equal so either class reaches the same views.
 */
public final class R$id {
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
