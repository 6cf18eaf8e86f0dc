/*
 * Records the on-screen geometry of a form's widget tree (size, position, margins, padding,
 * content size and label line count) together with caller-supplied properties. It appends this
 * data as XML to a timestamped file on external storage. setupRecording stores the record level
 * and the activity's content view, then on the main thread either adds a record button or
 * registers a form-change listener; a click or a form change leads to recordCurrentForm only when
 * debug mode and widget recording are both enabled. recordForm builds or reuses a WidgetData for
 * the form and walks its subtree through recordProperties and recordChildren, then
 * AppData.saveToFile writes that one form by recursing through writeWidget. recordForm sets
 * currentFormIndex, currentFormId and formAlreadyRecorded, which writeFile reads, so a form must
 * be recorded before each save.
 */
package app.ui;

import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.InputFieldWidget;
import com.solvavo.api.ui.KonyContainerView;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.ListBoxWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RichTextWidget;
import com.solvavo.api.ui.TabContainer;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBytesUtil;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Extracts information of the widgets like actual size, padding, margins etc.
 * This information is appended to the xml file WidgetInfo_DATETIME
 */
public class WidgetDataRecorder {
    public static int logLevel = 0;
    private static String TAG = "WidgetDataExtractor";
    /**
     * Maps a form's id string to its WidgetData, so later recordings of the same form update one
     * entry instead of adding another. It is static, so all recorder instances share it.
     */
    private static HashMap<String, WidgetData> formDataCache = new HashMap<String, WidgetData>();
    /**
     * Created on the first recording by ensureAppData. It holds the device info and the WidgetData
     * of every recorded form, in recording order.
     */
    private AppData appData = null;
    /**
     * Mode read from the setup settings and kept within 0..2. With 0, addRecordButton registers
     * the form-change listener; with any other value, the first setup call creates the record
     * button. The value is also reported through getRecordLevel, and recordProperties reads it to
     * decide whether to set everVisible.
     */
    private int recordLevel = 0;
    /**
     * The activity's content view. The record button is added to it, and recordSize uses it as the
     * parent when a widget has neither a parent nor a form.
     */
    private ViewGroup rootContainer = null;
    private Button recordButton = null;
    /**
     * Index into appData.widgets of the form last passed to recordForm; writeFile serializes only
     * that entry. Stays -1 until a form has been recorded.
     */
    private int currentFormIndex = -1;
    /**
     * True when the last recorded form was found in the cache. writeFile then strips that form's
     * old element from the file before appending the new one.
     */
    private boolean formAlreadyRecorded = false;
    /**
     * Id of the last recorded form, matched against the ID attribute of the top-level widget
     * elements when an old record is removed.
     */
    private String currentFormId;
    /**
     * Set on this recorder's first save and never reset, so every later save of the same recorder
     * goes into the same file.
     */
    private String fileTimestamp = null;
    /**
     * Only view id 0 triggers recording; createRecordButton assigns exactly that id to the record
     * button.
     */
    View.OnClickListener recordButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case 0:
                    onRecordClicked();
                    break;
            }
        }
    };

    /**
     * Registered with FormWidget by addRecordButton, so that each form change starts a recording;
     * getRecordLevel hands the current mode to the caller.
     */
    FormWidget.FormChangeListener formChangeListener = new FormWidget.FormChangeListener() {

        @Override
        public void onFormChange() {
            onFormChanged();
        }

        @Override
        public int getRecordLevel() {
            return recordLevel;
        }
    };

    /**
     * Recording proceeds only when debug mode and widget recording are both on; otherwise a click
     * has no effect.
     */
    private void onRecordClicked() {
        if (KonyMain.debugMode && KonyMain.widgetRecordingEnabled)
            recordCurrentForm();

    }

    /**
     * Sizes the button from the screen: height is a fifteenth of the screen height, width a fifth
     * of the screen width, and the left margin centers it horizontally. For a 1080 x 1920 screen
     * that gives 128 high and 216 wide, with a left margin of 540 - 108 = 432. rootContainer must
     * already be set, which setupRecording does before posting this work.
     */
    private Button createRecordButton() {

        recordButton = new Button(KonyMain.getActivityContext());

        recordButton.setId(0);
        recordButton.setText("Record Widget Data");
        recordButton.setHeight(80);
        recordButton.setWidth(140);


        LinearLayout.LayoutParams btnparams;
        btnparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnparams.height = KonyMain.getActContext().getScreenHeight() / 15;
        btnparams.width = KonyMain.getActContext().getScreenWidth() / 5;
        btnparams.leftMargin = KonyMain.getActContext().getScreenWidth() / 2 - btnparams.width / 2;

        rootContainer.addView(recordButton, btnparams);

        recordButton.setOnClickListener(recordButtonListener);
        return recordButton;
    }

    /**
     * Touches views, so it must run on the main thread, which is why setupRecording posts it. With
     * a nonzero level and no button yet, it creates the button; in every other case, including a
     * second call after the button exists, it registers formChangeListener instead.
     */
    private void addRecordButton() {
        if (recordLevel != 0 && recordButton == null) {
            recordButton = createRecordButton();
        } else
            FormWidget.setFormChangeListener(formChangeListener);
    }

    /**
     * Builds AppData and loads the screen size and app name only once per recorder; later calls
     * keep the existing object and the widgets already recorded in it.
     */
    private void ensureAppData() {

        if (appData == null) {
            appData = new AppData();
            appData.loadDeviceInfo();
        }
    }

    /**
     * Looks up the current form by its id, records it and then saves. The save step sits outside
     * the null check, so it runs with whatever currentFormIndex the last recordForm call left.
     */
    private void recordCurrentForm() {
        ensureAppData();
        if (KonyMain.getActContext() != null &&
                KonyMain.getActContext().getCurrentForm() != null) {
            FormWidget currentFormWidget = FormWidget
                    .getForm(KonyMain.getActContext().getCurrentFormId());

            recordForm(currentFormWidget, null);

        }
        //Save to File
        appData.saveToFile();
    }

    /**
     * Native implementation of kony.application.setupWidgetDataRecording()
     *
     * @param params 1) settings table 2) optional table
     */
    public Object[] setupRecording(Object[] params) {

        // Only available in automation mode or in debug mode.
        if (!KonyApplication.automationEnabled && !KonyMain.debugMode) {
            // When neither automation nor debug mode is on, it returns an empty result and changes
            // no state.
            return new Object[0];
        }

        // With no parameters, the stored level and root container stay as before, but the button
        // or listener step below still runs.
        if (params != null && params.length > 0) {
            // Only a second parameter is type-checked here; the first parameter is cast to
            // LuaTable without a check.
            if (params.length > 1 && !(params[1] instanceof LuaTable))
                throw (new LuaError(101, "Error",
                        "Invalid types of parameters passed to kony.application.setupWidgetDataRecording()"));

            int mode = 0;
            LuaTable settings = (LuaTable) params[0];
            Object param = null;

            // in params : mode
            if ((param = settings.getTable("mode")) != LuaNil.nil) {
                // The script number arrives as a Double and is truncated to an int. Out-of-range
                // modes such as 3 or -1 fall back to 0.
                mode = ((Double) param).intValue();
                if (mode < 0 || mode > 2) {
                    mode = 0;
                }

            }

            // init vals
            recordLevel = mode;
            // Content view of the current activity's window; the record button is later added to
            // it.
            rootContainer = (ViewGroup) ((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
        }
        // The view work is posted to the main thread, so the button or listener may not exist yet
        // when this method returns true.
        KonyMain.runOnMainThread(new Runnable() {

            public void run() {
                addRecordButton();
            }
        });
        // Return true when kony.application.setupWidgetDataRecording is successfully invoked
        return new Object[]{true};

    }

    /**
     * Invoked through formChangeListener; it applies the same debug and recording-enabled check as
     * a button click.
     */
    public void onFormChanged() {
        if (KonyMain.debugMode && KonyMain.widgetRecordingEnabled) {
            onRecordClicked();
        }
    }

    /**
     * Ignores a null form. Otherwise it takes the form's WidgetData from the static cache by id
     * or, if absent, creates, binds and appends a new one. It stores the list index and the
     * already-recorded flag for writeFile. Requires appData to exist, which recordCurrentForm
     * ensures.
     */
    public void recordForm(LuaWidget currentFormWidget, HashMap<String, Object> propertieslist) {
        if (currentFormWidget == null)
            return;
        WidgetData formData = null;

        //Check the cache and use the existing record for further changes
        if (formDataCache.get(currentFormWidget.getTable("id")) != null) {
            formData = formDataCache.get(currentFormWidget.getTable("id"));
            // indexOf finds where the cached entry sits in this recorder's widget list, so
            // writeFile picks the right form.
            currentFormIndex = appData.widgets.indexOf(formData);
            formAlreadyRecorded = true;
        } else {
            formData = new WidgetData();
            formData.bindWidget(currentFormWidget);
            appData.widgets.add(formData);
            formDataCache.put(currentFormWidget.getTable("id").toString(), formData);
            // A new entry is always last in the list: with two forms already recorded, the third
            // gets index 2.
            currentFormIndex = appData.widgets.size() - 1;
            formAlreadyRecorded = false;

        }

        // To Get the current Forms Id
        currentFormId = (String) currentFormWidget.getTable("id");

        // Rebinds the record to the widget object passed in, so later measurements and writeWidget
        // read the view shown now.
        if (formData.widget != currentFormWidget)
            formData.widget = currentFormWidget;

        // Level -1 makes recordProperties pass -1 down through recordChildren, so headers,
        // children and footers at every depth are measured.
        formData.recordProperties(-1, propertieslist);

    }

    /**
     * Holds the device info plus one WidgetData per recorded form. It serializes one form at a
     * time into the XML file.
     */
    public class AppData {

        /**
         * Written as a header element and also used as the directory name under XMLGen.
         */
        public String appName = "";
        /**
         * Stays -1 until loadDeviceInfo reads the screen size in pixels; the values are written
         * converted to dp.
         */
        public int screenHeight = -1;
        public int screenWidth = -1;
        /**
         * One entry per recorded form, in first-recording order; currentFormIndex refers to
         * positions in this list.
         */
        public Vector<WidgetData> widgets = new Vector<WidgetData>();

        // helper method to write the rect Info to the file
        private void writeRect(Rect marginOrPaddingInfo, XmlSerializer xmlSerializer) {


            // Values are stored in pixels and converted with pxToDp in the order left, top, right,
            // bottom. On an IOException the trace is printed and the remaining sides are skipped.
            try {
                xmlSerializer.startTag(null, "Left");
                xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(marginOrPaddingInfo.left)));
                xmlSerializer.endTag(null, "Left");

                xmlSerializer.startTag(null, "Top");
                xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(marginOrPaddingInfo.top)));
                xmlSerializer.endTag(null, "Top");

                xmlSerializer.startTag(null, "Right");
                xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(marginOrPaddingInfo.right)));
                xmlSerializer.endTag(null, "Right");

                xmlSerializer.startTag(null, "Bottom");
                xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(marginOrPaddingInfo.bottom)));
                xmlSerializer.endTag(null, "Bottom");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Writes one widget with its headers, children and footers
        private void writeWidget(WidgetData widgetsInfo, XmlSerializer xmlSerializer) {

            int[] pointB;
            try {
                // All attributes of WidgetData must be emitted before its first child element,
                // because an XmlSerializer accepts attributes only directly after startTag. That
                // is why content size, line count and screen position come before Margin.
                xmlSerializer.startTag(null, "WidgetData");
                xmlSerializer.attribute(null, "Type", widgetsInfo.widgetType);
                xmlSerializer.attribute(null, "ID", widgetsInfo.widgetId);
                xmlSerializer.attribute(null, "Top", String.valueOf(CommonUtil.pxToDp(widgetsInfo.top)));
                xmlSerializer.attribute(null, "Left", String.valueOf(CommonUtil.pxToDp(widgetsInfo.left)));
                xmlSerializer.attribute(null, "Height", String.valueOf(CommonUtil.pxToDp(widgetsInfo.height)));
                xmlSerializer.attribute(null, "Width", String.valueOf(CommonUtil.pxToDp(widgetsInfo.width)));
                writeContentSize(xmlSerializer, widgetsInfo.widget);
                writeLabelLines(xmlSerializer, widgetsInfo.widget);

                pointB = new int[2];
                // Screen coordinates are read from the widget's view at save time, not from the
                // values captured during measuring.
                widgetsInfo.widget.getWidget().getLocationOnScreen(pointB);

                xmlSerializer.attribute(null, "LeftFromScreen", String.valueOf(CommonUtil.pxToDp(new Double(pointB[0]).intValue())));
                // The status bar height is subtracted, so the top is measured from below the
                // status bar. For example, a view at screen y 300 with a 75 px status bar gives
                // 225 px before dp conversion.
                xmlSerializer.attribute(null, "TopFromScreen", String.valueOf(CommonUtil.pxToDp(new Double(pointB[1] - KonyMain.statusBarHeight).intValue())));

                // A widget never measured while visible has no margin or padding. Zero rects are
                // stored on the record so the output always contains both elements.
                if (widgetsInfo.margin == null) {
                    widgetsInfo.margin = new Rect(0, 0, 0, 0);
                }

                xmlSerializer.startTag(null, "Margin");
                writeRect(widgetsInfo.margin, xmlSerializer);
                xmlSerializer.endTag(null, "Margin");

                if (widgetsInfo.padding == null) {
                    widgetsInfo.padding = new Rect(0, 0, 0, 0);
                }
                xmlSerializer.startTag(null, "Padding");
                writeRect(widgetsInfo.padding, xmlSerializer);
                xmlSerializer.endTag(null, "Padding");

                // Write Headers if any
                if (widgetsInfo.headers.size() > 0) {
                    // Headers, children and footers are written by recursing into writeWidget, so
                    // nested widgets appear inside their parent's element. Each wrapper is emitted
                    // only when its list is non-empty.
                    xmlSerializer.startTag(null, "Headers");
                    for (int i = 0; i < widgetsInfo.headers.size(); i++) {
                        writeWidget(widgetsInfo.headers.get(i), xmlSerializer);
                    }
                    xmlSerializer.endTag(null, "Headers");
                }

                // Write Children
                if (widgetsInfo.children.size() > 0) {
                    xmlSerializer.startTag(null, "Children");
                    for (int i = 0; i < widgetsInfo.children.size(); i++) {
                        writeWidget(widgetsInfo.children.get(i), xmlSerializer);
                    }
                    xmlSerializer.endTag(null, "Children");
                }

                // Write Footers if any
                if (widgetsInfo.footers.size() > 0) {
                    xmlSerializer.startTag(null, "Footers");
                    for (int i = 0; i < widgetsInfo.footers.size(); i++) {
                        writeWidget(widgetsInfo.footers.get(i), xmlSerializer);
                    }
                    xmlSerializer.endTag(null, "Footers");
                }

                // Saving properties
                xmlSerializer.startTag(null, "Properties");
                // Unlike the wrappers above, Properties and the four Varying lists are always
                // written, even when empty.
                if (widgetsInfo.properties.size() > 0) {
                    for (int i = 0; i < widgetsInfo.properties.size(); i++) {
                        xmlSerializer.startTag(null, "Property");
                        xmlSerializer.startTag(null, "Key");
                        xmlSerializer.text(widgetsInfo.properties.get(i).key);
                        xmlSerializer.endTag(null, "Key");
                        xmlSerializer.startTag(null, "Value");
                        // Boolean values are tagged with xsi:type. The xsi prefix is declared on
                        // the AppData root that writeFile writes for a new file.
                        if (widgetsInfo.properties.get(i).value instanceof Boolean) {
                            xmlSerializer.attribute(
                                    null,
                                    "xsi:type",
                                    "xsd:boolean");
                        }
                        xmlSerializer.text(widgetsInfo.properties.get(i).value
                                .toString());
                        xmlSerializer.endTag(null, "Value");
                        xmlSerializer.endTag(null, "Property");
                    }

                }
                xmlSerializer.endTag(null, "Properties");

                // Saving VaryingTops
                xmlSerializer.startTag(null, "VaryingTops");
                // Values were stored as Doubles of pixel counts and are turned back into ints
                // before pxToDp.
                if (widgetsInfo.varyingTops.size() > 0) {
                    for (int i = 0; i < widgetsInfo.varyingTops.size(); i++) {
                        xmlSerializer.startTag(null, "double");
                        xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widgetsInfo.varyingTops
                                .get(i).intValue())));
                        xmlSerializer.endTag(null, "double");
                    }
                }
                xmlSerializer.endTag(null, "VaryingTops");

                // Saving VaringLefts
                xmlSerializer.startTag(null, "VaryingLefts");
                if (widgetsInfo.varyingLefts.size() > 0) {
                    for (int i = 0; i < widgetsInfo.varyingLefts.size(); i++) {
                        xmlSerializer.startTag(null, "double");
                        xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widgetsInfo.varyingLefts
                                .get(i).intValue())));
                        xmlSerializer.endTag(null, "double");
                    }
                }
                xmlSerializer.endTag(null, "VaryingLefts");

                // Saving VaringHeights
                xmlSerializer.startTag(null, "VaryingHeights");
                if (widgetsInfo.varyingHeights.size() > 0) {
                    for (int i = 0; i < widgetsInfo.varyingHeights.size(); i++) {
                        xmlSerializer.startTag(null, "double");
                        xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widgetsInfo.varyingHeights
                                .get(i).intValue())));
                        xmlSerializer.endTag(null, "double");
                    }
                }
                xmlSerializer.endTag(null, "VaryingHeights");

                // Saving VaringWidths
                xmlSerializer.startTag(null, "VaryingWidths");
                if (widgetsInfo.varyingWidths.size() > 0) {
                    for (int i = 0; i < widgetsInfo.varyingWidths.size(); i++) {
                        xmlSerializer.startTag(null, "double");
                        xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(widgetsInfo.varyingWidths
                                .get(i).intValue())));
                        xmlSerializer.endTag(null, "double");
                    }
                }
                xmlSerializer.endTag(null, "VaryingWidths");
                // True if the widget's view was found not visible in any recording.
                xmlSerializer.startTag(null, "VisibilityChanged");
                xmlSerializer.text(String.valueOf(widgetsInfo.wasHidden));
                xmlSerializer.endTag(null, "VisibilityChanged");

                xmlSerializer.endTag(null, "WidgetData");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // this is the base method that creates the xml file , generating the xmlserializer and the low level code for opening and closing tags.
        private void writeFile(AppData appDataToBeWritten) {

            // The output path is XMLGen/<appName>/WidgetInfo_<timestamp>.xml under external
            // storage.
            final String Directory = "XMLGen/" + appDataToBeWritten.appName;
            RandomAccessFile raf = null;

            String lastLine = null;
            String secondtolastLine = null;
            File file, myDir;
            boolean exists;

            // The file name is created once and reused afterwards
            if (fileTimestamp == null) {
                // Timestamp in the form yyyy-MM-dd_HH:mm:ss, fixed at the first save of this
                // recorder.
                Date now = new Date();
                fileTimestamp = (String) DateFormat.format("yyyy-MM-dd_HH:mm:ss", now);
            }

            try {

                myDir = new File(Environment.getExternalStorageDirectory()
                        .getPath(), Directory);
                if (!myDir.exists())
                    myDir.mkdirs();

                file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Directory + "/"
                        + "WidgetInfo" + "_" + fileTimestamp + ".xml");
                // Captured before any rewrite below. It decides between writing a new document
                // with its header and splicing the widget in before the closing lines.
                exists = file.exists();

                // If we already have this form's record, discard the previous one.
                if (formAlreadyRecorded) {
                    // Parses the existing file and removes the element whose ID equals
                    // currentFormId, together with the node just before it, removing only the
                    // first match. It then writes the document back with a Transformer.
                    try {
                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        // Do not resolve external entities from the file on shared storage
                        try {
                            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                        }
                        docFactory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(file);

                        // Children of the first AllWidgets element, including text nodes between
                        // the elements.
                        NodeList allWidgets = doc.getElementsByTagName("AllWidgets").item(0).getChildNodes();

                        // Widget elements sit at odd indexes; the node before each is removed with it.
                        for (int i = 1; i < allWidgets.getLength(); i += 2) {
                            Node formWidget = allWidgets.item(i);
                            NamedNodeMap attr = formWidget.getAttributes();
                            Node nodeID = attr.getNamedItem("ID");
                            if (nodeID.getNodeValue().equals(currentFormId)) {
                                doc.getElementsByTagName("AllWidgets").item(0).removeChild(formWidget);
                                // The NodeList is live, but removing item i leaves earlier
                                // positions unchanged, so the preceding node is still item i - 1.
                                doc.getElementsByTagName("AllWidgets").item(0).removeChild(allWidgets.item(i - 1));
                                break;
                            }
                        }
                        // Delete and re-create the file before writing the updated document
                        file.delete();
                        // Deleting and recreating empties the file, so the transformed document
                        // fully replaces the old content.
                        file.createNewFile();

                        TransformerFactory transformerFactory = TransformerFactory.newInstance();
                        Transformer transformer = transformerFactory.newTransformer();
                        DOMSource source = new DOMSource(doc);
                        StreamResult result = new StreamResult(file);
                        transformer.transform(source, result);
                    } catch (ParserConfigurationException pce) {
                        pce.printStackTrace();
                    } catch (SAXException saxe) {
                        saxe.printStackTrace();
                    } catch (TransformerConfigurationException tce) {
                        tce.printStackTrace();
                    } catch (TransformerException te) {
                        te.printStackTrace();
                    }
                }

                // If the file exists, position before its last two lines; they are written again after the new widget.
                if (exists) {
                    // Writing starts at offset 0, and that position is kept unless the file has at
                    // least two lines.
                    raf = new RandomAccessFile(file, "rw");
                    raf.seek(0);

                    // Reads the file line by line to total its size in UTF-8 bytes and keeps the
                    // last two lines for re-appending.
                    Scanner scan = new Scanner(file, "UTF-8");
                    int offset = 0;
                    while (scan.hasNextLine()) {
                        secondtolastLine = lastLine;
                        lastLine = scan.nextLine();
                        offset += lastLine.getBytes("UTF-8").length + 1; // +1 for accounting the newline character.
                    }
                    scan.close();

                    if (secondtolastLine != null && lastLine != null) {
                        // Moves the write position back by the byte lengths of the last two lines
                        // plus one newline. The new widget is then written over the closing lines,
                        // which are appended again after it.
                        offset = offset - (lastLine.getBytes("UTF-8").length + secondtolastLine.getBytes("UTF-8").length + 1);
                        raf.seek(offset);
                    }

                } else {
                    // A new file gets the full document: XML declaration, AppData root with the
                    // device header, and the AllWidgets wrapper around the widget.
                    file.createNewFile();
                    raf = new RandomAccessFile(file, "rw");
                }

            } catch (FileNotFoundException fnfe) {
                // Any failure while preparing the file ends the save without writing anything.
                fnfe.printStackTrace();
                return;
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                return;
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return;
            }

            XmlSerializer xmlSerializer = null;

            try {
                // The serializer writes into a StringWriter first, so the closing lines can be
                // added and line ends normalized before one write to the file.
                xmlSerializer = Xml.newSerializer();

                // Each feature is set in its own try, so one unsupported feature does not stop the
                // others; failures are only logged. Indented output puts elements on separate
                // lines, which the line-based splice above works on.
                try {
                    xmlSerializer.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : " + e);
                }
                try {
                    xmlSerializer.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : " + e);
                }
                try {
                    xmlSerializer.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : " + e);
                }
                try {
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG, "Exception in xmlSerializer setFeature : " + e);
                }
                StringWriter sWtr = new StringWriter();
                xmlSerializer.setOutput(sWtr);
                // When appending, no document start or root element is opened, so the serialized
                // text is only the widget element.
                if (!exists) {
                    xmlSerializer.startDocument("UTF-8", true);
                    xmlSerializer.startTag(null, "AppData");
                    xmlSerializer.attribute(null, "xmlns:xsi",
                            "http://www.w3.org/2001/XMLSchema-instance");
                    xmlSerializer.attribute(null, "xmlns:xsd",
                            "http://www.w3.org/2001/XMLSchema");

                    xmlSerializer.startTag(null, "DeviceName");
                    xmlSerializer.text(Build.MODEL);
                    xmlSerializer.endTag(null, "DeviceName");


                    // Display density, the factor between pixels and dp on this device.
                    xmlSerializer.startTag(null, "DevicePixelRatio");
                    xmlSerializer.text(String.valueOf(((AppCompatActivity) KonyMain
                            .getActivityContext()).getResources()
                            .getDisplayMetrics().density));
                    xmlSerializer.endTag(null, "DevicePixelRatio");

                    xmlSerializer.startTag(null, "AppName");
                    xmlSerializer.text(appDataToBeWritten.appName);
                    xmlSerializer.endTag(null, "AppName");

                    xmlSerializer.startTag(null, "ScreenHeight");
                    xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(appDataToBeWritten.screenHeight)));
                    xmlSerializer.endTag(null, "ScreenHeight");

                    xmlSerializer.startTag(null, "ScreenWidth");
                    xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(appDataToBeWritten.screenWidth)));
                    xmlSerializer.endTag(null, "ScreenWidth");

                    xmlSerializer.startTag(null, "AllWidgets");
                }

                // Only the most recently recorded form is written on each save.
                writeWidget(appDataToBeWritten.widgets.get(currentFormIndex), xmlSerializer);

                if (!exists) {
                    xmlSerializer.endTag(null, "AllWidgets");
                    xmlSerializer.endTag(null, "AppData");
                }
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                // Re-attaches the two closing lines that the seek placed the new text over.
                if (lastLine != null) {
                    sWtr.append("\r\n" + secondtolastLine + "\r\n" + lastLine); // adding a newlines
                }
                String xml = sWtr.toString();
                // Turns CRLF into LF, so the file uses one-byte line ends, matching the per-line
                // count used when computing the seek offset.
                xml = xml.replaceAll("\\r\\n", "\n"); // Find the newline sequence in
                // the XML to replace.
                raf.write(xml.getBytes("UTF-8"));
                raf.close();


            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Closes the file on every path, including after a caught exception.
                CommonUtil.closeQuietly(raf);
            }
        }


        /**
         * Adds ContentHeight and ContentWidth attributes in dp. Container and flex views report
         * their own measured size; a CollapsibleScrollView reports its first child's measured
         * size; buttons, labels and rich text report the widget's contentHeight and contentWidth
         * fields. Other widgets get neither attribute, and view types are checked before widget
         * types.
         */
        private void writeContentSize(XmlSerializer xmlSerializer,
                                      LuaWidget inputWdg) {

            try {
                if (inputWdg.getWidget() instanceof KonyContainerView
                        || inputWdg.getWidget() instanceof FlexLayout) {
                    xmlSerializer.attribute(null, "ContentHeight", String
                            .valueOf(CommonUtil.pxToDp(inputWdg.getWidget()
                                    .getMeasuredHeight())));
                    xmlSerializer.attribute(null, "ContentWidth", String
                            .valueOf(CommonUtil.pxToDp(inputWdg.getWidget()
                                    .getMeasuredWidth())));
                } else if (inputWdg.getWidget() instanceof CollapsibleScrollView) {

                    xmlSerializer.attribute(null, "ContentHeight", String
                            .valueOf(CommonUtil
                                    .pxToDp(((CollapsibleScrollView) inputWdg
                                            .getWidget()).getChildAt(0).getMeasuredHeight())));
                    xmlSerializer.attribute(null, "ContentWidth", String
                            .valueOf(CommonUtil
                                    .pxToDp(((CollapsibleScrollView) inputWdg
                                            .getWidget()).getChildAt(0).getMeasuredWidth())));
                } else if (inputWdg instanceof ButtonWidget
                        || inputWdg instanceof LabelWidget
                        || inputWdg instanceof RichTextWidget) {

                    xmlSerializer.attribute(null, "ContentHeight", String
                            .valueOf(CommonUtil.pxToDp(inputWdg.contentHeight)));
                    xmlSerializer.attribute(null, "ContentWidth", String
                            .valueOf(CommonUtil.pxToDp(inputWdg.contentWidth)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes numberOfLines only for labels. When the label's view is a LinearLayout, its first
         * child is the TextView counted; otherwise the view itself is cast to TextView.
         */
        private void writeLabelLines(XmlSerializer xmlSerializer,
                                     LuaWidget inputWdg) {

            try {
                if (inputWdg instanceof LabelWidget) {
                    View labelWdg;
                    labelWdg = inputWdg.getWidget();
                    if (labelWdg instanceof LinearLayout)
                        labelWdg = ((LinearLayout) labelWdg).getChildAt(0);

                    xmlSerializer.attribute(null, "numberOfLines", String
                            .valueOf(((TextView) labelWdg).getLineCount()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the screen size and app name. Any exception sets appName to errorApp, so output
         * goes to that directory; screen fields already read keep their values.
         */
        public void loadDeviceInfo() {

            try {
                screenHeight = KonyMain.getActContext().getScreenHeight();
                screenWidth = KonyMain.getActContext().getScreenWidth();
                appName = AutomationUtil.getAppName(KonyMain.getAppContext());

            } catch (Exception e) {
                appName = "errorApp";
            }
        }

        /**
         * Returns false only if writeFile throws. writeFile catches and prints its own I/O errors,
         * so true does not confirm that the file was written.
         */
        public boolean saveToFile() {
            boolean result = false;
            try {
                writeFile(this);

                Log.d(TAG, "All widgets information is recorded to file "
                        + "WidgetInfo");
                Log.d(TAG, "Please use Power tools to retrieve file from islated storage. "
                        + "WidgetInfo");
                result = true;
            } catch (Exception e) {
                Log.d(TAG, "Unable to save recorded data " + e.getMessage());

            }
            return result;
        }
    }

    //Inner class to hold property name and its value
    public class WidgetProperty {
        /**
         * key is the property name as given by the caller; value is written with toString, and
         * Boolean values are marked as xsd:boolean.
         */
        public String key;
        public Object value;
    }

    //Inner class which would be modelling the widgets with its positioning and sizing details
    public class WidgetData {

        /**
         * widgetType is the qualified name from getTypeName. widget is the live widget whose view
         * is measured and which writeWidget reads again at save time.
         */
        public String widgetType;
        public LuaWidget widget = null;

        /**
         * -1 means not yet measured. The first visible measurement becomes the base value, and
         * later differing values go to the varying lists; all values are in pixels.
         */
        private int top = -1;
        private int left = -1;
        private int height = -1;
        private int width = -1;


        /**
         * Nested records, matched to widgets by id in recordChildren; headers and footers are
         * filled only for forms.
         */
        private Vector<WidgetData> children = new Vector<WidgetData>();
        private Vector<WidgetData> headers = new Vector<WidgetData>();
        private Vector<WidgetData> footers = new Vector<WidgetData>();
        private Vector<WidgetProperty> properties = new Vector<WidgetProperty>();
        private String widgetId = null;
        private Rect margin = null;
        private Rect padding = null;
        /**
         * Distinct values that differed from the base. For example, heights 200, 240, 240, 200
         * leave height at 200 and varyingHeights holding only 240.0.
         */
        private Vector<Double> varyingTops = new Vector<Double>();
        private Vector<Double> varyingLefts = new Vector<Double>();
        private Vector<Double> varyingHeights = new Vector<Double>();
        private Vector<Double> varyingWidths = new Vector<Double>();
        /**
         * Set when the widget's view is found not visible during a recording.
         */
        private boolean wasHidden = false;
        /**
         * Set on a visible recording while the recorder's own level is not 1.
         */
        private boolean everVisible = false;

        /**
         * Maps a widget to a qualified type name. An AlertWidget is matched by class before any
         * string check. AppLevelContainer and FormWidget are tested by class partway down the
         * chain, so the type strings Button, Calendar, Camera, CheckBoxGroup and DataGrid take
         * precedence over them. Unlisted types return the raw type string, and a null widget
         * yields an empty string.
         */
        private String getTypeName() {

            if (widget == null)
                return "";

            String widgetType = widget.getType().intern();

            if (widget instanceof AlertWidget)
                return "kony.ui.Alert";

            if (widgetType.equals("Button")) {
                return "kony.ui.Button";
            } else if (widgetType.equals("Calendar")) {
                return "kony.ui.Calendar";
            } else if (widgetType.equals("Camera")) {
                return "kony.ui.Camera";
            } else if (widgetType.equals("CheckBoxGroup")) {
                return "kony.ui.CheckBoxGroup";
            } else if (widgetType.equals("DataGrid")) {
                return "kony.ui.DataGrid";
            } else if (widget instanceof AppLevelContainer) {
                return "kony.ui.FlexContainer";
            } else if (widget instanceof FormWidget) {
                return "kony.ui.Form2";
            } else if (widgetType.equals("Image2")) {
                return "kony.ui.Image2";
            } else if (widgetType.equals("Label")) {
                return "kony.ui.Label";
            } else if (widgetType.equals("Line")) {
                return "kony.ui.Line";
            } else if (widgetType.equals("ListBox")) {
                return "kony.ui.ListBox";
            } else if (widgetType.equals("Map")) {
                return "kony.ui.Map";
            } else if (widgetType.equals("PickerView")) {
                return "kony.ui.PickerView";
            } else if (widgetType.equals("RadioButtonGroup")) {
                return "kony.ui.RadioButtonGroup";
            } else if (widgetType.equals("RichText")) {
                return "kony.ui.RichText";
            } else if (widgetType.equals("SegmentedUI2")) {
                return "kony.ui.SegmentedUI2";
            } else if (widgetType.equals("Slider")) {
                return "kony.ui.Slider";
            } else if (widgetType.equals("TabPane")) {
                return "kony.ui.TabPane";
            } else if (widgetType.equals("TextArea2")) {
                return "kony.ui.TextArea2";
            } else if (widgetType.equals("TextBox2")) {
                return "kony.ui.TextBox2";
            } else if (widgetType.equals("Browser")) {
                return "kony.ui.Browser";
            }
            return widgetType;
        }

        /**
         * Measures only while the widget's view is visible; sizes and positions are kept in
         * pixels.
         */
        private void recordSize() {
            if (widget == null)
                return;

            // Get the current widget information from widgets to be recorded.
            String message = "Recording widget " + widget.getTable("id");
            boolean isLocalHeader = true;
            LuaWidget widgetParent = widget.getParent();
            LuaWidget formWidget = widget.getFormWidget();

            //Parent NULL scenario check here.
            if (widgetParent != null)
                message = message
                        + "; PARENT: "
                        + widget.getParent().getTable("id");

            if (formWidget != null) {
                message = message
                        + "; PARENT FORM: "
                        + formWidget.getTable("id");
                Vector<LuaWidget> globalHeaders = ((FormWidget) formWidget).getGlobalHeaders();
                if (globalHeaders != null && globalHeaders.size() > 0) {
                    isLocalHeader = !globalHeaders.contains(widget);
                }
            }

            View currentControl = widget.getWidget();

            if (!(widget instanceof FormWidget)) {
                // For a non-form label, button, input field, text area, TextBytesUtil or list box
                // whose parent has no layoutType, the wrapper's first child is measured, so the
                // size is that of the inner control.
                if (widget.getParent() != null && widget.getParent().getTable("layoutType") == LuaNil.nil) {
                    if (widget instanceof LabelWidget || widget instanceof ButtonWidget || widget instanceof InputFieldWidget
                            || widget instanceof TextAreaWidget || widget instanceof TextBytesUtil || widget instanceof ListBoxWidget) {
                        // Special case to fix the size of an input widget
                        currentControl = ((ViewGroup) currentControl).getChildAt(0);
                    }
                }
            }

            // Returns without measuring when no view is available, for example a wrapper without
            // children.
            if (currentControl == null)
                return;

            // Only visible controls are measured
            if (currentControl.getVisibility() == View.VISIBLE) {
                // The parent view is chosen in this order: the parent widget's view, then the form
                // view, then rootContainer.
                View parentControl = null;
                if (widget.getParent() != null) {
                    parentControl = widget.getParent().getWidget();
                } else if (formWidget != null) {
                    parentControl = ((FormWidget) formWidget).getFormView();
                } else {
                    parentControl = rootContainer;
                }
                message = message + "; SIZE:  "
                        + currentControl.getHeight() + " "
                        + currentControl.getWidth();

                // Record the position only if the parent is also visible.
                if (parentControl != null && parentControl.getVisibility() == View.VISIBLE) {
                    recordPosition(currentControl);
                }

                // Heights and widths use the same base-then-varying rule, skipping values already
                // listed.
                if (height == -1)
                    height = currentControl.getHeight();
                else if (height != currentControl.getHeight() && !varyingHeights.contains((new Double(currentControl.getHeight())))) {
                    varyingHeights.add(new Double(currentControl.getHeight()));
                }

                if (width == -1)
                    width = currentControl.getWidth();
                else if (width != currentControl.getWidth() && !varyingWidths.contains((new Double(currentControl.getWidth())))) {
                    varyingWidths.add(new Double(currentControl.getWidth()));
                }

                if (!( widget instanceof FormWidget)) {
                    // Margins and paddings arrive as four-element arrays in left, top, right,
                    // bottom order. They are replaced on each visible recording, so only the
                    // latest values are kept; forms keep null and get zero rects when written.
                    int[] val =	widget.getWidgetViewMargins() ;
                    margin = new Rect(val[0], val[1], val[2],val[3]);
                    val = widget.getWidgetViewPaddings();
                    padding = new Rect(val[0],val[1],val[2], val[3]);
                }
            }
        }

        // Find a recorded child by its widget id in the given list
        private WidgetData findChild(Vector<WidgetData> list, String key) {
            // Linear search returning the first record with the given widget id, or null when none
            // matches; key must not be null.
            WidgetData val = null;
            int cnt = list.size();
            WidgetData current;
            for (int i = 0; i < cnt; i++) {
                current = list.get(i);
                if (key.equals(current.widgetId)) {
                    val = current;
                    break;
                }
            }
            return val;
        }

        /**
         * Returns the matching WidgetProperty object itself, not its value, or null. Order 0 scans
         * from the front and any other order scans from the back.
         */
        private Object getProperty(String key, int order) {
            Object val = null;
            int cnt = properties.size();
            WidgetProperty current;
            if (order == 0) //Check from 0 to cnt - 1
            {
                for (int i = 0; i < cnt; i++) {
                    current = properties.get(i);
                    if (current.key == key) {
                        val = current;
                        break;
                    }
                }
            } else { //Check from cnt - 1 down to 1
                for (int i = cnt - 1; i > 0; i--) {
                    current = properties.get(i);
                    if (current.key == key) {
                        val = current;
                        break;
                    }
                }

            }
            return val;
        }

        /*
                The widgets inside the Form (Children, Headers and footers) are grouped into Vector <LuaWidget>
                The method allows the user to iterate through Vector and check the fields of the object.
                @params ArrayList <LuaWidget> childWidgets : Children Array in one Iteration
                   		int recordLevel :  Level of recording, "ON Form Change" or "ON WIDGET Change"
                   		HashMap <String, Object> childPropertiesList : Child Properties, are these childWdgts header, footer, FlexSegClone
                   		Vector <WidgetData> widgetDataObject : List of WidgetDatas that needs to be populated

               @returns void
        */

        private void recordChildren(ArrayList<LuaWidget> childWidgets, int recordLevel, HashMap<String, Object> childPropertiesList, Vector<WidgetData> widgetDataObject) {

            // Matches each child widget to a record in widgetDataObject by id string, creating and
            // appending one when missing and rebinding it when its widget object changed. Level 1
            // records each child with level 0, which measures it and only creates records for its
            // own children. Level -1 recurses to every depth, and any other level only creates or
            // rebinds records.
            for (int i = 0; i < childWidgets.size(); i++) {
                LuaWidget childWidget = childWidgets.get(i);
                WidgetData ws = findChild(widgetDataObject, childWidget.getTable("id").toString());
                if (ws == null) {
                    ws = new WidgetData();
                    ws.bindWidget(childWidget);
                    widgetDataObject.add(ws);
                }
                if (ws.widget != childWidget) {
                    ws.bindWidget(childWidget);
                }
                if (recordLevel == 1) {
                    ws.recordProperties(0, childPropertiesList);
                } else if (recordLevel == -1) {
                    ws.recordProperties(-1, childPropertiesList);
                }
            }
        }


        // Records the position of a control; x and y are relative to the parent.
        private void recordPosition(View childWidget) {
            // getLeft and getTop are relative to the parent view. Base and varying values follow
            // the same rule as sizes, and any exception is swallowed, leaving the previous values
            // unchanged.
            View parentWidget = null;
            boolean isLocalHeader = false;
            try {
                int[] loc = new int[2];
                childWidget.getLocationInWindow(loc);

                int wdgLeft = childWidget.getLeft();
                int wdgTop = childWidget.getTop();

                // These views are wrapped, so the parent's offset is added.
                if (childWidget instanceof com.solvavo.api.ui.KonyLabel
                        || childWidget instanceof com.solvavo.api.ui.KonyButton
                        || childWidget instanceof com.solvavo.api.ui.TabIcon
                        || childWidget instanceof LineView
                        || childWidget instanceof com.solvavo.api.ui.TextBoxWidget
                        || childWidget instanceof com.solvavo.api.ui.KonyWrappedView) {
                    // Adding the wrapper's offset gives a position relative to the wrapper's
                    // parent. For example, a label at left 10 inside a wrapper at left 30 records
                    // 40.
                    wdgLeft = wdgLeft + ((View) childWidget.getParent()).getLeft();
                    wdgTop = wdgTop + ((View) childWidget.getParent()).getTop();
                }

                if (left == -1)
                    left = wdgLeft;
                else if (left != wdgLeft && !varyingLefts.contains(new Double(wdgLeft)))
                    varyingLefts.add(Double.valueOf(wdgLeft));

                if (top == -1)
                    top = wdgTop;
                else if (top != wdgTop && !varyingTops.contains(new Double(wdgTop)))
                    varyingTops.add(Double.valueOf(wdgTop));
            } catch (Exception e) {
                // ignored
            }

        }

        /**
         * widget must be set before getTypeName, which reads this field; the id is cast to String.
         */
        public void bindWidget(LuaWidget widget) {
            this.widget = widget;
            widgetId = (String) widget.getTable("id");
            widgetType = getTypeName();
        }

        //Records the changes made in WidgetInstances
        public void recordProperties(int recordLevel, HashMap<String, Object> propertieslist) {


            TabContainer tabwidget;
            WidgetProperty newProp;
            FormWidget formWidget;
            View currentControl = null;
            Vector<LuaWidget> headerWidgets;
            Vector<LuaWidget> childWidgets;
            Vector<LuaWidget> footerWidgets;
            HashMap<String, Object> childPropertiesList;
            ArrayList<LuaWidget> headers = new ArrayList<LuaWidget>();
            ArrayList<LuaWidget> footers = new ArrayList<LuaWidget>();
            ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
            //record the Static Size and Position data
            if (widget != null) {
                // Measures when the view is visible; otherwise it only marks the record as having
                // been hidden. The widget's view must not be null here.
                currentControl = widget.getWidget();
                if (currentControl.getVisibility() == View.VISIBLE) {
                    // Both branches measure. everVisible is set only when the recorder's own
                    // level, not the parameter, is not 1.
                    if (WidgetDataRecorder.this.recordLevel != 1) {
                        recordSize();
                        if (!everVisible)
                            everVisible = true;

                    } else {
                        recordSize();
                    }

                } else {
                    wasHidden = true;
                }
            }

            //Record Properties
            if (propertieslist != null && propertieslist.size() > 0) {
                // A non-empty list replaces all earlier properties; a null or empty list keeps
                // them.
                properties.clear();

                LuaTable aTable = new LuaTable();

                for (String propKey : propertieslist.keySet()) {
                    newProp = new WidgetProperty();
                    newProp.key = propKey;
                    newProp.value = propertieslist.get(propKey);
                    properties.add(newProp);
                }
            }

            //For forms know whether it is a vertical container or not
            if (widget instanceof FormWidget && getProperty("IsVerticalContainer", 0) == null) {
                // Forms always carry IsVerticalContainer true; it is added again if a replacement
                // above removed it.
                newProp = new WidgetProperty();
                newProp.key = "IsVerticalContainer";
                newProp.value = true;
                properties.add(newProp);
            }

            // Mark the children as header, footer or template children
            childPropertiesList = new HashMap<String, Object>();
            // The first matching marker wins, in the order header, footer, segment template, tab
            // template. A marker or its Child form becomes the Child form for the next level. For
            // example, a widget recorded with IsHeader passes IsHeaderChild to its children, and
            // they pass it on to theirs.
            if (propertieslist != null && propertieslist.size() > 0) {
                //Find the recordScenario of this level
                if (propertieslist.containsKey("IsHeader") || propertieslist.containsKey("IsHeaderChild")) {
                    childPropertiesList.put("IsHeaderChild", true);
                } else if (propertieslist.containsKey("IsFooter") || propertieslist.containsKey("IsFooterChild")) {
                    childPropertiesList.put("IsFooterChild", true);
                } else if (propertieslist.containsKey("IsSegmentTemplate") || propertieslist.containsKey("IsSegmentTemplateChild")) {
                    childPropertiesList.put("IsSegmentTemplateChild", true);
                } else if (propertieslist.containsKey("IsTabTemplate") || propertieslist.containsKey("IsTabTemplateChild")) {
                    childPropertiesList.put("IsTabTemplateChild", true);
                }
            }
            // Forms split their widgets into headers, body and footers, and each group is recorded
            // into the matching list of this record.
            if (widget instanceof FormWidget) {
                formWidget = (FormWidget) widget;
                headerWidgets = formWidget.getHeaderWidgets();
                if (headerWidgets != null && headerWidgets.size() > 0) {

                    for (int i = 0; i < headerWidgets.size(); i++) {
                        headers.add(headerWidgets.get(i));
                    }
                }

                childWidgets = formWidget.getFormChildWidgets();
                if (childWidgets != null && childWidgets.size() > 0) {

                    for (int i = 0; i < childWidgets.size(); i++) {
                        children.add(childWidgets.get(i));
                    }
                }

                footerWidgets = formWidget.getFooterWidgets();
                if (footerWidgets != null && footerWidgets.size() > 0) {

                    for (int i = 0; i < footerWidgets.size(); i++) {
                        footers.add(footerWidgets.get(i));
                    }
                }

            } else if (widget != null && (widget.getType().equals("SegmentUI2"))) {
                // Row templates come from getCloneBoxes for RecyclerSegUI and from getCloneWidgets
                // otherwise. Each template is added as a child once, and the children are marked
                // IsSegmentTemplate when there is at least one template.
                ArrayList<LuaWidget> segClonedRowTemplate = new ArrayList<LuaWidget>();
                if (widget instanceof RecyclerSegUI) {
                    segClonedRowTemplate = ((RecyclerSegUI) widget).getCloneBoxes();
                } else {
                    segClonedRowTemplate = ((SegmentWidget) widget).getCloneWidgets();
                }
                if (segClonedRowTemplate != null) {
                    int cnt = segClonedRowTemplate.size();
                    LuaWidget cloneTemplate;
                    for (int i = 0; i < cnt; i++) {
                        cloneTemplate = segClonedRowTemplate.get(i);
                        if (childPropertiesList.get("IsSegmentTemplate") == null) {
                            childPropertiesList.put("IsSegmentTemplate", true);
                        }

                        if (!children.contains(cloneTemplate)) {
                            children.add(cloneTemplate);
                        }

                        boolean isTemplateAdded = false;
                        int childWdgCnt = children.size();
                        for (int j = 0; j < childWdgCnt; j++) {
                            if (cloneTemplate == children.get(j)) {
                                isTemplateAdded = true;
                                break;
                            }
                        }
                        if (!isTemplateAdded) {
                            children.add(cloneTemplate);
                        }
                    }
                }
            } else if (widget != null && widget.getType().equals("TabPane")) {
                // Every tab's widget becomes a child, and the children are marked IsTabTemplate
                // when there is at least one tab.
                tabwidget = (TabContainer) widget;
                ArrayList<LuaWidget> tabinfo = tabwidget.getChildWidgets();
                int count = tabinfo.size();
                if (count > 0) {
                    if (!childPropertiesList.containsKey("IsTabTemplate")) {
                        childPropertiesList.put("IsTabTemplate", true);
                    }
                    for (int i = 0; i < count; i++) {
                        children.add(tabinfo.get(i));
                    }
                }
            } else if (widget != null && widget.getType().equals("Calendar")) {
                // Calendar templates are added as children once each and marked
                // IsCalendarTemplate.
                ArrayList<LuaWidget> calClonedTemplate = new ArrayList<LuaWidget>();
                calClonedTemplate = ((CalendarWidget) widget).getClonedTemplates();
                if (calClonedTemplate != null) {
                    int cnt = calClonedTemplate.size();
                    LuaWidget cloneTemplate;
                    for (int i = 0; i < cnt; i++) {
                        cloneTemplate = calClonedTemplate.get(i);
                        if (childPropertiesList.get("IsCalendarTemplate") == null) {
                            childPropertiesList.put("IsCalendarTemplate", true);
                        }

                        if (!children.contains(cloneTemplate)) {
                            children.add(cloneTemplate);
                        }

                        boolean isTemplateAdded = false;
                        int childWdgCnt = children.size();
                        for (int j = 0; j < childWdgCnt; j++) {
                            if (cloneTemplate == children.get(j)) {
                                isTemplateAdded = true;
                                break;
                            }
                        }
                        if (!isTemplateAdded) {
                            children.add(cloneTemplate);
                        }
                    }
                }

            } else if (widget instanceof AppLevelContainer) {
                // The container's own child list is used as the children, replacing the empty list
                // built above.
                children = ((AppLevelContainer) widget).getChildWidgets();
            }
            // Children are always processed, while headers and footers are processed only when the
            // form supplied some. All three use the parameter recordLevel and the same derived
            // child properties.
            recordChildren(children, recordLevel, childPropertiesList, this.children);
            if (headers.size() != 0)
                recordChildren(headers, recordLevel, childPropertiesList, this.headers);
            if (footers.size() != 0)
                recordChildren(footers, recordLevel, childPropertiesList, this.footers);
        }

    }
}
