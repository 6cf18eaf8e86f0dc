/*
 * Animates a wipe between two clippable images in step with the animation's progress: one image is
 * clipped to the part already covered and the other to the rest. setImages records both images,
 * their largest intrinsic size and which one is in front. It also registers the animation as its
 * own listener, so onAnimationRepeat can swap the images and, in cycling mode, advance the phase
 * that applyTransformation reads.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ImageTransitionAnimation extends Animation implements Animation.AnimationListener {
    ClippableImage backImage;
    ClippableImage firstImage;
    boolean forward = true;
    ClippableImage frontImage;
    int maxHeight;
    int maxWidth;
    int phase = 0;
    int repeatMode = 0;
    ClippableImage secondImage;

    public ImageTransitionAnimation(int mode, ClippableImage first, ClippableImage second) {
        setImages(mode, first, second);
    }

    public void setImages(int mode, ClippableImage first, ClippableImage second) {
        this.repeatMode = mode;
        // A mode of -1 selects cycling through phases 0 to 3 on each repeat and leaves the current
        // phase unchanged; any other mode fixes the phase.
        if (mode != -1) {
            this.phase = mode;
        }
        this.firstImage = first;
        this.secondImage = second;
        // Both images must be ImageViews that hold drawables; in each direction the clip area is
        // the larger of the two drawables.
        Drawable drawable = ((ImageView) first).getDrawable();
        Drawable drawable2 = ((ImageView) this.secondImage).getDrawable();
        this.maxWidth = Math.max(drawable.getIntrinsicWidth(), drawable2.getIntrinsicWidth());
        this.maxHeight = Math.max(drawable.getIntrinsicHeight(), drawable2.getIntrinsicHeight());
        if (this.forward) {
            this.frontImage = this.firstImage;
            this.backImage = this.secondImage;
        } else {
            this.frontImage = this.secondImage;
            this.backImage = this.firstImage;
        }
        // Replacing this listener elsewhere would stop onAnimationRepeat from being called, so the
        // images would no longer swap or change phase.
        setAnimationListener(this);
    }

    // Phases 0 and 2 split the images vertically, 1 and 3 horizontally; 2 and 3 run in reverse
    protected void applyTransformation(float progress, Transformation transformation) {
        int currentPhase = this.phase;
        if (currentPhase == 0) {
            // For example, with maxHeight 200 and progress 0.25, the front keeps rows 0 to 50 and
            // the back keeps rows 50 to 200.
            this.frontImage.applyClip(0, 0, this.maxWidth, (int) (((float) this.maxHeight) * progress));
            this.backImage.applyClip(0, (int) (((float) this.maxHeight) * progress), this.maxWidth, this.maxHeight);
        } else if (currentPhase == 1) {
            this.frontImage.applyClip(0, 0, (int) (((float) this.maxWidth) * progress), this.maxHeight);
            this.backImage.applyClip((int) (((float) this.maxWidth) * progress), 0, this.maxWidth, this.maxHeight);
        } else if (currentPhase == 2) {
            // Reversing progress makes the boundary move back: progress 0.25 becomes 0.75, which
            // puts the boundary at row 150 of 200.
            progress = 1.0f - progress;
            this.frontImage.applyClip(0, 0, this.maxWidth, (int) (((float) this.maxHeight) * progress));
            this.backImage.applyClip(0, (int) (((float) this.maxHeight) * progress), this.maxWidth, this.maxHeight);
        } else if (currentPhase == 3) {
            progress = 1.0f - progress;
            this.frontImage.applyClip(0, 0, (int) (((float) this.maxWidth) * progress), this.maxHeight);
            this.backImage.applyClip((int) (((float) this.maxWidth) * progress), 0, this.maxWidth, this.maxHeight);
        }
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
        // In cycling mode the order is 0, 1, 2, 3, 0, and front and back swap only on entering
        // phases 1 and 3; in any other mode they swap on every repeat.
        if (this.repeatMode == -1) {
            int currentPhase = this.phase;
            if (currentPhase == 0) {
                this.phase = 1;
                this.forward = !this.forward;
            } else if (currentPhase == 1) {
                this.phase = 2;
            } else if (currentPhase == 2) {
                this.phase = 3;
                this.forward = !this.forward;
            } else if (currentPhase == 3) {
                this.phase = 0;
            }
        } else {
            this.forward = !this.forward;
        }
        if (this.forward) {
            this.frontImage = this.firstImage;
            this.backImage = this.secondImage;
            return;
        }
        this.frontImage = this.secondImage;
        this.backImage = this.firstImage;
    }
}
