/*
 * Holds one target property for a widget-level animation: an integer property id, the raw value as
 * given, an interpolator object, a step value, and a float value with a unit type parsed from the
 * raw value. The constructor chains differ. The three- and four-argument constructors parse the
 * value through parseValue. The boolean-taking constructors skip parsing and fix value at 0 with a
 * numeric unit.
 */
package app.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

/**
 * @description AnimationProperty Defines a animation property for widget
 * level animations
 * @see WidgetTransform
 */
public class AnimationProperty {
	
	/**
	 * Unit codes stored in unitType; parseValue picks one from the raw value's type or string
	 * suffix.
	 */
	public static int TYPE_NUMERIC = 0;
	public static int TYPE_UPS = 1;
	public static int TYPE_DP = 2;
	public static int TYPE_PERCENT = 3;
	public static int TYPE_PX = 4;
	
	/**
	 * NaN marks "no number parsed". It stays NaN for nil-like input, for the one special double
	 * that parseValue skips, for "ups", and for strings that convert to null.
	 */
	float value = Float.NaN;
	int unitType;
	Object interpolatorType;
	int propertyName;
	Object rawValue;
	float stepValue;
	
	private void parseValue(Object value){
		if(value == null || value == LuaNil.nil || value == JSNull.jsNull || value == JSUndefined.jsUndefined) {
			unitType = TYPE_NUMERIC;
			return;
		}

		if(value instanceof Double){
			// This exact double is skipped, so value stays NaN while the unit is still numeric.
			if(((Double)value).doubleValue() != 9.221120237041091E18) {
				Object obj = CommonUtil.convertType(value, 1);
				this.value = ((Double)obj).floatValue();
			} 
			unitType = TYPE_NUMERIC;
			return;
		}
		
		if(value instanceof Float){
			this.value = ((Float)value).floatValue();
			unitType = TYPE_NUMERIC;
			return;
		}
		
		if(value instanceof Integer){
			this.value = ((Integer)value).floatValue();
			unitType = TYPE_NUMERIC;
			return;
		}
		// A transform object counts as the number 0.
		if (value instanceof WidgetTransform) {
			this.value = 0;
			unitType = TYPE_NUMERIC;
			return;
		}
		// Any remaining value is treated as a string and lowercased before the suffix is stripped:
		// "12.5dp" gives 12.5 with TYPE_DP, "50%" gives 50 with TYPE_PERCENT, "8px" gives 8 with
		// TYPE_PX, and "ups" sets only the unit.
		String strValue = ((String)value).toLowerCase();
		if(strValue.equalsIgnoreCase("UPS")){
			unitType = TYPE_UPS;
		}else if (strValue.endsWith("dp")){
			Object obj = null;
			obj = CommonUtil.convertType(strValue.substring(0, strValue.length() - 2), 1);
			if(obj != null)
				this.value = ((Double)obj).floatValue();
			unitType = TYPE_DP;
		}else if (strValue.endsWith("%")){
			Object obj = null;
			obj = CommonUtil.convertType(strValue.substring(0, strValue.length() - 1), 1);
			if(obj != null)
				this.value = ((Double)obj).floatValue();
			unitType = TYPE_PERCENT;
		}else if (strValue.endsWith("px")){
			Object obj = null;
			obj = CommonUtil.convertType(strValue.substring(0, strValue.length() - 2), 1);
			if(obj != null)
				this.value = ((Double)obj).floatValue();
			unitType = TYPE_PX;
		}else{
			Object obj = null;
			obj = CommonUtil.convertType(strValue, 1);
			if(obj != null)
				this.value = ((Double)obj).floatValue();
			unitType = TYPE_NUMERIC;
		}

	}
	
	public AnimationProperty(int name,Object value,Object interpolatorType){
		this(name, value, interpolatorType, 0f);
	}
	
	public AnimationProperty(int name,Object value,Object interpolatorType, float stepValue){
		// Parsing fills value and unitType before the other fields are set; rawValue keeps the
		// value as passed, including nil markers.
		this.parseValue(value);
		this.rawValue = value;
		this.interpolatorType = interpolatorType;
		this.propertyName = name;
		this.stepValue = stepValue;
	}
	
	public AnimationProperty(int nameint, Object val, Object type,
			boolean ispropexists) {
		this(nameint, val, type, ispropexists, 0f);
	}
	
	public AnimationProperty(int nameint, Object val, Object type,
			boolean ispropexists, float stepValue) {
		// No parsing here, so value is 0 rather than NaN, and nil-like inputs are stored as a null
		// rawValue.
		value = 0;
		unitType = TYPE_NUMERIC;
		if(val == null || val == LuaNil.nil || val == JSNull.jsNull || val == JSUndefined.jsUndefined) {
			this.rawValue = null;
		}else{
			this.rawValue = val;
		}	
		this.interpolatorType = type;
		this.propertyName = nameint;
		this.stepValue = stepValue;
	}
}
