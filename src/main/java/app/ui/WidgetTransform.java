package app.ui;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

/*
 * WidgetTransform - holds scale, translation and rotation ops and resolves them into a matrix for a widget.
 */
public class WidgetTransform extends KonyJSObject {

	private boolean fetchFromView = false; // get values set in view

	ArrayList<TransformOp> rotations;
	ArrayList<TransformOp> scales;
	ArrayList<TransformOp> translations;

	public static int TYPE_ROTATE = 0;
	public static int TYPE_SCALE = 1;
	public static int TYPE_TRANSLATE = 2;

	public static int MODE_ABSOLUTE = 0;
	public static int MODE_RELATIVE = 1;

	private Matrix matrix;

	public float cameraDistance = Float.NaN;
	public boolean rotationSet =false;

	public float rotationX, rotationY, rotationZ;
	
	float rotation = 0;

	float scaleX = 1;
	float scaleY = 1;

	float translationX = 0;
	float translationY = 0;

	private LuaWidget lastWidget;

	/** The skew parts an animation carries from one transform to the next (0 when none). */
	float skewA, skewB, skewC, skewD;

	/** Set on the transforms of an animation that started from a marked transform. */
	boolean marked;

	/** Works out the transform's scale, rotation and translation for the widget (its size and the view). */
	public void resolve(LuaWidget w) {
		getMatrix(w);
	}



	class TransformOp {

		TransformOp(int type, Object[] value) {
			this.type = type;
			values = value;
		}

		int type;

		Object values[] = new Object[2];

	}

	public WidgetTransform(long jocMapJS)

	{
		b_3 = KonyJSVM.createPersistent(jocMapJS);
		rotations = new ArrayList<TransformOp>();
		scales = new ArrayList<TransformOp>();
		translations = new ArrayList<TransformOp>();
	}

	public WidgetTransform() {
		super();
		b_3 = 0L;
		rotations = new ArrayList<TransformOp>();
		scales = new ArrayList<TransformOp>();
		translations = new ArrayList<TransformOp>();
	}

	public WidgetTransform(boolean fetchFromCurrentView) {
		super();
		b_3 = 0L;
		fetchFromView = fetchFromCurrentView;
		rotations = new ArrayList<TransformOp>();
		scales = new ArrayList<TransformOp>();
		translations = new ArrayList<TransformOp>();

		matrix = null;
	}

	private float dpToPixels(float f) {

		// The value is truncated to an int first, so 1.5 dp is converted as 1 dp.
		return com.solvavo.api.ui.Skin.dpToPx((int) f);
	}

	/**
	 * dim 1 uses the height; any other value uses the width.
	 */
	private float percentOfSize(LuaWidget w, float f, int dim) {

		int width = 0;
		int height = 0;
		height = w.getWidget().getMeasuredHeight();
		width = w.getWidget().getMeasuredWidth();

		if (dim == 1) {
			return (height) * (f / 100);
		}

		return (width) * (f / 100);

	}

	/**
	 * Resolves a length given as a number (dp) or as a string with "dp", "%" or "px" into pixels.
	 *
	 * @param dim
	 *            -0 is for width and 1 is for height.
	 */
	private float resolveLength(LuaWidget w, Object o, int dim) {

		if (o == LuaNil.nil)
			return 0;

		if (o instanceof Double) {
			float f = ((Double) CommonUtil.convertType(o, 1)).floatValue();
			return dpToPixels(f);

		} else if (o instanceof Float) {
			float f = ((Float) o).floatValue();
			return dpToPixels(f);
		} else if (o instanceof Integer) {
			float f = ((Integer) o).floatValue();
			return dpToPixels(f);
		} else {
			String s = (String) o;
			s = s.toLowerCase();
			if (s.endsWith("dp")) {
				// we have double and it needs to be interpreted as dp
				Object s1 = CommonUtil
						.convertType(s.substring(0, s.length() - 2), 1);

				if (s1 != null) {
					float f = ((Double) s1).floatValue();
					return dpToPixels(f);
				}
			} else if (s.endsWith("%")) {
				Object s1 = CommonUtil
						.convertType(s.substring(0, s.length() - 1), 1);
				if (s1 != null) {
					float f = ((Double) s1).floatValue();
					// Uses measured size, so it is 0 before layout. For example, "50%" of a 200px
					// width gives 100px.
					return percentOfSize(w, f, dim);
				}
			} else if (s.endsWith("px")) {
				Object s1 = CommonUtil
						.convertType(s.substring(0, s.length() - 2),1);
				if (s1 != null) {
					float f = ((Double) s1).floatValue();
					return f;
				}
			}else{
				// we have double and it needs to be interpreted as dp
				Object s1 = CommonUtil.convertType(s, 1);

				if (s1 != null) {
					float f = ((Double) s1).floatValue();
					return dpToPixels(f);
				}
			}

		}

		return 0;

	}

	/**
	 * Fills the cached values for the getters. Reading from the view never touches the matrix;
	 * otherwise the values are decomposed from the matrix after the stored ops are applied.
	 */
	private void readTransform(LuaWidget w) {
		View v = w.getWidget();

		if (fetchFromView) {

			// set the values on the cached transform

			translationX = v.getTranslationX();
			translationY = v.getTranslationY();
			rotation = v.getRotation();
			scaleX = v.getScaleX();
			scaleY = v.getScaleY();
			// Stored negated because the rotation getters negate again, so they return the view's
			// own values.
			rotationX = -v.getRotationX();
			rotationY = -v.getRotationY();
			rotationZ = -v.getRotation();
			// Camera distance is read only when KonyMain.sdkVersion is at least 16; otherwise the earlier
			// value, NaN by default, is kept.
			if ((KonyMain.sdkVersion) >= 16)
				cameraDistance = v.getCameraDistance();

		}
		else{	
			rotation = 0;

			scaleX = 1;
			scaleY = 1;

			translationX = 0;
			translationY = 0;

			// process scale
			for (TransformOp s : scales) {
				if (s.type == TYPE_SCALE) {
					float x = 1f;
					float y = 1f;
					// A nil component keeps the default of 1. Strings are parsed as plain numbers
					// with no unit.
					if (s.values[0] != LuaNil.nil) {
						if (s.values[0] instanceof Double) {
							x = ((Double) CommonUtil
									.convertType(s.values[0], 1)).floatValue();
						} else if (s.values[0] instanceof Float)
							x = ((Float) s.values[0]).floatValue();
						else {
							String s1 = (String) s.values[0];
							s1 = s1.toLowerCase();
							x = ((Double) CommonUtil
									.convertType(s1, 1)).floatValue();
						}

					}

					if (s.values[1] != LuaNil.nil) {
						if (s.values[1] instanceof Double) {
							y = ((Double) CommonUtil
									.convertType(s.values[1], 1)).floatValue();
						} else if (s.values[1] instanceof Float)
							y = ((Float) s.values[1]).floatValue();
						else {
							String s1 = (String) s.values[1];
							s1 = s1.toLowerCase();
							y = ((Double) CommonUtil
									.convertType(s1, 1)).floatValue();
						}
					}

					matrix.preScale(x, y);
				}
			}

			// process translation
			for (TransformOp t : translations) {
				if (t.type == TYPE_TRANSLATE) {
					float x = 0;
					x = resolveLength(w, t.values[0], 0);
					float y = 0;
					y = resolveLength(w, t.values[1], 1);
					matrix.preTranslate(x, y);
				}
			}

			// process rotation
			for (TransformOp r : rotations) {
				if (r.type == TYPE_ROTATE) {
					float rv = 0f;
					if (r.values[0] != LuaNil.nil) {
						if (r.values[0] instanceof Double)
							rv = ((Double) CommonUtil
									.convertType(r.values[0], 1)).floatValue();
						else if (r.values[0] instanceof Float)
							rv = ((Float) r.values[0]).floatValue();
						else {

							String s = (String) r.values[0];
							s = s.toLowerCase();
							rv = ((Double) CommonUtil
									.convertType(s, 1)).floatValue();
						}

					}
					matrix.preRotate(rv);
				}
			}

			float v1[] = new float[9];
			matrix.getValues(v1);

			// Decomposed from the first row. For example, a plain scale of 2 gives
			// MSCALE_X 2 and MSKEW_X 0, so rotation is 0 and scaleX is 2; a rotation of 90 gives
			// MSKEW_X -1 (minus the sine), so rotation is 90.
			double angle = Math.atan2(-v1[Matrix.MSKEW_X], v1[Matrix.MSCALE_X]);
			rotation = (float) Math.toDegrees(angle);
			float x = v1[Matrix.MSCALE_X];
			float y = v1[Matrix.MSKEW_X];
			float cx = v1[Matrix.MSCALE_Y];
			float cy = v1[Matrix.MSKEW_Y];

			scaleX = Double.valueOf(Math.sqrt(x * x + y * y)).floatValue();
			scaleY = Double.valueOf(Math.sqrt(cx * cx + cy * cy)).floatValue();
			translationX = v1[Matrix.MTRANS_X];
			translationY = v1[Matrix.MTRANS_Y];

		}
	}

	
	public boolean isRotationSet(){
		return rotationSet;
	}
	public void addScale(Object scaleX, Object scaleY) {
		TransformOp op = new TransformOp(TYPE_SCALE, new Object[] { scaleX, scaleY });
		// Only the latest op is kept, so each call replaces the previous one. The same holds for
		// rotation and translation.
		if (scales.size() > 0) { // only the latest op is kept
			scales.remove(0);
		}

		scales.add(op);
		matrix = null;
	}

	public void addRotation(Object s) {
		// Only the first value is read; the 0f fills the second slot.
		TransformOp op = new TransformOp(TYPE_ROTATE, new Object[] { s, 0f });

		if (rotations.size() > 0) {
			rotations.remove(0);
		}
		rotations.add(op);
		matrix = null;
	}

	public void addTranslation(Object x, Object y) {
		TransformOp op = new TransformOp(TYPE_TRANSLATE, new Object[] { x, y });
		if (translations.size() > 0) {
			translations.remove(0);
		}
		translations.add(op);
		matrix = null;
	}

	public Matrix getMatrix(LuaWidget w) {

		View v = w.getWidget();
		// The matrix is cached for one widget only and rebuilt when a different widget is passed.
		if (w != lastWidget) {
			matrix = null;
		}
		lastWidget = w;

		if (v == null)
			return null;

		// When KonyMain.sdkVersion is below 11, no matrix is built, readTransform is never called and null
		// is returned.
		if (matrix == null && (KonyMain.sdkVersion)>= 11) {
			matrix = new Matrix(w.mViewMatrix);
			readTransform(w);
		}
		
		return matrix;
	}

	// returns scale value on x
	public float getScaleX() {
		return scaleX;
	}

	// returns scale value on y
	public float getScaleY() {
		return scaleY;
	}

	// return translation on x
	public float getTranslationX() {
		return translationX;
	}

	// return translation on y
	public float getTranslationY() {
		return translationY;
	}

	// return rotation in degrees
	public float getRotation() {
		return rotation;
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		// Releases the persistent handle only when one was created; the no-handle constructors
		// leave it at 0.
		if (b_3 != 0) {
			JsObjectReleaseTask task = new JsObjectReleaseTask(b_3);
			KonyMain.getVmHandlerHolder().post(task);
		}

	}
	
	public void setRotation(Object angleValue, Object xValue, Object yValue, Object zValue){
		 // Set even when no axis is selected.
		 rotationSet = true;   
		 float x =  ((Double) CommonUtil.convertType(xValue, 1)).floatValue(); // x, y, z values >= 1 select the rotation axes
		 float y =  ((Double) CommonUtil.convertType(yValue, 1)).floatValue();
		 float z =  ((Double) CommonUtil.convertType(zValue, 1)).floatValue();
		 float angle = ((Double) CommonUtil.convertType(angleValue, 1)).floatValue();
		 
		 // A selector below 1 leaves that axis unchanged, so one angle can be applied to several
		 // axes at once.
		 if(x >= 1.0)
			 rotationX = angle;
		 
		 if(y >= 1.0)
			 rotationY = angle;
		 
		 if(z >= 1.0)
			 rotationZ = angle;
	
	}
	
	/**
	 * The stored angle is returned negated.
	 */
	public float getRotationX(){
		 return -rotationX;	
	}
	
	public float getRotationY(){
		return -rotationY;	
	}
	
	public float getRotationZ(){
		return -rotationZ;	
	}
	
	public void setCameraDistance(Object distanceValue){
		 float distance =  ((Double) CommonUtil.convertType(distanceValue, 1)).floatValue();
		 cameraDistance = distance;	
		 		
	}
	
	public float getCameraDistance(){
		 return  cameraDistance;	
	}
}
