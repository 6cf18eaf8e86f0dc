/*
 * Exposes image creation and cropping to scripts. execute logs the entry, picks a handler by the
 * interned api name and wraps any non-null result in a one-element array; an unknown name or a
 * null result gives null. The two create calls check the first argument's type and then ask
 * KonyJSVM to build a "kony.image.Image" script object from the whole argument array. The crop
 * calls turn script tables into Java arrays for ImageWrapper and collect the returned tiles into a
 * new LuaTable.
 */
package app.ui;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public class ImageFactoryLib extends JSLibrary{

	private static String createImageName = "createImage";
	private static String createImageFromSnapShotName = "createImageFromSnapShot";
	private static String cropImageInTilesName = "cropImageInTiles";
	private static String cropImageInTilesForRectsName = "cropImageInTilesForRects";
	private static String findImageInGalleryName = "findImageInGallery";
	
	/**
	 * Takes a ImageWrapper and two Doubles truncated to int, with no type checks, so wrong types
	 * throw ClassCastException. Returns null when no tiles come back.
	 */
	private static LuaTable cropImageInTiles(Object [] params)
	{
		LuaTable ret=null;
		// Both numbers are truncated by intValue before they reach splitIntoTiles.
		ImageWrapper  []regions=ImageWrapper.splitIntoTiles((ImageWrapper) params[0], ((Double)params[1]).intValue(), ((Double)params[2]).intValue());
		String paramsMessage = String.format("cropImageInTiles  with param { %s ,%s , %s }",ImageWrapper.class.getSimpleName(), params[1],params[2]);
		KonyApplication.getLogger().log(1,"JSImageFactoryLib", paramsMessage);
		// A null or empty tile array leaves the table null, and execute then returns no value.
		if(regions!=null && regions.length>0){
			ret = new LuaTable(regions.length,0);
			Vector tempvec = ret.list;
			for(ImageWrapper temp : regions)
			{
				tempvec.add(temp);
			}
		}
		KonyApplication.getLogger().log(1,"JSImageFactoryLib", " EXIT  kony.image.cropImageInTiles");
		return ret;
	}
	
	/**
	 * Takes an ImageWrapper and a table of four-number tables, all unchecked, so a wrong type
	 * throws ClassCastException.
	 */
	private static LuaTable cropImageInTilesForRects(Object [] params)
	{
		LuaTable ret=null;
		
		
		ImageWrapper sourceImage=(ImageWrapper)params[0];
		Vector rectsList = ((LuaTable)params[1]).list;
		String paramsMessage = String.format("cropImageInTiles  with param { %s ,%s  }",ImageWrapper.class.getSimpleName(), LuaTable.class.getSimpleName());
		KonyApplication.getLogger().log(1,"JSImageFactoryLib", paramsMessage);
		
		// An empty rect table gives a zero-length array, which still goes to cropRegions.
		int noOfRects=rectsList.size();
		Rect [] r=new Rect[noOfRects];
		for(int i=0;i<noOfRects;i++)
		{
			Vector vec = ((LuaTable)rectsList.get(i)).list;
			// Android's Rect takes left, top, right and bottom, so each entry gives two corners
			// rather than a size. For example, {10, 20, 110, 70} becomes a rect 100 wide and 50
			// tall.
			r[i] = new Rect(((Double)vec.get(0)).intValue(),((Double)vec.get(1)).intValue(),((Double)vec.get(2)).intValue(),((Double)vec.get(3)).intValue());
		}
		
		ImageWrapper[] regions=ImageWrapper.cropRegions(sourceImage, r);
		if(regions!=null && regions.length>0){
			ret = new LuaTable(regions.length,0);
			Vector tempvec = ret.list;
			for(ImageWrapper temp : regions)
			{
				tempvec.add(temp);
			}
		}
		KonyApplication.getLogger().log(1,"JSImageFactoryLib", " EXIT  kony.image.cropImageInTilesForRects");
		return ret;
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.imagingAPI";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		Object ret=null;
		Object[] retValue=null;
		KonyApplication.getLogger().log(1,"JSImageFactoryLib"," ENTRY  kony.image."+api);
		String api_name = api.intern();
		if( api_name == createImageName ){
			ret=createImage(params);
		}
		
		else if( api_name == createImageFromSnapShotName ){
			ret=createImageFromSnapshot(params);
		}
		else if( api_name == cropImageInTilesName ){
			ret=cropImageInTiles(params);
		}
		else if( api_name == cropImageInTilesForRectsName ){
			ret=cropImageInTilesForRects(params);
		}
		else if( api_name == findImageInGalleryName ){
			ret=findImageInGallery(params);
		}
		// Each handler returns one object, so a result goes back as a single-element array.
		if(ret != null)
		{
			retValue = new Object[1];
			retValue[0]= ret;
		}
		return retValue;
	}
	
	/**
	 * The whole params array goes to createJSObject, not just the first element, so any further
	 * arguments are passed along too. Empty input fails with code 100, and a first argument that
	 * is not a RawBytes, String or ImageWrapper fails with 101.
	 */
	public ImageWrapper createImage(Object[] params) {
		ImageWrapper image = null;
		if ((params == null) || (params != null && params.length == 0))
		{
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImage via with invalid no of args");
			throw new LuaError(100,"Error","Empty parameters passed to kony.image.createImage()");
		}
		Object param = params[0];
		if ((param instanceof RawBytes || param instanceof String || param instanceof ImageWrapper)) 
		{
			image = (ImageWrapper)KonyJSVM.createJSObject("kony.image.Image",params);
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImage");
			return image;
		}
		else
		{
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImage via with invalid args");
			throw new LuaError(101,"Error","Invalid types of parameters passed to kony.image.createImage()");
		}
	}
	public ImageWrapper createImageFromSnapshot(Object[] params) {
		ImageWrapper image = null;
		if ((params == null) || (params != null && params.length == 0))
		{
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImageFromSnapshot via with invalid no of args");
			throw new LuaError(100,"Error","Empty parameters passed to kony.image.createImageFromSnapshot()");
		}
		Object param = params[0];
		// Only a widget is accepted here, as the source of the snapshot; the error codes 100 and
		// 101 match those of createImage.
		if (param instanceof LuaWidget) 
		{
			image = (ImageWrapper)KonyJSVM.createJSObject("kony.image.Image",params);
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImageFromSnapshot");
			return image;
		}
		else
		{
			KonyApplication.getLogger().log(1,"JSImageFactoryLib"," EXIT  kony.image.createImageFromSnapshot via with invalid args");
			throw new LuaError(101,"Error","Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
		}
	}
	
	/**
	 * Unlike the other handlers, this one logs nothing; its error codes follow the same 100 and
	 * 101 scheme.
	 */
	public Object findImageInGallery(Object[] params) {
		if(params != null && params.length != 0) {
			Object param = params[0];
			if(param instanceof LuaTable)  {
				return ImageWrapper.findImageInGallery(params[0]);
			}
			else {
				throw new LuaError(101,"Error","Invalid types of parameters passed to kony.image.findImageInGallery()");
			}
			
		}
		else {
			throw new LuaError(100,"Error","Empty parameters passed to kony.image.findImageInGallery()");
		}
	}

}
