/*
 * Exposes image operations to scripts under the kony.image namespace and builds the image objects
 * they act on. The runtime calls execute with an API name and an argument array whose first
 * element is the target ImageWrapper. The name is matched against the interned constants listed in
 * apiNames, and the call is forwarded to the matching ImageWrapper method. createInstance picks an
 * ImageWrapper constructor from the type of the first creation argument.
 */
package app.ui;

import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class ImageLibrary extends JSLibrary {

    private static String apiRawBytes = "getImageAsRawBytes";
    private static String apiWidth = "getImageWidth";
    private static String apiHeight = "getImageHeight";
    private static String apiCropToRect = "cropToRect";
    private static String apiScale = "scale";
    private static String apiCompress = "compress";
    private static String apiWriteToGallery = "writeToMediaGallery";
    private static String apiRotate = "rotate";

    /**
     * The order here is the order reported by getMethods, and every entry must also have a branch
     * in execute.
     */
    private static String apiNames[] = {
            apiRawBytes,apiWidth,apiHeight,apiCropToRect,apiScale,apiCompress,apiWriteToGallery,apiRotate
    };

    /**
     * The table's list holds x, y, width and height as Doubles in that order, and intValue
     * truncates them, so [10.7, 20, 100, 50] crops at (10, 20) with size 100x50.
     */
    private void cropImageToRect(ImageWrapper imgObj,LuaTable param) {
        Vector list = param.list;
        int x = ((Double) list.get(0)).intValue();
        int y = ((Double) list.get(1)).intValue();
        int width = ((Double) list.get(2)).intValue();
        int height = ((Double) list.get(3)).intValue();
        imgObj.crop(x,y,width,height);
    }

    @Override
    public String[] getMethods() { return apiNames;}


    @Override
    public String getNameSpace() {
        return "kony.image";
    }

    @Override
    public Object[] execute(String api, Object[] argArray) {
        Object[] retVal = null;
        Object outParameters = null;
        KonyApplication.getLogger().log(1,"JSImageLib"," ENTRY  <Image Object>." +api);
        // Returns null for a missing image without failing, but a first argument of any other type
        // throws ClassCastException.
        ImageWrapper image = (argArray == null || argArray.length == 0?null:(ImageWrapper)argArray[0]);
        if ( image == null) {
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api+" via with invalid args");
            return null;
        }

        // Identity comparison works because the api constants are string literals, which the JVM
        // interns, so intern maps an equal name to the same object.
        String api_name = api.intern();
        if ( api_name == apiRawBytes ) {
            // With no second argument, -1 is passed to encodeToRawBytes.
            int compressionFactor = -1;
            if (argArray.length > 1)
                compressionFactor = ((Double) argArray[1]).intValue();

            outParameters = image.encodeToRawBytes(compressionFactor);
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        else if ( api_name == apiWidth ) {
            int width = image.getWidth();
            // Numbers cross to the script side as Double, matching the Double casts on incoming
            // arguments.
            outParameters = new Double(width);
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        else if ( api_name == apiHeight ) {
            int height = image.getHeight();
            outParameters = new Double(height);
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        else if ( api_name == apiCropToRect ) {
            LuaTable param = (LuaTable) argArray[1];
            this.cropImageToRect(image,param);
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        else if ( api_name == apiScale ) {
            image.scale(((Double) argArray[1]).floatValue());
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        else if ( api_name == apiCompress ) {
            image.compress(1,((Double) argArray[1]).floatValue());
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }
        else if (api_name == apiWriteToGallery){
            if(argArray.length >1){
                image.writeToMediaGallery2(argArray[1]);
            }else{
                image.writeToMediaGallery2(null);
            }
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }else if (api_name == apiRotate){
            image.rotate2(argArray);
            KonyApplication.getLogger().log(1,"JSImageLib"," EXIT  <Image Object>." +api);
        }

        // Only the raw-bytes, width and height branches set outParameters, so the other operations
        // and unknown names return null instead of an array.
        if (outParameters != null) {
            retVal = new Object[1];
            retVal[0] = outParameters;
        }
        return retVal;
    }

    @Override
    public Object createInstance( Object[] paramArray,long nWrapperid) {

        // Error 100 is for no arguments at all, and error 101 is for arguments of the wrong type.
        if (paramArray == null || paramArray.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }

        Object modifiedHandler;
        Object argument = paramArray[0];

        if (argument instanceof RawBytes) {

            return new ImageWrapper((RawBytes) argument,nWrapperid);
        } else if (argument instanceof String) {

            return new ImageWrapper((String) argument,nWrapperid);
        } else if (argument instanceof ImageWrapper) {

            // Copy of another image
            return new ImageWrapper((ImageWrapper) argument,nWrapperid);
        } else if (argument instanceof LuaWidget) {

            // Widget snapshot, optionally of the visible part only
            if (paramArray.length > 1 && paramArray[1] != null && paramArray[1] != LuaNil.nil) {

                //kony.image.CreateImageFromSnapshot
                modifiedHandler = CommonUtil.convertType(paramArray[1],0);
                // convertType with 0 yields a Boolean here, and a null result means the second
                // argument could not be read as one.
                if(modifiedHandler !=null){
                    boolean isSnapShotOfVisiblePart = (Boolean)modifiedHandler;
                    // True selects the visible-part snapshot constructor, and false falls back to
                    // the whole-widget constructor used when no flag is given.
                    if(isSnapShotOfVisiblePart){
                        return new ImageWrapper((LuaWidget) argument,isSnapShotOfVisiblePart,nWrapperid);
                    }else{
                        return new ImageWrapper((LuaWidget) argument,nWrapperid);
                    }
                }else{
                    throw new LuaError(101, "Error", "Invalid type of parameter passed to kony.image.CreateImageFromSnapshot()," +
                            "Expected:Type-Boolean");
                }


            } else
                return new ImageWrapper((LuaWidget) argument,nWrapperid);
        }else if ( argument instanceof  Bitmap) {

            return new ImageWrapper(( Bitmap ) argument,nWrapperid);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");

        }
    }
}
