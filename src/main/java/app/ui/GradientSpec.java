/*
 * Turns a gradient description (shader type, colors and stop positions) into an Android
 * LinearGradient sized to a given width and height. createShader dispatches on the type to a
 * vertical, horizontal, two-color or angle builder. Angles that are multiples of 90 are drawn
 * along a center line. Other angles are drawn so the first and last colors sit on opposite corners
 * of the box.
 */
package app.ui;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientSpec {
	public int angle = -1;
	public int diagonalAngle = -1;
	public int shaderType;
	public int[] colors;
	public float[] positions;
	
	/* shaderTypes: 1000 angle, 2000 vertical, 3000 horizontal, 4000 horizontal with two colors */
	
	private GradientSpec(int aShaderType, int anAngle, int[] aColors, float[] aPositions) {
		// A multiple of 90 such as 450 becomes angle 90 and leaves diagonalAngle at -1; 135 fails
		// the test, so angle is -1 and diagonalAngle becomes 135.
		angle = (anAngle%90 == 0) ? (anAngle%360) : -1;
		if (angle == -1) {
			diagonalAngle = anAngle % 360;
		}
		colors = aColors;
		positions = aPositions;
		this.shaderType = aShaderType;
	}
	
	public static GradientSpec ofAngle(int anAngle, int[] aColors, float[] aPositions) {
		return new GradientSpec(1000, anAngle, aColors, aPositions);
	}
	
	/**
	 * Equal stops at 0.5 give a hard edge instead of a blend: with height 100, the top color fills
	 * y 0 to 50 and the bottom color fills the rest.
	 */
	public static GradientSpec ofTopBottom(int topColor, int bottomColor) {
		int[] topToBottom = {topColor, bottomColor};
		float[] pos = {.5f, .5f};
		return new GradientSpec(2000, -1, topToBottom, pos);
	}
	
	private Shader horizontalShader(float width, float height) {
		return new LinearGradient(0, height/2, width, height/2, colors, positions, Shader.TileMode.CLAMP);
	}
	
	private Shader verticalShader(float width, float height) {
		return new LinearGradient(width/2, 0, width/2, height, colors, positions, Shader.TileMode.CLAMP);
	}
	
	private Shader horizontalTwoColorShader(float width, float height) {
		return new LinearGradient(0, height/2, width, height/2, colors[0], colors[1], Shader.TileMode.CLAMP);
	}
	
	private Shader angleShader(float width, float height) {
		if (angle != -1) {
			return cardinalShader(width, height);	
		}
		else if (diagonalAngle != -1){
			return diagonalShader(width, height);
		}
		else return null;
	}	
	
	private Shader diagonalShader(float width, float height) {
		// quad is the quarter-turn (0 for 1 to 89, 1 for 91 to 179, and so on) and theta is the
		// tilt within it.
		int quad = diagonalAngle/90;
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		double theta = diagonalAngle % 90;
		double delta = 0;
		double thetaRad = Math.toRadians(theta);
		double complementRad = Math.toRadians(90 - theta);
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// These are offsets from the center where a line tilted by theta meets the top or bottom
		// edge (dx) and the side edges (dy); the 2 variants swap roles for odd quarters.
		float dx1 = (float)Math.abs(halfHeight*Math.tan(thetaRad));
		float dy1 = (float)Math.abs(halfWidth*Math.tan(complementRad));
		float dx2 = (float)Math.abs(halfHeight*Math.tan(complementRad));
		float dy2 = (float)Math.abs(halfWidth*Math.tan(thetaRad));
		//corner that is projected onto the gradient line
		float cornerX = 0, cornerY = 0;
		
		switch (quad) { 	
			case 0:
				// delta is the tilt of the box diagonal. Below it the center line exits through
				// the top and bottom edges, above it through the sides, and at it exactly through
				// two corners.
				delta=Math.toDegrees(Math.atan2(width,height));
				if (theta < delta) {
					x1 = halfWidth - dx1; y1 = height;
					x2 = halfWidth + dx1; y2 = 0;
				}
				else if (theta > delta) {
					x1 = 0; y1 = halfHeight + dy1;
					x2 = width; y2 = halfHeight - dy1;
				}
				else {
					x1 = 0; y1 = height;
					x2 = width; y2 = 0;
				}
				cornerX = width; cornerY = 0;
				break;

			case 1:
				delta=Math.toDegrees(Math.atan2(height,width));
				if (theta < delta) {
					x1 = 0; y1 = halfHeight - dy2;
					x2 = width; y2 = halfHeight + dy2;
				}
				else if (theta > delta) {
					x1 = halfWidth - dx2; y1 = 0;
					x2 = halfWidth + dx2; y2 = height;
				}
				else {
					x1 = 0; y1 = 0;
					x2 = width; y2 = height;
				}
				cornerX = width; cornerY = height;
				break;

			case 2:
				delta=Math.toDegrees(Math.atan2(width,height));
				if (theta < delta) {
					x1 = halfWidth + dx1; y1 = 0;
					x2 = halfWidth - dx1; y2 = height;
				}
				else if (theta > delta) {
					x1 = width; y1 = halfHeight - dy1;
					x2 = 0; y2 = halfHeight + dy1;
				}
				else {
					x1 = width; y1 = 0;
					x2 = 0; y2 = height;
				}
				cornerX = 0; cornerY = height;
				break;

			case 3:
				delta=Math.toDegrees(Math.atan2(height,width));
				if (theta < delta) {
					x1 = width; y1 = halfHeight + dy2;
					x2 = 0; y2 = halfHeight - dy2;
				}
				else if (theta > delta) {
					x1 = halfWidth + dx2; y1 = height;
					x2 = halfWidth - dx2; y2 = 0;
				}
				else {
					x1 = width; y1 = height;
					x2 = 0; y2 = 0;
				}
				cornerX = 0; cornerY = 0;
				break;
			default:
				break;
		}

		// Example for a 100 by 100 box at 30 degrees: the center line runs from (21.13, 100) to
		// (78.87, 0). Projecting corner (100, 0) moves the end to (84.15, -9.15), and the start
		// moves by the same 5.28 and 9.15 to (15.85, 109.15), so the first and last colors land
		// exactly on opposite corners.
		if (theta != delta) {
			//move the end point to the corner's projection on the line and shift the start point by the same distance
			float slope = (y2-y1)/(x2-x1);
			float x = (slope*slope*x2 + cornerX + slope*(cornerY - y2))/(slope*slope + 1);
			float y = slope*(x - x2) + y2;
			float dx = Math.abs(x - x2);
			float dy = Math.abs(y - y2);
			x2 = x; y2 = y;
			switch (quad) {
				case 0:
					x1 -= dx; y1 += dy;
					break;
				case 1:
					x1 -= dx; y1 -= dy;
					break;
				case 2:
					x1 += dx; y1 -= dy;
					break;
				case 3:
					x1 += dx; y1 += dy;
					break;
				default:
					break;
			}
		}

		return new LinearGradient(x1,y1,x2,y2,colors,positions,Shader.TileMode.CLAMP);
	}

	private Shader cardinalShader(float width, float height) {
		// 0 runs bottom to top and angles grow clockwise: 90 runs left to right, 180 top to bottom
		// and 270 right to left; any other value returns null.
		switch (angle) {
		case 0:
			return new LinearGradient(width/2, height, width/2, 0, colors, positions, Shader.TileMode.CLAMP);
		case 90:
			return new LinearGradient(0, height/2, width, height/2, colors, positions, Shader.TileMode.CLAMP);
		case 180:
			return new LinearGradient(width/2, 0, width/2, height, colors, positions, Shader.TileMode.CLAMP);
		case 270:
			return new LinearGradient(width, height/2, 0, height/2, colors, positions, Shader.TileMode.CLAMP);
		}
		return null;
	}
	
	public Shader createShader(float width, float height) {
		Shader result = null;
		// An unknown shader type yields null, and so does the angle type when both angle fields
		// are -1.
		if(shaderType == 4000)
			result = horizontalTwoColorShader(width, height);
		else if(shaderType == 1000)
			result = angleShader(width, height);
		else if(shaderType == 2000){
			result = verticalShader(width, height);
		}else if(shaderType == 3000){
			result = horizontalShader(width, height);
		}
		
		return result;	
	}
}
