/*
 * Animates a skew on one axis between two values and serves as an AnimationHost.
 * applyTransformation sets the skew of the transformation matrix on each frame.
 * updateInterpolators stores the forward interpolator and picks a matching reverse one. The start
 * offset methods pass straight through to Animation's own.
 */
package app.ui;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SkewAnimation extends Animation implements AnimationHost{
	
    /**
     * from and to are passed to Matrix.setSkew as skew factors; axis 0 is horizontal and 1 is
     * vertical, and pivots of -1 and -1 mean no pivot.
     */
    public SkewAnimation(int from, int to, int pivotX, int pivotY, int axis){
       fromSkew = from;
       toSkew = to;
       direction = axis;
       this.pivotX = pivotX;
       this.pivotY = pivotY;
    }
    
    int fromSkew;
    int toSkew;
    
	public static int DIRECTION_HORIZONTAL = 0;
	public static int DIRECTION_VERTICAL = 1;
    /**
     * This initializer runs before the constructor body, so direction always ends up as axis; any
     * value other than 0 or 1 leaves the matrix untouched.
     */
    int direction = 1;
    
    private int pivotX;
    private int pivotY;
    private Interpolator interpolator;
    private Interpolator reverseInterpolator;

    @Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the two values: from 0 to 2 at an interpolated time of 0.25 gives 0.5.
        float skewVal = fromSkew + ((toSkew - (float) fromSkew) * interpolatedTime);
        Matrix matrix = t.getMatrix();
        // 1 is vertical, 0 is horizontal
        if (direction == 1){
        	// Only the pair -1, -1 drops the pivot; a single -1 is used as a real coordinate.
        	if(pivotX == -1 && pivotY == -1){
        		matrix.setSkew(0, skewVal);
        	} else {
        		matrix.setSkew(0, skewVal, pivotX, pivotY); 
        	}
        }else if (direction == 0){
        	if(pivotX == -1 && pivotY == -1){
        		matrix.setSkew(skewVal, 0);
        	} else {
        		matrix.setSkew(skewVal, 0, pivotX, pivotY); 
        	}
        }
    }

	@Override
	public Interpolator getForwardInterpolator() {
		return interpolator;
	}

	@Override
	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}

	/**
	 * Reverse pairs: linear and inverted map to each other, accelerate and decelerate map to each
	 * other, and accelerate-decelerate maps to the compat class. Any other interpolator, including
	 * null, gets an InvertedInterpolator.
	 */
	public void updateInterpolators(Interpolator interpolator) {
		this.interpolator = interpolator;
		
		if(interpolator instanceof LinearInterpolator){
			reverseInterpolator = new InvertedInterpolator();
		}else if(interpolator instanceof AccelerateInterpolator){
			reverseInterpolator = new DecelerateInterpolator();
		}else if(interpolator instanceof DecelerateInterpolator){
			reverseInterpolator = new AccelerateInterpolator();
		}else if(interpolator instanceof InvertedInterpolator){
			reverseInterpolator = new LinearInterpolator();
		}else if(interpolator instanceof AccelerateDecelerateInterpolator){
			reverseInterpolator = new AccelerateDecelerateCompat();
		}else {
			reverseInterpolator = new InvertedInterpolator();
		}
	}

	/**
	 * Exposes Animation's start offset through the host interface's own method names.
	 */
	@Override
	public long getStartOffset2() {
		return super.getStartOffset();
	}

	@Override
	public Animation getAnimation() {
		return this;
	}

	@Override
	public void setStartOffset2(long startoffset) {
		super.setStartOffset(startoffset);
	}

}
