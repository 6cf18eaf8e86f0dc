/*
 * Keeps a Lua widget's shape list (shapesData) as tables, turns each table into a line shape and
 * hands the shapes to a ShapeCanvasView for drawing. Incoming tables go through addShapes,
 * createShape and parseLine with its parse helpers, and end up in shapesById and shapeTablesById,
 * which are kept in step under the same shape id. The view is built lazily in getWidget while
 * widgetState is KONY_WIDGET_BACKUP, after which the state is KONY_WIDGET_RESTORE. In that state,
 * property changes and the append, update, remove and clear calls push the shape map to the view.
 * cleanup destroys the view and returns to the backup state so the next getWidget rebuilds it from
 * the stored properties.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class ShapeCanvas extends LuaWidget {

    /**
     * Public, non-final property key and error message texts shared by the parsing code; the
     * message strings become the LuaError texts thrown for bad shapesData.
     */
    public static String SHAPES_DATA_KEY = "shapesData";
    public static String INVALID_DATA_MESSAGE = "Invalid shapesData";
    public static String MISSING_SHAPE_ID_MESSAGE = "shapesData does not have mandatory value shapeid";
    public static String MISSING_SHAPE_TYPE_MESSAGE = "shapesData does not have mandatory value shapeType";
    public static String MISSING_LINE_POINTS_MESSAGE = "shapesData does not have mandatory value points for shapeType line";
    public static String DUPLICATE_SHAPE_ID_MESSAGE = "shapesData has duplicate shape identifier ";

    /**
     * Keys read from each individual shape table inside shapesData.
     */
    public static String SHAPE_ID_KEY = "shapeid";
    public static String SHAPE_TYPE_KEY = "shapeType";
    public static String STROKE_COLOR_KEY = "strokeColor";
    public static String LINE_STYLE_KEY = "lineStyle";
    public static String LINE_STYLE_CONFIG_KEY = "lineStyleConfig";
    public static String THICKNESS_KEY = "thickness";
    public static String POINTS_KEY = "points";

    // Canvas view
    private ShapeCanvasView canvas = null;
    // Insertion-ordered collection of all shapes
    private LinkedHashMap<String, CanvasShape> shapesById = new LinkedHashMap();
    // Lua specific shapes tables
    private java.util.HashMap<String, LuaTable> shapeTablesById = new java.util.HashMap();

    /**
     * Builds the widget from a single property table with the default widget configuration.
     */
    public ShapeCanvas(LuaTable propertyTable) {
        super(propertyTable, WidgetConfigProvider.getDefault());
    }

    /**
     * Builds the widget from three separate tables, passing their combined entry count (from
     * countEntries) to the superclass.
     */
    public ShapeCanvas(LuaTable basic, LuaTable layout, LuaTable pspConfig) {
        super(
                0,
                countEntries(basic, layout, pspConfig),
                1.0F,
                true);
        Object value = null;

        // The widget id is taken from basic unconditionally and stored before init runs on all
        // three tables.
        super.setTable(ATTR_WIDGET_ID, ((LuaTable) basic).getTable(ATTR_WIDGET_ID));
        super.init(basic, layout, pspConfig);

        // Skin, visibility and shapesData are copied from basic only when present, so absent keys
        // stay unset instead of being stored as nil.
        value = basic.getTable(ATTR_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, value);
        }
        value = basic.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        }
        value = basic.getTable(SHAPES_DATA_KEY);
        if (value != LuaNil.nil) {
            super.setTable(SHAPES_DATA_KEY, value);
        }
    }

    /** A canvas with a copy of the other canvas's properties (a clone's model). */
    public ShapeCanvas(ShapeCanvas source) {
        // Copy constructor used by createClone.
        super();
        // New containers are made for list and map, so adding or removing top-level properties on
        // the clone does not touch the source, but nested tables such as shapesData are the same
        // objects in both.
        list = new Vector<Object>(source.list);
        map = new Hashtable<Object, Object>(source.map);
    }

    /**
     * A null table counts as zero entries; for example, basic with 3 entries, a null layout and
     * pspConfig with 2 entries gives 5.
     */
    private static int countEntries(LuaTable basic, LuaTable layout, LuaTable pspConfig) {
        return (basic != null ? basic.map.size() : 0) + (layout != null ? layout.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0);
    }

    /**
     * Creates the canvas view and populates it with all required info
     */
    private void createCanvas() {
        // Runs only from getWidget in the backup state, and reads everything from the stored
        // property table so a rebuilt view matches the last set values.
        canvas = new ShapeCanvasView(KonyMain.getActContext());
        Object value = null;

        // Visibility
        value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil) {
            // Conversion type 0 yields a Boolean; a null result leaves the view's default
            // visibility in place.
            value = CommonUtil.convertType(value, 0);
            if (value != null) {
                boolean isVisible = (Boolean) value;
                canvas.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // Skin
        value = super.getTable(ATTR_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(value);
            canvas.setSkin(skin);
        }

        // ShapesData
        value = super.getTable(SHAPES_DATA_KEY);
        // A shapesData value that is not a table is ignored here, so the view starts with no
        // shapes.
        if (value instanceof LuaTable) {
            loadShapes(value);
        }

        // Common setup
        this.widgetState = KONY_WIDGET_RESTORE;
        setWidgetEvents();
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(canvas);
        }
    }

    /**
     * Replaces rather than merges: both maps are emptied first. If addShapes fails, it has already
     * removed what it added, so the view is given an empty map before the error propagates.
     */
    private void loadShapes(Object value) {
        shapesById.clear();
        shapeTablesById.clear();
        try {
            addShapes((LuaTable) value);
            // Pass to canvas to render
            canvas.setShapes(shapesById);
        } catch (Exception e) {
            // Pass to canvas to render
            canvas.setShapes(shapesById);
            // Throw exception
            throw e;
        }
    }

    /**
     * Helper method to create new shape from lua table
     */
    private CanvasShape createShape(LuaTable shapeTable) {
        // Conversion type 2 yields a String, which is why the result is cast directly.
        Object value = shapeTable.getTable(SHAPE_ID_KEY);
        value = CommonUtil.convertType(value, 2);
        String shapeid = null;
        if (value != null) {
            shapeid = (String) value;
        }
        // The id must be non-empty and not already in shapesById. Because addShapes stores each
        // shape before creating the next, duplicates within one batch are caught as well as
        // clashes with earlier shapes.
        if (shapeid == null || shapeid.isEmpty()) {
            throw new LuaError(6001, INVALID_DATA_MESSAGE, MISSING_SHAPE_ID_MESSAGE);
        } else if (shapesById.containsKey(shapeid)) {
            throw new LuaError(6002, INVALID_DATA_MESSAGE, DUPLICATE_SHAPE_ID_MESSAGE + shapeid);
        }

        // Conversion type 1 yields a Double, truncated by intValue, so 0.7 becomes 0.
        value = shapeTable.getTable(SHAPE_TYPE_KEY);
        value = CommonUtil.convertType(value, 1);
        int shapeType = -1;
        boolean hasValidShapeType = false;
        if (value != null) {
            shapeType = ((Double) value).intValue();
            // Whether the type is accepted is decided by IntValidator.isZero on the truncated
            // value.
            hasValidShapeType = IntValidator.isZero(shapeType);
        }
        if (!hasValidShapeType) {
            throw new LuaError(6001, INVALID_DATA_MESSAGE, MISSING_SHAPE_TYPE_MESSAGE);
        }

        // Only type 0 builds a shape, a DashedLine; the id is set only after parseLine accepts the
        // table.
        switch (shapeType) {
            // Line
            case 0:
                DashedLine line = new DashedLine();
                if (parseLine(shapeTable, line)) {
                    line.setShapeId(shapeid);
                    return line;
                }
                // parseLine returns false only for invalid points, hence the points message.
                throw new LuaError(6001, INVALID_DATA_MESSAGE, MISSING_LINE_POINTS_MESSAGE);
            default:
                return null;
        }
    }

    /**
     * Helper method to create new line from lua table
     */
    public boolean parseLine(LuaTable shapeTable, DashedLine line) {
        // Points
        boolean hasValidLinePoints = parsePoints(shapeTable, line, null);
        // Points are the one mandatory property; every other property below falls back to a
        // default instead of failing.
        if (!hasValidLinePoints) {
            return false;
        }

        // strokeColor
        boolean hasValidStrokeColor = parseStrokeColor(shapeTable, line, (LuaTable) null);
        // The null shapes argument in these calls means nothing is written back into the shape
        // table while creating a shape.
        if (!hasValidStrokeColor) {
            line.setStrokeColor(Color.BLACK);
        }

        // lineStyle
        boolean hasValidLineStyle = parseLineStyle(shapeTable, line, null);
        // Style must be parsed before the dash config, because a config is only read when the
        // style is 1 (dashed); an invalid or missing style becomes solid.
        if (!hasValidLineStyle) {
            line.setLineStyle(0);
        } else // lineStyleConfig
        if (line.getLineStyle() == 1) {
            boolean hasLineStyleConfig = parseLineStyleConfig(shapeTable, line, null);
            if (!hasLineStyleConfig) {
                // Default dash pattern for a dashed line with no valid config: "1px" dash and
                // "1px" gap.
                LuaTable list = new LuaTable();
                list.list.add("1px");
                list.list.add("1px");
                line.setLineStyleConfig(list);
            }
        }

        // thickness
        boolean hasValidLineWidth = parseThickness(shapeTable, line, null);
        if (!hasValidLineWidth) {
            // Default thickness when none is given or its unit is not in CanvasShape.VALID_UNITS.
            line.setThickness("1px");
        }

        return true;
    }

    /**
     * Helper method to parse line points from lua table
     */
    private boolean parsePoints(LuaTable shapeTable, DashedLine line, LuaTable shapes) {
        // Accepts only a table whose size is exactly 2 and whose entries all pass isValidPoint; a
        // three-entry table is rejected before the loop runs.
        Object value = null;
        boolean hasValidPoints = false;
        LuaTable points = null;
        value = shapeTable.getTable(POINTS_KEY);
        if (value instanceof LuaTable) {
            points = (LuaTable) value;
            if (points.size() == 2) {
                Object point;
                // hasValidPoints ends as the result for the last point checked, so one bad point
                // makes the whole list invalid.
                for (Enumeration e = points.list.elements(); e.hasMoreElements();) {
                    // Stop at the first invalid point
                    point = e.nextElement();
                    hasValidPoints = isValidPoint(point);
                    if (hasValidPoints) {
                        continue;
                    }
                    break;
                }
            }
        }
        if (hasValidPoints) {
            // shapes is non-null only on the update path, where the accepted points are written
            // back into the stored shape table.
            if (shapes != null) {
                shapes.setTable(POINTS_KEY, value);
            }
            // On failure the line's points are not touched, so an update with bad points keeps
            // whatever the line already had.
            line.setPoints(points);
        }

        return hasValidPoints;
    }

    /**
     * Helper method to validate given point object is valid
     */
    private boolean isValidPoint(Object point) {
        Object x = null, y = null;
        boolean hasValidPoint = false;
        if (point instanceof LuaTable) {
            LuaTable pointLuaTable = (LuaTable) point;
            // A point must be a two-element table of x and y, and both converted values must be
            // non-null and accepted by CommonUtil.hasUnit with CommonUtil.DIMENSION_UNITS.
            if (pointLuaTable.list.size() == 2) {
                // Positions 0 and 1 of the point's list are taken as x and y; each is converted to
                // a string before its unit is checked.
                x = pointLuaTable.list.elementAt(0);
                y = pointLuaTable.list.elementAt(1);
                x = CommonUtil.convertType(x, 2);
                y = CommonUtil.convertType(y, 2);
                if (x != null && y != null && CommonUtil.hasUnit((String) x, CommonUtil.DIMENSION_UNITS)
                        && CommonUtil.hasUnit((String) y, CommonUtil.DIMENSION_UNITS)) {
                    hasValidPoint = true;
                }
            }
        }
        return hasValidPoint;
    }

    /**
     * Helper method to parse strokeColor from lua table
     */
    private boolean parseStrokeColor(LuaTable shapeTable, CanvasShape line, LuaTable shapes) {
        // Takes a CanvasShape rather than a DashedLine because only setStrokeColor is needed.
        Object value = null;
        boolean hasValidStrokeColor = false;
        value = shapeTable.getTable(STROKE_COLOR_KEY);
        // Only string values are parsed; any other type, or a string that ColorParser.toColor
        // rejects with an exception, returns false so the caller keeps its default or existing
        // color.
        if (value instanceof String) {
            try {
                int color = ColorParser.toColor(value);
                line.setStrokeColor(color);
                hasValidStrokeColor = true;
                if (shapes != null) {
                    shapes.setTable(STROKE_COLOR_KEY, value);
                }
            } catch (Exception e) {
                // Parsing error
                hasValidStrokeColor = false;
            }
        }

        return hasValidStrokeColor;
    }

    /**
     * Helper method to parse lineStyle from lua table
     */
    private boolean parseLineStyle(LuaTable shapeTable, DashedLine line, LuaTable shapes) {
        Object value = null;
        boolean hasValidLineStyle = false;
        value = shapeTable.getTable(LINE_STYLE_KEY);
        // The value is converted to a Double and truncated, so 1.9 selects dashed (1); any result
        // other than 0 or 1 is rejected.
        value = CommonUtil.convertType(value, 1);
        if (value != null) {
            int lineStyle = ((Double) value).intValue();
            switch (lineStyle) {
                case 0:// Solid
                    line.setLineStyle(0);
                    hasValidLineStyle = true;
                    break;
                case 1:// Dashed
                    line.setLineStyle(1);
                    hasValidLineStyle = true;
                    break;
                default:
                    break;
            }
        }
        if (hasValidLineStyle && shapes != null) {
            // The converted Double, not the raw input, is written back into the stored table.
            shapes.setTable(LINE_STYLE_KEY, value);
        }
        return hasValidLineStyle;
    }

    /**
     * Helper method to parse lineStyleConfig from lua table
     */
    private boolean parseLineStyleConfig(LuaTable shapeTable, DashedLine line, LuaTable shapes) {
        // A one-entry table such as {"4px"} fails the size check and returns false, so parseLine
        // falls back to the "1px" pair.
        Object value = null;
        // Starts true; a non-table value or a table with fewer than two entries sets it false
        // before the loop.
        // Entries that convert to null are skipped; any other entry failing VALID_UNITS rejects
        // the whole list and leaves the line's config as it was.
        boolean hasValidLineDashPattern = true;
        LuaTable list = null;
        value = shapeTable.getTable(LINE_STYLE_CONFIG_KEY);
        if (value instanceof LuaTable) {
            list = (LuaTable) value;
            hasValidLineDashPattern = list.size() >= 2;
            if (hasValidLineDashPattern) {
                Object pattern = null;
                // The whole table is stored on the line as given, including any entries that
                // converted to null and were skipped here.
                for (Enumeration e = list.list.elements(); e.hasMoreElements();) {
                    pattern = e.nextElement();
                    pattern = CommonUtil.convertType(pattern, 2);
                    if (pattern != null && !CommonUtil.hasUnit((String) pattern, CanvasShape.VALID_UNITS)) {
                        hasValidLineDashPattern = false;
                        break;
                    }
                }
                if (hasValidLineDashPattern) {
                    line.setLineStyleConfig(list);
                    if (shapes != null) {
                        shapes.setTable(LINE_STYLE_CONFIG_KEY, value);
                    }
                }
            }
        } else {
            hasValidLineDashPattern = false;
        }

        return hasValidLineDashPattern;
    }

    /**
     * Helper method to parse lineWidth from lua table
     */
    private boolean parseThickness(LuaTable shapeTable, DashedLine line, LuaTable shapes) {
        // The thickness must convert to a string with a unit in CanvasShape.VALID_UNITS; the
        // string is stored as is, unit included.
        Object value = null;
        boolean hasValidLineWidth = false;
        value = shapeTable.getTable(THICKNESS_KEY);
        value = CommonUtil.convertType(value, 2);
        if (value != null && CommonUtil.hasUnit((String) value, CanvasShape.VALID_UNITS)) {
            hasValidLineWidth = true;
            line.setThickness((String) value);
            if (shapes != null) {
                shapes.setTable(THICKNESS_KEY, value);
            }
        }

        return hasValidLineWidth;
    }

    @Override
    public View getWidget() {
        // The view is created once and cached in widgetView until cleanup.
        if (this.widgetView != null) {
            return this.widgetView;
        }

        // Only the backup state builds a new view; in any other state the current canvas field is
        // returned.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            createCanvas();
        }
        this.widgetView = (View) canvas;
        return this.widgetView;
    }

    // Not supported
    @Override
    public void setWeight() {
    }

    /**
     * Returns the parent recorded by the widget framework.
     */
    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    /**
     * The canvas reports its parent's width as its own.
     */
    @Override
    public int getWidth() {
        return parentWidget.getWidth();
    }

    /**
     * Returns a new, empty table on every call.
     */
    @Override
    public Hashtable getProperties() {
        Hashtable<String, String> ht = new Hashtable();
        return ht;
    }

    /**
     * Reads from the stored property table, not from the view, so it works before the view exists.
     */
    @Override
    public Object getProperty(String property) {
        Object propVal;
        propVal = super.getTable(property);
        return propVal;
    }

    @Override
    public void handleOrientationChange(int change) {
        // Not supported
    }

    /**
     * Type name reported to the widget framework.
     */
    @Override
    public String getType() {
        return "LuaCanvas";
    }

    /**
     * Uses the id stored at construction.
     */
    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setHeight(int height) {
        // Not supported
    }

    @Override
    public void setWidth(int height) {
        // Not supported
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // The value is always stored so a later rebuild uses it; the view is updated only when it
        // exists in the restore state.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));

        if (this.widgetState == KONY_WIDGET_RESTORE) {
            canvas.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Not required to implement
    }

    @Override
    public void setFontColor(Object color[]) {
        // Not required to implement
    }

    @Override
    public void setFocus() {
        // Not required to implement
    }

    /**
     * Text form built from the stored widget id.
     */
    @Override
    public String toString() {
        return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public LuaWidget getChildWidget(String widgetID) {
        // No need to implement, widget does not have any children
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // No need to implement, widget does not have any children
        return null;
    }

    /**
     * Adds the given shapes to the existing ShapeCanvas and appends their
     * tables to shapesData. A shape id that is already present raises an
     * error.
     */
    public void appendShapes(LuaTable newShapesData) {
        // Shapes are parsed first, so an invalid batch throws before shapesData is changed.
        addShapes(newShapesData);
        Object value = super.getTable(SHAPES_DATA_KEY);
        if (value instanceof LuaTable) {
            LuaTable shapes = (LuaTable) value;
            // The same table objects are appended to shapesData that addShapes stored in
            // shapeTablesById, which lets removeShapes find them later by equality; non-table
            // entries are appended too, although addShapes skipped them.
            shapes.list.addAll(newShapesData.list);
        } else {
            LuaTable shapes = new LuaTable();
            shapes.list.addAll(newShapesData.list);
            // Put straight into map rather than through setTable, so no full reload runs and the
            // shapes already parsed are kept.
            map.put(SHAPES_DATA_KEY, shapes);
        }
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            // The redraw runs on the UI thread. The state is checked again inside because cleanup
            // may run before the task does and set the canvas to null.
            KonyMain.postToUiThreadReportingErrors(new Runnable() {
                @Override
                public void run() {
                    if (ShapeCanvas.this.widgetState == KONY_WIDGET_RESTORE) {
                        canvas.setShapes(shapesById);
                        // Force layout pass
                        ((View) canvas).requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Add new shapes to existing shapes collection. If given shape's id is
     * already present in shape collection, an error is raised and the shapes
     * added by this call are removed again.
     */
    public void addShapes(LuaTable newShapesData) {
        // Entries that are not tables are skipped without error.
        int shapeEntriesCount = newShapesData.list.size();
        if (shapeEntriesCount > 0) {
            Object shapeData = null;
            CanvasShape shape = null;
            LuaTable newShapeTable = null;
            // Ids added by this call only, so a failure rolls back this batch while earlier shapes
            // stay.
            Vector<String> tmpShapeIds = new Vector<String>();
            for (int i = 0; i < shapeEntriesCount; i++) {
                shapeData = newShapesData.list.elementAt(i);
                if (shapeData instanceof LuaTable) {
                    newShapeTable = (LuaTable) shapeData;
                    shape = null;
                    try {
                        shape = createShape(newShapeTable);
                        // Example: a batch with ids A, B and A throws a duplicate error at the
                        // third entry; A and B are then removed from both maps and the error is
                        // rethrown.
                        tmpShapeIds.add(shape.getShapeId());
                    } catch (Exception e) {
                        // Remove entries from map which are added till now
                        for (String shapeId : tmpShapeIds) {
                            // Does not redraw by itself; callers either pass shapesById to the
                            // view or post a redraw.
                            shapesById.remove(shapeId);
                            shapeTablesById.remove(shapeId);
                        }
                        throw e;
                    }
                    // Add shape to collection
                    shapesById.put(shape.getShapeId(), shape);
                    // Add original lua table to collection
                    shapeTablesById.put(shape.getShapeId(), newShapeTable);
                }
            }
        }
    }

    /**
     * Updates the existing shapes with given values. Scenarios:
     *
     * 1. Shape id is not already present in shapes collection. Ignore this
     * shape
     *
     * 2. ShapeType is not a line. Existing shape is only reset
     *
     * 3. ShapeType is a line or is missing. Existing shape is reset and the
     * valid line properties are applied, invalid ones are ignored
     */
    public void updateShapes(LuaTable updatedShapesData) {
        int shapeEntriesCount = updatedShapesData.list.size();
        boolean shouldUpdateShapes = false;
        boolean hasValidUpdate = false;
        if (shapeEntriesCount > 0) {
            Object shapeDataObj = null;
            CanvasShape existingShape = null;
            LuaTable newShapeTable = null, existingShapeTable = null;
            Object value = null;
            String shapeid = null;
            int shapeType = -1;
            for (int i = 0; i < shapeEntriesCount; i++) {
                shapeDataObj = updatedShapesData.list.elementAt(i);
                if (shapeDataObj instanceof LuaTable) {
                    shapeType = -1;
                    newShapeTable = (LuaTable) shapeDataObj;
                    // Extract id
                    value = newShapeTable.getTable(SHAPE_ID_KEY);
                    value = CommonUtil.convertType(value, 2);
                    // Entries without an id, and ids not in shapesById, are skipped silently.
                    if (value == null || ((String) value).isEmpty()) {
                        continue;
                    } else {
                        shapeid = (String) value;
                    }

                    // Extract shape
                    existingShape = shapesById.get(shapeid);
                    if (existingShape == null) {
                        continue;
                    }
                    // Extract Lua table for common properties
                    existingShapeTable = shapeTablesById.get(shapeid);

                    // Extract shapeType
                    value = newShapeTable.getTable(SHAPE_TYPE_KEY);
                    // A type that is present and not 0 only resets the shape; such an entry does
                    // not mark the canvas for redraw by itself.
                    value = CommonUtil.convertType(value, 1);
                    if (value != null) {
                        shapeType = ((Double) value).intValue();
                        // Reset existing shape
                        existingShape.reset();
                        if (shapeType != 0) {
                            continue;
                        }
                    }
                    // Reset existing shape
                    existingShape.reset();
                    // Apply line properties
                    hasValidUpdate = applyLineProperties(newShapeTable, (DashedLine) existingShape, existingShapeTable);
                    // A redraw is scheduled only if at least one entry applied a valid property.
                    if (hasValidUpdate) {
                        shouldUpdateShapes = true;
                    }
                }
            }
            // Pass to canvas to render
            if (shouldUpdateShapes && this.widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    @Override
                    public void run() {
                        if (ShapeCanvas.this.widgetState == KONY_WIDGET_RESTORE) {
                            canvas.setShapes(shapesById);
                            // Force layout pass
                            ((View) canvas).requestLayout();
                        }
                    }
                });
            }
        }
    }

    /**
     * Helper method to apply updated property values in case of value line
     */
    private boolean applyLineProperties(LuaTable newShapeTable, DashedLine existingLine, LuaTable existingShapeTable) {
        // Each parser writes accepted values both into the line and into the stored shape table,
        // so shapesData reflects the update; rejected properties are left out of both.
        boolean hasValidLinePoints = parsePoints(newShapeTable, existingLine, existingShapeTable);
        boolean hasValidStrokeColor = parseStrokeColor(newShapeTable, (CanvasShape) existingLine, existingShapeTable);
        boolean hasValidLineStyle = parseLineStyle(newShapeTable, existingLine, existingShapeTable);
        boolean hasValidLineDashPattern = false;
        // The dash config is read only for a dashed line; the "1px" default is applied only when
        // no valid config was given and the line has none, and it is written back into the stored
        // table as well.
        if (existingLine.getLineStyle() == 1) {
            hasValidLineDashPattern = parseLineStyleConfig(newShapeTable, existingLine, existingShapeTable);
            if (!hasValidLineDashPattern && existingLine.getLineStyleConfig() == null) {
                LuaTable list = new LuaTable();
                list.list.add("1px");
                list.list.add("1px");
                existingLine.setLineStyleConfig(list);
                if (existingShapeTable != null) {
                    existingShapeTable.setTable(LINE_STYLE_CONFIG_KEY, list);
                }
            }
        }
        boolean hasValidLineWidth = parseThickness(newShapeTable, existingLine, existingShapeTable);
        // Return true if any property is valid
        if (hasValidLinePoints || hasValidStrokeColor || hasValidLineStyle || hasValidLineDashPattern || hasValidLineWidth) {
            return true;
        }
        return false;
    }

    /**
     * Removes existing shapes from collection with given shape ids.
     */
    public void removeShapes(LuaTable shapeids) {
        // Ids are looked up as given; ids that are not present are ignored.
        int removeEntriesCount = shapeids.list.size();
        boolean shouldUpdateShapes = false;
        if (removeEntriesCount > 0) {
            Object shapeidObject = null;
            Object removedShape = null;
            Object removedShapeTable = null;
            Object shapesData = null;
            for (int i = 0; i < removeEntriesCount; i++) {
                shapeidObject = shapeids.list.elementAt(i);
                removedShape = shapesById.remove(shapeidObject);
                if (removedShape != null) {
                    // The stored table is the same object held in the shapesData list, so removing
                    // it by equality drops the matching entry there too.
                    removedShapeTable = shapeTablesById.remove(shapeidObject);
                    // Remove from common _shapesData_ collection as well
                    shapesData = super.getTable(SHAPES_DATA_KEY);
                    if (shapesData instanceof LuaTable) {
                        ((LuaTable) shapesData).list.remove(removedShapeTable);
                    }
                    shouldUpdateShapes = true;
                }
            }
            // Pass to canvas to render
            if (shouldUpdateShapes && this.widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    @Override
                    public void run() {
                        if (ShapeCanvas.this.widgetState == KONY_WIDGET_RESTORE) {
                            canvas.setShapes(shapesById);
                            // Force layout pass
                            ((View) canvas).requestLayout();
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears existing shape entries. After clean up, widget is empty
     */
    public void clear() {
        // Removed from the table directly so that no forwarding step runs for this change.
        map.remove(SHAPES_DATA_KEY);
        // Both maps are emptied together so they stay keyed by the same ids.
        shapesById.clear();
        shapeTablesById.clear();
        // Pass to canvas to render
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            // The view is given the now-empty map, leaving the widget blank.
            KonyMain.postToUiThreadReportingErrors(new Runnable() {
                @Override
                public void run() {
                    if (ShapeCanvas.this.widgetState == KONY_WIDGET_RESTORE) {
                        canvas.setShapes(shapesById);
                        // Force layout pass
                        ((View) canvas).requestLayout();
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Order matters: the view is destroyed and dropped, the maps are cleared, and the state
        // goes back to backup so the next getWidget call rebuilds everything from the stored
        // properties.
        if (canvas != null) {
            canvas.destroy();
            canvas = null;
        }
        shapesById.clear();
        shapeTablesById.clear();
        this.widgetState = KONY_WIDGET_BACKUP;
        super.cleanup();
    }

    @Override
    public void setTable(Object key, Object value) {
        // Always stored; forwarded to the view (LuaWidget.setTable applies it) only while it
        // exists in KONY_WIDGET_RESTORE.
        super.setTable(key, value);
    }

    /*
     * A shapesData value that is not a table clears all shapes
     */
    @Override
    protected void applyProperty(String obj, Object args) {
        // In the backup state there is no view, so the value is only kept in the table and applied
        // when createCanvas runs.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // The key is interned so the == comparisons below match the constant key strings.
        String key = ((String) obj).intern();
        Object value = null;
        if (key == ATTR_WIDGET_ISVISIBLE) {
            value = CommonUtil.convertType(args, 0);
            if (value != null) {
                boolean isVisible = (Boolean) value;
                canvas.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        } else if (key == ATTR_WIDGET_SKIN) {
            // A nil or null skin clears the skin on the view.
            if (args != null && args != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(args);
                canvas.setSkin(skin);
            } else {
                canvas.setSkin((com.solvavo.api.ui.Skin) null);
            }
        } else if (key == SHAPES_DATA_KEY) {
            // A table reloads all shapes, replacing the current ones; any other value, including
            // nil, clears the canvas.
            if (args instanceof LuaTable) {
                loadShapes(args);
                // Force layout pass
                ((View) canvas).requestLayout();
            } else {
                clear();
            }
        } else {
            // Keys not handled here are passed to LuaWidget.
            super.applyProperty(key, args);
        }
    }

    @Override
    public LuaWidget createClone() {
        Object obj = null;
        // The copy constructor duplicates the property containers, and copyProperties then copies
        // further state from this widget.
        ShapeCanvas clone = new ShapeCanvas(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();
        // Visibility is set on the clone from this widget's stored value; a value that does not
        // convert to a Boolean is skipped.
        obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        obj = CommonUtil.convertType(obj, 0);
        if (obj != null) {
            clone.setVisibility(((Boolean) obj).booleanValue());
        }
        // Left and right properties are swapped for right-to-left layout when this widget's layout
        // is not already swapped and mirroring is required.
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
        }
        return clone;
    }
}
