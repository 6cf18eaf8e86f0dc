/*
 * Animates a view between its measured height and zero. Each frame shrinks the layout height and
 * scrolls the content up by the same amount, so the top of the content is clipped first. The full
 * height is read once in the constructor, so the view must already be measured when the animation
 * is created.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation
{
    private View targetView;
    private int fullHeight; 
    private int startHeight;
    private boolean expand; 
 
    public ExpandCollapseAnimation(View view, boolean bExpand) 
    {
    	targetView = view; 
        fullHeight = targetView.getMeasuredHeight();
        startHeight = fullHeight;
        expand = bExpand;
    }      
     
    @Override
    public boolean willChangeBounds() {
        return true;
    }
 
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) 
    {
    	// val is the fraction of the height to hide: it goes 0 to 1 when collapsing and 1 to 0
    	// when expanding. For example, expanding a 200-pixel view at time 0.25 gives diff 150 and
    	// a height of 50.
    	float val = expand ? 1-interpolatedTime : interpolatedTime;
    	int diff = (int)(val * fullHeight);
    	targetView.scrollTo(0, diff);
        targetView.getLayoutParams().height = startHeight - diff;
        
        // When an expand finishes, the fixed height is replaced by WRAP_CONTENT, so later content
        // changes can resize the view.
        if(expand && interpolatedTime == 1){
        	targetView.scrollTo(0, 0);
        	targetView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        targetView.requestLayout();
        
     }        
     

}
