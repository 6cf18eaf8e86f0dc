/*
 * Keeps one process-wide ActionBar and a reusable custom title TextView in static fields, and
 * applies title, icon, visibility and overflow-menu changes to them. setEnabled turns the helper
 * on. While active is false, every bar-changing method except setTitle2 does nothing, and
 * setTitle2 falls back to the activity title. Methods that touch the bar expect setActionBar to
 * have stored one first, and reset drops both the bar and the title view. applyOverflowIcon and
 * setOverflowIcon share ActionBarState.iconKey, so an icon already applied by key is not loaded
 * again.
 */
package app.ui;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;
import java.util.Properties;

public class ActionBarHelper {
    /**
     * Gate read by all the bar-changing methods; because it is public, it can also be written
     * directly without setEnabled.
     */
    public static boolean active = false;
    private static ActionBar actionBar = null;
    /**
     * Created lazily by setTitle2 and reused on later calls, so repeated title changes update one
     * view instead of creating new ones; reset clears it.
     */
    private static TextView titleView = null;

    public ActionBarHelper() {
    }

    public static void setEnabled(boolean flag) {
        active = flag;
    }

    public static void setActionBar(ActionBar bar) {
        actionBar = bar;
    }

    public static void reset() {
        // Clearing titleView makes the next styled setTitle2 build a new TextView from whatever
        // activity context is current at that time.
        actionBar = null;
        titleView = null;
    }

    public static boolean isEnabled() {
        return active;
    }

    public static void setBackground(Drawable skin) {
        if (active) {
            actionBar.setBackgroundDrawable(skin);
        }

    }

    public static void setTitle2(String title, com.solvavo.api.ui.Skin titleSkin) {
        if (active) {
            // A skin switches the bar to a custom view showing a styled TextView; without a skin,
            // the standard title display is restored and the activity title is used.
            if (titleSkin != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                if (titleView == null) {
                    titleView = new TextView(KonyMain.getActivityContext());
                    // 16 is Gravity.CENTER_VERTICAL, and -2 below is WRAP_CONTENT for both
                    // dimensions, so the title sizes to its text and is centred vertically in the
                    // bar.
                    titleView.setGravity(16);
                    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-2, -2);
                    titleView.setLayoutParams(lp);
                }

                // Text is set before the skin is applied, and the same instance is set as the
                // custom view again on every call.
                titleView.setText(title);
                titleSkin.applyToTextView(titleView);
                actionBar.setCustomView(titleView);
            } else {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                ((AppCompatActivity) KonyMain.getActivityContext()).setTitle(title);
            }
        } else {
            ((AppCompatActivity) KonyMain.getActivityContext()).setTitle(title);
        }

    }

    public static String getAppMenuIcon() {
        String iconvalue = null;
        // Returns null when application.properties has no appMenuIcon entry; otherwise the value
        // is returned as stored.
        Properties props = CommonUtil.loadProperties("application.properties");
        if (props.getProperty("appMenuIcon") != null) {
            iconvalue = props.getProperty("appMenuIcon").toString();
        }


        return iconvalue;
    }

    public static void setHomeButtonEnabled(boolean flag) {
        if (active) {
            // When no bar has been stored, the call is logged and nothing is changed.
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(flag);
            } else {
                KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
            }
        }

    }

    /**
     * The icon is applied through reflection, only when KonyMain.sdkVersion >= 14 and the drawable
     * resolves. Any reflection failure is swallowed, leaving the icon unchanged.
     */
    public static void setIcon(String icon) {
        if (active) {
            if (icon != null) {
                Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(icon);
                if (KonyMain.sdkVersion >= 14 && iconDrawable != null) {
                    try {
                        Method method = ActionBarHelper.actionBar.getClass().getMethod("setIcon", new Class[]{Drawable.class});
                        method.invoke(ActionBarHelper.actionBar, new Object[]{iconDrawable});
                    } catch (Exception ignored) {
                    }
                }
            }

        }
    }

    public static void setHomeAsUpIcon(String icon) {
        if (active) {
            // A non-empty name is resolved to a drawable, which is applied only when the lookup
            // returns one.
            if (icon != null && icon.length() > 0) {
                Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(icon);
                if (KonyMain.sdkVersion >= 14 && iconDrawable != null) {
                    try {
                        Method method = ActionBarHelper.actionBar.getClass().getMethod("setHomeAsUpIndicator", new Class[]{Drawable.class});
                        method.invoke(ActionBarHelper.actionBar, new Object[]{iconDrawable});
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // With a null or empty name, the lookup result is applied only when it is null, so
                // setHomeAsUpIndicator receives null and the bar falls back to the theme's default
                // up indicator. Reflection failures leave the indicator unchanged.
                Drawable iconDrawable = KonyMain.getActivityContext().getDrawableByName(icon);
                if (KonyMain.sdkVersion >= 14 && iconDrawable == null) {
                    try {
                        Method method = ActionBarHelper.actionBar.getClass().getMethod("setHomeAsUpIndicator", new Class[]{Drawable.class});
                        method.invoke(ActionBarHelper.actionBar, new Object[]{iconDrawable});
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static void setHomeDescription(String hint) {
        if (active) {
            // A null hint is replaced by an empty string before it is set.
            if (hint != null) {
                actionBar.setHomeActionContentDescription(hint);
            } else {
                actionBar.setHomeActionContentDescription("");
            }
        }

    }

    public static void setVisible(boolean flag) {
        if (active) {
            if (flag) {
                // show and hide are called only when the visibility would actually change.
                if (!actionBar.isShowing()) {
                    actionBar.show();
                }
            } else if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }

    }

    public static void setHomeAsUpEnabled(boolean flag) {
        if (active) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(flag);
            } else {
                KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
            }
        }

    }

    public static int getToolbarHeight() {
        // The actionBarSize attribute id is looked up by name in the app's own package and then
        // resolved against the activity theme; index 0 of the TypedArray matches the single entry
        // in textSizeAttr.
        int[] textSizeAttr = new int[]{KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr",
                KonyMain.getAppContext().getPackageName())};
        TypedArray ta = ((AppCompatActivity) KonyMain.getActivityContext()).obtainStyledAttributes(textSizeAttr);
        // The result is -1 when the theme gives no value for the attribute; recycle must follow
        // the read before the TypedArray is discarded.
        int toolBarHeight = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return toolBarHeight;
    }

    public static void applyOverflowIcon(boolean formLevel, String menuIcon) {
        // Requires KonyMain.sdkVersion >= 23 and an active bar. A form-level icon is always applied.
        // Otherwise the state's key is applied only if it differs from the last applied one. With
        // no key, the saved icon is restored and the key cleared. If there is no saved icon
        // either, nothing changes.
        if (KonyMain.sdkVersion >= 23 && active) {
            // Nothing happens when there is no current activity context to get the toolbar from.
            if (KonyMain.getActContext() != null) {
                Toolbar toolbar = KonyMain.getActContext().getToolbar();
                if (formLevel) {
                    setOverflowIcon(menuIcon);
                } else {
                    String icon = ActionBarState.getIconKey();
                    if (icon != null) {
                        // iconKey holds the key that setOverflowIcon applied last, so an unchanged
                        // key skips reloading the same drawable.
                        if (!icon.equals(ActionBarState.iconKey)) {
                            setOverflowIcon(icon);
                        }
                    } else {
                        Drawable i = ActionBarState.savedOverflowIcon;
                        if (i != null) {
                            toolbar.setOverflowIcon(i);
                            // Clearing iconKey makes the next non-null state key count as changed,
                            // so it gets applied.
                            ActionBarState.iconKey = null;
                        }
                    }
                }
            }
        }
    }

    private static void setOverflowIcon(String icon) {
        // Whatever getDrawableByName returns is passed to the toolbar as is, and the key is
        // recorded afterwards for the comparison in applyOverflowIcon.
        Toolbar toolbar = KonyMain.getActContext().getToolbar();
        Drawable appMenuIcon = KonyMain.getActivityContext().getDrawableByName(icon);
        toolbar.setOverflowIcon(appMenuIcon);
        ActionBarState.iconKey = icon;
    }
}
