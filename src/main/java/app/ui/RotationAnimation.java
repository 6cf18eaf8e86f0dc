/*
 * Animates a rotation about one axis, sweeping linearly in interpolated time from a start angle to
 * an end angle in degrees. The constructors fix the angles and a center, taken from the screen
 * size or from the view's measured size; one of them also sets the axis and an explicit pivot. On
 * each frame applyTransformation builds the rotation with a Camera and shifts it so it turns about
 * the pivot or the center. updateInterpolators stores a forward interpolator and picks a matching
 * reverse one, which the AnimationHost getters return.
 */
package app.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public class RotationAnimation extends Animation implements AnimationHost{

	public static int AXIS_X = 0;
	public static int AXIS_Y = 1;
	public static int AXIS_Z = 2;
	int axis = AXIS_Y;
	int fromDegrees;
	int toDegrees;
	int centerY;
	int centerX;
	/**
	 * A value of -1 in both pivot fields means no pivot was given, so applyTransformation turns
	 * about centerX and centerY instead.
	 */
	private int pivotX=-1;
	private int pivotY=-1;
	private Interpolator interpolator;
    private Interpolator inverseInterpolator;

	public RotationAnimation(int p_fromDegrees, int p_toDegrees)
	{
		super();
		fromDegrees = p_fromDegrees;
		toDegrees = p_toDegrees;
		// Centers on the screen; if no activity context is returned, both centers stay 0 and the
		// rotation turns about the top-left corner.
		KonyMain context = KonyMain.getActContext();
        if (context!= null) {
        	centerX = context.getScreenWidth() /2;
        	centerY = context.getScreenHeight() /2;
        }
	}

	public RotationAnimation(View view, int p_fromDegrees, int p_toDegrees)
	{
		super();
		fromDegrees = p_fromDegrees;
		toDegrees = p_toDegrees;

		if(view != null)
		{
			// Halving uses integer division before adding 0.5f, so a width of 101 gives 50 + 0.5 =
			// 50.5, which is cast to 50; an unmeasured view gives a center of 0.
			centerX = (int)(view.getMeasuredWidth() / 2 + 0.5f);
			centerY = (int)(view.getMeasuredHeight() / 2 + 0.5f);
		}
	}

	public RotationAnimation(View view, int p_fromDegrees, int p_toDegrees, int pivotX, int pivotY, int p_axis)
	{
		super();
		fromDegrees = p_fromDegrees;
		toDegrees = p_toDegrees;

		if(view != null)
		{
			centerX = (int)(view.getMeasuredWidth() / 2 + 0.5f);
			centerY = (int)(view.getMeasuredHeight() / 2 + 0.5f);
		}

		axis = p_axis;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Linear sweep over interpolated time: going from 0 to 90, time 0.5 gives 45 degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

		Camera camera = new Camera();
		Matrix matrix = t.getMatrix();

		camera.save();
		if(axis == AXIS_Y)
		{
			camera.rotateY(degrees);
		}
		else if(axis == AXIS_X)
		{
			camera.rotateX(degrees);
		}
		else if(axis == AXIS_Z)
		{
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Translating by minus the point before the rotation and by plus it after makes the
		// rotation turn about that point instead of the origin.
		if(pivotX == -1 && pivotY == -1)
		{

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
		else
		{
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		
	}


	@Override
	public Interpolator getForwardInterpolator() {
		return interpolator;
	}

	@Override
	public Interpolator getReverseInterpolator() {
		return this.inverseInterpolator;
	}

	public void updateInterpolators(Interpolator pInterpolator) {
		interpolator  = pInterpolator;
        // Each known forward interpolator is paired with its counterpart for the reverse run; any
        // other type falls back to InvertedInterpolator.
        if(interpolator instanceof LinearInterpolator)
        {
        	inverseInterpolator =  new InvertedInterpolator();
        }
        else if(interpolator instanceof AccelerateInterpolator)
            inverseInterpolator =  new DecelerateInterpolator();
        else if(interpolator instanceof DecelerateInterpolator)
            inverseInterpolator =  new AccelerateInterpolator();
        else if(interpolator instanceof InvertedInterpolator)
            inverseInterpolator =  new LinearInterpolator();
        else if(interpolator instanceof AccelerateDecelerateInterpolator)
        	inverseInterpolator  = new AccelerateDecelerateCompat();
        else
            inverseInterpolator =  new InvertedInterpolator();
	}


	@Override
	public Animation getAnimation() {
		return this;
	}


	@Override
	public void setStartOffset2(long startoffset) {
		((Animation) this).setStartOffset(startoffset);
	}


	@Override
	public long getStartOffset2() {
		return ((Animation) this).getStartOffset();
	}
    

}
