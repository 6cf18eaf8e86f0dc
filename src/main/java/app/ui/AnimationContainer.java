package app.ui;

/**
 * Holds one step animation of a CSS keyframe animation while CssViewAnimator groups the steps by
 * their start offset.
 */
public class AnimationContainer {

    private AnimationHost animationHost;

    public void setAnimationHost(AnimationHost host) {
        this.animationHost = host;
    }

    public AnimationHost getAnimationHost() {
        return animationHost;
    }
}
