/*
 * Exposes kony.ui as a set of class libraries, one WidgetClass per script class, each pairing the
 * class name with a model type and a duplicate-free method list. A script's new call goes to
 * createInstance, which checks the property table, gets a model from create (reflection unless
 * overridden) or builds it directly, and passes on the basic, layout and platform tables. Each
 * method call first meets the subclass's execute, which hands its own names to a helper library.
 * The rest reach WidgetClass.execute, which sends the common widget methods to the widget library
 * and every other name to the form library, both fetched from WindowLibrary once.
 */
package app.ui;

import com.solvavo.api.ui.BottomSheetWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.InputFieldWidget;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.api.ui.PickerViewWidget;
import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The widget classes of kony.ui (Form2, FlexContainer, Label, Button ...): new kony.ui.X(basic,
 * layout, platform) makes the widget model from the three property tables. The common widget
 * methods (setVisibility, setEnabled, setFocus, the gesture recognizers, removeFromParent ...) go
 * to the "widget" library, the form and container methods to the form library, and the others to
 * the model's own invokeApi.
 */
public class WidgetClassLibrary extends JSLibrary {
    /**
     * Methods every widget class gets. The WidgetClass constructor puts them first in each class's
     * method list, and WidgetClass.execute sends exactly these names to the widget library.
     */
    static final String[] WIDGET_METHODS = {"setVisibility", "setFocus", "setEnabled", "setGestureRecognizer",
            "addGestureRecognizer", "removeGestureRecognizer", "setBadge", "getBadge", "applyAnimation",
            "removeFromParent", "animate", "getPreferredSize", "convertPointToWidget", "convertPointFromWidget",
            "clone"};
    /**
     * Container methods, listed for Form2, FlexContainer, FlexScrollContainer and Popup. Only
     * FlexContainerClass claims them for its own KonyFlexContainerLib; in Form2 and Popup they
     * fall through to the form library.
     */
    static final String[] CONTAINER_METHODS = {"add", "addAt", "remove", "removeAt", "removeAll", "widgets",
            "replaceAt", "setDefaultUnit", "forceLayout", "scrollToWidget", "scrollToBeginning", "scrollToEnd",
            "setContentOffset"};
    /**
     * Listed only by Form2, which claims nothing on the way, so they reach the form library
     * through WidgetClass.execute.
     */
    static final String[] FORM_METHODS = {"show", "destroy"};

    @Override
    public String getNameSpace() {
        return "kony.ui";
    }

    @Override
    public String[] getMethods() {
        // No functions under kony.ui itself; everything is reached through the classes that
        // getClasses returns.
        return new String[0];
    }

    @Override
    public Library[] getClasses() {
        // Each call builds fresh class objects, and with them fresh helper libraries in the
        // subclasses' lib fields. Form2, Label, Button, Camera, Line, TextBox2, RadioButtonGroup
        // and Slider are plain WidgetClass entries that route only through WidgetClass.execute.
        // FlexScrollContainer reuses FlexContainerClass with its own name and model type.
        return new Library[]{
                new WidgetClass("kony.ui.Form2", FormWidget.class, CONTAINER_METHODS, FORM_METHODS),
                new FlexContainerClass(),
                new FlexContainerClass("kony.ui.FlexScrollContainer", FlexScrollContainer.class),
                new WidgetClass("kony.ui.Label", LabelWidget.class),
                new WidgetClass("kony.ui.Button", ButtonWidget.class),
                new WidgetClass("kony.ui.Camera", com.solvavo.api.ui.CameraWidget.class, new String[]{"startVideoCapture", "stopVideoCapture"}),
                new WidgetClass("kony.ui.Line", com.solvavo.api.ui.Line.class),
                new ToastClass(),
                new BrowserClass(),
                new ReactNativeContainerClass(),
                new CordovaBrowserClass(),
                new ArRendererClass(),
                new SwitchClass(),
                new BottomSheetClass(),
                new NativeContainerClass(),
                new PickerViewClass(),
                new WidgetClass("kony.ui.TextBox2", InputFieldWidget.class, new String[]{"setSelection", "getSelection"}),
                new DataGridClass(),
                new Image2Class(),
                new CanvasClass(),
                new TextAreaClass(),
                new PopupClass(),
                new CollectionViewClass(),
                new CalendarClass(),
                new WidgetClass("kony.ui.RadioButtonGroup", com.solvavo.api.ui.RadioButtonGroupWidget.class),
                new WidgetClass("kony.ui.Slider", com.solvavo.api.ui.SliderWidget.class),
        };
    }

    /** One widget class: its constructor and methods. */
    public static class WidgetClass extends JSLibrary {
        private final String name;
        private final Class<? extends LuaWidget> type;
        /**
         * Package-visible and built once by the constructor; getMethods hands out this same array.
         */
        final String[] methods;
        /**
         * Shared by every widget class; both are set together on the first execute of any of them
         * and never reset here.
         */
        private static Library widgetLibrary;
        private static Library formLibrary;

        /**
         * Keeps insertion order and drops repeats: WIDGET_METHODS first, then each own list in
         * turn. Form2 thus gets 15 common names, 13 container names, then show and destroy, 30 in
         * all; a name given twice is listed once, at its first place.
         */
        public WidgetClass(String name, Class<? extends LuaWidget> type, String[]... own) {
            this.name = name;
            this.type = type;
            Set<String> all = new LinkedHashSet<String>(Arrays.asList(WIDGET_METHODS));
            for (String[] list : own) {
                all.addAll(Arrays.asList(list));
            }
            methods = all.toArray(new String[0]);
        }

        @Override
        public String getNameSpace() {
            return name;
        }

        @Override
        public String[] getMethods() {
            return methods;
        }

        /** new X(basic, layout, platform): the basic properties are needed, the others may be left out. */
        @Override
        public Object createInstance(Object[] args, long jsObject) {
            // Only the basic table is required. A layout or platform argument that is missing or
            // is not a table becomes null, so new X(basic) and new X(basic, 5) both reach init
            // with a null layout.
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to " + name + ": a table of properties is expected");
            }
            LuaWidget widget = create((LuaTable) args[0]);
            // The model is linked to its script object before init runs, so init can already use
            // jsObject.
            widget.jsObject = jsObject;
            widget.init((LuaTable) args[0], args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
            return widget;
        }

        /** A new model of the class. */
        protected LuaWidget create(LuaTable basic) {
            try {
                // The model type's no-argument constructor is used; if it is missing or
                // inaccessible, or if it throws, the call ends in error 100 naming the class.
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new LuaError(100, "Error", name + " could not be created: " + e);
            }
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            // Both libraries are fetched together under the class lock on the first call to any
            // widget class; later calls find them set and skip the fetch.
            synchronized (WidgetClass.class) {
                if (widgetLibrary == null) {
                    widgetLibrary = WindowLibrary.widgetLibrary();
                    formLibrary = WindowLibrary.formLibrary();
                }
            }
            // Only the fifteen common names go to the widget library. Every other name, including
            // one that no library lists, goes on to the form library unchecked.
            if (Arrays.asList(WIDGET_METHODS).contains(api)) {
                return widgetLibrary.execute(api, params);
            }
            return formLibrary.execute(api, params);
        }
    }

    /** kony.ui.Toast: new kony.ui.Toast(config) takes its text, duration, alignConfig ...; show() shows it. */
    public static class ToastClass extends WidgetClass {
        /**
         * One bridge per ToastClass object, and so one per getClasses call.
         */
        private final ToastBridge bridge = new ToastBridge();

        public ToastClass() {
            // ToastBridge.methods both extend the method list and are the names that execute hands
            // to the bridge.
            super("kony.ui.Toast", ToastWidget.class, ToastBridge.methods);
        }

        @Override
        protected LuaWidget create(LuaTable basic) {
            // The model takes only the basic table here; createInstance still calls init
            // afterwards with all three tables.
            return new ToastWidget(basic);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(ToastBridge.methods).contains(api)) {
                return bridge.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /**
     * kony.ui.Browser: the browser widget (com.solvavo.api.ui.BrowserWidget); its own methods go to
     * kony.ui.WebWidget (WebWidgetLib).
     */
    public static class BrowserClass extends WidgetClass {
        /**
         * Extra names registered for kony.ui.Browser; execute hands each of them to WebWidgetLib.
         */
        public static final String[] BROWSER_METHODS = {"reload", "goBack", "goForward", "canGoBack",
                "canGoForward", "clearHistory", "loadData", "evaluateJavaScript", "evaluateJavaScriptAsync",
                "setResponse", "setSafeBrowsingResponse", "registerFileDownloadCallback"};
        private WebWidgetLib webWidgetLib;

        public BrowserClass() {
            super("kony.ui.Browser", com.solvavo.api.ui.BrowserWidget.class, BROWSER_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(BROWSER_METHODS).contains(api)) {
                // The WebWidgetLib is made under this object's lock on the first browser method
                // call and reused for later ones; the common names never create it.
                synchronized (this) {
                    if (webWidgetLib == null) {
                        webWidgetLib = new WebWidgetLib();
                    }
                }
                return webWidgetLib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /**
     * kony.ui.ReactNativeContainer: a React Native app (reactNativeAppID, the bundle
     * <appID>/index.android.bundle of the assets; pspConfig nativeModulePackages) in a
     * com.solvavo.api.ui.ReactNativeContainerWidget.
     */
    public static class ReactNativeContainerClass extends WidgetClass {
        public ReactNativeContainerClass() {
            // No own methods, so every call goes through WidgetClass.execute.
            super("kony.ui.ReactNativeContainer", com.solvavo.api.ui.ReactNativeContainerWidget.class);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            // Builds the model straight from the three tables through its constructor instead of
            // create and init. Layout and platform follow the same rule as elsewhere: missing or
            // not a table means null.
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.ReactNativeContainer: a table of properties is expected");
            }
            return new com.solvavo.api.ui.ReactNativeContainerWidget((LuaTable) args[0],
                    args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
        }
    }

    /**
     * kony.ui.BottomSheet: new kony.ui.BottomSheet(config) keeps the config as its model's
     * basicConfig, applied when the sheet is first shown; show, setState, dismiss and destroy go
     * to BottomSheetLib.
     */
    public static class BottomSheetClass extends WidgetClass {
        private final BottomSheetLib lib = new BottomSheetLib();

        public BottomSheetClass() {
            super("kony.ui.BottomSheet", BottomSheetWidget.class, BottomSheetLib.methodNames);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            // The usual checks, create and init run first, so args[0] is known to be a table by
            // the time it is stored as basicConfig on the script object.
            Object widget = super.createInstance(args, jsObject);
            KonyJSVM.setModelProperty(jsObject, "basicConfig", args[0]);
            return widget;
        }

        @Override
        protected LuaWidget create(LuaTable basic) {
            // Like WidgetClass.create, but the basic table goes to the constructor.
            return new BottomSheetWidget(basic);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(BottomSheetLib.methodNames).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.PickerView: setComponentData and setSelectedKeyInComponent go to PickerViewLib. */
    public static class PickerViewClass extends WidgetClass {
        /**
         * Both names go to the PickerViewLib made with this class object; all other names fall
         * through to WidgetClass.execute.
         */
        private static final String[] PICKER_METHODS = {"setComponentData", "setSelectedKeyInComponent"};
        private final PickerViewLib lib = new PickerViewLib();

        public PickerViewClass() {
            super("kony.ui.PickerView", PickerViewWidget.class, PICKER_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(PICKER_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.NativeContainer: a container view that the script's onCreated fills. */
    public static class NativeContainerClass extends WidgetClass {
        public NativeContainerClass() {
            super("kony.ui.NativeContainer", NativeContainer.class);
        }

        @Override
        protected LuaWidget create(LuaTable basic) {
            // The basic table goes to the constructor; init still follows in createInstance with
            // all three tables.
            return new NativeContainer(basic);
        }
    }

    /**
     * kony.ui.CordovaBrowser: a Cordova page (com.solvavo.api.ui.CordovaBrowserWidget); its own
     * methods go to kony.ui.CordovaWebWidget (CordovaWebWidgetLib).
     */
    public static class CordovaBrowserClass extends WidgetClass {
        /**
         * BROWSER_METHODS without setResponse and registerFileDownloadCallback: ten names, all
         * handed to CordovaWebWidgetLib.
         */
        public static final String[] CORDOVA_METHODS = {"reload", "goBack", "goForward", "canGoBack",
                "canGoForward", "clearHistory", "loadData", "evaluateJavaScript", "evaluateJavaScriptAsync",
                "setSafeBrowsingResponse"};
        private CordovaWebWidgetLib cordovaLib;

        public CordovaBrowserClass() {
            super("kony.ui.CordovaBrowser", com.solvavo.api.ui.CordovaBrowserWidget.class, CORDOVA_METHODS);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            // Builds the model straight from the three tables, as ReactNativeContainerClass does,
            // with the same null rule for a layout or platform argument that is missing or not a
            // table.
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.CordovaBrowser: a table of properties is expected");
            }
            return new com.solvavo.api.ui.CordovaBrowserWidget((LuaTable) args[0],
                    args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(CORDOVA_METHODS).contains(api)) {
                // Made lazily under this object's lock on the first Cordova method call, then
                // reused.
                synchronized (this) {
                    if (cordovaLib == null) {
                        cordovaLib = new CordovaWebWidgetLib();
                    }
                }
                return cordovaLib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.ARRenderer: the AR widget (ArWidget); its own methods go to ARRendererLib. */
    public static class ArRendererClass extends WidgetClass {
        /**
         * add and remove are also container method names, but this class does not list
         * CONTAINER_METHODS, so here they reach ARRendererLib.
         */
        static final String[] AR_METHODS = {"add", "remove", "startRendering", "stopRendering",
                "startARImageDetection", "stopARImageDetection", "hostCloudAnchor", "resolveCloudAnchor"};
        private final ARRendererLib lib = new ARRendererLib();

        public ArRendererClass() {
            super("kony.ui.ARRenderer", ArWidget.class, AR_METHODS);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.ARRenderer: a table of properties is expected");
            }
            // The AR model takes the three tables in its constructor; create and init are not
            // used.
            return new ArWidget((LuaTable) args[0], args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(AR_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.Switch: the model (com.solvavo.api.ui.SwitchWidgetModel) takes the three tables itself. */
    public static class SwitchClass extends WidgetClass {
        public SwitchClass() {
            // With no own methods, a switch lists only the fifteen common names; any other call
            // reaches the form library.
            super("kony.ui.Switch", com.solvavo.api.ui.SwitchWidgetModel.class);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.Switch: a table of properties is expected");
            }
            return new com.solvavo.api.ui.SwitchWidgetModel((LuaTable) args[0],
                    args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
        }
    }

    /** kony.ui.FlexContainer (and kony.ui.FlexScrollContainer): its container methods are KonyFlexContainerLib's. */
    public static class FlexContainerClass extends WidgetClass {
        /**
         * Each FlexContainerClass object, the FlexScrollContainer one included, has its own
         * KonyFlexContainerLib.
         */
        private final KonyFlexContainerLib lib = new KonyFlexContainerLib();

        public FlexContainerClass() {
            this("kony.ui.FlexContainer", AppLevelContainer.class);
        }

        /**
         * Both flex classes list the same container names; they differ only in script name and
         * model type.
         */
        public FlexContainerClass(String name, Class<? extends LuaWidget> type) {
            super(name, type, CONTAINER_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            // Container calls are caught here, before WidgetClass.execute would send them to the
            // form library.
            if (Arrays.asList(CONTAINER_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.DataGrid (com.solvavo.api.ui.DataGridWidget): its row methods go to DataGridLib. */
    public static class DataGridClass extends WidgetClass {
        /**
         * removeAt and removeAll share names with CONTAINER_METHODS, but this class does not list
         * those, so here they go to DataGridLib.
         */
        static final String[] GRID_METHODS = {"setData", "addAll", "addDataAt", "setDataAt", "removeAt", "removeAll"};
        private final DataGridLib lib = new DataGridLib();

        public DataGridClass() {
            super("kony.ui.DataGrid", com.solvavo.api.ui.DataGridWidget.class, GRID_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(GRID_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.Image2 (com.solvavo.api.ui.ImageWidget): its overlay methods go to OverlayImageLib. */
    public static class Image2Class extends WidgetClass {
        /**
         * Both overlay names go to OverlayImageLib; the fifteen common names and any others go on
         * to WidgetClass.execute.
         */
        static final String[] OVERLAY_METHODS = {"addOverlayWidgets", "removeOverlayWidgets"};
        private final OverlayImageLib lib = new OverlayImageLib();

        public Image2Class() {
            super("kony.ui.Image2", com.solvavo.api.ui.ImageWidget.class, OVERLAY_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(OVERLAY_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /**
     * kony.ui.Canvas: the shape canvas (ShapeCanvas) takes the three tables itself; addShapes,
     * updateShapes, removeShapes and clear go to CanvasLib.
     */
    public static class CanvasClass extends WidgetClass {
        static final String[] CANVAS_METHODS = {"addShapes", "updateShapes", "removeShapes", "clear"};
        private final CanvasLib lib = new CanvasLib();

        public CanvasClass() {
            super("kony.ui.Canvas", ShapeCanvas.class, CANVAS_METHODS);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.Canvas: a table of properties is expected");
            }
            // The three tables go to the constructor rather than to init.
            ShapeCanvas canvas = new ShapeCanvas((LuaTable) args[0],
                    args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
            // jsObject is stored on the canvas, as WidgetClass.createInstance does for the models
            // it makes.
            canvas.jsObject = jsObject;
            return canvas;
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(CANVAS_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.TextArea2: the multi-line text field (com.solvavo.api.ui.TextAreaWidget) takes the three tables itself. */
    public static class TextAreaClass extends WidgetClass {
        public TextAreaClass() {
            super("kony.ui.TextArea2", com.solvavo.api.ui.TextAreaWidget.class);
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            if (args.length == 0 || !(args[0] instanceof LuaTable)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.TextArea2: a table of properties is expected");
            }
            return new com.solvavo.api.ui.TextAreaWidget((LuaTable) args[0],
                    args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null,
                    args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null);
        }
    }

    /** kony.ui.Popup: a container (PopupController) shown over the form by show() and closed by dismiss(). */
    public static class PopupClass extends WidgetClass {
        /**
         * show and dismiss are handled here without a helper library. show is also a Form2 name,
         * but there it reaches the form library.
         */
        static final String[] POPUP_METHODS = {"show", "dismiss"};

        public PopupClass() {
            super("kony.ui.Popup", PopupController.class, CONTAINER_METHODS, POPUP_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(POPUP_METHODS).contains(api)) {
                // The popup model itself must come first; a missing first argument or any other
                // widget type gives error 11001.
                if (params.length == 0 || !(params[0] instanceof PopupController)) {
                    throw new LuaError(11001, "Error", "Invalid type of arguments to kony.ui.Popup " + api);
                }
                if (api.equals("show")) {
                    ((PopupController) params[0]).show();
                } else {
                    ((PopupController) params[0]).dismiss();
                }
                // The script gets no values back from show or dismiss.
                return null;
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.CollectionView: its data and scroll methods go to CollectionViewLib. */
    public static class CollectionViewClass extends WidgetClass {
        /**
         * Thirteen names, all for CollectionViewLib; removeAll shares its name with
         * CONTAINER_METHODS, which this class does not list.
         */
        private static final String[] COLLECTION_METHODS = {"addAll", "addDataAt", "setData", "setDataAt", "removeAll",
                "removeDataAt", "addSectionAt", "removeSectionAt", "setSectionAt", "getVisibleItems",
                "getIndicesForVisibleItems", "appendLayoutDataAt", "scrollToItemAtIndex"};
        private final CollectionViewLib lib = new CollectionViewLib();

        public CollectionViewClass() {
            super("kony.ui.CollectionView", CollectionView.class, COLLECTION_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(COLLECTION_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }

    /** kony.ui.Calendar: clear, navigateToNextMonth and navigateToPreviousMonth go to CalendarLibrary. */
    public static class CalendarClass extends WidgetClass {
        /**
         * Three names for CalendarLibrary; every other call goes on to WidgetClass.execute.
         */
        private static final String[] CALENDAR_METHODS = {"clear", "navigateToNextMonth", "navigateToPreviousMonth"};
        private final CalendarLibrary lib = new CalendarLibrary();

        public CalendarClass() {
            super("kony.ui.Calendar", com.solvavo.api.ui.CalendarWidget.class, CALENDAR_METHODS);
        }

        @Override
        public Object[] execute(String api, Object[] params) {
            if (Arrays.asList(CALENDAR_METHODS).contains(api)) {
                return lib.execute(api, params);
            }
            return super.execute(api, params);
        }
    }
}
