/*
 * Fills a rounded BorderShape with a solid color or a gradient shader, and can report the border
 * width as padding. Each bounds change rebuilds the shader at the new size and, when fully
 * rounded, sets every corner radius to half the height. Drawing runs in three layers: an optional
 * offset, blurred shadow, then the ShapeDrawable fill, then the border drawn by the shape in its
 * own coordinates.
 */
package app.ui;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

/**
 * Gradient version of {@code ShapeDrawable} with
 * corner rounding feature.
 * @see GradientSpec
 * @see BorderShape
 */
public class GradientShapeDrawable extends ShapeDrawable {
    /**
     * Stays null for the solid-color constructor, so bounds changes leave that paint color alone.
     */
    private GradientSpec gradient;
    private BorderShape cornerShape;
    /**
     * Only the shadow reads this; the shape gets its radii directly.
     */
    private float cornerRadius;
    private boolean fullyRounded;
    private boolean paddingFromBorder=false;
    private int borderWidth;
    private Rect paddingRect;
    com.solvavo.api.ui.Skin.Shadow shadow;

    /**
     * Create a rectangle with gradient background
     * of {@code colors}, positioned at {@code offsets}
     * along the {@code angle} of gradient.
     */
    public GradientShapeDrawable(int angle, int[] colors, float[] offsets){
        gradient=GradientSpec.ofAngle(angle, colors, offsets);
        initShape();
    }

    /**
     * Create a rectangle with top and
     * buttom gradient bakcground {@code topColor}
     * and {@code buttomColor} respectively.
     */
    public GradientShapeDrawable(int topColor,int buttomColor){
        gradient=GradientSpec.ofTopBottom(topColor, buttomColor);
        initShape();
    }

    /**
     * Create a rectangle with solid bakcground {@code bgColor}
     */
    public GradientShapeDrawable(int bgColor){
        getPaint().setColor(bgColor);
        initShape();
    }
    
    /**
     * Every constructor calls this, so cornerShape is never null after construction.
     */
    private void initShape(){
    	cornerShape=new BorderShape();
        setShape(cornerShape);
    }
    
    public Path getPath() {
    	return cornerShape.getClipPath();
    }
    
    public Path getScrolledPath(int scrollX,int scrollY) {
    	return cornerShape.getScrolledClipPath(scrollX,scrollY);
    }

    protected void onBoundsChange(Rect bounds){
        BorderShape c=(BorderShape)getShape();
        if(fullyRounded){
        	// Eight values, an x and y radius per corner; a height of 40 gives 20 everywhere,
        	// producing pill-shaped ends.
        	float r=bounds.height()/2f;
            float[] rounding=new float[]{r,r,r,r,r,r,r,r};
            c.setCornerRadii(rounding);
        }
        if(gradient!=null){
            getPaint().setShader(gradient.createShader(bounds.width(), bounds.height()));
        }
        // Called after the radii change so ShapeDrawable resizes the shape with them.
        super.onBoundsChange(bounds);
    }

    /**
     * Takes effect at the next bounds change, and at once for the shadow.
     */
    public void makeFullyRounded(){
        fullyRounded=true;
    }

    public void setCornerRadius(float radius){
        this.cornerRadius=radius;
        float[] rounding=null;
        // A zero or negative radius passes null radii.
        if(radius>0)
            rounding=new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
        cornerShape.setCornerRadii(rounding);        
    }
    
    public void setCornerRadii(float[] radii) {
    	float[] rounding=radii;
        cornerShape.setCornerRadii(rounding);        
    }

    public void setBorder(int thickness,int color){
    	// A non-positive thickness leaves any earlier border unchanged.
    	if(thickness <= 0) {
    		return;
    	}
    	borderWidth = thickness;
    	cornerShape.setBorder(thickness,color);
    	// Keeps the padding in step, so setBorder and setPaddingFromBorder may be called in either
    	// order.
    	if(paddingFromBorder){
            if(paddingRect==null)
            	paddingRect=new Rect();
        	paddingRect.set(borderWidth,borderWidth,borderWidth,borderWidth);
    	}
    }
    
    public void setBorderGradient(int thickness,int angle, int[] colors, float[] offsets) {
    	if(thickness <= 0) {
    		return;
    	}
    	borderWidth = thickness;
        GradientSpec borderGradient=GradientSpec.ofAngle(angle, colors, offsets);
        cornerShape.setBorderShader(thickness,borderGradient);
        if(paddingFromBorder){
            if(paddingRect==null)
                paddingRect=new Rect();
            paddingRect.set(borderWidth,borderWidth,borderWidth,borderWidth);
        }
    }
    
    public void setPaddingFromBorder(boolean value){
    	paddingFromBorder=value;
    	// With no border set yet, paddingRect stays null until setBorder supplies a width.
    	if(borderWidth>0){
            if(paddingRect==null)
            	paddingRect=new Rect();
        	paddingRect.set(borderWidth,borderWidth,borderWidth,borderWidth);
    	}
    }
    
    public boolean getPadding(Rect padding) {
    	// Returning false means no padding, per the Drawable contract.
    	if(paddingFromBorder && paddingRect != null) {
    		padding.set(paddingRect); 
    		return true;
    	}
    	return false;
    }
    public void setInsetPadding(Rect rect) {
    	if(paddingRect==null)
    		paddingRect=new Rect();
    	// Insets add to the border width: border 2 with left 5 gives left padding 7; a later
    	// setBorder with padding enabled replaces these with border-only values.
    	paddingRect.set(borderWidth+rect.left,borderWidth+rect.top,borderWidth+rect.right,borderWidth+rect.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
    	
    	// draw shadow
    	com.solvavo.api.ui.Skin.Shadow s=shadow;
    	// A new Paint is built on every draw; blur is applied only for a positive radius.
    	if(s!=null){
        	int c=s.getColor();
        	float blurRadius=s.getRadius();
        	int dx=s.getDx();
        	int dy=s.getDy();
        	Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        	p.setStyle(Paint.Style.FILL);
        	p.setColor(c);
        	if (blurRadius > 0) {
                 p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        	}
        	Rect bounds=getBounds();
        	// Bounds shifted by the offset: bounds (0,0,100,40) with dx 4 and dy 6 give
        	// (4,6,104,46).
        	RectF shadowRect= new RectF(bounds.left + dx, bounds.top + dy, bounds.right + dx, bounds.bottom + dy);
            
        	if(fullyRounded){
        		Path p1 = new Path();
        		float r=bounds.height()/2f;
                float[] rounding=new float[]{r,r,r,r,r,r,r,r};
                p1.addRoundRect(shadowRect, rounding, Path.Direction.CCW);
                canvas.drawPath(p1,p);
        	}else{
                // Truncates, so 7.8 becomes 7; per-corner radii from setCornerRadii do not reach
                // the shadow.
                int roundeCornerValueX= (int) cornerRadius;
                int roundeCornerValueY= (int) cornerRadius;
            	
               canvas.drawRoundRect(shadowRect,roundeCornerValueX,roundeCornerValueY,p);
        	}
    	}
        
    	// Drawn after the shadow so the fill covers its overlap.
    	super.draw(canvas);
    	
    	// draw border
    	Rect bounds=getBounds();
    	// The border is drawn relative to the shape's origin, so translate to the bounds corner;
    	// restoring keeps the translation from affecting later drawing.
    	int sc=canvas.save();
    	canvas.translate(bounds.left, bounds.top);
    	cornerShape.drawBorder(canvas);
    	canvas.restoreToCount(sc);
    }
    
    public void setBorderLineStyle(String style, float[] dashGap){

        cornerShape.setBorderStyle(style, dashGap);
    }

    public void setShadow(com.solvavo.api.ui.Skin.Shadow shadow_){
    	shadow=shadow_;
    }


    /** Marks the shape's path as the clip of the view's children; the container clips to getPath itself. */
    public void setClipPathEnabled(boolean enabled) {
    }
}
