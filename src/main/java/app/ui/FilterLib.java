package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class FilterLib extends JSLibrary {
	private static String applyFilterName= "applyFilter";
	private static String getOutputImageName= "getOutputImage";
	private static String clearFilterDataName= "clearFilterData";
	/**
	 * These names must match the ones compared in execute.
	 */
	private static String[] methodNames={applyFilterName, getOutputImageName, clearFilterDataName};

	@Override
	 public String[] getMethods(){
		 return methodNames;
	 }
	
	/**
	 * Top level Namespace
	 */
	@Override
	public String getNameSpace() {
		return "kony.filter.Filter";
	}
	
	/**
	 * Invoks actual filter logic, based on the parameters.
	 *   
	 * @param api Methd name to be executed
	 * @param params Array containing paramters for the method
	 * @return Return value
	 * 
	 */
	@Override
	public Object[] execute(String api, Object[] params) {
		String api_name;
		KonyApplication.getLogger().log(1, "JSFilterLib", " ENTRY " + " <filter object>." + api);
		Object ret = null;
		// Null or empty params return null with no action. A first argument that is not an
		// ImageFilter throws ClassCastException.
		ImageFilter imageFilter = (params == null || params.length == 0) ? null : (ImageFilter)params[0];
		if(imageFilter == null) {
			KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + api + "via invalid args where image filter is null");
			return null;
		}
		// Interning lets == match the static names, which hold interned literals.
		api_name = api.intern();
		if(api_name == applyFilterName) {
			// applyfilter method. It does't return anything
			imageFilter.applyFilter(((LuaTable)params[1]).map);
			KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + api);
		} else  if(api_name == getOutputImageName) {
			// getoutputImage method. It returns the filtered image
			ret = imageFilter.getResultImage();
			KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + api);
		} else if(api_name == clearFilterDataName) {
			// clearfilterdata method. It does't return anything
			imageFilter.clear();
			KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + api);
		}
		// Yields null unless getOutputImage produced a result. Unknown names also yield null.
		Object[] retObjs = null;
		if(ret != null) {
			// if this method returns anything, then only the object is instantiated
			retObjs = new Object[1];
			retObjs[0] = ret;
		}
		return retObjs;
	}
	
	@Override
	public Object createInstance(Object[] cargs, long nObjId) {
		// The instance is built from nObjId alone; cargs are not read.
		return new ImageFilter(nObjId);
	}
}
