package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import app.ui.HybridWebBridge;

/**
 * The hybrid contexts: the browser widget that shows the app's single-page app (shell type 1) and
 * the one that shows a third-party wrapper (shell type 2), the last shown of each.
 * kony.hybrid.executeFunctionInSPAContext / executeFunctionInTCContext call a function of the page
 * in one of them; the call is loaded into the page, so no result comes back.
 */
public class HybridContexts {
    private static BrowserWidget spaContext;
    private static BrowserWidget tcContext;

    static synchronized void register(int shellType, BrowserWidget widget) {
        if (shellType == 1) {
            spaContext = widget;
        } else if (shellType == 2) {
            tcContext = widget;
        }
    }

    static synchronized void unregister(BrowserWidget widget) {
        if (spaContext == widget) {
            spaContext = null;
        }
        if (tcContext == widget) {
            tcContext = null;
        }
    }

    /** Calls the function in the single-page app's page; nothing happens when none is shown. */
    public static Object[] executeInSpaContext(String function, LuaTable args) {
        HybridWebBridge.executeJsFunction(spaContext, function, args);
        return null;
    }

    /** Calls the function in the third-party wrapper's page; nothing happens when none is shown. */
    public static Object[] executeInTcContext(String function, LuaTable args) {
        HybridWebBridge.executeJsFunction(tcContext, function, args);
        return null;
    }
}
