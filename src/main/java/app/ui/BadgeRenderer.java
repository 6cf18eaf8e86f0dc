/*
 * Paints a rounded badge holding a short text at the top-right corner of a host view. The paints
 * get defaults on construction, and setSkin can override their colours, font size and border or
 * supply a background image. draw measures the text and lays out the badge rectangle from the
 * host's right and top edges. setText must receive a non-null string before draw runs, since the
 * text is measured directly.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

public class BadgeRenderer {
	/**
	 * Read once when the class loads, so the application context must already exist by then; it
	 * supplies the display density used for font sizes.
	 */
	private static final Context appContext = KonyMain.getAppContext();
	
	private String text;
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint textPaint;
	
	private int textAscent;
	private int textDescent;
	
	private int padding = Skin.dpToPx(5);
	private int margin = Skin.dpToPx(2);
	private int cornerRadius = Skin.dpToPx(6);	
	private Drawable backgroundDrawable;

	private android.view.View hostView;
	private Skin skin = null;

	public BadgeRenderer(View hostView) {
		this.hostView = hostView;
		initPaints(); 
	}
	
	private final void initPaints(){
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(12f * appContext.getResources().getDisplayMetrics().density);
		textPaint.setColor(Color.WHITE);
		
		fillPaint = new Paint();                   
		fillPaint.setAntiAlias(true);                   
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);                   
		fillPaint.setColor(Color.RED); 

		strokePaint = new Paint();  
		strokePaint.setAntiAlias(true);                   
		strokePaint.setStyle(Paint.Style.STROKE);                   
		strokePaint.setColor(Color.WHITE); 
		strokePaint.setStrokeWidth(2f);
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * A null skin leaves the current paints untouched, and a skin without an image file keeps any
	 * background drawable an earlier skin set. Font size is scaled by density like the default,
	 * while the border width is used as given.
	 */
	public void setSkin(Skin aBadgeSkin) {
		this.skin = aBadgeSkin;
		if (aBadgeSkin != null) {
			String imageFile = aBadgeSkin.getImageFile();
			if (imageFile != null) {
				backgroundDrawable = Skin.loadDrawable(imageFile);
			}
			
			textPaint.setTextSize(skin.getFontSize() * appContext.getResources().getDisplayMetrics().density);
			textPaint.setColor(skin.getFontColor());
			
			fillPaint.setColor(skin.getBackgroundColor());
			
			strokePaint.setColor(skin.getBorderColor());
			strokePaint.setStrokeWidth(skin.getBorderWidth());		
		}
	}
	
	public void draw(Canvas hostCanvas){
		textAscent = (int) textPaint.ascent();
		textDescent = (int) textPaint.descent();

		textPaint.measureText(text);
		text.length();

		// drawBadge switches alignment to LEFT when the badge overflows, so alignment is reset to
		// CENTER on every draw.
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		drawBadge(hostCanvas);
	}

	protected void drawBadge(Canvas canvas) {
		int iBGRectLeft = 0;
		int iBGRectRight = 0;
		int iBGRectTop = 0;
		int iBGRectBottom = 0;
		int itextX = 0;
		int itextY = 0;

		// getRight and getTop are the host's edges in its parent's coordinates, so the canvas must
		// use that same space. Example at density 1 (margin 2, padding 5): parentRight 300 and a
		// text width of 20 give right 298, left 273 and textX 285.
		int parentRight = hostView.getRight();
		int parentTop = hostView.getTop();
		
		iBGRectRight = parentRight - margin;
		iBGRectLeft = iBGRectRight - (measureTextWidth(text, textPaint)+padding);
		iBGRectTop = parentTop + margin;
		iBGRectBottom = iBGRectTop + measureTextHeight(text, textPaint)+ padding;

		itextX = (iBGRectRight + iBGRectLeft) / 2;
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// and centres the glyphs vertically in the rectangle.
		itextY = (int) (((iBGRectTop + iBGRectBottom) / 2) - (textPaint.descent()+ textPaint.ascent()) / 2);

		
		// handle badge text overflow w.r.t parent
		if(iBGRectLeft < 0){
			// Only the left edge is pinned to the margin; the right edge stays, so the badge
			// widens and the text starts one padding inside it.
			itextX = margin + padding;
			iBGRectLeft = margin;
			textPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		if (backgroundDrawable != null) {
            Rect rect = new Rect(Math.round(iBGRectLeft),Math.round(iBGRectTop),Math.round(iBGRectRight),Math.round(iBGRectBottom));             
            backgroundDrawable.setBounds(rect);
            backgroundDrawable.draw(canvas);
        }else{
        	RectF r = new RectF();
        	r.set(iBGRectLeft, iBGRectTop, iBGRectRight, iBGRectBottom);

        	canvas.drawRoundRect(r, cornerRadius, cornerRadius, fillPaint);
        	canvas.drawRoundRect(r, cornerRadius, cornerRadius, strokePaint);
        }
        
        // draw text
        canvas.drawText(text, itextX, itextY, textPaint);
		
	}
	
	public int measureTextHeight(String data, Paint paint)
    {
        Rect bounds = new Rect();
        paint.getTextBounds(data, 0, data.length(), bounds);
        return bounds.height();
    }
    public int measureTextWidth(String data, Paint paint)
    {
        //empty or single-character text is measured as a two-character placeholder
        if(data.length()<=1)
        	data = "ab";
        
        Rect bounds = new Rect();
        paint.getTextBounds(data, 0, data.length(), bounds);
        return bounds.width();
    }    
}
