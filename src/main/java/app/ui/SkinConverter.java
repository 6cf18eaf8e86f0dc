package app.ui;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Turns a widget's skin value into a Skin: a Skin as it is, a skin table ({background, border,
 * font, shadow, textShadow}, each read by SkinUtil), or the name of a registered skin. The "$" names
 * of the snake_case tables are looked up in the constants registered under them.
 */
public class SkinConverter {
    /** Set by SkinUtil whenever it applies a value to a skin. */
    public static boolean modified;
    /** Skins by name. */
    public static final Hashtable<String, Skin> skins = new Hashtable<String, Skin>();
    /** The "$" constants by name: colour strings, JSON objects, tables, font styles and families. */
    public static final Hashtable<String, Object> constants = new Hashtable<String, Object>();

    /** The skin of a script value, or null when it gives none. */
    public static Skin toSkin(Object value) {
        if (value instanceof Skin) {
            return (Skin) value;
        }
        if (value instanceof String) {
            return skins.get(value);
        }
        if (!(value instanceof LuaTable) || value == LuaNil.nil) {
            return null;
        }
        Skin skin = new Skin();
        applySkinProperties(skin, (LuaTable) value);
        return skin;
    }

    /**
     * Sets the skin's values from a script skin table (background, border, font, shadow,
     * textShadow, the switch's colours); true when a part changed a value.
     */
    public static boolean applySkinProperties(Skin skin, LuaTable table) {
        modified = false;
        LuaTable part;
        if ((part = part(table, "background")) != null) {
            if (isConstantsForm(part)) {
                SkinUtil.processBackgroundSkinPropertyFromConstants2(part, skin);
            } else {
                SkinUtil.processBackgroundSkinProperty2(part, skin);
            }
        }
        if ((part = part(table, "border")) != null) {
            if (isConstantsForm(part)) {
                SkinUtil.processBorderSkinPropertyFromConstants(part, skin);
            } else {
                SkinUtil.processBorderSkinProperty2(part, skin);
            }
        }
        if ((part = part(table, "font")) != null) {
            if (isConstantsForm(part)) {
                SkinUtil.processFontSkinPropertyFromConstants(part, skin);
            } else {
                SkinUtil.processFontSkinProperty2(part, skin);
            }
        }
        if ((part = part(table, "shadow")) != null) {
            if (isConstantsForm(part)) {
                SkinUtil.processShadowSkinPropertyFromConstant2(part, skin);
            } else {
                SkinUtil.processShadowSkinProperty2(part, skin);
            }
        }
        if ((part = part(table, "textShadow")) != null) {
            if (isConstantsForm(part)) {
                SkinUtil.processTextShadowSkinPropertyFromConstants(part, skin);
            } else {
                SkinUtil.processTextShadowSkinProperty2(part, skin);
            }
        }
        // A switch's label colours (on, off) and its track and thumb fills.
        skin.onFontColor = ColorParser.toColor(table.getTable("onFontColor"));
        skin.offFontColor = ColorParser.toColor(table.getTable("offFontColor"));
        Integer fill;
        skin.checkedFill = (fill = ColorParser.toColor(table.getTable("checkedFill"))) == null ? 0 : fill;
        skin.uncheckedFill = (fill = ColorParser.toColor(table.getTable("uncheckedFill"))) == null ? 0 : fill;
        skin.thumbFill = (fill = ColorParser.toColor(table.getTable("thumbFill"))) == null ? 0 : fill;
        return modified;
    }

    public static Skin convert(Object value) {
        return toSkin(value);
    }

    private static LuaTable part(LuaTable table, String key) {
        Object value = table.getTable(key);
        return value instanceof LuaTable ? (LuaTable) value : null;
    }

    /** The snake_case tables (background_color, font_color, border_width ...) use the constants form. */
    private static boolean isConstantsForm(LuaTable part) {
        for (Object key : part.map.keySet()) {
            if (key instanceof String && (((String) key).indexOf('_') >= 0 || key.equals("type"))) {
                return true;
            }
        }
        return false;
    }

    /** The colour constant's JSON object (its values for the id), or null. */
    public static JSONObject lookupColorConstant(String name, String id) {
        Object value = constants.get(name);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** The colour string of a constant, or null. */
    public static String lookupColorValue(String name) {
        Object value = constants.get(name);
        return value instanceof String ? (String) value : null;
    }

    public static Object lookupObjectConstant(String name) {
        return constants.get(name);
    }

    public static String resolveFontStyle(String name) {
        Object value = constants.get(name);
        return value instanceof String ? (String) value : null;
    }

    public static String resolveFontFamilyName(String name) {
        Object value = constants.get(name);
        return value instanceof String ? (String) value : null;
    }
}
