/*
 * Turns key-frame animation data into widget property changes. The map is keyed by target property
 * id, and each entry is a TreeMap from key-frame position to the properties set at that frame.
 * applyAnimationStep picks the first or last frame of each target, turns lengths into pixels
 * through resolveUnitType and convertByUnit, and calls the matching widget setter. It then passes
 * the value to applyTableValue, which copies it into the widget's script table depending on
 * animationState and the caller's mode. getLayoutValue works out a property's laid-out value at a
 * given frame by running the parent's flex layout on a new params object, and createInterpolator
 * maps a timing argument to an Android Interpolator.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Applies key-frame animation steps to a widget's layout and style properties.
 */
public class WidgetAnimator{
	
	protected LuaWidget widget;
	protected View view;
	/**
	 * Target property id, then key-frame position, then the AnimationProperty entries at that
	 * frame; getLayoutValue reads this field, while applyAnimationStep works on whichever map it
	 * is passed.
	 */
	protected SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap;
	
	protected int stepIndex;
	protected int pendingSteps;
	/**
	 * convertByUnit returns cachedWidth or cachedHeight as is for unit type 1 when the property id
	 * is 1 or 0.
	 */
	protected int cachedWidth;
	protected int cachedHeight;
	/**
	 * applyTableValue compares this with 0, 1 and 3 to decide whether an applied value is also
	 * written to the widget's script table.
	 */
	protected int animationState;
	protected int flags;
	protected int initialState = 1;
	protected int endState = 2 ;
	protected Object startValue;
	protected Object endValue;
	protected Object animationTarget;
	protected int defaultUnit;
	
	public void onFinished(boolean cancel){
		
	}
	
	public void startAnimation(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>>arAnimProperties, boolean normal, Object arg1, Object animationTarget){	
		return;
	}
	/**
	 * A Double chooses a preset by its integer part: 1 is linear, 2 accelerate, 3 decelerate, and
	 * 0, 4, 5 or any other value accelerate-decelerate, so 2.7 gives accelerate. A LuaTable
	 * supplies four cubic Bezier values, either under the key cubicBezier or in its own list part.
	 * Any other argument, including null, falls back to accelerate-decelerate, as does a list of
	 * the wrong length.
	 */
	protected Interpolator createInterpolator(Object arg2){
		Vector bezierPoints = null;
		Interpolator returnValue = null;
		
		if(arg2 instanceof Double){		
			switch(((Double) arg2).intValue()){
			case 0:
				returnValue = new AccelerateDecelerateInterpolator();
				break;
			case 1:
				returnValue = new LinearInterpolator();
				break;
			case 2:
				returnValue = new AccelerateInterpolator();
				break;
			case 3: 
				returnValue = new DecelerateInterpolator();
				break;
			case 4:
				returnValue = new AccelerateDecelerateInterpolator();
				break;
			case 5:
			default: returnValue = new AccelerateDecelerateInterpolator();
			}
		}else if(arg2 instanceof LuaTable){
			Object bezierCurve = null;
			// When a cubicBezier entry exists, the table's own list is not consulted, even if that
			// entry does not hold exactly four values.
			if((bezierCurve = ((LuaTable)arg2).getTable("cubicBezier")) != LuaNil.nil){
				if((bezierPoints = ((LuaTable) bezierCurve).list) != null && bezierPoints.size() == 4){
					returnValue = parseBezierPoints(bezierPoints);
				}
			}else if((bezierPoints = ((LuaTable) arg2).list) != null && bezierPoints.size() == 4){
				returnValue = parseBezierPoints(bezierPoints);
			}
		}
		
		if(returnValue == null){
			returnValue = new AccelerateDecelerateInterpolator();
		}
		return returnValue;
	}
	
	/**
	 * A point for which CommonUtil.convertType returns null stays 0. A non-null result must be a Double, or
	 * the cast throws.
	 */
	private Interpolator parseBezierPoints(Vector bezierPoints){
		float b1x = 0.0F, b1y = 0.0F, b2x = 0.0F, b2y = 0.0F;
		Object object;
		object =  CommonUtil.convertType(bezierPoints.get(0), 1);
		if (object != null) {
			b1x = ((Double) object).floatValue();
		}
		object =  CommonUtil.convertType(bezierPoints.get(1), 1);
		if (object != null) {
			b1y = ((Double) object).floatValue();
		}
		object =  CommonUtil.convertType(bezierPoints.get(2), 1);
		if (object != null) {
			b2x = ((Double) object).floatValue();
		}
		object =  CommonUtil.convertType(bezierPoints.get(3), 1);
		if (object != null) {
			b2y = ((Double) object).floatValue();
		}  
		// The four values go to CubicBezierInterpolator in list order.
		return new CubicBezierInterpolator(b1x, b1y, b2x, b2y);
	}
	
	/**
	 * The effective unit is resolved first, so a unit type 0 under a flex parent converts as that
	 * parent's default unit would.
	 */
	protected float convertToPixels(float padding, AnimationProperty animProperty){		
		int tmpUnitType = resolveUnitType(animProperty);
		return convertByUnit(padding, animProperty, tmpUnitType);
	}
	
	/**
	 * Unit 2 truncates to int and converts through Skin.dpToPx. Unit 4 returns the value
	 * truncated, so 12.7 becomes 12. Unit 3 resolves the value as a 536870912L spec against the
	 * parent's width or height, and unit 1 returns the cached width or height.
	 */
	private float convertByUnit(float padding, AnimationProperty animProperty, int unitType) {
		int parentHeight = 0;
		int parentWidth = 0;
		if(unitType == 2){
			return Skin.dpToPx((int)padding); 
		}else if(unitType == 4){
			return (int)padding; 
		}else if (unitType == 3){
			// Under a FlexLayout parent, parentHeight comes from getPosition2 and parentWidth from
			// getHeaderCount. Otherwise both come from the parent ViewGroup's measured size. With
			// no view or no parent, both stay 0.
			if(this.widget.isParentTypeFlex() && this.widget.getWidget() != null && this.widget.getWidget().getParent() instanceof FlexLayout){
				parentHeight = ((FlexLayout)this.widget.getWidget().getParent()).getPosition2();
				parentWidth = ((FlexLayout)this.widget.getWidget().getParent()).getHeaderCount();
			}else if(this.widget.getWidget() != null && this.widget.getWidget().getParent() != null){
				parentHeight = ((ViewGroup)this.widget.getWidget().getParent()).getMeasuredHeight();
				parentWidth = ((ViewGroup)this.widget.getWidget().getParent()).getMeasuredWidth();
			}
			
			// horizontal properties resolve against the parent's width
			if(animProperty.propertyName == 6 || animProperty.propertyName == 4
					|| animProperty.propertyName == 1  || animProperty.propertyName == 25
					|| animProperty.propertyName == 22 || animProperty.propertyName == 21){
				long sizeSpec = FlexLayout.SizeSpec.toSizeSpec(Float.valueOf(padding).doubleValue(), 536870912L);
				// -2 is what comes back when the parent is neither a LuaParentWidget nor a
				// CollectionView and the widget is not an AppLevelContainer.
				float nPadding = -2;
				if(this.widget.getParent() instanceof LuaParentWidget){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((LuaParentWidget)this.widget.getParent()).getDefaultUnitSize(), parentWidth);
				}else if ((this.widget.getParent() != null) && this.widget.getParent().getType().equals("CollectionView")){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((CollectionView)this.widget.getParent()).getDefaultUnit(), parentWidth);
				}
				// An AppLevelContainer uses its own default unit, replacing any result computed
				// from the parent above.
				if(this.widget instanceof AppLevelContainer){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((AppLevelContainer)this.widget).getDefaultUnitSize(), parentWidth);
				}
				return nPadding;
			}else if(animProperty.propertyName == 3 || animProperty.propertyName == 5
					|| animProperty.propertyName == 0|| animProperty.propertyName == 26
					|| animProperty.propertyName == 24 || animProperty.propertyName == 23){
				// vertical properties resolve against the parent's height
				long sizeSpec = FlexLayout.SizeSpec.toSizeSpec(Float.valueOf(padding).doubleValue(), 536870912L);
				// Same fallbacks and AppLevelContainer override as the horizontal branch, but
				// resolved against parentHeight.
				float nPadding = -2;
				if(this.widget.getParent() instanceof LuaParentWidget){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((LuaParentWidget)this.widget.getParent()).getDefaultUnitSize(), parentHeight);
				}else if ((this.widget.getParent() != null) && this.widget.getParent().getType().equals("CollectionView")){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((CollectionView)this.widget.getParent()).getDefaultUnit(), parentHeight);
				}
				if(this.widget instanceof AppLevelContainer){
					nPadding = FlexLayout.SizeSpec.resolveSize(sizeSpec, ((AppLevelContainer)this.widget).getDefaultUnitSize(), parentHeight );
				}
				return nPadding;
			}				
		}else if(unitType == 1){
			if(animProperty.propertyName == 1)
				return (float)cachedWidth ;
			else if(animProperty.propertyName == 0)
					return (float)cachedHeight ;
		}
		// Reached for unit types other than 1 to 4, for unit 3 with a property id in neither
		// group, and for unit 1 with a property other than 0 or 1.
		return 0;
	}
	
	/**
	 * Only unit type 0 is remapped, and only under a flex LuaParentWidget parent. A default unit
	 * of 268435456L becomes 2, 805306368L becomes 4 and 536870912L becomes 3; any other default
	 * leaves 0.
	 */
	private int resolveUnitType(AnimationProperty animProperty) {
		int returnUnitType = animProperty.unitType;
		// unit type 0 takes the parent's default unit
		if(animProperty.unitType == 0 && this.widget.isParentTypeFlex() 
				&& this.widget.getParent() instanceof LuaParentWidget){
			long localunit = ((LuaParentWidget)this.widget.getParent()).getDefaultUnitSize();
			if(this.widget instanceof AppLevelContainer){
				// An AppLevelContainer reads its own default unit instead of its parent's.
				localunit = ((LuaParentWidget)this.widget).getDefaultUnitSize();
			}
			if(localunit == 268435456L){
				returnUnitType = 2;
			}else if(localunit == 805306368L ){
				returnUnitType = 4;
			}else if(localunit == 536870912L){
				returnUnitType = 3;
			}
		}
		return returnUnitType;
	}

	/**
	 * For each target, layoutStep 0 applies the properties of the latest key frame and layoutStep
	 * 1 those of the earliest. For example, keys {0.0, 50.0, 100.0} give 100.0 for step 0 and 0.0
	 * for step 1. For layoutStep 1, if the earliest key truncates to a nonzero int, the target is
	 * instead set to its laid-out value at frame 0, in unit 805306368L. With keys {25.0, 100.0},
	 * that value comes from getLayoutValue(0.0F, target), while a first key of 0.5 truncates to 0
	 * and is applied as is. arg2 is the mode handed on to applyTableValue.
	 */
	protected void applyAnimationStep(SparseArray<TreeMap<Float, SparseArray<AnimationProperty>>> animationMap, int layoutStep, int arg2){ 
		float value = 0;
		int targetPropertyCount = animationMap.size();
		Object rawValue;
		int unitType;
		for(int count = 0; count < targetPropertyCount; count++){
			int targetProperty = animationMap.keyAt(count);
			TreeMap<Float, SparseArray<AnimationProperty>> animSteps = animationMap.get(targetProperty);
			float step = 0.0F;
			boolean layoutstepvalue=true;
			int propertyCount = animSteps.size();
			// Targets with no key frames are skipped.
			if(propertyCount == 0){
				continue;
			}
			float initialvalue = 0;
			SparseArray<AnimationProperty> animProperties;
			
			// TreeMap keys come out in ascending order, so index 0 is the earliest frame and the
			// last index the latest.
			Object[] keysObject = animSteps.keySet().toArray();
			if(layoutStep == 0){
				step = (Float) keysObject[keysObject.length-1];
			}else if(layoutStep == 1){
				step = (Float) keysObject[0];
				if((int)step != 0){
					layoutstepvalue=false;
					initialvalue = getLayoutValue(0.0F,targetProperty);
				}
			}
			animProperties = animSteps.get(step);
			   
			for(int propertyIndex = 0; propertyIndex < animProperties.size(); propertyIndex++){
				int property = animProperties.keyAt(propertyIndex);
				AnimationProperty pojoAnimProp = animProperties.get(property);
				if(pojoAnimProp != null){
					value = pojoAnimProp.value;
					rawValue = null;
					unitType = resolveUnitType(pojoAnimProp);
					if(targetProperty == 0){
						if(!layoutstepvalue){
							this.widget.setFlexHeight(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							// Unit 3 values go to the flex setter unconverted with unit
							// 536870912L; every other unit is converted to pixels and passed with
							// 805306368L. The same pattern repeats for each layout target below.
							if(unitType == 3){
								this.widget.setFlexHeight(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexHeight(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							// The script table receives the property's rawValue, not the converted
							// pixel value.
							applyTableValue(LuaWidget.ATTR_WIDGET_HEIGHT, pojoAnimProp.rawValue, arg2);
						}
					}else if(targetProperty == 1){
						if(!layoutstepvalue){
							this.widget.setFlexWidth(initialvalue, 805306368L);
						}else{
							rawValue = (int)value;
							if(unitType == 3){
								this.widget.setFlexWidth(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexWidth(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_WIDTH, pojoAnimProp.rawValue, arg2);
						}
					}else if(targetProperty == 3){
						if(!layoutstepvalue){
							this.widget.setFlexTop(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexTop(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexTop(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_TOP, pojoAnimProp.rawValue, arg2);
						}
					}else if(targetProperty == 4){
						if(!layoutstepvalue){
							this.widget.setFlexLeft(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexLeft(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexLeft(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_LEFT, pojoAnimProp.rawValue, arg2);
						}
					}else if(targetProperty == 2){
						// Weight is scaled by value as a percentage of the current weight: value
						// 50 on weight 2 gives 1.0. Unlike the other targets, it is not written to
						// the script table.
						rawValue = (value / 100) * this.widget.getWeight();
						this.widget.setWeight((Float)rawValue);
					}else if(targetProperty == 5){
						if(!layoutstepvalue){
							this.widget.setFlexBottom(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexBottom(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexBottom(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_BOTTOM, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 6){
						if(!layoutstepvalue){
							this.widget.setFlexRight(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexRight(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexRight(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_RIGHT, pojoAnimProp.rawValue, arg2);
						}
					}else if(targetProperty == 24){
						if(!layoutstepvalue){
							this.widget.setFlexMaxHeight(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexMaxHeight(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexMaxHeight(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 23){
						if(!layoutstepvalue){
							this.widget.setFlexMinHeight(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexMinHeight(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexMinHeight(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 22){
						if(!layoutstepvalue){
							this.widget.setFlexMaxWidth(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexMaxWidth(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexMaxWidth(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_MAX_WIDTH, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 21){
						if(!layoutstepvalue){
							this.widget.setFlexMinWidth(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexMinWidth(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexMinWidth(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_MIN_WIDTH, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 25){
						if(!layoutstepvalue){
							this.widget.setFlexCenterX(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexCenterX(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexCenterX(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_CENTERX, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 26){
						if(!layoutstepvalue){
							this.widget.setFlexCenterY(initialvalue, 805306368L);
						}   
						else{
							rawValue = value;
							if(unitType == 3){
								this.widget.setFlexCenterY(pojoAnimProp.value, 536870912L);
							}else{
								this.widget.setFlexCenterY(convertToPixels(pojoAnimProp.value, pojoAnimProp), 805306368L);
							}
							applyTableValue(LuaWidget.ATTR_WIDGET_CENTERY, pojoAnimProp.rawValue, arg2);
						}	
					}else if(targetProperty == 27){
						rawValue = value;
						this.widget.setOpacity((Float)rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_OPACITY, pojoAnimProp.rawValue, arg2);
					}else if(targetProperty == 28){
						rawValue = value;
						this.widget.setZIndex((Float)rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_ZINDEX, pojoAnimProp.rawValue, arg2);
					}else if (targetProperty == 7){
						// A first frame not at 0 sets a new WidgetTransform(true) instead of a
						// measured layout value. Otherwise the frame's rawValue is cast to
						// WidgetTransform.
						rawValue = value;
						rawValue = null;
						if(!layoutstepvalue){
							rawValue = new WidgetTransform(true);
						}else{
							rawValue = pojoAnimProp.rawValue;
						}                                                                                                 
						this.widget.setTransform((WidgetTransform)rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_TRANSFORM, (WidgetTransform)rawValue,arg2);
					}else if(targetProperty == 29){
						// A LuaTable raw value is treated as a gradient whose missing parts come
						// from the skin, and a String is parsed as a single colour. A colour that
						// fails to parse leaves both the widget and the script table unchanged,
						// and any other type does nothing.
						rawValue = pojoAnimProp.rawValue;
						if(rawValue instanceof LuaTable){
							LuaTable valTbl = buildGradientTable(rawValue);
							this.widget.setGradientBackground(valTbl.getTable("colors"),
									((Double)valTbl.getTable("angle")).intValue(),
									valTbl.getTable("colorStops"));
							applyTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, valTbl, arg2);
						}else if(rawValue instanceof String){
							try{
								int color = ColorParser.parseColor(rawValue);
								this.widget.setBackgroundColor(color);
								applyTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, pojoAnimProp.rawValue, arg2);
							}catch(Exception e){
							}
						}
					}else if(targetProperty == 30){
						rawValue = pojoAnimProp.rawValue;
						this.widget.setAnchorPointValues(rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, rawValue,arg2);
					} else if(targetProperty == 31){
						rawValue = pojoAnimProp.rawValue;
						// Unlike the background, the gradient border goes through
						// buildGradientTable whatever the raw value's type.
						LuaTable valTbl = buildGradientTable(rawValue);
						this.widget.setGradientBorder(valTbl.getTable("colors"),
								((Double)valTbl.getTable("angle")).intValue(),
								valTbl.getTable("colorStops"));
						applyTableValue(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, valTbl, arg2);
					} else if(targetProperty == 32){
						// Border width and corner radius take the float value widened to double,
						// and that double is what the script table receives.
						rawValue = (double)pojoAnimProp.value;
						this.widget.setBorderWidth((Double)rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, rawValue, arg2);
					}else if (targetProperty == 33){
						// A colour that fails to parse skips setBorderColor, yet the raw value is
						// still written to the script table after the try.
						try{
							rawValue = ColorParser.parseColor(pojoAnimProp.rawValue);
							this.widget.setBorderColor((Integer) rawValue);
						}catch(Exception e){
						}
						applyTableValue(LuaWidget.ATTR_WIDGET_BORDER_COLOR, pojoAnimProp.rawValue, arg2);
					}else if(targetProperty == 34){
						rawValue = (double)pojoAnimProp.value;
						((LuaWidget)this.widget).setCornerRadius((Double)rawValue);
						applyTableValue(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, rawValue, arg2);
					}
				}
			}
			
		}
		// Once every target has been handled, a CollectionView parent is asked to refresh this
		// child, and setWidgetParams runs once for the whole step.
		if (this.widget.getParent() != null && this.widget.getParent().getType().intern().equals("CollectionView")) {
			((CollectionView) this.widget.getParent()).refreshChildWidget(this.widget);
		}
		this.widget.setWidgetParams();
	}

	/**
	 * The value is written unless one of three cases holds: the state is 3, the state is 0 with
	 * mode 1, or the state is 1 with mode 2. So state 2 writes in every mode, state 0 writes with
	 * mode 2, and state 1 writes with mode 1.
	 */
	private void applyTableValue(String propertyName, Object pojoValue,	int arg2) {
		if(this.animationState != 3 && (this.animationState != 0 || arg2 != 1) ){
			if(this.animationState == 1 && arg2 == 2){
				return;
			}
			this.widget.setTable(propertyName, pojoValue);
		}
	}

	/**
	 * Each target's spec is replaced with the first property at key frame layoutStep in
	 * animationMap, and the parent's flex helper computes the frame. The value for property id
	 * arg2 is then read from that frame. NaN comes back when the view's params are not
	 * FlexLayoutParams, when the parent is not a flex ChildSource, or when no frame is computed.
	 */
	protected float getLayoutValue(float layoutStep, int arg2) {
		ViewGroup.LayoutParams params = this.view.getLayoutParams();
		if(!(params instanceof FlexLayout.FlexLayoutParams)){
			return Float.NaN;
		}
		// The specs are set on par, a new FlexLayoutParams built from the view's params, not on
		// the params object the view holds.
		FlexLayout.FlexLayoutParams par = new FlexLayout.FlexLayoutParams((FlexLayout.FlexLayoutParams)this.view.getLayoutParams());
		ChildSource source = null;
		if(this.widget.isParentTypeFlex() && this.widget.getWidget().getParent() instanceof ChildSource){
			source = (ChildSource) this.widget.getWidget().getParent();
		}
		if (source != null &&  this.view != null){
			for(int counter =0 ; counter < this.animationMap.size(); counter++){
				int target = this.animationMap.keyAt(counter);
				TreeMap<Float, SparseArray<AnimationProperty>> animStepMap = this.animationMap.get(target);
				SparseArray<AnimationProperty> animStepProperty = animStepMap.get(layoutStep);
				if(animStepProperty != null){
					AnimationProperty property = animStepProperty.valueAt(0);
					// bit pattern of a NaN double, marking an unset spec
					long parmsvalue = 9221120237041090560L;
					// The conversion runs for every entry, but a NaN value keeps the marker spec,
					// while others are stored in pixels with unit 805306368L.
					float nvalue = convertToPixels(property.value, property);
					if(!Float.isNaN(property.value)){
						parmsvalue = FlexLayout.SizeSpec.toSizeSpec(Float.valueOf(nvalue).doubleValue(), 805306368L);
					}
					if(property.propertyName == 0){
						par.heightSpec = parmsvalue;
					}else if(property.propertyName == 1){
						par.widthSpec = parmsvalue;
					}else if(property.propertyName == 6){
						par.rightSpec = parmsvalue;
					}else if(property.propertyName == 4){
						par.leftSpec = parmsvalue;
					}else if(property.propertyName == 5){
						par.bottomSpec = parmsvalue;
					}else if(property.propertyName == 3){
						par.topSpec = parmsvalue;
					}else if(property.propertyName == 24){
						par.maxHeightSpec = parmsvalue;
					}else if(property.propertyName == 23){
						par.minHeightSpec = parmsvalue;
					}else if(property.propertyName == 22){
						par.maxWidthSpec = parmsvalue;
					}else if(property.propertyName == 21){
						par.minWidthSpec = parmsvalue;
					}else if(property.propertyName == 25){
						par.centerXSpec = parmsvalue;
					}else if(property.propertyName == 26){
						par.centerYSpec = parmsvalue;
					}
				}
			}
			// The frame is computed with the helper for the parent's flex direction and written
			// into par.frame.
			CallbackHelper.forDirection(((FlexLayout)source).getFlexDirection()).computeChildFrame(source, this.view, par);
			if(par.frame == null)
				return Float.NaN;
			else{
				// The frame holds the child's laid out size and place in pixels; the other edges
				// and the centre follow from them and the parent's size.
				FlexLayout.FlexFrame frame = par.frame;
				// Right and bottom are measured back from the parent's getHeaderCount and
				// getPosition2 values. For example, with 400, left 50 and width 100, right is 250
				// and centre x is 50 + 100 / 2 = 100.
				if(arg2 == 0 || arg2 == 24 || arg2 == 23)
					return frame.height;
				else if(arg2 == 1 || arg2 == 22 || arg2 == 21)
					return frame.width;
				else if(arg2 == 6)
					return source.getHeaderCount() - frame.left - frame.width;
				else if(arg2 == 4)
					return frame.left;
				else if(arg2 == 5)
					return source.getPosition2() - frame.top - frame.height;
				else if(arg2 == 3)
					return frame.top;
				else if(arg2 == 25)
					return frame.left + frame.width / 2f;
				else if(arg2 == 26)
					return frame.top + frame.height / 2f;
				// Any property id without a case here returns 0.
				return 0;
			}
			
		}
		return Float.NaN;
	}

	/**
	 * Colours, stops and angle are read from the raw value. A null array, or an angle of -1, falls
	 * back to the widget skin's gradient values. The angle is stored as a Double, which is what
	 * callers cast back before intValue.
	 */
	private LuaTable buildGradientTable(Object rawValue) {
		int[] colors = LuaWidget.getGradientBackgroundColors(rawValue);
		float[] colorStops = LuaWidget.getGradientBackgroundColorStops(rawValue);
		int angle = LuaWidget.getGradientBackgroundAngle(rawValue);
		if(colors == null){
			colors = this.widget.widgetSkin.getGradientColors();
		}
		if(colorStops == null){
			colorStops = this.widget.widgetSkin.getGradientStops();
		}
		if(angle == -1){
			angle = this.widget.widgetSkin.getGradientAngle();
		}
		LuaTable valTbl = new LuaTable();
		valTbl.setTable("angle", (double)angle);
		valTbl.setTable("colors", colors);
		valTbl.setTable("colorStops", colorStops);
		return valTbl;
	}	
	
	/**
	 * Posts a what=1 message with arg1 as obj to the VM thread handler. The bundle holds the
	 * widget under key0, null under key1, and duration / 1000 in integer arithmetic under key2, so
	 * 2500 becomes 2 and anything under 1000 becomes 0.
	 */
	protected void sendAnimationMessage(Object arg1, int duration){
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = arg1;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("hideProgress", true);
		bundle.putSerializable("keepVKBOpen", true);
		bundle.putSerializable("key0", this.widget);
		bundle.putSerializable("key1", null);
		bundle.putSerializable("key2", duration/1000);
		msg.setData(bundle);
		KonyMain.getVmThreadHandler().sendMessage(msg);
	}

	public Object getTarget(){
		return null;
	}	

}
