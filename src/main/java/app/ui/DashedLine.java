/*
 * Draws a straight line between two points whose coordinates are dimension strings, resolved
 * against the available width and height at layout time. When lineStyle is 1 the line is dashed,
 * using intervals converted to pixels from a script list. drawShape only uses coordinates stored
 * by layoutShape, so setPoints must come before layoutShape and layoutShape before drawShape.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

public class DashedLine extends CanvasShape {

	private int startX;
	private int endX;
	private int startY;
	private int endY;
	private int lineStyle=0; //0-Solid,1-dotted
	private LuaTable lineStyleConfig;
	private float[] dashIntervals;
	private LuaTable pointsTable;

	public DashedLine() {
		super();
		shapeType = 0;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setLineStyleConfig(LuaTable lineStyleConfig) {
		this.lineStyleConfig = lineStyleConfig;
		// Each list entry is turned into a string and converted to pixels against a base of 0.
		// DashPathEffect reads the results as alternating on and off lengths and needs at least
		// two.
		int size = lineStyleConfig.list.size();
		dashIntervals = new float[size];

		for (int i = 0; i<size; i++) {
			Object dimension = lineStyleConfig.list.elementAt(i);
			float value = (float)CommonUtil.toPixels(dimension.toString(), 0);
			dashIntervals[i] = value;
		}
	}

	public LuaTable getLineStyleConfig() {
		return lineStyleConfig;
	}

	public void setThickness(String thickness) {
		int thicknessInt = CommonUtil.toPixels(thickness, -1);
		// An unparsable thickness falls back to -1 pixels here.
		paint.setStrokeWidth(thicknessInt);
	}

	public void setPoints(LuaTable points) {
		this.pointsTable = points;
	}

	@Override
	public void layoutShape(int maxW, int maxH) {
		// Expects at least two points, each a list whose first two entries are strings. X values
		// resolve against maxW and y values against maxH.
		LuaTable firstPoint = (LuaTable) pointsTable.list.elementAt(0);
		String x1String = (String) firstPoint.list.elementAt(0);
		startX = CommonUtil.toPixels(x1String, maxW);
		String y1String =  (String) firstPoint.list.elementAt(1);
		startY = CommonUtil.toPixels(y1String, maxH);

		LuaTable secondPoint = (LuaTable) pointsTable.list.elementAt(1);
		String x2String = (String) secondPoint.list.elementAt(0);
		endX = CommonUtil.toPixels(x2String, maxW);
		String y2String =  (String) secondPoint.list.elementAt(1);
		endY = CommonUtil.toPixels(y2String, maxH);

		if(lineStyle == 1){
			// Needs setLineStyleConfig to have run first, since dashIntervals is only filled
			// there.
			paint.setPathEffect(new DashPathEffect(dashIntervals, 0));
		}

		return;

	}

	@Override
	public void drawShape(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

}
