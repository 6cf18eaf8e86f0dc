package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A shape of a canvas widget (ShapeCanvas), drawn by its view (ShapeCanvasView): an id, a type (0 a
 * line), the paint it is stroked with, and the size of the canvas it is laid out in. The view
 * hands each shape its size on every layout; the shape lays itself out (layoutShape) before it is
 * next drawn.
 */
public abstract class CanvasShape {

	/** The units a length (a thickness, a dash) may carry. */
	public static final String[] VALID_UNITS = {"dp", "px"};

	protected Paint paint;
	protected int shapeType = -1;
	private String shapeId;
	private int width = -1;
	private int height = -1;
	private boolean laidOut;

	public CanvasShape() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public String getShapeId() {
		return shapeId;
	}

	public void setStrokeColor(int color) {
		paint.setColor(color);
	}

	/** The canvas size the shape is laid out in; it is laid out again before it is next drawn. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		laidOut = false;
	}

	/**
	 * Drops what the last layout made (the dash effect), keeping the colour and thickness, so that
	 * an update lays the shape out anew from its properties.
	 */
	public void reset() {
		paint.setPathEffect(null);
		laidOut = false;
	}

	/** Draws the shape once the canvas has given it a size. */
	public void draw(Canvas canvas) {
		if (width < 0 || height < 0) {
			return;
		}
		if (!laidOut) {
			layoutShape(width, height);
			laidOut = true;
		}
		drawShape(canvas);
	}

	/** Turns the shape's properties into pixels within a canvas of maxW x maxH. */
	public abstract void layoutShape(int maxW, int maxH);

	public abstract void drawShape(Canvas canvas);
}
