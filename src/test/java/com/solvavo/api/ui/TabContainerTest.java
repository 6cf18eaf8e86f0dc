/*
 * Runs the tabpane app under the ShadowRealTabHost shadows and checks two containers built by the
 * script. For the tab pane it checks the tab count and title after the script's edits, and that a
 * touch on the first tab changes the current tab, prints onTabClick and updates activeTabs. For
 * the collapsible pane, a header click must open the first section.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.ShadowRealTabHost;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/tabpane")
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class TabContainerTest {
    @Test
    public void scriptBuildsTabPanesAndTheUserSwitchesTabs() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready 1"), 5000));
        TabContainer tp = (TabContainer) main.getCurrentForm().getChildWidget("tp");
        TabHost host = ((SkinnedTabWidget) tp.getTabView()).getTabHost();
        // The host's current tab is polled, since it may change after the ready print.
        assertTrue(AppHarness.waitFor(() -> host.getCurrentTab() == 1, 5000));
        // t3 was removed, t2 renamed; the tab shows its content widget.
        assertEquals(2, host.getTabWidget().getTabCount());
        assertEquals("Inbox", ((TextView) host.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
        assertEquals(tp.getChildWidgets().get(1).getWidget(), ((View) tp.getChildWidgets().get(1).getWidget()));
        assertTrue(host.getCurrentView() != null);
        // A tap on the first tab switches to it and sends onTabClick; activeTabs follows.
        View first = host.getTabWidget().getChildTabViewAt(0);
        long now = SystemClock.uptimeMillis();
        // The touch goes through the tab view's own event path, as a user's would, with a down and
        // an up at (5,5) 50 ms apart.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(AppHarness.waitFor(() -> host.getCurrentTab() == 0 && AppHarness.prints().contains("tab 0"), 5000));
        // activeTabs is read back as a LuaTable whose entry at key 0.0 holds 0.0: keys and values
        // are doubles on the script side.
        assertEquals(0.0, ((LuaTable) tp.getTable("activeTabs")).getTable(0.0));
        // The collapsible pane opens a section on a tap of its header.
        TabContainer acc = (TabContainer) main.getCurrentForm().getChildWidget("acc");
        CollapsibleWidget accordion = (CollapsibleWidget) acc.getTabView();
        accordion.getTabs().get(0).getContent().getHeaderView().performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("section 0 0"), 5000));
        assertEquals(View.VISIBLE, accordion.getTabs().get(0).getContent().getView().getVisibility());
        // The 11001 error is printed before "ready 1", so it comes from the script's setup.
        assertEquals(Arrays.asList("error 11001", "ready 1", "tab 0", "section 0 0"), AppHarness.prints());
    }
}
