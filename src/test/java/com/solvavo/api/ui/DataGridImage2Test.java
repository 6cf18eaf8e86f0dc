/*
 * Starts the datagrid app, whose script has printed the outcome of each API call by the time it
 * prints shown. The test first checks those prints, then inspects the views the form built. It
 * reads the grid's rows, header columns and cells through its DataGridView. The image widget's
 * view holds the ImageView at index 0 and the overlay container at index 1.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

/**
 * kony.ui.DataGrid, kony.ui.Image2 and kony.ui.FlexContainer's methods from a script: the grid's
 * row methods and index check, overlay widgets over the image, the container's add/addAt/widgets;
 * the form shows them, and a tapped row reaches onRowSelected.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/datagrid")
public class DataGridImage2Test {
    @Test
    public void gridRowsImageOverlaysAndContainerMethodsWorkFromAScript() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        assertTrue(AppHarness.prints().contains("rows 3: kiwi plum pear"));
        // Each error 11001 print comes from a call the widget rejected, such as removeAt with an
        // index outside the rows.
        assertTrue(AppHarness.prints().contains("removeAt error 11001"));
        assertTrue(AppHarness.prints().contains("overlay parent true"));
        assertTrue(AppHarness.prints().contains("overlay error 11001"));
        assertTrue(AppHarness.prints().contains("box 2 first two"));

        FormWidget form = main.getCurrentForm();
        DataGridView grid = (DataGridView) form.getChildWidget("grid").widgetView;
        assertEquals(3, grid.getRows().size());
        // Index 1 is the second row. Its header's column 1 has the id qty, and the cell under that
        // id shows 7.
        DataGridView.Row row = grid.getRows().get(1);
        assertEquals("qty", row.getHeader().getColumns().get(1).getId());
        assertEquals("7", ((TextView) row.getCells().get("qty")).getText().toString());
        ((View) row.getCells().get("name").getParent()).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("row selected 1"), 5000));

        ViewGroup image = (ViewGroup) form.getChildWidget("img").widgetView;
        assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
        ViewGroup overlays = (ViewGroup) image.getChildAt(1);
        // The overlay's view may be added after shown is printed, so the test waits until the
        // container has its one child.
        assertTrue(AppHarness.waitFor(() -> overlays.getChildCount() == 1, 5000));
        assertEquals("overlay", ((TextView) overlays.getChildAt(0)).getText().toString());
    }
}
