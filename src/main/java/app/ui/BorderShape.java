package app.ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * This class gets the config for designing
 * the border as shape's. The shape's are then
 * used to draw onto the Canvas.
 *
 */
public class BorderShape extends Shape {

    /**
     * Border paint configuration
     */
    private Paint borderPaint;
    /**
     * for creating the border shader
     */
    private GradientSpec shaderConfig;
    /**
     * Rectangle inside the border, used for clipping
     */
    private RectF contentRect;
    /**
     * Rectangle defining the filled area
     */
    private RectF innerRect;
    /**
     * Rectangle defining the border
     */
    private RectF borderRect;
    /**
     * equal to the path required to draw the border
     */
    private Path borderPath;
    /**
     * Path defining the filled area
     */
    private Path fillPath;
    /**
     * Path used for clipping.
     * Variable reused to save objects.
     */
    private Path clipPath;
    /**
     * corner radii
     */
    private float[] cornerRadii;
    /**
     * border width
     */
    private int borderWidth;
    /**
     * Variables to define border style and dash interval 
     */
    private String borderStyle;
    private float[] dashIntervals;

    /**
     * fillPath and clipPath always exist. borderPath and borderPaint are created only once a
     * positive border width is set.
     */
    public BorderShape(){
        fillPath =  new Path();
        clipPath = new Path();
    }

    /**
     * Initialize the border paint and shape
     */
    private void initPaint(){
        borderPath = new Path();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Update borderPath
     */
    private void updateBorderPath(){
        // borderPath stays null until a positive border is set, and borderRect stays null until a
        // resize with a border.
        if(borderRect == null || borderPath == null){
            return;
        }
        borderPath.reset();
        if(cornerRadii != null) {
            borderPath.addRoundRect(borderRect, cornerRadii,
                    Path.Direction.CCW);
        }else{
            borderPath.addRect(borderRect,Path.Direction.CCW);
        }
    }

    /**
     * Update fillPath if it needs to be changed
     */
    private void updateFillPath(){
        if(innerRect == null){
            return;
        }
        fillPath.reset();
        if(cornerRadii != null) {
            fillPath.addRoundRect(innerRect, cornerRadii,
                    Path.Direction.CCW);
        }else{
            fillPath.addRect(innerRect,Path.Direction.CCW);
        }
    }

    private void updateClipPath(){
        clipPath.reset();
        if(cornerRadii != null){
            float[] newcornerRadii = cornerRadii;
            if(borderWidth != 0){
                // Integer division truncates, e.g. width 3 and radius 10 give 9. Only
                // cornerRadii[0] is used, so all eight entries take the same radius.
                float updatedRadius = cornerRadii[0] - borderWidth/2;
                newcornerRadii = new float[]{updatedRadius,updatedRadius,updatedRadius,updatedRadius,updatedRadius,updatedRadius,updatedRadius,updatedRadius};
            }
                // contentRect is set here because updateClipPath is only called from onResize,
                // after contentRect is filled.
                clipPath.addRoundRect(contentRect,newcornerRadii,
                        Path.Direction.CCW);
        }else{
            clipPath.addRect(contentRect,Path.Direction.CCW);
        }
    }

    /**
     * Populate the radius and calculate the shape
     * if the view size is already known.
     *
     * @param radius corner radius to set
     */
    public void setCornerRadii(float[] radius){
        // The clip path is not recomputed here; it picks up new radii on the next resize.
        cornerRadii = radius;
        updateBorderPath();
        updateFillPath();
    }

    /**
     * set border values
     *
     * @param borderWidth border width
     * @param borderColor border color
     */
    public void setBorder(int borderWidth,int borderColor){
        // Widths of 0 or less are ignored and the previous border is kept, so this cannot remove a
        // border.
        if(borderWidth <= 0){
            return;
        }
        if(borderPath == null){
            initPaint();
        }
        this.borderWidth = borderWidth;
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        if(getWidth() != 0 && getHeight() != 0){
            onResize(getWidth(), getHeight());
        }else{
            updateBorderPath();
            updateFillPath();
        }
    }

    /**
     * config for shader to be used
     * for border color
     * @param borderWidth border width
     * @param config shader configuration
     */
    public void setBorderShader(int borderWidth,GradientSpec config){
        if(borderWidth <= 0){
            return;
        }
        if(borderPath == null){
            initPaint();
        }
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        shaderConfig = config;
        // Applied now only when the size is known; otherwise onResize applies it.
        if(getWidth() != 0 && getHeight() != 0){
            onResize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onResize(float w, float h) {
        super.onResize(w, h);
        float offset = 0;
        float halfsw = borderWidth/2f;
        if(contentRect == null){
            contentRect = new RectF();
        }
        // The content inset is the full border width, e.g. w 100 and border 4 give 4..96. offset
        // is always 0.
        contentRect.left = 0 + borderWidth + offset;
        contentRect.top = 0 + borderWidth + offset;
        contentRect.right = w - borderWidth;
        contentRect.bottom = h - borderWidth;
        if(borderWidth > 0){
            if(borderRect == null){
                borderRect = new RectF();
            }
            // The stroke is centred on this rect, inset by half the width, so it stays inside the
            // bounds: border 4 gives 2..98 for w 100.
            borderRect.left = 0 + halfsw + offset;
            borderRect.top = 0 + halfsw + offset;
            borderRect.right = w - halfsw;
            borderRect.bottom = h - halfsw;
            // With radii the fill follows the border centreline; without radii it covers the full
            // bounds.
            if(cornerRadii != null){
                if(innerRect == null){
                    innerRect = new RectF();
                }
                innerRect.left = borderRect.left;
                innerRect.top = borderRect.top;
                innerRect.right = borderRect.right;
                innerRect.bottom = borderRect.bottom;
            }else{
                if(innerRect == null){
                    innerRect = new RectF();
                }
                innerRect.left = 0 + offset;
                innerRect.top = 0 + offset;
                innerRect.right = w;
                innerRect.bottom = h;
            }
        }else{
            if(innerRect == null){
                innerRect = new RectF();
            }
            innerRect.left = 0 + offset;
            innerRect.top = 0 + offset;
            innerRect.right = w;
            innerRect.bottom = h;
        }
        updateBorderPath();
        updateFillPath();
        updateClipPath();
        // borderPaint is non-null here because setBorderShader creates the paint before storing
        // the config.
        if(shaderConfig != null){
            borderPaint.setShader(shaderConfig.createShader(w,h));
        }
    }

    /**
     * draw the shape on canvas
     *
     * @param canvas Canvas to draw this shape on
     * @param paint Paint to draw in
     */
    public void draw(Canvas canvas, Paint paint){
        // With a border the fill is also stroked by borderWidth, which reaches out to the border's
        // outer edge.
        if(borderWidth > 0){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(borderWidth);
        }else{
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(fillPath, paint);
    }

    /**
     * draw the border for this shape on canvas
     * @param canvas Canvas to draw on
     */
    public void drawBorder(Canvas canvas){
        if (borderPath != null){
            canvas.drawPath(borderPath, borderPaint);
        }

        /*
         * Only the dashed border style is supported for now
         */

        if(borderPaint != null && borderStyle != null && borderStyle.equalsIgnoreCase("dashed")) {
            // Set after drawing, so it affects the next draw. DashPathEffect needs an even number
            // of intervals, at least two.
            borderPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
        } else if(borderPaint != null) {
            borderPaint.setPathEffect(null);
        }
    }

    public Path getClipPath(){
        return clipPath;
    }
    
    /**
     * Reuses clipPath, so the path from getClipPath is overwritten until the next resize. It uses
     * the unreduced radii, and before any resize the rect is just the scroll offset.
     */
    public Path getScrolledClipPath(int scrollX, int scrollY){
        clipPath.reset();
        RectF tempClipRect = new RectF();
        if (contentRect != null){
            tempClipRect.left = contentRect.left;
            tempClipRect.top = contentRect.top;
            tempClipRect.bottom = contentRect.bottom;
            tempClipRect.right = contentRect.right ;            
        }
        tempClipRect.left += scrollX;
        tempClipRect.top += scrollY;
        tempClipRect.bottom += scrollY;
        tempClipRect.right += scrollX;
        
        if(cornerRadii != null){
            clipPath.addRoundRect(tempClipRect, cornerRadii,
                    Path.Direction.CCW);
        }else{
            clipPath.addRect(tempClipRect,Path.Direction.CCW);
        }
        
        return clipPath;
    }
    
    /**
     * Only cornerRadii[0] is used. Coordinates are truncated to int, and borderRect wins over
     * innerRect.
     */
    @Override
    public void getOutline(Outline outline){
        if(borderRect != null){
            if(cornerRadii != null){
                outline.setRoundRect((int)borderRect.left,(int)borderRect.top,(int)borderRect.right,(int)borderRect.bottom,cornerRadii[0]);
            }else{
                outline.setRect((int)borderRect.left,(int)borderRect.top,(int)borderRect.right,(int)borderRect.bottom);
            }
        }else if(innerRect != null){
            if(cornerRadii != null){
                outline.setRoundRect((int)innerRect.left,(int)innerRect.top,(int)innerRect.right,(int)innerRect.bottom,cornerRadii[0]);
            }else{
                outline.setRect((int)innerRect.left,(int)innerRect.top,(int)innerRect.right,(int)innerRect.bottom);
            }
        }
        super.getOutline(outline);
    }
    /**
     * Maintain the border style, number of dash interval values 
     * @param border_line_style given border style
     * @param borderLineStyleConfig dash interval values if style is 'dashed' 
     */
    public void setBorderStyle(String border_line_style, float[] borderLineStyleConfig) {
        // Stored only; drawBorder applies the dash effect.
        this.borderStyle = border_line_style;     
        this.dashIntervals = borderLineStyleConfig;
    }
    
}
