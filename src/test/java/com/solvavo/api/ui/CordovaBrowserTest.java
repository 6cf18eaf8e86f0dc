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
 * kony.ui.CordovaBrowser in a form: a relative URL loads from the local www folder, the end of the
 * load reaches onSuccess, a new url loads, and loadData with content of a wrong type gives its error. Robolectric's
 * web view runs no page: the test plays the web view's part.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/cordova")
public class CordovaBrowserTest {
    static KonyCordovaWeb find(android.view.View v) {
        if (v instanceof KonyCordovaWeb) return (KonyCordovaWeb) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            KonyCordovaWeb w = find(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void cordovaPageLoadsAndArgumentsAreChecked() {
        KonyMain main = AppHarness.start();
        BrowserWidgetTest.run("showPage()");
        assertTrue(AppHarness.waitFor(() -> find(main.getWindow().getDecorView()) != null, 5000));
        KonyCordovaWeb web = find(main.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/www/index.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        BrowserWidgetTest.run("checkArgs()");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("success cweb"), 5000));
        assertTrue(AppHarness.waitFor(() -> "file:///android_asset/www/two.html".equals(shadow.getLastLoadedUrl()), 5000));
        assertTrue(AppHarness.prints().toString() + AppHarness.errors(),
                AppHarness.prints().containsAll(Arrays.asList("error 100", "back false")));
    }
}
