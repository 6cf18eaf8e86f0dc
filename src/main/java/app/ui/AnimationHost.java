/*
 * Exposes an animation's forward and reverse interpolators, a start offset that can be read and
 * set, and the Animation itself.
 */
package app.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

public interface AnimationHost {

    public Interpolator getForwardInterpolator();

    public Interpolator getReverseInterpolator();

    public long getStartOffset2();

    public void setStartOffset2(long offset);

    public Animation getAnimation();

}
