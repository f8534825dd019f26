/*
 * Drives the debug web view screen under Robolectric. Each test types into the text field, clicks
 * go and inspects the web view's shadow to see what was loaded. A URL is expected to load with
 * loadUrl and markup through loadDataWithBaseURL as HTML, while empty text loads nothing and the
 * back key finishes the screen.
 */
package com.zenlera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenlera.app.debuger.activites.DebugWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DebugWebViewActivityTest {
    private DebugWebViewActivity screen;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the views exist before a
        // test runs.
        screen = Robolectric.buildActivity(DebugWebViewActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        Restarts.reset();
    }

    /**
     * Returns the shadow instead of the view, so tests can read back the last loaded URL or data.
     */
    private ShadowWebView go(String text) {
        ((EditText) screen.findViewById(R.id.text_field)).setText(text);
        screen.findViewById(R.id.go_btn).performClick();
        return shadowOf((WebView) screen.findViewById(R.id.cwv_web_view));
    }

    @Test
    public void addressLoadsThatUrl() {
        ShadowWebView web = go("https://example.org/a");
        assertEquals("https://example.org/a", web.getLastLoadedUrl());
        // Loading the URL alone is not enough: the screen must also enable JavaScript and install
        // a WebViewClient.
        assertTrue(((WebView) screen.findViewById(R.id.cwv_web_view)).getSettings().getJavaScriptEnabled());
        assertNotNull(web.getWebViewClient());
    }

    @Test
    public void markupLoadsAsHtml() {
        ShadowWebView.LoadDataWithBaseURL loaded = go("<h1>Hi</h1>").getLastLoadDataWithBaseURL();
        assertEquals("<h1>Hi</h1>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
        // The markup must be loaded with no base URL.
        assertNull(loaded.baseUrl);
    }

    @Test
    public void emptyFieldLoadsNothing() {
        ShadowWebView web = go("");
        assertNull(web.getLastLoadedUrl());
        // Neither load method may be called for empty text.
        assertNull(web.getLastLoadDataWithBaseURL());
    }

    @Test
    public void backClosesTheScreen() {
        // dispatchKeyEvent must report the back key as handled, and the screen must then be
        // finishing.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }
}
