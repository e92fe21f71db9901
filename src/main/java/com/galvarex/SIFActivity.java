/*
 * Game activity that connects platform services to the lifecycle. onCreate builds the
 * stored-values, alert-view and carrier-detect singletons and a SIFFacebook helper. Each later
 * lifecycle callback and each activity result is then forwarded to that helper. Deep links arrive
 * as VIEW intents and reach native code through nativeHandleURLRequest; a link that cannot be
 * delivered yet is flagged and replayed from StartApplication.
 */
package com.galvarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SIFActivity extends MabActivity {
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Default until onCreate reads the installed package's versionName; if that lookup throws, the
     * value stays as it was.
     */
    static String version_name = "1.0";
    private SIFAlertView mAlertView;
    private SIFCarrierDetect carrier_detect = null;
    private SIFFacebook facebook = null;
    private SIFStoredValues mStoredValues;
    /**
     * Set only from runOnRenderThread's result in ProcessIntent. While true, StartApplication
     * re-runs ProcessIntent, which re-reads getIntent() and clears the flag once delivery
     * succeeds.
     */
    private boolean link_pending = false;

    public static String GetVersionName() {
        return version_name;
    }

    private void ProcessIntent() {
        Intent intent = getIntent();
        MabLog.msg("SIFActivityDeepLinking Test - ProcessIntent()" + intent.getAction());
        // Any other action, including a plain launcher start, leaves link_pending as it was.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final String url_link = intent.getDataString();
            MabLog.msg("Deep link found - " + url_link);
            // The link is handed to native code on the render thread, not the UI thread, and both
            // extra arguments are passed empty. Before the game's view exists (a launch that still
            // extracts its data) it waits for StartApplication.
            link_pending = !runOnRenderThread(new Runnable() {
                public void run() {
                    SIFActivity.this.nativeHandleURLRequest(url_link, "", "");
                }
            });
        }
    }

    protected void StartApplication() {
        super.StartApplication();
        if (link_pending) {
            ProcessIntent();
        }
    }

    public SIFFacebook getFacebook() {
        return this.facebook;
    }

    public native void nativeHandleURLRequest(String url, String firstExtra, String secondExtra);

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        MabLog.msg("onActivityResult(" + requestCode + "," + responseCode + "," + intent);
        super.onActivityResult(requestCode, responseCode, intent);
        this.facebook.onActivityResult(requestCode, responseCode, intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        Activity.getKey(this, "jBqOzU7MTsgQW5kcm9pZC0xLmNvbSA7");
        super.onCreate(savedInstanceState);
        MabLog.msg("SIFActivity::onCreate()");
        this.mStoredValues = SIFStoredValues.getInstance(getSharedPreferences("GalvaRexGameData", MODE_PRIVATE));
        setGLViewValidated(true);
        this.facebook = new SIFFacebook(this, savedInstanceState);
        SIFKiipInterstitialProvider.onCreate(this, savedInstanceState);
        try {
            version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MabLog.msg(e.getMessage());
        }
        MabLog.msg("Version Name: " + version_name);
        // Creating the alert singleton here is what activates SIFAlertView's static entry points,
        // which drop every request while no instance exists.
        this.mAlertView = SIFAlertView.getInstance();
        // The constructor stores itself as SIFCarrierDetect.instance, which GetCarrierString
        // dereferences.
        this.carrier_detect = new SIFCarrierDetect(this);
    }

    protected void onDestroy() {
        SIFStoredValues.CleanUp();
        this.mStoredValues = null;
        this.facebook.onDestroy();
        super.onDestroy();
        // Runs after super.onDestroy. It dismisses any open dialog and drops the singleton, so the
        // next onCreate builds a new one bound to the activity current then.
        SIFAlertView.CleanUp();
    }

    protected void onPause() {
        // The helper is paused and stopped before the superclass and resumed after it.
        this.facebook.onPause();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.facebook.onResume();
        MabLog.msg("SIFActivity::onResume()");
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.facebook.onSaveInstanceState(outState);
    }

    protected void onStart() {
        super.onStart();
        // Called on every start, not only the first, so a VIEW intent is checked each time the
        // activity is started.
        ProcessIntent();
        MabLog.msg("SIFActivity::onStart()");
    }

    protected void onStop() {
        this.facebook.onStop();
        super.onStop();
    }
}
