package com.solvavo.hybrid;

import com.solvavo.api.ui.KonyJsInterfaceToWebview;

/**
 * The window.androidhybrid object of a hybrid browser widget's page (shell type 1: the single-page
 * app, 2: a third-party wrapper): the page calls the app's script functions through it.
 */
public class KonyHybridJSInterface extends KonyJsInterfaceToWebview {
    public KonyHybridJSInterface(int moduleType) {
    }
}
