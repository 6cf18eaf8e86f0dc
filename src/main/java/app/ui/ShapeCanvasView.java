package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.Skin;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Draws an optional skin background, clips to its outline when it is a GradientShapeDrawable, then
 * paints every stored shape over it.
 */
public class ShapeCanvasView extends View implements ClockSource,CameraLifecycle {

    protected Drawable background;
    /**
     * Insertion-ordered, so shapes are drawn in the order they were added and later ones paint
     * over earlier ones.
     */
    private LinkedHashMap<String, CanvasShape> shapes = new LinkedHashMap<String, CanvasShape>();

    public ShapeCanvasView(Context context) {
        super(context);
    }

    public void setSkin(Skin skin) {
        if (skin != null) {
            background = skin.getBackgroundDrawable();
            if (background instanceof GradientShapeDrawable) ((GradientShapeDrawable) background).setPaddingFromBorder(true);
        }
        else background = null;
    }

    /**
     * The entries are copied into the view's own map, so adding or removing keys in the caller's
     * map afterwards does not change what is drawn; the shape objects themselves stay shared.
     */
    public void setShapes(LinkedHashMap<String, CanvasShape> shapes) { this.shapes.clear(); this.shapes.putAll(shapes); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (shapes.size() > 0) {
            Collection<CanvasShape> shapeArray = shapes.values();
            // Every shape gets the full measured view size, e.g. a 300x200 view calls setSize(300,
            // 200) on each.
            for(CanvasShape shape : shapeArray) { shape.setSize(width, height); }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Software rendering is forced because clipPath is not supported on hardware-accelerated
        // canvases on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (background != null) {
            background.setBounds(0,0,getMeasuredWidth(),getMeasuredHeight());
            background.draw(canvas);
            // The clip is set after the background is painted, so only the shapes are confined to
            // the rounded outline.
            if (background instanceof GradientShapeDrawable) {
                Path roundPath = ((GradientShapeDrawable) background).getPath();
                try {
                    canvas.clipPath(roundPath);
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, "KonyCanvas", "" + e.getMessage());
                }
            }
        }

        if (shapes.size() > 0) {
            Collection<CanvasShape> shapeArray = shapes.values();
            for(CanvasShape shape : shapeArray) { shape.draw(canvas); }
        }

        super.onDraw(canvas);
    }


    @Override
    public long getElapsedMillis() {
        return ThemeConfig.getSpec("CanvasWidth");
    }

    @Override
    public long getStartTime() {
        return ThemeConfig.getSpec("CanvasHeight");
    }

    public void destroy() {
        // After this the map field is null, so no layout, draw or setShapes call may follow.
        shapes.clear();
        shapes = null;
    }


    @Override
    public String getWidgetType() {
        return "KonyCanvas";
    }
}
