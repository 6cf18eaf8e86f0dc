package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * kony.hybrid: a call of the app's own function, and a call of a function of the page shown by the
 * single-page-app browser widget (shell type 1), which the widget loads as a javascript: URL; no
 * third-party wrapper is shown, so that call does nothing. The page itself reaches the app through
 * window.androidhybrid.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/hybrid")
public class HybridCallsTest {
    @Test
    public void hybridCalls() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> BrowserWidgetTest.find(main.getWindow().getDecorView()) != null, 5000));
        KonyWeb web = BrowserWidgetTest.find(main.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(web);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("<p>spa</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertTrue(shadow.getJavascriptInterface("androidhybrid") instanceof com.solvavo.hybrid.KonyHybridJSInterface);

        BrowserWidgetTest.run("callPage()");
        assertTrue(AppHarness.waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:"), 5000));
        assertEquals("javascript:pageFn('a',2.0,{\"k\":\"v\"})", shadow.getLastLoadedUrl());
        assertEquals(Arrays.asList("native 5", "missing undefined", "called"), AppHarness.prints());
    }
}
