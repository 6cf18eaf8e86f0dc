/*
 * Runs one image filter per applyFilter call on a bitmap taken from a script parameter map, and
 * keeps the output for later retrieval. applyFilter reads a numeric filter id and the inputImage,
 * then dispatches by id to a helper that checks that filter's own parameters and calls
 * ImageFilters. The resulting bitmap is stored in cachedBitmap, which getResultImage wraps as a
 * new kony.image.Image script object and clear drops. Bad parameters raise LuaError: code 100 for
 * a missing parameter or too few vector entries, 101 for a wrong type or value, and 102 for an
 * unknown filter.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.PorterDuff.Mode;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public class ImageFilter extends KonyJSObject {
	private int getFilterId(Map filterParams) {
	    // convertType with type 1 yields a Double or null. intValue truncates, so 1002.9 selects
	    // filter 1002, and a value that does not convert raises code 102.
	    Double filterName = (Double)CommonUtil.convertType(filterParams.get("filterName"), 1);
	    if(filterName != null) {
	        return filterName.intValue();
	    } else {
	        throw new LuaError(102, "Error", "Invalid filter name");
	    }
    }
	
	/**
	 * Separates three failures: an absent or nil value gives code 100, a value that is not an
	 * ImageWrapper gives 101, and a wrapper holding no bitmap also gives 101.
	 */
	private Bitmap getImageParam(Map filterParams,String imageParameterName) {
		Object obj = filterParams.get(imageParameterName);
		if (obj != null && obj != LuaNil.nil) {
			if (obj instanceof ImageWrapper) {
				Bitmap bitMap = ((ImageWrapper) obj).getBitmap();
				if (bitMap != null) {
					return bitMap;
				} else {
					throw new LuaError(101, "Error", "Invalid parameter " + imageParameterName);
				}
			} else {
				throw new LuaError(101, "Error", "Invalid type of value for parameter " + imageParameterName);
			}
		} else {
			throw new LuaError(100, "Error", "Parameter " + imageParameterName + " required");
		}
	}
	
	private Bitmap applyBrightness(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputBrightness");
		if (obj != null && obj != LuaNil.nil) {
			// The brightness is passed on as a float with no range check here.
			Double brightness = (Double) CommonUtil.convertType(obj, 1);
			if (brightness != null) {
				bitMap = ImageFilters.adjustBrightness(srcBitmap, brightness.floatValue());
			} else {
				throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputBrightness required");
		}
		return bitMap;
	}
	
	private Bitmap applyRadiusFilter(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			Double radius = (Double) CommonUtil.convertType(obj, 1);
			if (radius != null) {
				// The radius is truncated to an int, so 3.7 becomes 3, and it is not range-checked
				// before applyScriptConvolve.
				bitMap = ImageFilters.applyScriptConvolve(srcBitmap, radius.intValue());
			} else {
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		return bitMap;
	}
	
	private Bitmap applyGaussianBlur(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			Double radius = (Double) CommonUtil.convertType(obj, 1);
			if (radius != null) {
				// Truncation happens before the range test. So 0.5 becomes 0 and is rejected,
				// while 25.9 becomes 25 and is passed to blur.
				int _intVal = radius.intValue();
				if (_intVal > 0 && _intVal <= 25) {
					bitMap = ImageFilters.blur(srcBitmap, _intVal);
				} else {
					throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
				}
			} else {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		return bitMap;
	}
	
	private Bitmap applyDilate(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			Double radius = (Double) CommonUtil.convertType(obj, 1);
			if (radius != null) {
				// Only 1 and 2 pass after truncation, so 2.8 counts as 2 and 3 is rejected; the
				// value goes to ImageFilters.sharpen.
				int _intVal = radius.intValue();
				if (_intVal == 1 || _intVal == 2) {
					bitMap = ImageFilters.sharpen(srcBitmap, _intVal);
				} else {
					throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
				}
			} else {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		return bitMap;
	}
	
	private Bitmap applyErode(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			Double radius = (Double) CommonUtil.convertType(obj, 1);
			if (radius != null) {
				// Same 1-or-2 rule as the other small-radius filters, here feeding
				// ImageFilters.edgeDetect.
				int _intVal = radius.intValue();
				if (_intVal == 1 || _intVal == 2) {
					bitMap = ImageFilters.edgeDetect(srcBitmap, _intVal);
				} else {
					throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
				}
			} else {
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		return bitMap;
	}
	
	private Bitmap applyMedian(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		Object obj = filterParams.get("inputRadius");
		if (obj != null && obj != LuaNil.nil) {
			Double radius = (Double) CommonUtil.convertType(obj, 1);
			if (radius != null) {
				// Same 1-or-2 rule, here feeding ImageFilters.sobelEdges.
				int _intVal = radius.intValue();
				if (_intVal == 1 || _intVal == 2) {
					bitMap = ImageFilters.sobelEdges(srcBitmap, _intVal);
				} else {
					throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
				}
			} else {
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}
		} else {
			throw new LuaError(100, "Error", "Parameter inputRadius required");
		}
		return bitMap;
	}
	
	private Bitmap applyColorMatrix(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		// All five vectors are required and are checked by getVectorParam in this order. The first
		// missing or malformed one raises its error before ImageFilters is called.
		float[] redVector = getVectorParam(filterParams, "inputRVector");
		float[] greenVector = getVectorParam(filterParams, "inputGVector");
		float[] blueVector = getVectorParam(filterParams, "inputBVector");
		float[] alphaVector = getVectorParam(filterParams, "inputAVector");
		float[] biasVector = getVectorParam(filterParams, "inputBiasVector");
		bitMap = ImageFilters.applyColorMatrix(srcBitmap, redVector, greenVector, blueVector, alphaVector, biasVector);
		return bitMap;
	}
	
	private float[] getVectorParam(Map filterParams,String vectorParamName) {
		Object obj = filterParams.get(vectorParamName);
		if (obj != null && obj != LuaNil.nil) {
			if (obj instanceof LuaTable) {
				Vector vec = ((LuaTable) obj).list;
				// Only the first four entries of the table's list part are read, and any extra
				// entries are ignored; fewer than four give code 100.
				if (vec.size() >= 4) {
					float vals[] = new float[4];
					Double temp;
					for (int i = 0; i < 4; i++) {
						temp = (Double) CommonUtil.convertType(vec.get(i), 1);
						vals[i] = temp.floatValue();
					}
					return vals;
				} else {
					throw new LuaError(100, "Error", "Insufficient values for parameter " + vectorParamName);
				}
			} else {
				throw new LuaError(101, "Error", "Invalid value for paramter " + vectorParamName);
			}
		} else {
			throw new LuaError(100, "Error", "Parameter " + vectorParamName + " required");
		}
	}
	
	private Bitmap applyColorClamp(Bitmap srcBitmap,Map filterParams) {
		Bitmap bitMap = null;
		// Both bounds are four-value vectors read through getVectorParam and must be present.
		float[] minVector = getVectorParam(filterParams, "inputMinComponents");
		float[] maxVector = getVectorParam(filterParams, "inputMaxComponents");
		bitMap = ImageFilters.clampColors(srcBitmap, minVector, maxVector);
		return bitMap;
	}
	
	private Bitmap applyColorInvert(Bitmap srcBitmap) {
		Bitmap bitMap = null;
		// Read as colour-matrix rows with the bias vector added, each colour row weighs only its
		// own channel by -1 with bias 255, so a channel value of 200 becomes 55. Alpha keeps
		// weight 1 with bias 0 and stays as it was.
		float[] redVector = {-1.0f,0.0f,0.0f,0.0f};
		float[] greenVector = {0.0f,-1.0f,0.0f,0.0f};
		float[] blueVector = {0.0f,0.0f,-1.0f,0.0f};
		float[] alphaVector = {0.0f,0.0f,0.0f,1.0f};
		float[] biasVector = {255.0f,255.0f,255.0f,0.0f};
		bitMap = ImageFilters.applyColorMatrix(srcBitmap, redVector, greenVector, blueVector, alphaVector, biasVector);
		return bitMap;
	}
	
	//BLENDING
	private Bitmap applyBlendMode(Bitmap srcBitmap,Map filterParams, Mode mode) {
		Bitmap bitMap = null;
		// The background image is required and goes to blendImages first, with the input image
		// second.
		Bitmap backgroundBitmap = getImageParam(filterParams, "inputBackgroundImage");
		bitMap = ImageFilters.blendImages(backgroundBitmap, srcBitmap, mode);
		return bitMap;
	}
	
	private Bitmap applyColorHalfAverage(Bitmap srcBitmap) {
		Bitmap bitMap = null;
		// Each colour row weighs R, G and B by one half. A pixel with R 100, G 50 and B 30 gets 90
		// in every colour channel, while alpha is kept.
		float[] redVector = {0.5f,0.5f,0.5f,0.0f};
		float[] greenVector = {0.5f,0.5f,0.5f,0.0f};
		float[] blueVector = {0.5f,0.5f,0.5f,0.0f};
		float[] alphaVector = {0.0f,0.0f,0.0f,1.0f};
		float[] biasVector = {0.0f,0.0f,0.0f,0.0f};
		bitMap = ImageFilters.applyColorMatrix(srcBitmap, redVector, greenVector, blueVector, alphaVector, biasVector);
		return bitMap;
	}
	
	private Bitmap cachedBitmap;
	public ImageFilter(long jSobjId) {
		b_3 = jSobjId;
	}
	
	public void applyFilter(Map filterParams) {
		// Clearing first means a call that throws leaves no result from an earlier call for
		// getResultImage to return.
		cachedBitmap = null;
		// A non-numeric filter name is reported before a missing image. An unknown numeric id is
		// rejected only in the switch default, after inputImage has been checked.
		int filterName = getFilterId(filterParams);
		Bitmap srcBitmap = getImageParam(filterParams, "inputImage");
		Bitmap cachable = null;
		String errorString = null;
		// Ids 1000 to 1021 each map to one helper. Ids 1009 to 1020 all use applyBlendMode and
		// differ only in the PorterDuff mode passed.
		switch (filterName) {
		case 1000:
			cachable = applyBrightness(srcBitmap,filterParams);
			break;
		case 1001:
			cachable = applyRadiusFilter(srcBitmap,filterParams);
			break;
		case 1002:
			cachable = applyGaussianBlur(srcBitmap,filterParams);
			break;
		case 1003:
			cachable = applyDilate(srcBitmap,filterParams);
			break;
		case 1004:
			cachable = applyErode(srcBitmap,filterParams);
			break;
		case 1005:
			cachable = applyMedian(srcBitmap,filterParams);
			break;
		case 1006:
			cachable = applyColorMatrix(srcBitmap,filterParams);
			break;
		case 1007:
			cachable = applyColorClamp(srcBitmap,filterParams);
			break;
		case 1008:
			cachable = applyColorInvert(srcBitmap);
			break;
		//BLENDING
		case 1009:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.ADD);
			break;
		case 1010:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.CLEAR);
			break;
		case 1011:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.DARKEN);
			break;
		case 1012:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.LIGHTEN);
			break;
		case 1013:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.MULTIPLY);
			break;
		case 1014:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.OVERLAY);
			break;
		case 1015:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.SCREEN);
			break;
		case 1016:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.SRC_ATOP);
			break;
		case 1017:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.SRC_IN);
			break;
		case 1018:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.SRC_OUT);
			break;
		case 1019:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.SRC_OVER);
			break;
		case 1020:
			cachable = applyBlendMode(srcBitmap, filterParams, Mode.XOR);
			break;
		case 1021:
			cachable = applyColorHalfAverage(srcBitmap);
			break;
		default:
			throw new LuaError(102, "Error", "Invalid filter name");
		}
		// A null from a helper leaves cachedBitmap null, so getResultImage then returns null.
		if (cachable != null) {
			cachedBitmap = cachable;
		}
	}

	public void clear() {
		cachedBitmap = null;
	}

	public ImageWrapper getResultImage() {
		ImageWrapper resultWrapper = null;
        if (cachedBitmap != null) {
            // Each call goes through KonyJSVM.createJSObject, with the stored bitmap as the only
            // constructor argument.
            resultWrapper = (ImageWrapper)KonyJSVM.createJSObject("kony.image.Image", new Object[] { cachedBitmap });
        }
        return resultWrapper;
	}
}
