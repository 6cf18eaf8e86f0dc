/*
 * Checks that forms shown by the widgetrecording app are written to an XML file under external
 * storage's XMLGen folder. It also checks that a form shown again replaces its earlier record. The
 * test reads the file back through recordedForms and walks widget records with child and own. It
 * drives the app by requiring extra scripts and by clicking the on-screen recording button that
 * findButton locates. Every step polls, because the file is written asynchronously and may be
 * half-written when read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/widgetrecording")
public class WidgetDataRecorderTest {
    @Test
    public void formsShownAreRecordedToXmlAndARecordedFormIsReplaced() throws Exception {
        KonyMain main = AppHarness.start();
        // Waits for both the script's "shown" print and exactly one recorded form.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown") && recordedForms().size() == 1, 5000));
        assertEquals("error 101", AppHarness.prints().get(0));
        assertEquals("setup true", AppHarness.prints().get(1));
        Element form = recordedForms().get(0);
        assertEquals("frmHome", form.getAttribute("ID"));
        assertEquals("kony.ui.Form2", form.getAttribute("Type"));
        Element box = child(form, "box");
        assertEquals("kony.ui.FlexContainer", box.getAttribute("Type"));
        // Sizes are recorded as float strings, so a width of 200 is written as "200.0".
        assertEquals("200.0", box.getAttribute("Width"));
        assertEquals("10.0", box.getAttribute("Left"));
        assertEquals("20.0", box.getAttribute("Top"));
        Element label = child(box, "lbl");
        assertEquals("kony.ui.Label", label.getAttribute("Type"));
        assertEquals("40.0", label.getAttribute("Height"));
        assertEquals("100.0", label.getAttribute("Width"));
        assertEquals("1", label.getAttribute("numberOfLines"));

        // Showing frmNext adds a second form record.
        AppHarness.require("more/next.js");
        assertTrue(AppHarness.waitFor(() -> recordedForms().size() == 2, 5000));
        // Going back to frmHome must not add a third record. The ids must end up in the order
        // frmNext then frmHome, and the home box record must hold a VaryingLefts value of 30.0.
        AppHarness.require("more/back.js");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("button true") && recordedIds().equals(List.of("frmNext", "frmHome"))
                && own(child(recordedForms().get(1), "box"), "VaryingLefts").equals("30.0"), 5000));

        // The box is hidden before the recording button is clicked. The new record must then
        // report VisibilityChanged true while the form list keeps the same two ids.
        View button = findButton(main.getWindow().getDecorView());
        box(main).setVisibility(View.GONE);
        button.performClick();
        assertTrue(AppHarness.waitFor(() -> recordedIds().equals(List.of("frmNext", "frmHome"))
                && own(child(recordedForms().get(1), "box"), "VisibilityChanged").equals("true"), 5000));
    }

    /**
     * Returns the live Android view of the box widget on the form currently shown.
     */
    private static View box(KonyMain main) {
        return main.getCurrentForm().getChildWidget("box").widgetView;
    }

    /**
     * Searches the view tree depth-first for a Button whose text is exactly "Record Widget Data".
     * Returns the first match, or null if there is none.
     */
    private static View findButton(View view) {
        if (view instanceof Button && "Record Widget Data".equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the ID attributes in file order, so callers can check both the count and the order
     * of recorded forms.
     */
    private static List<String> recordedIds() {
        List<String> ids = new ArrayList<>();
        for (Element e : recordedForms()) {
            ids.add(e.getAttribute("ID"));
        }
        return ids;
    }

    /** The forms under AllWidgets of the one recording file. */
    private static List<Element> recordedForms() {
        List<Element> forms = new ArrayList<>();
        // listFiles returns null while XMLGen does not exist yet. Only the first subfolder and its
        // first file are read, so the test relies on a single recording file.
        File[] dirs = new File(Environment.getExternalStorageDirectory(), "XMLGen").listFiles();
        if (dirs == null || dirs.length == 0 || dirs[0].listFiles().length == 0) {
            return forms;
        }
        try {
            // Only the first AllWidgets element is used. Its element children are the form
            // records; text nodes between them are skipped.
            Element all = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(dirs[0].listFiles()[0]).getElementsByTagName("AllWidgets").item(0);
            NodeList nodes = all.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    forms.add((Element) nodes.item(i));
                }
            }
        } catch (Exception e) {
            // written to: read again later
        }
        return forms;
    }

    /** The text of the element's own child of the tag. */
    private static String own(Element element, String tag) {
        // Looks only at direct children, so a tag of the same name inside a nested widget record
        // does not match.
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (tag.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        throw new AssertionError("no " + tag);
    }

    /** The recorded child of the widget with the id. */
    private static Element child(Element parent, String id) {
        // getElementsByTagName searches all descendants, so a label nested in the box can be found
        // starting from the form. The first WidgetData with a matching ID wins.
        NodeList nodes = parent.getElementsByTagName("WidgetData");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (id.equals(((Element) nodes.item(i)).getAttribute("ID"))) {
                return (Element) nodes.item(i);
            }
        }
        throw new AssertionError("no " + id);
    }
}
