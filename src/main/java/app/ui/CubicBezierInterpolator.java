/*
 * Maps animation progress through a cubic Bezier curve that starts at (0,0) and ends at (1,1),
 * with two control points set by the caller. getInterpolation first finds, by Newton's method in
 * solveCurveX, the curve parameter t whose x equals the input time. It then returns the curve's y
 * at that t. The polynomial coefficients are stored in fields that the sample methods refill
 * before each use.
 */
package app.ui;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {
    protected PointF startControl, endControl;
    protected PointF cubicCoefficient = new PointF();
    protected PointF quadraticCoefficient = new PointF();
    protected PointF linearCoefficient = new PointF();


    /**
     * Only the x coordinates are limited to [0, 1], which keeps x moving forward in time. The y
     * values may lie outside that range, which lets the output overshoot, for example a curve with
     * control points (0.3, -0.5) and (0.7, 1.5).
     */
    public CubicBezierInterpolator(PointF start, PointF end) throws IllegalArgumentException {
        float startX = start.x;
        if ((startX < 0) || (startX > 1)) 
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        float endX = end.x;
        if ((endX < 0) || (endX > 1)) 
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        startControl = start;
        endControl = end;
    }
    public CubicBezierInterpolator(float startX, float startY, float endX, float endY){
        this(new PointF(startX, startY), new PointF(endX, endY));
    }
    /**
     * Uses the x coefficients most recently written by sampleCurveX. solveCurveX always samples
     * before it differentiates, so those coefficients are current.
     */
    private float derivativeX(float t) {
        return linearCoefficient.x + t * (2 * quadraticCoefficient.x + 3 * cubicCoefficient.x * t);
    }
    /**
     * Worked example with control points (0.25, 0.1) and (0.25, 1): the coefficients are cx =
     * 0.75, bx = -0.75 and ax = 1. At t = 0.5 this gives 0.5 * (0.75 + 0.5 * (-0.75 + 0.5)) =
     * 0.3125.
     */
    private float sampleCurveX(float t) {
        // `ax t^3 + bx t^2 + cx t' expanded using Horner's rule.
        linearCoefficient.x = 3 * startControl.x;
        quadraticCoefficient.x = 3 * (endControl.x - startControl.x) - linearCoefficient.x;
        cubicCoefficient.x= 1 - linearCoefficient.x - quadraticCoefficient.x;
        return t * (linearCoefficient.x + t * (quadraticCoefficient.x + t * cubicCoefficient.x));
    }
    @Override
    public float getInterpolation(float t) {
        float interpolationValue = sampleCurveY(solveCurveX(t));
        return interpolationValue;
    }
    /**
     * Computed the same way as x, but with the y coordinates of the control points.
     */
    protected float sampleCurveY(float t) {
        // `ay t^3 + by t^2 + cy t' expanded using Horner's rule.
        linearCoefficient.y = 3 * startControl.y;
        quadraticCoefficient.y = 3 * (endControl.y - startControl.y) - linearCoefficient.y;
        cubicCoefficient.y = 1 - linearCoefficient.y - quadraticCoefficient.y;
        return t * (linearCoefficient.y + t * (quadraticCoefficient.y + t * cubicCoefficient.y));
    }
    /**
     * Newton's method starts from t = x, which is already exact for a linear curve. It stops once
     * the sampled x is within 0.001 of the target, or after 13 steps, in which case the last
     * estimate is returned.
     */
    protected float solveCurveX(float x) {
        float t2 = x;
        float x2;
        float d2;
        int i;
        // A few iterations of Newton's method.
        for (i = 1; i < 14; i++) {
            x2 = sampleCurveX(t2) - x;
            if (Math.abs(x2) < 0.001) {
                return t2;
            }
            d2 = derivativeX(t2);
            t2 = t2 - x2 / d2;
        }

        return t2;
    }

}
