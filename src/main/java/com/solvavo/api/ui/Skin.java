package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import app.ui.GradientShapeDrawable;

/**
 * A widget's skin: its background (one colour, a gradient or an image), border, font and shadows,
 * applied to the views that show the widget. SkinUtil fills it from skin tables through its
 * setters.
 */
public class Skin {
    /** Background kinds (setBackgroundType): one colour, a two-step gradient, a multi-step gradient. */
    public static final String BACKGROUND_SINGLE = "single";
    public static final String BACKGROUND_TWO_STEP = "twostep";
    public static final String BACKGROUND_MULTI_STEP = "multistep";
    /** Two-step gradient styles: a plain vertical gradient, or a vertical split. */
    public static final String GRADIENT_VERTICAL = "vg";
    public static final String GRADIENT_VERTICAL_SPLIT = "vs";

    /** Colours as ARGB; null where the skin leaves the view's own. */
    public Integer fontColor;
    public Integer backgroundColor;
    /** The font size in scaled pixels, or 0 to keep the view's own. */
    public float fontSize;
    public Typeface typeface;
    public String backgroundType;
    public String backgroundImage;
    public String gradientStyle;
    public int gradientTopColor;
    public int gradientBottomColor;
    public int[] gradientColors;
    public float[] gradientStops;
    public int gradientAngle;
    public int borderWidth;
    public String borderStyle;
    public Object cornerRadius;
    public Integer borderColor;
    public int[] borderGradientColors;
    public float[] borderGradientStops;
    public int borderGradientAngle;
    /** 0 normal, 1 bold, 2 italic, 3 bold italic. */
    public int fontStyle;
    public boolean underline;
    /** The widget's shadow, and the text's. */
    public Shadow shadow;
    public Shadow textShadow;

    /** A shadow: colour, offsets and blur radius. */
    public static class Shadow {
        final int dx, dy, color;
        final float radius;

        Shadow(int dx, int dy, float radius, int color) {
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public int getDx() {
            return dx;
        }

        public int getDy() {
            return dy;
        }

        public float getRadius() {
            return radius;
        }
    }

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                KonyMain.getAppContext().getResources().getDisplayMetrics()));
    }

    /** A drawable of the app's resources by its file name ("icon.png" or "icon"), or null. */
    public static Drawable getDrawableByName(String name) {
        if (name == null) {
            return null;
        }
        Context context = KonyMain.getAppContext();
        int dot = name.lastIndexOf('.');
        String resource = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
        int id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /** A drawable from a drawable, a resource id or a name. */
    public static Drawable getDrawable(Object source) {
        if (source instanceof Drawable) {
            return (Drawable) source;
        }
        if (source instanceof Number) {
            Context context = KonyMain.getAppContext();
            return context.getResources().getDrawable(((Number) source).intValue(), context.getTheme());
        }
        return source instanceof String ? getDrawableByName((String) source) : null;
    }

    /** The font size. */
    public void setFontSize(float size) {
        fontSize = size;
    }

    /** The font face. */
    public void setTypeface(Typeface face) {
        typeface = face;
    }

    /** The widget's shadow. */
    public void setShadow(int dx, int dy, int radius, int color) {
        shadow = new Shadow(dx, dy, radius, color);
    }

    /** A multi-step background gradient. */
    public void setBackgroundGradient(Object unused, int angle, int[] colors, float[] stops) {
        gradientAngle = angle;
        gradientColors = colors;
        gradientStops = stops;
    }

    /** The single background colour. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Underlined text. */
    public void setUnderline(boolean underlined) {
        underline = underlined;
    }

    /** The text's shadow. */
    public void setTextShadow(int dx, int dy, float radius, int color) {
        textShadow = new Shadow(dx, dy, radius, color);
    }

    /** A gradient border. */
    public void setBorderGradient(Object unused, int angle, int[] colors, float[] stops) {
        borderGradientColors = colors;
        borderGradientAngle = angle;
        borderGradientStops = stops;
        if (colors != null && colors.length > 0) {
            borderColor = colors[0];
        }
    }

    /** The two-step gradient's bottom colour. */
    public void setGradientBottomColor(int color) {
        gradientBottomColor = color;
    }

    /** The two-step gradient's top colour. */
    public void setGradientTopColor(int color) {
        gradientTopColor = color;
    }

    /** The corner radius (a number, in percent of the smaller side). */
    public void setCornerRadius(Object radius) {
        cornerRadius = radius;
    }

    /** The background image, or null to drop it. */
    public void setBackgroundImage(String image) {
        backgroundImage = image;
    }

    /** The two-step gradient's style. */
    public void setGradientStyle(String style) {
        gradientStyle = style;
    }

    /** The background kind. */
    public void setBackgroundType(String type) {
        backgroundType = type;
    }

    /** The border colour. */
    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** The border style: plain, rc (rounded), cr (capsule), custom. */
    public void setBorderStyle(String style) {
        borderStyle = style;
    }

    /** The border width in dp. */
    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    /** The font colour. */
    public void setFontColor(int color) {
        fontColor = color;
    }

    /** The font style code (see fontStyle). */
    public void setFontStyle(int style) {
        fontStyle = style;
    }

    /** The font colour; black where the skin sets none. */
    public int getFontColor() {
        return fontColor == null ? Color.BLACK : fontColor;
    }

    /**
     * The background drawable: the image, or a shape filled with the gradient or the colour, with
     * the border, the corner radius (dp; "cr" rounds fully) and the shadow; null when the skin sets
     * none of them.
     */
    public Drawable getBackgroundDrawable() {
        if (backgroundImage != null) {
            Drawable image = getDrawableByName(backgroundImage);
            if (image != null) {
                return image;
            }
        }
        boolean hasBorder = borderWidth > 0 && (borderColor != null || borderGradientColors != null);
        GradientShapeDrawable drawable;
        if (BACKGROUND_TWO_STEP.equals(backgroundType)) {
            drawable = GRADIENT_VERTICAL_SPLIT.equals(gradientStyle) ? new GradientShapeDrawable(gradientTopColor, gradientBottomColor)
                    : new GradientShapeDrawable(180, new int[]{gradientTopColor, gradientBottomColor}, null);
        } else if (BACKGROUND_MULTI_STEP.equals(backgroundType) && gradientColors != null) {
            drawable = new GradientShapeDrawable(gradientAngle, gradientColors, gradientStops);
        } else if (backgroundColor != null) {
            drawable = new GradientShapeDrawable(backgroundColor);
        } else if (hasBorder || shadow != null) {
            drawable = new GradientShapeDrawable(Color.TRANSPARENT);
        } else {
            return null;
        }
        if (hasBorder) {
            if (borderGradientColors != null && borderGradientColors.length > 1) {
                drawable.setBorderGradient(dpToPx(borderWidth), borderGradientAngle, borderGradientColors, borderGradientStops);
            } else {
                drawable.setBorder(dpToPx(borderWidth), borderColor);
            }
        }
        if ("cr".equals(borderStyle)) {
            drawable.makeFullyRounded();
        } else if (!"plain".equals(borderStyle)) {
            Object radius = CommonUtil.convertType(cornerRadius, 1);
            if (radius instanceof Double && (Double) radius > 0) {
                drawable.setCornerRadius(dpToPx(((Double) radius).intValue()));
            }
        }
        drawable.setShadow(shadow);
        return drawable;
    }

    /** Applies the background, border, corner radius and shadow, and, for a text view, the font. */
    public void applyTo(View view) {
        Drawable background = getBackgroundDrawable();
        if (background != null) {
            view.setBackground(background);
        }
        if (view instanceof TextView) {
            applyFont((TextView) view);
        }
    }

    /** Applies the skin's font and colours to a text view. */
    public void applyToTextView(TextView view) {
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }
        applyFont(view);
    }

    public void applyFont(TextView view) {
        if (fontColor != null) {
            view.setTextColor(fontColor);
        }
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        int style = fontStyle == 1 ? Typeface.BOLD : fontStyle == 2 ? Typeface.ITALIC
                : fontStyle == 3 ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
        if (typeface != null || style != Typeface.NORMAL) {
            view.setTypeface(typeface != null ? typeface : view.getTypeface(), style);
        }
        if (underline) {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if (textShadow != null) {
            view.setShadowLayer(textShadow.radius, textShadow.dx, textShadow.dy, textShadow.color);
        }
    }

    /** The background tint colour, or null for none. */
    public Integer tintColor;

    public boolean hasTint() {
        return tintColor != null;
    }

    public int getTintColor() {
        return tintColor == null ? 0 : tintColor;
    }

    public android.graphics.PorterDuff.Mode getTintMode() {
        return android.graphics.PorterDuff.Mode.SRC_IN;
    }

    public static Drawable loadDrawable(String name) {
        return getDrawableByName(name);
    }

    /** A new background drawable of the skin (each call makes one), or null; see getBackgroundDrawable(). */
    public Drawable getBackgroundDrawable(boolean newInstance) {
        return getBackgroundDrawable();
    }

    /** True when the skin sets no background of its own, so the view keeps its theme's. */
    public boolean usesDefaultBackground() {
        return backgroundImage == null && backgroundColor == null && gradientColors == null && backgroundType == null;
    }

    /**
     * Applies the default skin to a view that has none: it keeps the theme's look, without the
     * underline an earlier skin may have set on its text.
     */
    public static void applyDefault(View view, boolean focused) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setPaintFlags(text.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /** The text as the skin shows it: underlined where the skin says so. */
    public CharSequence formatText(String text) {
        if (text == null || !underline) {
            return text;
        }
        android.text.SpannableString span = new android.text.SpannableString(text);
        span.setSpan(new android.text.style.UnderlineSpan(), 0, span.length(), 0);
        return span;
    }

    public boolean isUnderlined() {
        return underline;
    }

    public String getImageFile() {
        return backgroundImage;
    }

    public float getFontSize() {
        return fontSize;
    }

    /** The background colour; transparent where the skin sets none. */
    public int getBackgroundColor() {
        return backgroundColor == null ? Color.TRANSPARENT : backgroundColor;
    }

    /** The border colour; transparent where the skin sets none. */
    public int getBorderColor() {
        return borderColor == null ? Color.TRANSPARENT : borderColor;
    }

    /** The border width in dp. */
    public int getBorderWidth() {
        return borderWidth;
    }

    /** Lets go of a drawable that a view no longer shows. */
    public static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    /** The space the skin's border takes on each side, in pixels. */
    public int getPadding() {
        return dpToPx(borderWidth);
    }

    /** The gradient's angle (the animator's start value for a gradient). */
    public int getGradientAngle() {
        return gradientAngle;
    }

    /** The gradient's colour stops. */
    public float[] getGradientStops() {
        return gradientStops;
    }

    /** The gradient's colours. */
    public int[] getGradientColors() {
        return gradientColors;
    }

    /** The border width in dp. */
    public Object getBorderWidthValue() {
        return (double) borderWidth;
    }

    /** The border colour as a script colour string ("rrggbbaa"), or null for none. */
    public Object getBorderColorValue() {
        return borderColor == null ? null : String.format("%06x%02x", borderColor & 0xffffff, borderColor >>> 24);
    }

    /** The corner radius. */
    public Object getCornerRadiusValue() {
        return cornerRadius;
    }

    /** The background drawable (getBackgroundDrawable); forText names the use, a text field's. */
    public Drawable getDrawable(boolean forText) {
        return getBackgroundDrawable();
    }

    /** True when the skin sets a background (colour, gradient or image). */
    public boolean hasBackground() {
        return backgroundColor != null || backgroundImage != null || BACKGROUND_TWO_STEP.equals(backgroundType)
                || (BACKGROUND_MULTI_STEP.equals(backgroundType) && gradientColors != null);
    }

    /** True when the skin leaves the platform's own background: no background and no border. */
    public boolean isDefault() {
        return !hasBackground() && borderWidth <= 0;
    }

    /** Applies the skin; fontOnly applies only its font and colours (the view keeps its background). */
    public void applyTo(View view, boolean fontOnly) {
        if (!fontOnly) {
            applyTo(view);
        } else if (view instanceof TextView) {
            applyFont((TextView) view);
        }
    }

    /** Gives a text view without a skin the default text colour; withBackground also drops its background. */
    public static void applyToView(TextView view, boolean withBackground, boolean fontOnly) {
        view.setTextColor(Color.BLACK);
        if (withBackground && !fontOnly) {
            view.setBackground(null);
        }
    }

    /** The text as the skin shows it (formatText). */
    public CharSequence styleText(String text) {
        return formatText(text);
    }

    /** The font colour, black when the skin sets none. */
    public int getColor() {
        return fontColor != null ? fontColor : Color.BLACK;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public Typeface getFontFace() {
        return typeface;
    }

    /** The switch's label colours when on and off, and its track (checked, unchecked) and thumb fills: 0 for none. */
    public Integer onFontColor;
    public Integer offFontColor;
    public int checkedFill;
    public int uncheckedFill;
    public int thumbFill;

    /** The label colour of a switch that is on; the font colour where the skin sets none. */
    public int getOnFontColor() {
        return onFontColor == null ? getFontColor() : onFontColor;
    }

    /** The label colour of a switch that is off; the font colour where the skin sets none. */
    public int getOffFontColor() {
        return offFontColor == null ? getFontColor() : offFontColor;
    }

    /** The typeface of the font style where the skin names no typeface. */
    public void prepareFont() {
        if (typeface == null) {
            typeface = Typeface.defaultFromStyle(fontStyle);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getCheckedFill() {
        return checkedFill;
    }

    public int getUncheckedFill() {
        return uncheckedFill;
    }

    public int getThumbFill() {
        return thumbFill;
    }

    /** The border style "cr" rounds the corners fully. */
    public boolean isFullyRounded() {
        return "cr".equals(borderStyle);
    }

    /** The background without the border (for a view that draws getBorderDrawable around it), or null. */
    public Drawable getFillDrawable() {
        int width = borderWidth;
        borderWidth = 0;
        try {
            return getBackgroundDrawable();
        } finally {
            borderWidth = width;
        }
    }

    /** The skin's border alone (clear inside), or null when the skin has none. */
    public Drawable getBorderDrawable() {
        if (borderWidth <= 0 || borderColor == null) {
            return null;
        }
        GradientShapeDrawable drawable = new GradientShapeDrawable(Color.TRANSPARENT);
        drawable.setBorder(dpToPx(borderWidth), borderColor);
        if ("cr".equals(borderStyle)) {
            drawable.makeFullyRounded();
        } else if (!"plain".equals(borderStyle) && getCornerRadius() > 0) {
            drawable.setCornerRadius(getCornerRadius());
        }
        return drawable;
    }

    /** The corner radius in pixels; 0 where the skin sets none. */
    public int getCornerRadius() {
        Object radius = CommonUtil.convertType(cornerRadius, 1);
        return radius instanceof Double ? dpToPx(((Double) radius).intValue()) : 0;
    }

    /** The background of a skin, or the drawable of a drawable, a resource id or a name. */
    public static Drawable toDrawable(Object source) {
        return source instanceof Skin ? ((Skin) source).getBackgroundDrawable() : getDrawable(source);
    }
}
