/*
 * Converts skin descriptions held in LuaTable maps into setter calls on a Skin, covering
 * background, border, font, text shadow and shadow. Each of these groups has two forms. One reads
 * camelCase keys with numeric type codes. The other reads underscore keys and string names, where
 * a value beginning with "$" names a constant that is looked up through SkinConverter. The process
 * methods check a table, pick a case and hand off to the apply methods, which parse colors through
 * parseColor and ColorParser. Most changes made to a skin also set the shared static flag
 * SkinConverter.modified to true.
 */
package app.ui;

import android.graphics.Typeface;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. The Skin to change is passed into each call, and nothing is kept
 * between calls apart from SkinConverter.modified.
 */
public class SkinUtil {
    
    /**
     * Tag for most log calls in this class; a few calls pass the literals "TAG" or "SkinUtil"
     * instead.
     */
    static String logTag = "SkinUtil";
    /**
     * Applies the numeric background form, where backgroundType picks the one key to read. A null
     * table or skin, or a null result from converting the type, only logs and leaves the skin
     * unchanged. The same holds when the chosen key holds a value of the wrong Java type. For
     * example, a table with backgroundType 2 and a LuaTable under backgroundColorTwoStepGradient
     * goes to applyTwoStepBackgroundColor.
     */
    public static void processBackgroundSkinProperty2(LuaTable backgroundLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processBackgroundSkinProperty() is called ");
        if (backgroundLuaTable == null) {
            konyLogger.log(0, logTag, "backgroundLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        // The cast views the table's own map rather than a copy, so every read here sees the
        // caller's live data.
        Hashtable<String, Object> backgroundHashtable = (Hashtable) backgroundLuaTable.map;
        int backgroundType;
        // The Double cast below assumes that conversion code 1 yields a Double. intValue drops any
        // fraction, so 2.0 and 2.9 both select case 2.
        Object backgroundTypeParam = CommonUtil.convertType(backgroundHashtable.get("backgroundType"), 1);
        if (backgroundTypeParam == null) {
            konyLogger.log(0, logTag, "backgroundType is not null or invalid ");
            return;
        }
        else {
            backgroundType = ((Double)backgroundTypeParam).intValue();
        }

        // Cases 1 to 4 each read a different key. A type of 0, 5 or any other number falls to
        // default and only logs.
        switch (backgroundType) {
        case 1:
            //set the single color as background color
            Object value = backgroundHashtable.get("backgroundColor");
            if (value instanceof String) {
                applySingleBackgroundColor((String)value, konySkin);
            }
            else {
                konyLogger.log(0, logTag, "backgroundColor is null or invalid ");
            }
            break;

        case 2:
            //set two step color as background color
            value = backgroundHashtable.get("backgroundColorTwoStepGradient");
            if (value instanceof LuaTable) {
                applyTwoStepBackgroundColor((LuaTable)value, konySkin);
            }
            else {
                konyLogger.log(0, logTag, "backgroundColorTwoStepGradient is null or invalid ");
            }
            break;

        case 3:
            //set multi step color as background color
            value = backgroundHashtable.get("backgroundColorMultiStepGradient");
            if (value instanceof LuaTable) {
                applyMultiStepBackgroundColor((LuaTable)value, konySkin);
            }
            else {
                konyLogger.log(0, logTag, "backgroundColorMultiStepGradient is null or invalid ");
            }
            break;

        case 4:
            //set image as background image
            value = backgroundHashtable.get("backgroundImage");
            if (value instanceof String) {
                // This path sets only the image. Unlike the color paths it does not call
                // setBackgroundType, so the type already recorded on the skin stays as it was.
                konySkin.setBackgroundImage((String)value);
                SkinConverter.modified = true;
            }
            else {
                konyLogger.log(0, logTag, "backgroundImage is null or invalid ");
            }
            break;

            default:
                konyLogger.log(0, logTag, "entered backgroundType switch default case ");
                break;
        }
    }

    /**
     * Applies the named-constant background form. The type comes from the "type" key. When that
     * does not convert, the method looks for the background under "background_color", which may be
     * a nested LuaTable or a "$" name resolved by lookupColorConstantValue. Type names are then
     * mapped to ids, and each pair of synonyms shares one branch. "one" and "single" read "color".
     * "two", "twoStep", "multiStep" and "ms_gradient" pass the whole map to the FromConstant
     * gradient helpers. "image" reads "background_image".
     */
    public static void processBackgroundSkinPropertyFromConstants2(LuaTable backgroundLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processBackgroundSkinPropertyFromConstants() is called ");
        if (backgroundLuaTable == null) {
            konyLogger.log(0, logTag, "backgroundLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        Hashtable<String, Object> backgroundHashtable = (Hashtable) backgroundLuaTable.map;

        // Conversion code 2 is paired with the String cast further down, since in this form the
        // type is a name such as "twoStep" rather than a number.
        Object backgroundTypeParam = CommonUtil.convertType(backgroundHashtable.get("type"), 2);
        if (backgroundTypeParam == null) {

            // Fallback for when there is no usable "type". A LuaTable under "background_color"
            // replaces the map to read. A "$name" string is resolved instead and may yield either
            // a JSONObject or a LuaTable.
            LuaTable toUse = null;
            Object value = backgroundHashtable.get("background_color");
            if (value instanceof LuaTable) {
                toUse = (LuaTable)value;
            }
            else if (value != null && value.toString().startsWith("$")) {   

                Object result = lookupColorConstantValue(value.toString());
                if (result instanceof JSONObject) {
                    // copy the constant's properties into the background table
                    JSONObject jsonObj = (JSONObject)result;
                    // backgroundHashtable is backgroundLuaTable.map itself, so clearing and
                    // refilling it makes the caller's table hold the constant's keys in place of
                    // its own. A key for which JSONObject.get throws has its stack trace printed
                    // and is skipped.
                    backgroundHashtable.clear();
                    Iterator<String> keys = jsonObj.keys();
                    while(keys.hasNext()) {
                        String key = keys.next().intern();
                        try {
                            backgroundHashtable.put(key, jsonObj.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (result instanceof LuaTable) {
                    toUse =  (LuaTable) result;
                }
            }

            // Only the LuaTable outcome swaps the map. After a JSONObject copy, the cleared and
            // refilled original map is read again.
            if (toUse!=null) {
                backgroundHashtable = (Hashtable) toUse.map;
            }

            // Second and last attempt to read a type. If neither the original keys nor the
            // resolved constant supply one, nothing is applied.
            backgroundTypeParam = CommonUtil.convertType(backgroundHashtable.get("type"), 2);
            if (backgroundTypeParam == null) {
                konyLogger.log(0, logTag, "backgroundType is not null or invalid ");
                return;
            }
        }

        // The cast assumes conversion code 2 yields a String. The name is mapped to an id first so
        // that synonyms can share a case below: "twoStep" becomes 2 and "two" becomes 3, and both
        // reach the same branch. An unknown name gets -1 and only logs.
        String backgroundType = (String)backgroundTypeParam;
        int backgroundTypeInt = -1;

        switch (backgroundType) {
            case "one": {
                backgroundTypeInt = 1;
                break;
            }
            case "single": {
                backgroundTypeInt = 0;
                break;
            }
            case "two": {
                backgroundTypeInt = 3;
                break;
            }
            case "twoStep": {
                backgroundTypeInt = 2;
                break;
            }
            case "multiStep": {
                backgroundTypeInt = 4;
                break;
            }
            case "ms_gradient": {
                backgroundTypeInt = 5;
                break;
            }
            case "image": {
                backgroundTypeInt = 6;
                break;
            }
            default: {
                backgroundTypeInt = -1;
                break;
            }
        }

        // Ids pair up: 0 and 1 are single colors, 2 and 3 are two-step gradients, 4 and 5 are
        // multi-step gradients, and 6 is an image.
        switch (backgroundTypeInt) {
            case 1:
            case 0: {
                //set the single color as background color
                Object value = backgroundHashtable.get("color");
                if (value instanceof String) {
                    applySingleBackgroundColor((String)value, konySkin);
                }
                else {
                    konyLogger.log(0, logTag, "backgroundColor is null or invalid ");
                }
                break;
            }
            case 2:
            case 3: {
                //set two step color as background color
                Object value = backgroundHashtable.get("style");
                // The whole map is passed rather than the style alone, because the helper reads
                // both "color" and "style" from it. A style of any other type, such as a number,
                // skips the gradient entirely.
                if (value == null || value instanceof String) {
                    applyTwoStepBackgroundColorFromConstant(backgroundHashtable, konySkin);
                }
                else {
                    konyLogger.log(0, logTag, "backgroundColorTwoStepGradient is null or invalid ");
                }
                break;
            }
            case 4:
            case 5: {
                //set multi step color as background color
                applyMultiStepBackgroundColorFromConstant(backgroundHashtable, konySkin);
                break;
            }

            case 6: {
                //set image as background image
                Object value = backgroundHashtable.get("background_image");
                if (value instanceof String) {
                    // As in the numeric form, the background type is not changed when only an
                    // image is set.
                    konySkin.setBackgroundImage((String)value);
                    SkinConverter.modified = true;
                }
                else {
                    konyLogger.log(0, logTag, "backgroundImage is null or invalid ");
                }
                break;
            }

            default:
                konyLogger.log(0, logTag, "entered backgroundType switch default case ");
                break;
        }
    }

    /**
     * Applies the numeric border form in a fixed order: width, style, corner radius, then color.
     * Each step is independent, so a bad entry skips only its own step, and a table holding just
     * borderType and borderColor still sets the color. Style codes go through applyBorderStyle2,
     * and borderType codes 12 and 13 go through applyBorderColor.
     */
    public static void processBorderSkinProperty2(LuaTable borderLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            konyLogger.log(0, logTag, "borderLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        int borderStyle, borderType, borderWidth;
        Hashtable borderHashtable = borderLuaTable.map;

        //border width
        Object borderWidthObj = CommonUtil.convertType(borderHashtable.get("borderWidth"),1);
        if (borderWidthObj != null) {
            // intValue truncates toward zero. So 2.9 gives 2, and -0.5 gives 0, which passes the
            // check below, while -1.0 gives -1 and is skipped.
            borderWidth = ((Double)borderWidthObj).intValue();
            //Negative values are invalid
            if (borderWidth >= 0) {
                konySkin.setBorderWidth(borderWidth);
                SkinConverter.modified = true;
            }
        }

        //border style - plain, rc, cr, custom
        Object value = CommonUtil.convertType(borderHashtable.get("borderStyle"), 1);
        if (value != null) {
            borderStyle = ((Double)value).intValue();
            applyBorderStyle2(borderStyle, konySkin);
        }

        //Borders based on corner radius value
        value = borderHashtable.get("cornerRadius");
        // Any non-null value is passed on as it is, with no conversion or range check in this
        // method.
        if (value != null) {
            //only applied when a corner radius value is set
            konySkin.setCornerRadius(value);
            SkinConverter.modified = true;
        } 

        //border type
        value = CommonUtil.convertType(borderHashtable.get("borderType"),1);
        if (value != null) {
            borderType = ((Double)value).intValue();
            applyBorderColor(borderHashtable, borderType, konySkin);
        }
    }

    /**
     * Follows the same steps and order as processBorderSkinProperty2, with underscore keys.
     * border_style is a name rather than a code. border_type selects 0 for a single border_color
     * or 1 for a gradient under the same key.
     */
    public static void processBorderSkinPropertyFromConstants(LuaTable borderLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processBorderSkinProperty() is called ");
        if (borderLuaTable == null) {
            konyLogger.log(0, logTag, "borderLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        int borderType, borderWidth;
        Hashtable borderHashtable = borderLuaTable.map;

        //border width
        Object borderWidthObj = CommonUtil.convertType(borderHashtable.get("border_width"),1);
        if (borderWidthObj != null) {
            borderWidth = ((Double)borderWidthObj).intValue();
            //Negative values are invalid
            if (borderWidth >= 0) {
                konySkin.setBorderWidth(borderWidth);
                SkinConverter.modified = true;
            }
        }

        //border_style (plain, rc, cr, custom)
        Object value = CommonUtil.convertType(borderHashtable.get("border_style"), 2);
        if (value != null) {
            // applyBorderStyleString accepts only "plain", "rc", "cr" or "custom". Any other name
            // logs and changes nothing.
            String borderStyle = ((String)value).intern();
            applyBorderStyleString(borderStyle, konySkin);
        }

        value = borderHashtable.get("corner_radius");
        if (value != null) {
            //only applied when a corner radius value is set
            konySkin.setCornerRadius(value);
            SkinConverter.modified = true;
        }

        //border type - 0 (single), 1 (gradient)
        value = CommonUtil.convertType(borderHashtable.get("border_type"),1);
        if (value != null) {
            borderType = ((Double)value).intValue();
            applyBorderColorFromConstant(borderHashtable, borderType, konySkin);
        }
    }


    /**
     * Applies the numeric font form: color, family, size, style and weight, each only when its key
     * holds a usable value. Style is applied before weight, and both edit the same style code, so
     * weight sees the result of style. For example, a current code 0 with fontStyle 19 and
     * fontWeight 22 becomes 2 after the style step and 3 after the weight step.
     */
    public static void processFontSkinProperty2(LuaTable fontLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processFontSkinProperty() is called ");
        if (fontLuaTable == null) {
            konyLogger.log(0, logTag, "fontLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        Hashtable fontHashtable = fontLuaTable.map;

        //font color
        Object value = fontHashtable.get("fontColor");
        if (value instanceof String) {
            applyFontColor((String)value, konySkin);
        }

        //font family
        value = fontHashtable.get("fontFamily");
        if (value instanceof String) {
            // fontFamily may be a literal name or a "$" constant; resolveFontFamily handles both
            // cases.
            applyFontFamilyValue(((String)value), konySkin);
        }

        //font size
        Object fontSizeObj = fontHashtable.get("fontSize");
        value = CommonUtil.convertType(fontSizeObj,1);
        if (value != null) {
            // The size is kept as a float, so 14.5 stays 14.5, unlike width and offsets, which are
            // truncated to int.
            konySkin.setFontSize(((Double)value).floatValue());
            SkinConverter.modified = true;
        }

        //font style
        value = fontHashtable.get("fontStyle");
        if(value != null){
            // Any non-null value is passed on, because applyFontStyleValue accepts either a style
            // name or a number.
            applyFontStyleValue(value, konySkin);
        }

        //font weight
        value = CommonUtil.convertType(fontHashtable.get("fontWeight"),1);
        if (value != null) {
            int fontWeight = ((Double)value).intValue();
            applyFontWeight(fontWeight,konySkin);
        }
    }

    /**
     * Underscore-key version of processFontSkinProperty2. font_color goes through
     * resolveColorConstant first, so a "$" name that does not resolve can reach applyFontColor as
     * null and is dropped there. font_weight is handled inline rather than through
     * applyFontWeight.
     */
    public static void processFontSkinPropertyFromConstants(LuaTable fontLuaTable, Skin konySkin) {
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processFontSkinProperty() is called ");
        if (fontLuaTable == null) {
            konyLogger.log(0, logTag, "fontLuaTable is null ");
            return;
        }
        else if (konySkin == null) {
            konyLogger.log(0, logTag, "konySkin is null ");
            return;
        }
        Hashtable fontHashtable = fontLuaTable.map;

        //font color
        Object value = fontHashtable.get("font_color");
        if (value instanceof String) {
            // A string without "$" comes back from resolveColorConstant unchanged and passes
            // straight through to parseColor.
            String result = resolveColorConstant((String)value);
            applyFontColor(result,konySkin);
        }

        //font family
        value = fontHashtable.get("font_family");
        if (value instanceof String) {
            applyFontFamilyValue(((String)value), konySkin);
        }

        //font size
        Object fontSizeObj = fontHashtable.get("font_size");
        value = CommonUtil.convertType(fontSizeObj,1);
        if (value != null) {
            konySkin.setFontSize(((Double)value).floatValue());
            SkinConverter.modified = true;
        }

        //font style
        value = fontHashtable.get("font_style");
        if(value != null){
            applyFontStyleValue(value, konySkin);
        }

        //font weight
        value = fontHashtable.get("font_weight");

        if (value instanceof String) {
            String fontWeightConstant = ((String)value).intern();
            // "bold" makes the same transition as applyFontWeight with 22: code 2 or 3 becomes 3,
            // anything else becomes 1. "normal" instead passes Typeface.DEFAULT to a and does not
            // call n(). Other strings and non-string values are ignored.
            if ((fontWeightConstant.equals("bold"))) {
                if (konySkin.getFontStyle() == 2 || konySkin.getFontStyle() == 3)
                    konySkin.setFontStyle(3);
                else {
                    konySkin.setFontStyle(1);
                }
            }
            else if ((fontWeightConstant.equals("normal"))) {
                // Setting the typeface leaves the stored style code alone, so an earlier code of 1
                // is still what getFontStyle reports. Neither weight branch in this method sets
                // SkinConverter.modified.
                Typeface font = Typeface.DEFAULT;	
                konySkin.setTypeface(font);
            }
        }
    }

    /**
     * Builds a text shadow from textShadowColor, textShadowRadius and a nested textShadowOffset
     * table holding x and y. Missing parts take a radius of 0 and offsets of -1, so a table with
     * only a color c sets (-1, -1, 0, c). Returns true only when a color parsed and the shadow was
     * set. An unparseable color only logs, and the call ends with false.
     */
    public static boolean processTextShadowSkinProperty2(LuaTable textShadowTable, Skin konySkin) {
        boolean status = false;
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processTextShadowSkinProperty() is called ");
        if (textShadowTable == null || konySkin == null) {
            konyLogger.log(0, logTag, "textShadowTable or konySkin is null ");
            return status;
        }
        Integer textShadowColor = null;
        int textShadowRadius = 0, textShadowXOffset = -1, textShadowYOffset = -1;
        Hashtable textShadowHashtable = textShadowTable.map;
        Object value = textShadowHashtable.get("textShadowColor");
        if (value instanceof String) {
            textShadowColor = parseColor((String)value);
            if (textShadowColor == null) {
                konyLogger.log(0, logTag, "invalid textShadowColor ");
            }
        }
        value = CommonUtil.convertType(textShadowHashtable.get("textShadowRadius"),1);
        if (value != null) { 
            textShadowRadius = ((Double)value).intValue();
        }
        // The offsets must sit in a nested table. x and y at the top level are not read in this
        // form.
        value = textShadowHashtable.get("textShadowOffset");
        if (value instanceof LuaTable) {
            Hashtable textShadowOffsetHashtable = ((LuaTable)value).map;
            Object value1 = CommonUtil.convertType(textShadowOffsetHashtable.get("x"), 1);
            if (value1 != null) {
                textShadowXOffset = ((Double)value1).intValue();
            }
            value1 = CommonUtil.convertType(textShadowOffsetHashtable.get("y"), 1);
            if (value1 != null) {
                textShadowYOffset = ((Double)value1).intValue();
            }
        }
    
        if (textShadowColor != null) {	//color should be present to apply shadow
            konySkin.setTextShadow(textShadowXOffset, textShadowYOffset, textShadowRadius, textShadowColor);
            status = true;
            SkinConverter.modified = true;
        }
        return status;
    }

    /**
     * Constant form of the text shadow. Its keys are flat ("color", "br", "x" and "y"), and the
     * color may be a "$" name that is resolved first. Defaults and the return value match
     * processTextShadowSkinProperty2.
     */
    public static boolean processTextShadowSkinPropertyFromConstants(LuaTable textShadowTable, Skin konySkin) {
        boolean status = false;
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processTextShadowSkinProperty() is called ");
        if (textShadowTable == null || konySkin == null) {
            konyLogger.log(0, logTag, "textShadowTable or konySkin is null ");
            return status;
        }
        Integer textShadowColor = null;
        int textShadowRadius = 0, textShadowXOffset = -1, textShadowYOffset = -1;
        Hashtable textShadowHashtable = textShadowTable.map;
        Object value = textShadowHashtable.get("color");
        if (value instanceof String) {
            // If the lookup returns null, parseColor also returns null, and no shadow is set.
            String result = resolveColorConstant((String)value);
            textShadowColor = parseColor(result);
            if (textShadowColor == null) {
                konyLogger.log(0, logTag, "invalid textShadowColor ");
            }
        }
        value = CommonUtil.convertType(textShadowHashtable.get("br"),1);
        if (value != null) { 
            textShadowRadius = ((Double)value).intValue();
        }

        Object value1 = CommonUtil.convertType(textShadowHashtable.get("x"), 1);
        if (value1 != null) {
            textShadowXOffset = ((Double)value1).intValue();
        }
        value1 = CommonUtil.convertType(textShadowHashtable.get("y"), 1);
        if (value1 != null) {
            textShadowYOffset = ((Double)value1).intValue();
        }

        if (textShadowColor != null) {	//color should be present to apply shadow
            konySkin.setTextShadow(textShadowXOffset, textShadowYOffset, textShadowRadius, textShadowColor);
            status = true;
            SkinConverter.modified = true;
        }

        return status;
    }


    /**
     * Builds a shadow by merging the table's keys with the skin's current shadow. Color, radius
     * and offsets each fall back to the skin's shadow field when absent from the table. With no
     * current shadow, the defaults are a radius of 0 and offsets of -1. For example, a current
     * shadow of (2, 3, radius 4, color c) combined with a table holding only shadowRadius 8 gives
     * setShadow(2, 3, 8, c).
     */
    public static boolean processShadowSkinProperty2(LuaTable shadowTable, Skin konySkin) {
        boolean status = false;
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processShadowSkinProperty() is called ");
        if (shadowTable == null || konySkin == null) {
            konyLogger.log(0, logTag, "shadowTable or konySkin is null ");
            return status;
        }
        Integer shadowColor = null;
        // These defaults apply only where neither the table nor a current shadow supplies a value.
        int shadowBlurRadius = 0, shadowXOffset = -1, shadowYOffset = -1;

        Hashtable shadowHashtable = shadowTable.map;
        Object value = shadowHashtable.get("shadowColor");
        if (value instanceof String) {
            shadowColor = parseColor((String)value);
            if (shadowColor == null) {
                konyLogger.log(0, logTag, "invalid shadowColor ");
                return status;
            }
        }
        else {
            //take from previous color
            Skin.Shadow ks;
            // This path is only reached when shadowColor is absent or not a String. With O null
            // the color stays null and nothing is applied. A present but unparseable shadowColor has
            // already returned, before the skin is touched.
            ks = konySkin.shadow;
            if (ks != null) {
                shadowColor = ks.getColor();

                //if previous shadow has no color, then shadow is not needed, hence return
                if (shadowColor == -1) {
                    return status;
                }
            }
        }

        value = CommonUtil.convertType(shadowHashtable.get("shadowRadius"),1);
        if (value != null) {
            shadowBlurRadius = ((Double)value).intValue();
        }
        else {
            Skin.Shadow ks;
            ks = konySkin.shadow;
            if (ks != null) {
                // The cast drops any fraction of the stored radius, so 4.6 becomes 4.
                shadowBlurRadius = (int)ks.getRadius();
            } 
        }

        value = shadowHashtable.get("shadowOffset");
        if (value instanceof LuaTable) {
            Hashtable shadowOffsetHashtable = ((LuaTable)value).map;
            Object value1 = CommonUtil.convertType(shadowOffsetHashtable.get("x"), 1);
            if (value1 != null) {
                shadowXOffset = ((Double)value1).intValue();
            }
            value1 = CommonUtil.convertType(shadowOffsetHashtable.get("y"), 1);
            if (value1 != null) {
                shadowYOffset = ((Double)value1).intValue();
            }
        }

        else {
            //take from previous shadow offset
            Skin.Shadow ks;
            // Offsets are taken from the stored shadow only when shadowOffset is absent or not a
            // table. If a table is given with only x set, y stays at -1 rather than taking the
            // stored dy.
            ks = konySkin.shadow;
            if (ks != null) {
                shadowXOffset = ks.getDx();
                shadowYOffset = ks.getDy();
            }
        }


        if (shadowColor != null) {	//color should be present to apply shadow
            konySkin.setShadow(shadowXOffset, shadowYOffset, shadowBlurRadius, shadowColor);
            status = true;
            SkinConverter.modified = true;
        }
        return status;
    }
    
    /**
     * Flat constant form of the shadow, with keys "color", "br", "x" and "y". It works like
     * processTextShadowSkinPropertyFromConstants but calls setShadow instead of setTextShadow.
     * Missing values default to a radius of 0 and offsets of -1.
     */
    public static boolean processShadowSkinPropertyFromConstant2(LuaTable shadowTable, Skin konySkin) {
        boolean status = false;
        AppLogger konyLogger = KonyApplication.getLogger();
        konyLogger.log(0, logTag, "processShadowSkinPropertyFromConstant() is called ");
        if (shadowTable == null || konySkin == null) {
            konyLogger.log(0, logTag, "shadowTable or konySkin is null ");
            return status;
        }
        Integer shadowColor = null;
        int shadowBlurRadius = 0, shadowXOffset = -1, shadowYOffset = -1;
        Hashtable shadowHashtable = shadowTable.map;
        Object value = shadowHashtable.get("color");
        if (value instanceof String) {
            String result = resolveColorConstant((String)value);
            shadowColor = parseColor(result);
            // An unparseable color does not return early here. shadowColor stays null, so the check
            // below skips applying. This form takes nothing from konySkin.shadow.
            if (shadowColor == null) {
                konyLogger.log(0, logTag, "invalid shadowColor ");
            }
        }
        value = CommonUtil.convertType(shadowHashtable.get("br"),1);
        if (value != null) { 
            shadowBlurRadius = ((Double)value).intValue();
        }

        Object value1 = CommonUtil.convertType(shadowHashtable.get("x"), 1);
        if (value1 != null) {
            shadowXOffset = ((Double)value1).intValue();
        }
        value1 = CommonUtil.convertType(shadowHashtable.get("y"), 1);
        if (value1 != null) {
            shadowYOffset = ((Double)value1).intValue();
        }

        if (shadowColor != null) {	//color should be present to apply shadow
            konySkin.setShadow(shadowXOffset, shadowYOffset, shadowBlurRadius, shadowColor);
            status = true;
            SkinConverter.modified = true;
        }
        return status;
    }


    /**
     * Parses the color and, only on success, makes the skin a single-color background: the color
     * first, then the type, then the image is removed. A failed parse leaves the skin as it was
     * and returns false, so callers can tell whether anything changed.
     */
    public static boolean applySingleBackgroundColor(String value, Skin konySkin) {
        KonyApplication.getLogger().log(0, logTag, "applySingleBackgroundColor called ");	
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, " value or konySkin is null ");
            return false;
        }
        Integer singlebackgroundcolor = parseColor(value);		
        if (singlebackgroundcolor == null) {
            KonyApplication.getLogger().log(Log.VERBOSE, logTag, "backgroundColor is invalid ");
            return false;
        }
        else{	
            konySkin.setBackgroundColor(singlebackgroundcolor);
            konySkin.setBackgroundType(Skin.BACKGROUND_SINGLE);
            //detaching background image if any
            konySkin.setBackgroundImage((String)null);
            SkinConverter.modified = true;
            return true;
        }
    }

    /**
     * Reads topColor, bottomColor and an optional numeric style from the table and sets a two-step
     * gradient. Both colors are checked before any setter runs, so a failure leaves the skin
     * untouched. For example, topColor a, bottomColor b and style 10 set the vertical split style
     * with top a and bottom b, and return true.
     */
    public static boolean applyTwoStepBackgroundColor(LuaTable value, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyTwoStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, "value or konySkin is null ");
            return status;
        }
        Integer topColor = null, bottomColor = null;		
        String twoStepGradientStyle = null;

        Hashtable hashtable = value.map;
        twoStepGradientStyle = Skin.GRADIENT_VERTICAL;

        //topColor
        Object colorObj = hashtable.get("topColor");
        if (colorObj instanceof String) {
            topColor = parseColor((String)colorObj);
        }

        // This returns before bottomColor is read, so a bad topColor alone ends the call. Any
        // color that does not parse counts as invalid.
        if (topColor == null) {
            KonyApplication.getLogger().log(0, logTag, "topColor is invalid ");
            return status;
        }

        //bottomColor
        colorObj = hashtable.get("bottomColor");
        if (colorObj instanceof String) {
            bottomColor = parseColor((String)colorObj);
        }

        if (bottomColor == null) {
            KonyApplication.getLogger().log(0, logTag, "bottomColor is invalid ");
            return status;
        }

        //style
        Object styleObj = hashtable.get("style");
        // Only a numeric style of 10 switches to Skin.GRADIENT_VERTICAL_SPLIT. Any other number or type keeps Skin.GRADIENT_VERTICAL.
        if (styleObj instanceof Double) {
            int styleValue = ((Double)styleObj).intValue();
            if (styleValue == 10) {
                //set VS gradient
                twoStepGradientStyle = Skin.GRADIENT_VERTICAL_SPLIT;
            }
        }

        if (topColor != null && bottomColor != null) {
            //set backgroundGradientStyle
            konySkin.setGradientStyle(twoStepGradientStyle);

            konySkin.setGradientTopColor(topColor);
            konySkin.setGradientBottomColor(bottomColor);

            konySkin.setBackgroundType(Skin.BACKGROUND_TWO_STEP);
            //detaching background image if any
            konySkin.setBackgroundImage((String)null);

            SkinConverter.modified = true;
            status =  true;
        }
        return status;
    }

    /**
     * Constant form of the two-step gradient. Both colors come from one "color" entry decoded by
     * LuaWidget.getGradientBackgroundColorsFromConstant, the first as top and the second as
     * bottom. "style" is a name in this form. Returns true only when both colors were found and
     * set.
     */
    public static boolean applyTwoStepBackgroundColorFromConstant(Hashtable<String, Object> value, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyTwoStepBackgroundColorFromConstant is called ");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, "value or konySkin is null ");
            return status;
        }
        Integer topColor = null, bottomColor = null;		
        String twoStepGradientStyle = Skin.GRADIENT_VERTICAL;


        //topColor and bottomColor
        int[] gradientBackground = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));
        // With fewer than two colors, both stay null. The style check still runs, but nothing is
        // applied. Only the first two entries are used.
        if (gradientBackground == null || gradientBackground.length < 2) {
            KonyApplication.getLogger().log(0, logTag, "color is invalid ");
        }
        else {
            topColor = gradientBackground[0];
            bottomColor = gradientBackground[1];
        }

        Object styleObj = value.get("style");
        // Only "vs" switches to Skin.GRADIENT_VERTICAL_SPLIT. A missing style keeps Skin.GRADIENT_VERTICAL silently, and any other string
        // keeps Skin.GRADIENT_VERTICAL and is logged.
        if (styleObj instanceof String) {
            String styleValue = ((String)styleObj).intern();
            if (styleValue.equals("vs")) {
                twoStepGradientStyle = Skin.GRADIENT_VERTICAL_SPLIT;
            }
            else {
                KonyApplication.getLogger().log(0, logTag, ((String)styleObj)+ " is not supported ");
            }
        }

        if (topColor != null && bottomColor != null) {
            //set backgroundGradientStyle
            konySkin.setGradientStyle(twoStepGradientStyle);

            konySkin.setGradientTopColor(topColor);
            konySkin.setGradientBottomColor(bottomColor);

            konySkin.setBackgroundType(Skin.BACKGROUND_TWO_STEP);

            //detaching background image if any
            konySkin.setBackgroundImage((String)null);

            SkinConverter.modified = true;
            status =  true;
        }
        return status;
    }


    /**
     * Sets a linear multi-step gradient from a LuaTable. Colors and stops are both read and
     * null-checked before the skin is touched, and the angle comes from getGradientAngle on the
     * same table, so gradientType 6 gives 90. A null table or skin returns false with no further
     * log line.
     */
    public static boolean applyMultiStepBackgroundColor(LuaTable value, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyMultiStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            return status;
        }
        // A null result here ends the call before the stops are read.
        int[] colors = LuaWidget.getGradientBackgroundColors(value);

        if (colors == null) {
            KonyApplication.getLogger().log(0, logTag, "colors is invalid or null ");
            return status;
        }


        float[] colorStops = LuaWidget.getGradientBackgroundColorStops(value);
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, logTag, "colorStops is invalid or null ");
            return status;
        } 

        int angle = getGradientAngle(value);

        //set backgroundGradientStyle
        konySkin.setGradientStyle("linear");
        konySkin.setBackgroundGradient(null, angle, colors, colorStops);

        konySkin.setBackgroundType(Skin.BACKGROUND_MULTI_STEP);
        //detaching background image if any
        konySkin.setBackgroundImage((String)null);

        SkinConverter.modified = true;
        status =  true;
        return status;
    }

    /**
     * Same steps as applyMultiStepBackgroundColor, but it reads "color" and "color_stops" from a
     * plain map. The angle comes from "gradient_type" via getGradientAngleFromConstant, so
     * "toBottom" gives 180.
     */
    public static boolean applyMultiStepBackgroundColorFromConstant(Hashtable<String, Object> value, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyMultiStepBackgroundColor is called ");
        if (value == null || konySkin == null) {
            return status;
        }
        int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));

        if (colors == null) {
            KonyApplication.getLogger().log(0, logTag, "colors is invalid or null ");
            return status;
        }


        float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(value.get("color_stops"));
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, logTag, "colorStops is invalid or null ");
            return status;
        } 

        int angle = getGradientAngleFromConstant(value);

        //set backgroundGradientStyle
        konySkin.setGradientStyle("linear");
        konySkin.setBackgroundGradient(null, angle, colors, colorStops);

        konySkin.setBackgroundType(Skin.BACKGROUND_MULTI_STEP);
        //detaching background image if any
        konySkin.setBackgroundImage((String)null);

        SkinConverter.modified = true;
        status =  true;
        return status;
    }


    // maps the numeric gradient type to an angle in degrees
    public static int getGradientAngle(LuaTable value) {
        int angle = 0;
        // The instanceof test is false only for null, so a null table gives 0. Codes map as 5 to
        // 0, 6 to 90, 7 to 180 and 8 to 270. Code 9 reads the table's own "angle", so 9 with an
        // angle of 45.0 gives 45. A missing angle under 9, an unknown code or an absent
        // gradientType all leave the angle at 0.
        if (value instanceof LuaTable ) {
            Hashtable hashtable = value.map;
            if (hashtable.containsKey("gradientType")) {
                Double gradientTypeDouble = (Double) hashtable.get("gradientType");
                int gradientType = gradientTypeDouble.intValue();
                switch (gradientType) {
                    case 9: {
                        Double tableAngle = (Double) hashtable.get("angle");
                        if (tableAngle!=null) {
                            angle =  tableAngle.intValue();
                        }
                        break;
                    }
                    case 6: {
                        angle = 90;
                        break;
                    }
                    case 5: {
                        angle = 0;
                        break;
                    }
                    case 8: {
                        angle = 270;
                        break;
                    }
                    case 7: {
                        angle = 180;
                        break;
                    }
                    default: {
                        angle = 0;
                        break;
                    }
                } 
            }
            else {
                angle = 0;
            }
        }
        return angle;
    }

    /**
     * Names map first to ids and then to degrees: "toTop" 0, "toRight" 90, "toBottom" 180,
     * "toLeft" 270. "custom" reads "angle" as any Number, so an Integer 45 and a Double 45.0 both
     * give 45. A missing key or unknown name gives 0. The cast assumes "gradient_type" holds a
     * String.
     */
    public static int getGradientAngleFromConstant(Hashtable hashtable) {
        int angle = 0;
        if (hashtable.containsKey("gradient_type")) {
            String gradientTypeDouble = (String)hashtable.get("gradient_type");

            String gradientType = gradientTypeDouble.intern();
            int gradientTypeId = -1;
            switch (gradientType) {
                case "toRight": {
                    gradientTypeId = 1;
                    break;
                }
                case "toLeft": {
                    gradientTypeId = 3;
                    break;
                }
                case "toTop": {
                    gradientTypeId = 0;
                    break;
                }
                case "toBottom": {
                    gradientTypeId = 2;
                    break;
                }
                case "custom": {
                    gradientTypeId = 4;
                    break;
                }
                default: {
                    gradientTypeId = -1;
                    break;
                }
            }

            switch (gradientTypeId) {

                case 4: {
                    Number tableAngle = (Number) hashtable.get("angle");
                    if (tableAngle!=null) {
                        angle =  tableAngle.intValue();
                    }
                    break;
                }
                case 1: {
                    angle = 90;
                    break;
                }
                case 0: {
                    angle = 0;
                    break;
                }
                case 3: {
                    angle = 270;
                    break;
                }
                case 2: {
                    angle = 180;
                    break;
                }
                default: {
                    angle = 0;
                    break;
                }
            } 
        }
        return angle;
    }

    /**
     * Maps the numeric border style codes 14 to 17 to the names "plain", "rc", "cr" and "custom"
     * and stores that name on the skin. Any other code only logs and returns false. So 16 sets
     * "cr" and returns true, while 13 changes nothing.
     */
    public static boolean applyBorderStyle2(int borderStyle, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyBorderStyle() is called");
        if (konySkin == null) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "konySkin is null");
            return status;
        }
        String borderStyleString = null;
        switch (borderStyle) {
            case 14:
                borderStyleString = "plain";
                break;

            case 15:
                borderStyleString = "rc";
                break;

            case 16:
                borderStyleString = "cr";
                break;
       
            case 17:
                borderStyleString = "custom";
            break;

            default:
                KonyApplication.getLogger().log(Log.VERBOSE, logTag, "entered borderStyle switch default case ");
            break;
        }	
        if (borderStyleString != null) {	
            konySkin.setBorderStyle(borderStyleString);
            SkinConverter.modified = true;
            status = true;
        }

        return status;
    }

    /**
     * Accepts only the four border style names and stores the same name back, so the two switches
     * act as a whitelist. "rc" goes to id 1 and back to "rc", while "dotted" gets -1, logs and
     * returns false. borderStyle must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public static boolean applyBorderStyleString(String borderStyle, Skin konySkin) {
        boolean status = false;
        KonyApplication.getLogger().log(0, logTag, "applyBorderStyle() is called");
        if (konySkin == null) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "konySkin is null");
            return status;
        }
        String borderStyleString = null;
        int id = -1;
        switch (borderStyle) {

            case "custom" : {
                id = 3;
                break;
            }

            case "cr" : {
                id = 2;
                break;
            }

            case "rc" : {
                id = 1;
                break;
            }

            case "plain" : {
                id = 0;
                break;
            }
            default : {
                id = -1;
                break;
            }
        }

        switch (id) {
            case 0:
                borderStyleString = "plain";
                break;

            case 1:
                borderStyleString = "rc";
                break;

            case 2:
                borderStyleString = "cr";
                break;
       
            case 3:
                borderStyleString = "custom";
                break;

            default:
                KonyApplication.getLogger().log(Log.VERBOSE, "SkinUtil", "entered borderStyle switch default case ");
            break;
            }	
            if (borderStyleString != null) {	
                konySkin.setBorderStyle(borderStyleString);
                SkinConverter.modified = true;
                status = true;
            }

            return status;
        }

        /**
         * Chooses the border color source from borderType: 12 reads a color string from
         * borderColor, and 13 reads a gradient table from borderColorGradient. Other codes and
         * wrong value types only log. Nothing is returned, so callers cannot tell whether a color
         * was set.
         */
        public static void applyBorderColor(Hashtable borderHashtable, int borderType, Skin konySkin) {

            KonyApplication.getLogger().log(0, logTag, "applyBorderColor is called");
            switch (borderType) {
            //Single
                case 12:
                //get the border color
                Object value = borderHashtable.get("borderColor");
                if (value instanceof String) {
                    // A string that does not parse is dropped inside applySingleBorderColor. This
                    // switch logs only when the value is not a String.
                    applySingleBorderColor((String)value, konySkin);
                }
                else {
                    KonyApplication.getLogger().log(0, logTag, "borderColor is null or invalid ");
                }
                break;

            //Gradient
                case 13:
                //get the gradient param
                value = borderHashtable.get("borderColorGradient");
                if (value instanceof LuaTable) {
                    applyGradientBorderColor((LuaTable)value, konySkin);
                }
                else {
                    KonyApplication.getLogger().log(0, logTag, "borderGradient is null or invalid ");
                }
                break;

                default:
                KonyApplication.getLogger().log(0, logTag, "entered switch default case ");
                break;
            }
        }

        /**
         * Constant form of the border color. border_type 0 treats border_color as a color string
         * or "$" name. Type 1 treats the same key as a gradient, given inline as a LuaTable or
         * through a "$" name.
         */
        public static void applyBorderColorFromConstant(Hashtable borderHashtable, int borderType, Skin konySkin) {

            KonyApplication.getLogger().log(0, logTag, "applyBorderColor is called");
            switch (borderType) {
            //Single
                case 0:
                //get the border color
                Object value = borderHashtable.get("border_color");
                if (value instanceof String) {
                    // For an unknown "$" name this may pass null, which applySingleBorderColor
                    // logs and ignores.
                    String result = resolveColorConstant((String) value);
                    applySingleBorderColor(result, konySkin);
                }
                else {
                    KonyApplication.getLogger().log(0, logTag, "borderColor is null or invalid ");
                }
                break;

            //Gradient
                case 1:
                // Resolution mirrors the background fallback. A LuaTable is used directly. A "$"
                // name may give a JSONObject, whose keys replace those in borderHashtable, or a
                // LuaTable, whose map is used instead.
                LuaTable toUse = null;
                value = borderHashtable.get("border_color");
                if (value instanceof LuaTable) {
                    toUse = (LuaTable)value;
                }
                else if (value != null && value.toString().startsWith("$")) {   

                    Object result = lookupColorConstantValue(value.toString());
                    if (result instanceof JSONObject) {
                        // copy the constant's properties into the border table
                        JSONObject jsonObj = (JSONObject)result;
                        // When called from processBorderSkinPropertyFromConstants, borderHashtable
                        // is that caller's table map, so clearing it rewrites the caller's table
                        // too. Width, style and corner radius have already been read from it by
                        // then.
                        borderHashtable.clear();
                        Iterator<String> keys = jsonObj.keys();
                        while(keys.hasNext()) {
                            String key = keys.next().intern();
                            try {
                                borderHashtable.put(key, jsonObj.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (result instanceof LuaTable) {
                        toUse =  (LuaTable) result;
                    }
                }

                if (toUse!=null) {
                    borderHashtable = toUse.map;
                }

                // Called whatever border_color held. The helper reads "color" and "color_stops"
                // from whichever map is current and changes nothing unless both resolve.
                applyGradientBorderColorFromConstant(borderHashtable, konySkin);

                break;

                default:
                KonyApplication.getLogger().log(0, logTag, "entered switch default case ");
                break;
            }
        }

//Border - Single params
        public static void applySingleBorderColor(String borderColor, Skin konySkin) {
            // parseColor also accepts a "$" name here. A null or unparseable color returns after a
            // log line, so only a parsed color reaches setBorderColor.
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "applySingleBorderColor is called");
            if (borderColor == null || konySkin == null) {
                KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "borderColor or konySkin is null");
                return;
            }

            Integer color = parseColor(borderColor);	
            if (color == null) {
                KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "borderColor is invalid");
                return;
            }
            else{

                konySkin.setBorderColor(color);
                SkinConverter.modified = true;
            }
        }

//Border - Gradient params
        public static void applyGradientBorderColor(LuaTable value, Skin konySkin) {
            // Reads colors, stops and angle from a LuaTable, as applyMultiStepBackgroundColor
            // does, but sends them to setBorderGradient and leaves the background untouched. Both
            // arrays are fetched before the combined null check, so a missing one returns without
            // any change.
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "applyGradientBorderColor is called");
            if (value == null || konySkin == null) {
                KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "value or konySkin is null");
                return;
            }
            int[] colors = LuaWidget.getGradientBackgroundColors(value);

        float[] colorStops = LuaWidget.getGradientBackgroundColorStops(value);

        if (colors == null || colorStops == null) {
            return;
        }
        int angle = getGradientAngle(value);
        konySkin.setBorderGradient(null, angle, colors, colorStops);
        SkinConverter.modified = true;
    }

    public static void applyGradientBorderColorFromConstant(Hashtable value, Skin konySkin) {
        // Constant counterpart of applyGradientBorderColor. "color" and "color_stops" are decoded
        // by the LuaWidget FromConstant helpers, and the angle comes from "gradient_type", so
        // "toRight" gives 90.
        KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "applyGradientBorderColor is called");
        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "value or konySkin is null");
            return;
        }
        int[] colors = LuaWidget.getGradientBackgroundColorsFromConstant(value.get("color"));

        float[] colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(value.get("color_stops"));

        if (colors == null || colorStops == null) {
            return;
        }
        int angle = getGradientAngleFromConstant(value);

        konySkin.setBorderGradient(null, angle, colors, colorStops);
        SkinConverter.modified = true;
    }

    /**
     * Works on the skin's style code, where 18, 19 and 20 are the accepted requests. Underline is
     * cleared first on every call that passes the null check, so 18 and 19 also remove an earlier
     * underline. Even an unknown code such as 25 clears underline while returning false. Code 20
     * sets underline and keeps the style code.
     */
    public static boolean applyFontStyle(int fontStyle, Skin konySkin) {
        KonyApplication.getLogger().log(0, logTag, "applyFontStyle is called  ");
        boolean status = false;
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, "konySkin is null ");
            return status;
        }

        konySkin.setUnderline(false);
        if(fontStyle == 18)
        {
            //font_style = NONE: bold italic becomes bold, bold stays, anything else becomes normal
            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(1);
            }
            else {
                if (konySkin.getFontStyle() != 1) {
                    konySkin.setFontStyle(0);
               	}
            }

            SkinConverter.modified = true;
            status = true;

        }
        else if(fontStyle == 19)
        {
            //font_style = ITALIC: bold becomes bold italic, bold italic stays, anything else becomes italic
            if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(3);
            }
            else {
                if (konySkin.getFontStyle() != 3) {
                    konySkin.setFontStyle(2);
                }
            }
            SkinConverter.modified = true;
            status = true;

        }
        else if (fontStyle == 20)
        {
            konySkin.setUnderline(true);
            SkinConverter.modified = true;
            status = true;
        }

        return status;
    }


    /**
     * Edits only the stored style code, never the underline, and sets SkinConverter.modified only
     * when it returns true.
     */
    public static boolean applyFontWeight(int fontWeight, Skin konySkin) {
        KonyApplication.getLogger().log(0, logTag, "applyFontWeight is called  ");
        boolean status = false;
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, " konySkin is null ");
            return status;
        }

        // 21 turns code 3 into 2 and 1 into 0, and leaves other codes alone. 22 turns 2 or 3 into 3 and
        // anything else into 1. Any other fontWeight returns false and changes nothing.
        if (fontWeight == 21) {

            if (konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(2);
            }
            else if (konySkin.getFontStyle() == 1) {
                konySkin.setFontStyle(0);
            }

            SkinConverter.modified = true;
            status = true;

        }
        else if (fontWeight == 22) {

            if (konySkin.getFontStyle()== 2 || konySkin.getFontStyle() == 3) {
                konySkin.setFontStyle(3);
            }
            else {
                konySkin.setFontStyle(1);
            }

            SkinConverter.modified = true;
            status = true;
        }
        return status;
    }


    /**
     * A null value returns false without logging, while a null skin or an unparseable value logs
     * first. Only a parsed color is stored.
     */
    public static boolean applyFontColor(String value, Skin konySkin) {
        KonyApplication.getLogger().log(0, logTag, "applyFontColor is called  ");
        if (value == null) {
            return false;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, logTag, " konySkin is null ");
            return false;
        }
        Integer fontColor = parseColor(value);
        if (fontColor != null) {
            konySkin.setFontColor(fontColor);
            SkinConverter.modified = true;
            return true;
        }
        else {

            KonyApplication.getLogger().log(Log.VERBOSE, logTag, "fontColor is invalid");
            return false;
        }

    }

    /**
     * Delegates to ColorParser.applyFontFamily. It then reports success whenever value and skin
     * are non-null, setting SkinConverter.modified regardless of what ColorParser did with the
     * name.
     */
    public static boolean applyFontFamily(String value, Skin konySkin) {

        KonyApplication.getLogger().log(0, logTag, "applyFontFamily is called  ");

        if (value == null) {
            return false;
        }

        if (konySkin == null) {
            return false;
        }

        ColorParser.applyFontFamily(value, konySkin);

        SkinConverter.modified = true;

        return true;
    }

    /**
     * Strips one leading "$" if present and asks SkinConverter.lookupColorConstant with the given
     * id, so "$accent" and "accent" look up the same name. Null input gives null, and any
     * exception is logged and also gives null.
     */
    public static JSONObject getColorConstant(String value, String id) {
        JSONObject jsonObj = null;
        try {
            if (value != null) {
                if (value.startsWith("$")) 
                    value = value.substring(1);
                jsonObj = SkinConverter.lookupColorConstant(value, id);
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "getColor:Exception" + ex.toString());
        }

        return jsonObj;
    }


    public static Integer parseColor(String value) {
        Integer parsedColorInt = null;
        try {
            if (value != null) {
                // A leading "$" names a color constant. "$accent" looks up "accent" through
                // SkinConverter.lookupColorValue, and an unknown name returns null before parsing.
                // Any other string goes to ColorParser unchanged. Null input and any exception
                // also give null, which is the failure value callers test for (opaque white is -1).
                if (value.startsWith("$")) {
                    String kValue = value.substring(1, value.length());
                    value = SkinConverter.lookupColorValue(kValue);
                    if (value == null) {
                        return parsedColorInt;
                    }
                }
                parsedColorInt = ColorParser.toColor(value);
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "getColor:Exception" + ex.toString());
        }
        return parsedColorInt;
    }

    /**
     * Returns the string where parseColor returns a number. A "$" name becomes whatever
     * SkinConverter.lookupColorValue returns for the name without its "$"; anything else,
     * including null, comes back unchanged. If the lookup throws, the original "$" string is
     * returned, because value is reassigned only after the call completes.
     */
    public static String resolveColorConstant(String value) {
        try {
            if (value != null) {
                if (value.startsWith("$")) {
                    String kValue = value.substring(1, value.length());
                    value = SkinConverter.lookupColorValue(kValue);
                }
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "getColor:Exception" + ex.toString());
        }
        return value;
    }

    /**
     * Returns the raw constant object from SkinConverter.lookupObjectConstant for a "$" name, and
     * callers test it for JSONObject or LuaTable. A string without "$", null or an exception gives
     * null.
     */
    public static Object lookupColorConstantValue(String value) {
        try {
            if (value != null) {
                if (value.startsWith("$")) {
                    String kValue = value.substring(1, value.length());
                    
                    Object objReturn = SkinConverter.lookupObjectConstant(kValue);
                    return objReturn;
                }
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(Log.VERBOSE, "TAG", "getColor:Exception" + ex.toString());
        }
        return null;
    }

    /**
     * Returns a plain name unchanged and resolves a "$" name through
     * SkinConverter.resolveFontStyle, while null stays null. Only the first character is stripped,
     * so "$$x" looks up "$x".
     */
    public static String resolveFontStyleConstant(String value) {

        String parsedFontStyle = null;
        if (value != null) {
            if (!value.startsWith("$")) 
                return value;

            String kValue = value.substring(1);
            parsedFontStyle = SkinConverter.resolveFontStyle(kValue);    
        }
        return parsedFontStyle;
    }


    /**
     * Turns a style into a code for applyFontStyle. The names "italic", "underline" and "none"
     * become 19, 20 and 18, and a non-string value is converted numerically, so 19.0 also means
     * italic. An unmatched name leaves -1 and returns false without touching the skin, which also
     * keeps any underline as it was.
     */
    public static boolean applyFontStyleValue(Object value, Skin konySkin) {
        int fontStyle = -1;
        if (value instanceof String) {
            String fontStyleValue = resolveFontStyleConstant((String)value);

            if (fontStyleValue != null) {
                fontStyleValue = fontStyleValue.intern();
                if (fontStyleValue.equals("italic")) {
                    fontStyle = 19;
                }
                else if (fontStyleValue.equals("underline")) {
                    fontStyle = 20;
                }
                else if (fontStyleValue.equals("none")) {
                    fontStyle = 18;
                }
            }   
        }
        else {
            Object fontStyleObj = CommonUtil.convertType(value,1);
            if (fontStyleObj != null) {
                fontStyle = ((Double)fontStyleObj).intValue();
            }
        }

        if (fontStyle != -1) {
            return applyFontStyle(fontStyle,konySkin);
        }

        return false;
    }


    /**
     * A "$" name is replaced by the result of SkinConverter.resolveFontFamilyName for the name
     * without its "$". A plain name is returned as it is, and null gives null.
     */
    public static String resolveFontFamily(String value) {

        if(value == null) {
            return null;
        }

        String parsedFontFamily = value;
        if (value.startsWith("$")) {
            String kValue = value.substring(1);
            parsedFontFamily = SkinConverter.resolveFontFamilyName(kValue);
        }

        return parsedFontFamily;
    }

    /**
     * Only String values are handled; anything else returns false. A "$" name that resolves to
     * null makes applyFontFamily return false.
     */
    public static boolean applyFontFamilyValue(Object value, Skin konySkin) {
        if (value instanceof String) {
            String fontFamilyValue = resolveFontFamily((String)value);
            return applyFontFamily(fontFamilyValue, konySkin);
        }

        return false;
    }

}
