/*
 * Tests MabWebView, a container holding a WebView at child 0 and a reload button at child 1,
 * against a launched game. open builds it with a page URL, an offline URL and a listener recording
 * ready and closed into told, and takes the WebView's client so tests can call page events on it
 * directly. The tests cover readiness, showing it on top of the game's view flipper, closing it
 * with back, offline state after an error, and which loads restart.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Port 1 on the loopback address, so no real page is fetched, and page events are driven
     * through the client.
     */
    static final String URL = "http://127.0.0.1:1/news";
    final List<String> told = new ArrayList<>();
    SIFActivity game;
    MabWebView web;
    WebView page;
    WebViewClient client;

    @Before
    public void open() throws Exception {
        game = Launch.game().get();
        web = new MabWebView(URL, "http://127.0.0.1:1/offline", new MabWebViewListener() {
            public void OnReady() {
                told.add("ready");
            }

            public void OnClosed() {
                told.add("closed");
            }
        });
        // Child 0 is the WebView; child 1 is the button pressed in the last test.
        page = (WebView) web.getChildAt(0);
        client = shadowOf(page).getWebViewClient();
    }

    @Test
    public void loadsShowsOnTopAndBackClosesIt() {
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // A finished page marks it ready and tells the listener "ready".
        client.onPageFinished(page, URL);
        assertTrue(web.isReady());
        web.show();
        assertSame(web, game.getViewFlipper().getCurrentView());
        assertFalse(web.wasShown());
        // Back removes the view from its parent, marks it shown, and tells the listener "closed".
        game.onBackPressed();
        assertNull(web.getParent());
        assertTrue(web.wasShown());
        assertEquals(Arrays.asList("ready", "closed"), told);
    }

    @Test
    public void anErrorMakesItOfflineAndLoadOrTheButtonReloads() {
        // An error sets offline and hides the progress bar.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        assertTrue(web.isOffline());
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
        web.load();
        assertFalse(web.isOffline());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        client.onPageFinished(page, URL);
        web.load(); // a loaded page is kept
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
        // Pressing the button reloads even after a page loaded, showing the progress bar again.
        web.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
    }
}
