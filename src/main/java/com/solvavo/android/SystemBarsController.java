/*
 * Holds process-wide status bar color, navigation bar color, status bar hiding and a numbered
 * system UI mode in static fields, and pushes them onto the current activity's window. Each setter
 * stores its value and sets a bit in a flag field, each clearer resets the value and the bit, and
 * both then call the matching update method on the current form, if there is one. The refresh
 * methods read the bit to pick the stored value or a fallback and pass it to an apply method,
 * which posts the window change to the UI thread. For UI modes, API 30 and later go through
 * WindowInsetsController plus an optional stable-layout insets listener, while older levels map
 * the mode to legacy visibility flags.
 */
package com.solvavo.android;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.api.ui.FlexContainer;

public class SystemBarsController {

    /**
     * Used by refreshStatusBarColor only while bit 0x1 of statusBarColorFlags is set; otherwise
     * the default color wins.
     */
    private static int statusBarColor = 0;
    private static int navigationBarColor = 0;
    /**
     * Mode number, expected 0 to 19, that applySystemUiFlag and applyWindowInsetsFlags translate;
     * read only while bit 0x8 of systemUiFlagMask is set.
     */
    private static int systemUiFlags = 0;
    private static boolean hideStatusBar = false;
    /**
     * Each of these four flag fields uses one distinct bit to mark that its setting was set
     * explicitly: 0x1 status color, 0x4 status hiding, 0x2 navigation color, 0x8 UI mode.
     */
    private static int statusBarColorFlags = 0x0;
    private static int statusBarVisibilityFlags = 0x0;
    private static int navigationBarFlags = 0x0;
    private static int systemUiFlagMask = 0x0;
    /**
     * Non-null while the stable-layout listener from installInsetsListener is attached; it keeps
     * the listener from being attached twice, and removeInsetsListener resets it.
     */
    private static View.OnApplyWindowInsetsListener insetsListener = null;
    /**
     * Bar types last passed to applySystemBars. The insets listener reads this field on every
     * callback, so it follows later mode changes without being reattached.
     */
    private static int systemBarsTypes = 0;
    /**
     * Fallback colors used by the refresh methods when no explicit color has been set.
     */
    private static int defaultStatusBarColor;
    private static int defaultNavigationBarColor;

    static void setDefaultStatusBarColor(int color) {
        defaultStatusBarColor = color;
    }

    static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    /**
     * Returns silently below API 21. The color is captured and applied later on the UI thread; if
     * no activity or window exists when the task runs, nothing changes.
     */
    public static void applyStatusBarColor(final int color) {
        if (KonyMain.apiLevel < 21) {
            return;
        }
        KonyMain.postToUiThread(new Runnable() {

            @Override
            public void run() {
                KonyMain context = KonyMain.getActContext();
                if (context != null) {
                    Window window = ((AppCompatActivity) context).getWindow();
                    if (window != null) {
                        // Without this window flag the window does not paint the bar background,
                        // so setStatusBarColor would have no visible effect.
                        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(color);
                    }
                }
            }
        });
    }

    /**
     * Example: after setStatusBarColor(0xFF112233) bit 0x1 is set and 0xFF112233 is applied; after
     * clearStatusBarColor the bit is clear and defaultStatusBarColor is applied instead.
     */
    public static void refreshStatusBarColor() {
        if (KonyMain.apiLevel < 21) {
            return;
        }
        int color = 0;
        if ((SystemBarsController.statusBarColorFlags & 0x1) == 0x1) {
            color = statusBarColor;
        } else {
            color = defaultStatusBarColor;
        }
        applyStatusBarColor(color);
    }

    /**
     * Does not touch the window itself; it records the color, marks it explicit and calls
     * updateStatusBarColor on the current form. With no current form, nothing is applied here and
     * the value waits for a later refresh.
     */
    public static void setStatusBarColor(int color) {
        statusBarColor = color;
        statusBarColorFlags |= 0x1;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateStatusBarColor();
        }
    }

    /**
     * Clearing the bit, not only zeroing the color, is what makes a later refresh use the default
     * color instead of 0.
     */
    public static void clearStatusBarColor() {
        statusBarColor = 0;
        statusBarColorFlags &= ~0x1;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateStatusBarColor();
        }
    }

    /**
     * Same pattern as applyStatusBarColor: no effect below API 21, and the change runs on the UI
     * thread only if an activity window exists then.
     */
    public static void applyNavigationBarColor(final int color) {
        if (KonyMain.apiLevel < 21) {
            return;
        }
        KonyMain.postToUiThread(new Runnable() {

            @Override
            public void run() {
                KonyMain context = KonyMain.getActContext();
                if (context != null) {
                    Window window = ((AppCompatActivity) context).getWindow();
                    if (window != null) {
                        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setNavigationBarColor(color);
                    }
                }
            }
        });
    }

    /**
     * Chooses by bit 0x2 of navigationBarFlags: the explicit color when set,
     * defaultNavigationBarColor otherwise.
     */
    public static void refreshNavigationBarColor() {
        if (KonyMain.apiLevel < 21) {
            return;
        }
        int color = 0;
        if ((SystemBarsController.navigationBarFlags & 0x2) == 0x2) {
            color = navigationBarColor;
        } else {
            color = defaultNavigationBarColor;
        }
        applyNavigationBarColor(color);
    }

    /**
     * Stores the color and marks it explicit, then lets the current form, if any, update; the
     * window is not touched directly.
     */
    public static void setNavigationBarColor(int color) {
        navigationBarColor = color;
        navigationBarFlags |= 0x2;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateNavigationBarColor();
        }
    }

    /**
     * Clearing bit 0x2 makes the next refresh fall back to defaultNavigationBarColor.
     */
    public static void clearNavigationBarColor() {
        navigationBarColor = 0;
        navigationBarFlags &= ~0x2;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateNavigationBarColor();
        }
    }

    /**
     * No effect below API 19. On API 30 and later only the status bars are hidden or shown through
     * the insets controller, and the bar behavior is set as well, which covers all system bars.
     * Earlier levels replace the decor view's whole visibility value, so flags set by
     * applySystemUiFlag are overwritten.
     */
    public static void applyHideStatusBar(final boolean flag) {
        if (KonyMain.apiLevel < 19) {
            return;
        }
        KonyMain.postToUiThread(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 30) {
                    Window window = getActivityWindow();
                    if (window != null) {
                        WindowInsetsController controller = window.getInsetsController();
                        if (controller != null) {
                            if (flag) {
                                controller.hide(WindowInsets.Type.statusBars());
                                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                            } else {
                                controller.show(WindowInsets.Type.statusBars());
                                // Showing resets the behavior to the raw value 0, undoing the
                                // transient-swipe behavior set when hiding.
                                controller.setSystemBarsBehavior(0);
                            }
                        }
                    }
                } else {
                    // Zero clears every legacy visibility flag, so passing false shows the status
                    // bar again.
                    int systemUiFlag = 0;
                    if (flag) {
                        systemUiFlag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    View v = getDecorView();
                    if (v != null) {
                        v.setSystemUiVisibility(systemUiFlag);
                    }
                }
            }
        });
    }

    /**
     * When bit 0x4 is clear, false is passed and the status bar is shown; there is no default
     * hidden state. The local variable shadows the field, so the field is read through the class
     * name.
     */
    public static void refreshStatusBarVisibility() {
        if (KonyMain.apiLevel < 19) {
            return;
        }
        boolean hideStatusBar = false;
        if ((SystemBarsController.statusBarVisibilityFlags & 0x4) == 0x4) {
            hideStatusBar = SystemBarsController.hideStatusBar;
        }
        applyHideStatusBar(hideStatusBar);
    }

    /**
     * Records the hide request and marks it explicit; the window changes only through the current
     * form's update call, if a current form exists.
     */
    public static void setHideStatusBar(boolean flag) {
        hideStatusBar = flag;
        statusBarVisibilityFlags |= 0x4;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateStatusBarVisibility();
        }
    }

    /**
     * Clearing bit 0x4 makes a later refresh show the status bar.
     */
    public static void clearHideStatusBar() {
        hideStatusBar = false;
        statusBarVisibilityFlags &= ~0x4;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateStatusBarVisibility();
        }
    }

    /**
     * From API 30 the mode goes to applyWindowInsetsFlags, which posts its own UI-thread work.
     * Below that, the mode maps to legacy flags in groups: 1 low profile; 2, 3, 4 hide the status
     * bar, the navigation bar, or both; 5 to 7 repeat 2 to 4 with layout stable; 8 to 13 and 14 to
     * 19 repeat that hide pattern with immersive and immersive sticky respectively.
     */
    public static void applySystemUiFlag(final int systemUiFlag) {
        if (Build.VERSION.SDK_INT >= 30) {
            applyWindowInsetsFlags(systemUiFlag);
        } else {
            // Below API 14 the legacy visibility API is unavailable, so the call is dropped.
            if (Build.VERSION.SDK_INT < 14) {
                return;
            }
            KonyMain.postToUiThread(new Runnable() {

                @Override
                public void run() {
                    // Maps the platform-independent mode to legacy system UI visibility flags
                    int flag = 0;
                    // A mode whose flags need a newer API than the device has, or an unknown mode,
                    // leaves flag at 0. Example: mode 8 on API 18 shows every bar instead of
                    // hiding the status bar.
                    switch (systemUiFlag) {
                    case 0:
                        flag = 0;
                        break;
                    case 1:
                        flag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= 16) {
                            flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
                        }
                        break;
                    case 3:
                        flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        break;
                    case 4:
                        flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        break;
                    case 5:
                        if (Build.VERSION.SDK_INT >= 16) {
                            flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 6:
                        if (Build.VERSION.SDK_INT >= 16) {
                            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 7:
                        if (Build.VERSION.SDK_INT >= 16) {
                            flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        break;
                    case 8:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        }
                        break;
                    case 9:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 10:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        break;
                    case 11:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 12:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        break;
                    case 13:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 14:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        }
                        break;
                    case 15:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 16:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        break;
                    case 17:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    case 18:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        break;
                    case 19:
                        if (Build.VERSION.SDK_INT >= 19) {
                            flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        }
                        break;
                    default:
                        break;
                    }
                    KonyMain context = KonyMain.getActContext();
                    if (context != null) {
                        Window window = ((AppCompatActivity) context).getWindow();
                        if (window != null) {
                            View v = window.getDecorView();
                            if (v != null) {
                                // The whole visibility value is replaced, so any earlier flags,
                                // including those from applyHideStatusBar, are discarded.
                                v.setSystemUiVisibility(flag);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the mode and marks it explicit with bit 0x8, then asks the current form, if any, to
     * update.
     */
    public static void setSystemUiFlag(int systemUiFlag) {
        systemUiFlags = systemUiFlag;
        systemUiFlagMask |= 0x8;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateSystemUiFlags();
        }
    }

    /**
     * Resets the mode to 0 and clears bit 0x8, so refreshSystemUiFlag stops applying it.
     */
    public static void clearSystemUiFlag() {
        systemUiFlags = 0;
        systemUiFlagMask &= ~0x8;
        FlexContainer currentForm = FlexContainer.getCurrentForm();
        if (currentForm != null) {
            currentForm.updateSystemUiFlags();
        }
    }

    /**
     * With bit 0x8 set, the stored mode is applied. Without it, bars are not reset to mode 0; only
     * an attached stable-layout listener is removed, and bars hidden by an earlier mode stay as
     * they are.
     */
    public static void refreshSystemUiFlag() {
        if (KonyMain.apiLevel < 14) {
            return;
        }
        int systemUiFlag = 0;
        if ((SystemBarsController.systemUiFlagMask & 0x8) == 0x8) {
            systemUiFlag = SystemBarsController.systemUiFlags;
            applySystemUiFlag(systemUiFlag);
        } else if (insetsListener != null) {
            removeInsetsListener();
        }
    }

    /**
     * Turns a mode into three inputs for applySystemBars: which bar types, a raw behavior value 0,
     * 1 or 2, and whether the layout stays stable. Every mode except 0 hides its bars, and an
     * unknown mode falls through with both bars hidden, behavior 0 and no stable layout. Example:
     * mode 15 hides the status bars with behavior 2 and attaches the stable-layout listener. Below
     * API 30 nothing happens.
     */
    public static void applyWindowInsetsFlags(int systemUiFlag) {
        boolean hiddenSystemBars = true;
        int systemBarsBehaviour = 0;
        boolean isLayoutStable = false;
        if (Build.VERSION.SDK_INT >= 30) {
            // This local shadows the static field of the same name; applySystemBars stores the
            // chosen value into the field.
            int systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
            switch (systemUiFlag) {
            case 0:
                hiddenSystemBars = false;
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 0;
                break;
            case 1:
                // Mode 1 hides systemBars(), a wider type set than status plus navigation bars.
                systemBarsTypes = WindowInsets.Type.systemBars();
                break;
            case 2:
                systemBarsTypes = WindowInsets.Type.statusBars();
                break;
            case 3:
                systemBarsTypes = WindowInsets.Type.navigationBars();
                break;
            case 4:
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                break;
            case 5:
                systemBarsTypes = WindowInsets.Type.statusBars();
                isLayoutStable = true;
                break;
            case 6:
                systemBarsTypes = WindowInsets.Type.navigationBars();
                isLayoutStable = true;
                break;
            case 7:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                break;
            case 8:
                systemBarsTypes = WindowInsets.Type.statusBars();
                systemBarsBehaviour = 1;
                break;
            case 9:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.statusBars();
                systemBarsBehaviour = 1;
                break;
            case 10:
                systemBarsTypes = WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 1;
                break;
            case 11:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 1;
                break;
            case 12:
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 1;
                break;
            case 13:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 1;
                break;
            case 14:
                systemBarsTypes = WindowInsets.Type.statusBars();
                systemBarsBehaviour = 2;
                break;
            case 15:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.statusBars();
                systemBarsBehaviour = 2;
                break;
            case 16:
                systemBarsTypes = WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 2;
                break;
            case 17:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 2;
                break;
            case 18:
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 2;
                break;
            case 19:
                isLayoutStable = true;
                systemBarsTypes = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                systemBarsBehaviour = 2;
                break;
            default:
                break;
            }
            applySystemBars(hiddenSystemBars, systemBarsTypes, systemBarsBehaviour, isLayoutStable);
        }
    }

    /**
     * The types are stored before the listener is attached or removed so that the listener's next
     * callback reads them. The listener change runs on the calling thread at once, while the hide
     * or show runs later on the UI thread. Both branches set the same behavior; only hide versus
     * show differs.
     */
    private static void applySystemBars(final boolean hiddenSystemBars, final int systemBarsTypes,
            final int systemBarsBehaviour, boolean isLayoutStable) {
        SystemBarsController.systemBarsTypes = systemBarsTypes;
        if (isLayoutStable) {
            installInsetsListener();
        } else {
            removeInsetsListener();
        }
        KonyMain.postToUiThread(new Runnable() {

            @Override
            public void run() {
                WindowInsetsController controller = null;
                if (Build.VERSION.SDK_INT >= 30) {
                    Window window = getActivityWindow();
                    if (window != null) {
                        controller = window.getInsetsController();
                    }
                    if (controller != null) {
                        if (hiddenSystemBars) {
                            controller.hide(systemBarsTypes);
                            controller.setSystemBarsBehavior(systemBarsBehaviour);
                        } else {
                            controller.show(systemBarsTypes);
                            controller.setSystemBarsBehavior(systemBarsBehaviour);
                        }
                    }
                }
            }
        });
    }

    // Keeps the layout stable by reporting system window insets as if the hidden bars were visible
    private static void installInsetsListener() {
        // One listener is enough, because it reads systemBarsTypes on each callback instead of
        // capturing it.
        if (SystemBarsController.insetsListener != null) {
            return;
        }
        View v = getDecorView();
        // OnApplyWindowInsetsListener needs API 20, so below that no listener is attached and the
        // field stays null.
        if (v != null && Build.VERSION.SDK_INT >= 20) {
            // The listener is stored in the field and in a local in one step, so the field marks
            // it as attached before it is set on the view.
            View.OnApplyWindowInsetsListener listener = insetsListener = new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowMetrics windowMetrics = null;
                    WindowInsets windowInsets = insets;
                    // Below API 30 the incoming insets are returned unchanged.
                    if (Build.VERSION.SDK_INT >= 30) {
                        KonyMain context = KonyMain.getActContext();
                        if (context != null) {
                            WindowManager windowManager = ((AppCompatActivity) context).getWindowManager();
                            if (windowManager != null) {
                                windowMetrics = windowManager.getCurrentWindowMetrics();
                                if (windowMetrics != null) {
                                    // getInsetsIgnoringVisibility gives the bar sizes as if the
                                    // bars were shown. Example: with a 24-pixel status bar hidden,
                                    // the top system window inset stays 24 rather than dropping to
                                    // 0, so content does not shift.
                                    android.graphics.Insets insets2 = windowMetrics.getWindowInsets()
                                            .getInsetsIgnoringVisibility(systemBarsTypes);
                                    // The builder starts from the incoming insets and overrides
                                    // only the system window insets; other inset kinds pass
                                    // through.
                                    windowInsets = new WindowInsets.Builder(insets)
                                            .setSystemWindowInsets(Insets.of(insets2.left, insets2.top, insets2.right, insets2.bottom))
                                            .build();
                                }
                            }
                        }
                    }
                    // The insets are passed on unchanged when the window metrics cannot be read.
                    return windowInsets;
                }
            };
            v.setOnApplyWindowInsetsListener(listener);
        }
    }

    /**
     * Detaches any insets listener on the decor view, not only one attached by
     * installInsetsListener, and resets the field so that a later install attaches again.
     */
    private static void removeInsetsListener() {
        if (Build.VERSION.SDK_INT < 20) {
            return;
        }
        View v = getDecorView();
        if (v != null) {
            v.setOnApplyWindowInsetsListener(null);
        }
        SystemBarsController.insetsListener = null;
    }

    /**
     * Returns null when there is no current activity context; callers must check for null. The
     * context is cast to AppCompatActivity to reach its window.
     */
    private static Window getActivityWindow() {
        Window window = null;
        KonyMain context = KonyMain.getActContext();
        if (context != null) {
            window = ((AppCompatActivity) context).getWindow();
        }
        return window;
    }

    /**
     * Null when either the activity or its window is missing, so callers skip the view work in
     * that case.
     */
    private static View getDecorView() {
        View view = null;
        Window window = getActivityWindow();
        if (window != null) {
            view = window.getDecorView();
        }
        return view;
    }
}
