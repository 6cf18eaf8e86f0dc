/*
 * Static bitmap filters that each return a new bitmap and leave the source as it is. Brightness,
 * blur, the convolutions and colour clamping each create their own RenderScript context, copy the
 * source into an allocation and run a custom or intrinsic kernel into a second allocation. They
 * then copy that allocation into a fresh bitmap of the source's size and destroy the script and
 * context, so no state is shared between calls. Blending and colour matrices draw through a Canvas
 * with a configured Paint instead.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.ScriptIntrinsicConvolve3x3;
import androidx.renderscript.ScriptIntrinsicConvolve5x5;
import androidx.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;

public class ImageFilters {
	/**
	 * The output bitmap reuses the source's width, height and config, so the output allocation
	 * typed from the input matches it for copyTo. fraction is handed to the brightness script
	 * unchanged.
	 */
	public static Bitmap adjustBrightness(Bitmap srcBmp, float fraction) {
	    RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
	    
	    Allocation in = Allocation.createFromBitmap(mRs, srcBmp);
	    in.copyFrom(srcBmp);
	    Allocation out = Allocation.createTyped(mRs, in.getType());

	    //brightness script call
	    ScriptC_Brightness script =  new ScriptC_Brightness(mRs);
	    script.set_fraction(fraction);
	    script.forEach_root(in,out);
	    
	    Bitmap dstBmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
	    out.copyTo(dstBmp);
	    script.destroy();
	    mRs.destroy();
	    return dstBmp;
	}
	
	public static Bitmap blur(Bitmap srcBmp, int radius) {
		RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
		// Allocate memory for Renderscript to work with
		Allocation mInAllocation = Allocation.createFromBitmap(mRs, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation mOutAllocation = Allocation.createTyped(mRs, mInAllocation.getType());

		// The intrinsic blur works on four-channel 8-bit pixels, so the source should be a 32-bit
		// ARGB bitmap; setRadius accepts radii above 0 up to 25.
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(mRs, Element.U8_4(mRs));
		blurScript.setInput(mInAllocation); // holds bitmap data 
		blurScript.setRadius(radius);

		blurScript.forEach(mOutAllocation);

		Bitmap dstBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
		mOutAllocation.copyTo(dstBitmap);

		blurScript.destroy();
		mRs.destroy();
		return dstBitmap;
	}
	
	/**
	 * The script receives the pixel allocation plus width, height and radius as globals. It is
	 * then run over an allocation of packed coordinates rather than over the pixels, and its
	 * results land in out, which has the pixels' type.
	 */
	public static Bitmap applyScriptConvolve(Bitmap srcBmp, int radius) {
	    int width = srcBmp.getWidth();
	    int height = srcBmp.getHeight();
	    RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
	    Allocation inPixels = Allocation.createFromBitmap(mRs,
	                                                 srcBmp,
	                                                 Allocation.MipmapControl.MIPMAP_NONE,
	                                                 Allocation.USAGE_SHARED);
	    inPixels.copyFrom(srcBmp);
	    ScriptC_Convolve script = new ScriptC_Convolve(mRs);
	    script.set_width(width);
	    script.set_height(height);
	    script.set_radius(radius);
	    script.set_pixelAlloc(inPixels);
	    
	    
	    Type.Builder typeBuilder = new Type.Builder(mRs,
                Element.U32(mRs));
typeBuilder.setX(srcBmp.getWidth());
typeBuilder.setY(srcBmp.getHeight());
Type type = typeBuilder.create();
Allocation in = Allocation.createTyped(mRs, type,
Allocation.USAGE_SCRIPT);
// Filled row by row, so entry row * width + column holds that pixel's packed coordinate; for width
// 4, row 1, column 2 sits at index 6 with value (2 << 16) | 1 = 131073. With sixteen bits per
// half, coordinates stay distinct only below 65536.
int[] pixelIndices = new int[srcBmp.getWidth()
          * srcBmp.getHeight()];
int index = 0;
// each entry packs the pixel column in the high 16 bits and the row in the low 16 bits
for (int x = 0; x < height; x++) {
for (int y = 0; y < width; y++) {
pixelIndices[index++] = (y << 16) | x;
}
}
    in.copy2DRangeFrom(0, 0, srcBmp.getWidth(), srcBmp.getHeight(), pixelIndices);
	    Bitmap dstBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
	    Allocation out = Allocation.createTyped(mRs, inPixels.getType(),Allocation.USAGE_SHARED);
	    script.forEach_root(in,out);
	    out.copyTo(dstBitmap);
	    
	    script.destroy();
	    mRs.destroy();
	    return dstBitmap;
	}
	
	/**
	 * Radius 1 picks a 3x3 kernel and radius 2 a 5x5 one. Both sum to 1 (5 - 4 and 21 - 20), so
	 * flat areas keep their colour while differences from neighbours are amplified. Any other
	 * radius leaves the kernel null, and convolve returns null.
	 */
	public static Bitmap sharpen(Bitmap srcBmp, int radius)
	{
	    float[] kernel = null;
	    
	    if(radius == 1){
	        kernel = new float[]{ 0, -1,  0,
                    -1,  5, -1,
                     0, -1,	0, };
	    }else if(radius == 2){
	        kernel = new float[]{ 0, -1, -1, -1, 0, 
                                 -1, -1, -1, -1, -1,  
                                 -1, -1, 21, -1, -1,                   
                                 -1, -1, -1, -1, -1,  
                                 0, -1, -1, -1, 0,};
	    }

	    return convolve(srcBmp, kernel, radius);
	}
	
	/**
	 * Both kernels sum to 0 (8 - 8 and 24 - 24), so uniform regions come out as zero and only
	 * intensity changes survive. As in sharpen, radii other than 1 or 2 yield null.
	 */
	public static Bitmap edgeDetect(Bitmap srcBmp, int radius)
	{
	    float[] kernel = null;
	    
	    if(radius == 1){
	        kernel = new float[]{ -1, -1, -1,
                    -1,  8, -1,
                    -1, -1, -1 };
	    }else if(radius == 2){
	        kernel = new float[]{ -1, -1, -1, -1, -1, 
                                 -1, -1, -1, -1, -1,  
                                 -1, -1, 24, -1, -1,                   
                                 -1, -1, -1, -1, -1,  
                                 -1, -1, -1, -1, -1 };
	    }

	    return convolve(srcBmp, kernel, radius);
	}
	
	/**
	 * Each kernel is antisymmetric around its centre apart from a centre weight of 1, so it sums
	 * to 1: flat areas pass through, and changes along the diagonal are added on top. Other radii
	 * yield null.
	 */
	public static Bitmap sobelEdges(Bitmap srcBmp, int radius)
	{
	    float[] kernel =null;
	    if(radius == 1){
	        kernel = new float[]{ -2, -1,  0,
                    -1,  1,  1,
                     0,  1,  2 };
	    }else if(radius == 2){
	        kernel = new float[]{ -3, -2, -1,  0,  0,                                   
                                 -2, -1, -1,  0,  0,  
                                 -1, -1,  1,  1,  1,                   
                                 0,  0,  1,  1,  2,  
                                 0,  0,  1,  2,  3 };
	    }

	    return convolve(srcBmp, kernel, radius);
	}
	
	/**
	 * The radius selects the intrinsic: 1 needs 9 coefficients for the 3x3 convolution and 2 needs
	 * 25 for the 5x5 one, read row by row. For any other radius nothing is created and null is
	 * returned.
	 */
	private static Bitmap convolve(Bitmap srcBmp, float[] kernel, int radius){
	    Bitmap dstBitmap = null;
	    if(radius == 1){
	        RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
	        // Allocate memory for Renderscript to work with
	        Allocation mInAllocation = Allocation.createFromBitmap(mRs, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
	        Allocation mOutAllocation = Allocation.createTyped(mRs, mInAllocation.getType());
	        dstBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
	        ScriptIntrinsicConvolve3x3 scriptIntrinsic = ScriptIntrinsicConvolve3x3.create(mRs, Element.U8_4(mRs));
	        scriptIntrinsic.setCoefficients(kernel);
	        scriptIntrinsic.setInput(mInAllocation);
	        scriptIntrinsic.forEach(mOutAllocation);
	        mOutAllocation.copyTo(dstBitmap);
	        scriptIntrinsic.destroy();
	        mRs.destroy();
	    }else if(radius == 2){
	        RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
            // Allocate memory for Renderscript to work with
            Allocation mInAllocation = Allocation.createFromBitmap(mRs, srcBmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation mOutAllocation = Allocation.createTyped(mRs, mInAllocation.getType());
            dstBitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
            ScriptIntrinsicConvolve5x5 scriptIntrinsic = ScriptIntrinsicConvolve5x5.create(mRs, Element.U8_4(mRs));
            scriptIntrinsic.setCoefficients(kernel);
            scriptIntrinsic.setInput(mInAllocation);
            scriptIntrinsic.forEach(mOutAllocation);
            mOutAllocation.copyTo(dstBitmap);
            scriptIntrinsic.destroy();
            mRs.destroy();
	    }
	    
	    return dstBitmap;
	}
	
	/**
	 * The result has the background's size and is always ARGB_8888. The foreground is drawn from
	 * the top-left corner through the given Porter-Duff mode, so any part outside the background
	 * is cut off.
	 */
	public static Bitmap blendImages(Bitmap background, Bitmap foreground, PorterDuff.Mode mode){
	    Bitmap bmp = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmp);
	    canvas.drawBitmap(background, 0f, 0f, null);
	    Paint paint = new Paint();
	    paint.setXfermode(new PorterDuffXfermode(mode));
	    canvas.drawBitmap(foreground, 0f, 0f, paint);
        return bmp;
	}
	
	/**
	 * Each vector supplies the first four entries of one row of Android's 4x5 colour matrix, and
	 * bias supplies the fifth. The output red is therefore redVector[0]*R + redVector[1]*G +
	 * redVector[2]*B + redVector[3]*A + bias[0], with bias on the 0-255 channel scale. Every array
	 * needs at least four entries.
	 */
	public static Bitmap applyColorMatrix(Bitmap srcBitmap,float[] redVector, float[] greenVector, float[] blueVector,
	                        float[] alphaVector, float[] bias){
	    Bitmap bmp = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
	    Canvas canvas = new Canvas(bmp);
	    Paint paint = new Paint();
	    float[] colorMatrix = {redVector[0],   redVector[1],   redVector[2],   redVector[3],   bias[0],
	                           greenVector[0], greenVector[1], greenVector[2], greenVector[3], bias[1],
	                           blueVector[0],  blueVector[1],  blueVector[2],  blueVector[3],  bias[2],
	                           alphaVector[0], alphaVector[1], alphaVector[2], alphaVector[3], bias[3]};
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(srcBitmap,0,0,paint);
	    return bmp;
	}
	
	/**
	 * minVector and maxVector each need four entries, packed in the order given into Float4 values
	 * for the clamp script.
	 */
	public static Bitmap clampColors(Bitmap srcBmp, float[] minVector, float[] maxVector){
	    RenderScript mRs = RenderScript.create(KonyMain.getAppContext());
	    
        Bitmap dstBmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), srcBmp.getConfig());
        Allocation inPixels = Allocation.createFromBitmap(mRs, srcBmp, Allocation.MipmapControl.MIPMAP_NONE,
                                                          Allocation.USAGE_SHARED);
        inPixels.copyFrom(srcBmp);
        Allocation outPixels = Allocation.createTyped(mRs, inPixels.getType(), Allocation.USAGE_SHARED);
        
        Float4 minVec = new Float4(minVector[0], minVector[1],minVector[2], minVector[3]);
        Float4 maxVec = new Float4(maxVector[0], maxVector[1],maxVector[2], maxVector[3]);
        ScriptC_ColorClamp colorClamp =  new ScriptC_ColorClamp(mRs);	    
	    colorClamp.set_minVector(minVec);
	    colorClamp.set_maxVector(maxVec);
	    colorClamp.forEach_root(inPixels,outPixels);
	    outPixels.copyTo(dstBmp);
	    colorClamp.destroy();
	    mRs.destroy();
	    return dstBmp;
	}	
}
