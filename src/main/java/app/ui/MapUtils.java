/*
 * Route search and polyline decoding for Lua script callers. searchRoutes2 checks the Lua
 * arguments and the network, then turns the criteria table into query parameters through
 * buildRouteParams and toLocationString. RouteRequest sends a GET request, either through SimEvent
 * or on its own thread, and parses the JSON reply into nested LuaTables of routes, legs and steps.
 * The success callback receives those tables. Every failure is routed through notifyError, which
 * posts the error callback to the VM thread handler instead of calling it directly. getInstance
 * lazily picks a subclass depending on which location service check passes.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
	
	/**
	 * Tag passed to KonyApplication's logger by every log call in this class.
	 */
	private static String LOG_TAG = "KonyMapUtils";
	
	/**
	 * Numeric error codes that notifyError puts in the message bundle; reportStatusError maps
	 * service status strings onto them, and all transport failures use ERROR_UNKNOWN.
	 */
	public static int ERROR_INVALID_INPUT = 0;
	public static int ERROR_NOT_FOUND = 1;
	public static int ERROR_QUOTA_EXCEEDED = 2;
	public static int ERROR_NETWORK = 3;
	public static int ERROR_UNKNOWN = 4;
	
	/**
	 * Levels passed as the first argument to KonyApplication.getLogger().log.
	 */
	public static int LOG_LEVEL_INFO = 0;
	public static int LOG_LEVEL_WARN = 1;
	public static int LOG_LEVEL_ERROR = 2;
	
	/**
	 * Cached singleton that getInstance fills on its first successful call.
	 */
	static MapUtils instance = null;
	
	/**
	 * When neither service check passes, nothing is cached and null is returned, so the checks run
	 * again on the next call.
	 */
	public static MapUtils getInstance() {
		if(instance == null) {
			if(GooglePlayLocationManager.isPlayServicesAvailable()) {
				instance = new MapGeometryLib();
			} else if(HuaweiLocationManager.isHuaweiServicesAvailable()) {
				instance = new MapLib();
			}
		}
		return instance;
	}
	public Object invoke(Object[] params) {
		throw null;
	}
	
	public boolean validateArguments(Object[] params) {
		throw null;
	}
	
	/**
	 * With a null callback the error is dropped. Otherwise the callback goes in msg.obj, the code
	 * is stored as a double under key0 and the text under key1, and the VM thread handler receives
	 * the message, so the callback runs on that thread rather than the caller's.
	 */
	public static void notifyError(int ecode, String emsg, Function errorCallback) {
		if (errorCallback == null) {
			return;
		}
		
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = errorCallback;
		Bundle b = new Bundle(3);
		b.putDouble("key0", ecode);
		b.putString("key1", emsg);
		msg.setData(b);
		KonyMain.getActContext();
		KonyMain.getVmThreadHandler().sendMessage(msg);
		
	}

	
	
	/**
	 * Returns without a result; the routes arrive later through the success callback, or failures
	 * through the optional third argument.
	 */
	public static void searchRoutes2(Object[] params) {
		if (HuaweiLocationManager.isHuaweiServicesAvailable()) {
			KonyApplication.getLogger().log(LOG_LEVEL_INFO, LOG_TAG, "searchRoutes() API is not supported in Huawei Devices");
			return;
		}
		
		// At least a criteria table and a success Function are required; a missing or non-Function
		// third argument just leaves errorCallback null.
		if (params.length <= 1 || !(params[0] instanceof LuaTable) || !(params[1] instanceof Function)) {
			throw new LuaError(100, "Error",
					"Invalid Number or Type of arguments to kony.map.searchRoutes()");
		}
		
		
		//Criteria
		LuaTable searchCriteria = (LuaTable)params[0];
		//Success Callback
		Function success = (Function)params[1];
		//Error Callback
		Function errorCallback = null;
		if (params.length > 2 && (params[2] instanceof Function)) {
			errorCallback = (Function)params[2];
		}
		
		// The network is checked before any parameter is built, so a missing URL or origin is not
		// reported while offline; the network error is reported instead.
		if(!NetworkStatus.isNetworkAvailable(3)) {   // Check for network connection
			notifyError(ERROR_NETWORK, "ROUTE_SEARCH_NETWORK_FAILURE", errorCallback);
			return;
		}

		// A null return means buildRouteParams has already reported the invalid input, so no
		// request is made.
		Hashtable requestParams = buildRouteParams(searchCriteria, errorCallback);
		if (requestParams != null) {
			RouteRequest req = new RouteRequest(requestParams, success, errorCallback);
			req.execute();
		}
	}
	
	/**
	 * Builds the query map in the order the criteria are checked. Only the URL, origin and
	 * destination are mandatory; each of them reports ERROR_INVALID_INPUT and returns null on the
	 * first failure. The optional keys are added only when present, and their values are stored
	 * already URL-encoded or joined with an encoded pipe, because RouteRequest appends them to the
	 * URL verbatim.
	 */
	private static Hashtable buildRouteParams(LuaTable searchCriteria, Function errorCallback) {
		Hashtable requestParams = new Hashtable();
		
		// The URL is stored in the map only to carry it to RouteRequest.execute, which removes it
		// before the query is built.
		Object temp = searchCriteria.getTable("directionServiceUrl");
		if(temp != LuaNil.nil && temp != null && temp instanceof String) {
			requestParams.put("directionServiceUrl", temp);
		} else {
			notifyError(ERROR_INVALID_INPUT, "Mandatory property directionServiceUrl is missing or Invalid", errorCallback);		
			return null;
		}
		
		String originLoc = null;
		temp = searchCriteria.getTable("origin");
		if(temp instanceof LuaTable) {
			originLoc = toLocationString((LuaTable)temp);
		}
		if(originLoc == null) {
			notifyError(ERROR_INVALID_INPUT, "Mandatory property origin is missing", errorCallback);
			return null;
		}
		requestParams.put("origin", originLoc);
		
		String destLoc = null;
		temp = searchCriteria.getTable("destination");
		if(temp instanceof LuaTable) {
			destLoc = toLocationString((LuaTable)temp);
		}
		if(destLoc == null) {
			notifyError(ERROR_INVALID_INPUT, "Mandatory property source is missing", errorCallback);
			return null;
		}
		requestParams.put("destination", destLoc);
		
		temp = searchCriteria.getTable("transportMode");
		// Any transportMode value outside the four accepted names falls back to "driving", for
		// example "flying" becomes "driving". Case is kept, so "Walking" is sent as "Walking".
		if(temp != LuaNil.nil) {
			String mode = temp.toString(); 
			if(!mode.equalsIgnoreCase("driving") && !mode.equalsIgnoreCase("walking") && 
					!mode.equalsIgnoreCase("bicycling") && !mode.equalsIgnoreCase("transit")) {
				mode = "driving";
			}
			requestParams.put("mode", mode);
		}
		
		String wayPointsStr = null;
		temp = searchCriteria.getTable("waypoints");
		if(temp instanceof LuaTable) {
			LuaTable wayPoints = (LuaTable) temp;
			// Entries that are not tables are skipped. Each location is already URL-encoded, and
			// %7C is an encoded pipe, so {lat=1,lon=2} and {address="A B"} yield 1%2C2%7CA+B.
			for(int i = 0; i < wayPoints.list.size(); i++) {
				if(wayPoints.list.get(i) instanceof LuaTable) {
					String wpLoc = toLocationString((LuaTable)wayPoints.list.get(i));
					if(wayPointsStr == null) {
						wayPointsStr = wpLoc;
					} else {
						wayPointsStr = wayPointsStr+"%7C"+wpLoc;
					}
				}
			}
			if(wayPointsStr != null && wayPointsStr.length() > 0) {
				requestParams.put("waypoints", wayPointsStr);
			}
		}
		
		// The value is added only when CommonUtil.convertType returns non-null.
		Object alternatives = CommonUtil.convertType(searchCriteria.getTable("alternatives"), 0);
		if(alternatives != null) {
			requestParams.put("alternatives", alternatives);
		}
		
		String avoidStr = null;
		temp = searchCriteria.getTable("avoid");
		if(temp instanceof LuaTable) {
			LuaTable toAvoid = (LuaTable) temp;
			// The avoid values are joined with an encoded pipe but are not URL-encoded themselves.
			for(int i = 0; i < toAvoid.list.size(); i++) {
				if(avoidStr == null) {
					avoidStr = toAvoid.list.get(i).toString();
				} else {
					avoidStr = avoidStr+"%7C"+toAvoid.list.get(i);
				}
			}
			if(avoidStr != null && avoidStr.length() > 0) {
				requestParams.put("avoid", avoidStr);
			}
		}
		
		Object departureTime = searchCriteria.getTable("departureTime");
		if(departureTime != LuaNil.nil) {
			// Numeric times are truncated to whole units and sent as text, so 1500000000.7 becomes
			// "1500000000"; any other non-nil value is sent through its toString.
			if(departureTime instanceof Number) departureTime = String.valueOf(((Number)departureTime).longValue());
			requestParams.put("departure_time", departureTime);
		}
		
		Object arrivalTime = searchCriteria.getTable("arrivalTime");
		if(arrivalTime != LuaNil.nil) {
			if(arrivalTime instanceof Number) arrivalTime = String.valueOf(((Number)arrivalTime).longValue());
			requestParams.put("arrival_time", arrivalTime);
		}
		
		Object language = searchCriteria.getTable("language");
		if(language != LuaNil.nil) {
			try {
				// If the encoding fails, the error is logged and the parameter is left out rather
				// than sent unencoded.
				requestParams.put("language", URLEncoder.encode(language.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(LOG_LEVEL_ERROR,
						LOG_TAG, Log.getStackTraceString(e));
			}
		}
		
		Object region = searchCriteria.getTable("region");
		if(region != LuaNil.nil) {
			try {
				requestParams.put("region", URLEncoder.encode(region.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(LOG_LEVEL_ERROR,
						LOG_TAG, Log.getStackTraceString(e));
			}
		}
		
		String transitMode = null;
		temp = searchCriteria.getTable("transitMode");
		if(temp instanceof LuaTable) {
			LuaTable transit_Mode = (LuaTable) temp;
			for(int i = 0; i < transit_Mode.list.size(); i++) {
				if(transitMode == null) {
					transitMode = transit_Mode.list.get(i).toString();
				} else {
					transitMode = transitMode+"%7C"+transit_Mode.list.get(i);
				}
			}
			if(transitMode != null && transitMode.length() > 0) {
				requestParams.put("transit_mode", transitMode);
			}
		}
		
		String trPref = null;
		temp = searchCriteria.getTable("transitRoutingPreference");
		if(temp instanceof LuaTable) {
			LuaTable routingPreference = (LuaTable) temp;
			// Unlike the other lists, these are joined with a raw pipe and the whole string is
			// then encoded. ["less_walking","fewer_transfers"] becomes
			// less_walking%7Cfewer_transfers, the same form on the wire.
			for(int i = 0; i < routingPreference.list.size(); i++) {
				if(trPref == null) {
					trPref = routingPreference.list.get(i).toString();
				} else {
					trPref = trPref+"|"+routingPreference.list.get(i);
				}
			}
			if(trPref != null && trPref.length() > 0) {
				try {
					requestParams.put("transit_routing_preference", URLEncoder.encode(trPref, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					KonyApplication.getLogger().log(LOG_LEVEL_ERROR, LOG_TAG, Log.getStackTraceString(e));
				}	
			}
		}
		
		//KEY
		temp = searchCriteria.getTable("apiKey");
		// The key, client ID and signature are stored without encoding.
		if(temp != LuaNil.nil) {
			requestParams.put("key", temp);
		}
		
		//CLIENT_ID
		temp = searchCriteria.getTable("clientID");
		if(temp != LuaNil.nil) {
			requestParams.put("clientID", temp);
		}
		
		//SIGNATURE
		temp = searchCriteria.getTable("signature");
		if(temp != LuaNil.nil) {
			requestParams.put("signature", temp);
		} 
		
		return requestParams;
	}
	
	/**
	 * Prefers a "lat,lon" pair when both are non-nil and otherwise uses the address; the result is
	 * URL-encoded. lat=12.5 with lon=77.6 gives 12.5%2C77.6. Null is returned when neither form is
	 * present or when encoding fails.
	 */
	private static String toLocationString(LuaTable loc) {
		if(loc == null) return null;
		
		String rval = null;
		Object temp = loc.getTable("lat");
		Object temp1 = loc.getTable("lon");
		if(temp != LuaNil.nil && temp1 != LuaNil.nil) {
			rval = temp.toString()+","+temp1.toString();
		} else {
			temp = loc.getTable("address");
			if(temp != LuaNil.nil) {
				rval = temp.toString();
			}
		}
		if(rval != null) {
			try {
				rval = URLEncoder.encode(rval, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(LOG_LEVEL_ERROR,
						LOG_TAG, Log.getStackTraceString(e));
				rval = null;
			}
		}
		return rval;
	}
	
	/**
	 * Returns null rather than throwing when the first argument does not convert, or when the
	 * Huawei check passes; only an empty argument array raises a LuaError.
	 */
	public static LuaTable decode2(Object[] params) {
		if (HuaweiLocationManager.isHuaweiServicesAvailable()) {
			KonyApplication.getLogger().log(LOG_LEVEL_INFO, LOG_TAG, "decode() API is not supported in Huawei Devices");
			return null;
		}
		
		if (params.length > 0) {
			Object val = CommonUtil.convertType(params[0], 2);
			if (val != null) {
				return decodePolyline((String) val);
			}
			return null;
		} else {
			throw new LuaError(100, "Error",
					"Invalid Number or Type of arguments to kony.map.decode()");
		}
	}
		
	
	// Decodes an encoded polyline string into a table of lat/lon points.
	public static LuaTable decodePolyline(String encoded) {
	    // Decodes the encoded polyline format. Each character minus 63 gives a 5-bit chunk, low
	    // bits first, and a value of 32 or more (0x1f+1) means more chunks follow. An odd result
	    // is negative: ~(result>>1). Values are deltas added to the running lat and lng, then
	    // scaled by 1e-5. "AA" gives one point at 0.00001,0.00001, while "@" decodes to -1. An
	    // empty string yields an empty table. A string that ends partway through a value makes
	    // charAt throw StringIndexOutOfBoundsException.
	    int len = encoded.length();
	    int index = 0;
	    int lat = 0, lng = 0;
	    LuaTable path = new LuaTable();
	    LuaTable point;
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x1f+1);
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x1f+1);
	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;
	        point = new LuaTable();
	        point.setTable("lat", lat * 1e-5);
	        point.setTable("lon", lng * 1e-5);
	        path.list.add(point);
	    }
	    return path;
	}

	/**
	 * One route search. execute sends the request, onContent parses the reply and calls the
	 * success callback, and failures go through notifyError. The constructor arguments are held in
	 * package-visible fields that copy duplicates.
	 */
	private static class RouteRequest extends AsyncResponseTask {
		
		private RouteRequest() {
			
		}
		
		public RouteRequest(Hashtable requestParams, Function success, Function errorCallback) {
			this.requestParams = requestParams;
			this.successCallback = success;
			this.errorCallback = errorCallback;
		}
		
		Hashtable requestParams;
		Function successCallback;
		Function errorCallback;
		String serviceUrl;
		
		public void execute() {
			// Removing the URL keeps it out of the query string. This also changes the shared map,
			// so the entry is gone after the first execute.
			serviceUrl = (String)requestParams.remove("directionServiceUrl");
			// With MapServiceLib.enabled, the request goes through SimEvent with this task as the
			// receiver of the response, and no thread is started here.
			if(MapServiceLib.enabled) {
				Hashtable params = new Hashtable();
				params.put("method", "get");
				Iterator params1 = requestParams.entrySet().iterator();
				SimEvent.getInstance().sendRequest(serviceUrl, params1, null, params, KonyMain.getVmHandlerHolder(), this);
				return;
			}

			new Thread(new Runnable() {

				// Maps HTTP codes to messages: 3xx and above 500 give "Service unavailable", and
				// 400 to 500 inclusive give "Request Failed", with 405, 408 and 500 replaced by
				// specific texts. Any other code, such as 204, gives "Unknown Error". For example,
				// 404 gives "Request Failed".
				private String getErrorMessage(int errorcode) {
					String errormsg = "Unknown Error";
					if (errorcode >= 300 && errorcode < 400) {
						errormsg = "Service unavailable. Please try later";
					} else if (errorcode >= 400 && errorcode <= 500) {
						errormsg = "Request Failed";
						if (errorcode == 408) {
							errormsg = "Request Timed out";
						}
						if (errorcode == 405) {
							errormsg = "Invalid method provided";
						}
						if (errorcode == 500) {
							errormsg = "Unknown Error while connecting";
						}
					} else if (errorcode > 500) {
						errormsg = "Service unavailable. Please try later";
					}
					return errormsg;
				}

				public void run() {
					String errorMsg = null;
					HttpURLConnection urlConnection = null;
					InputStream in = null;
					try {
						List<NameValuePair> namevaluePairs = new ArrayList<NameValuePair>();
						Iterator it = requestParams.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry kvps = (Map.Entry) it.next();
							String key = kvps.getKey().toString();
							Object valueobj = kvps.getValue();
							String tempvalue = null;

							if (valueobj instanceof String) {
								tempvalue = (String) valueobj;
							} else if (valueobj instanceof StringBuffer) {
								tempvalue = new String((StringBuffer) valueobj);
							} else {
								tempvalue = valueobj.toString();
							}
							namevaluePairs.add(new BasicNameValuePair(key,
									tempvalue));
						}

						// Values are appended without encoding because buildRouteParams already
						// encoded them. Hashtable order decides the parameter order, and a
						// trailing & is left, as in S?origin=1%2C2&mode=driving&.
						StringBuffer newurl = new StringBuffer(serviceUrl);
						if (namevaluePairs.size() > 0) {
							newurl.append('?');
						}
						for (int i = 0; i < namevaluePairs.size(); i++) {
							BasicNameValuePair keypair = (BasicNameValuePair) namevaluePairs
									.get(i);
							newurl.append(keypair.getName()).append("=")
									.append(keypair.getValue()).append("&");
						}
						String urlString = newurl.toString();
						// the query carries the API key and signature, so only the service URL is logged
						KonyApplication.getLogger().log(LOG_LEVEL_INFO, LOG_TAG, serviceUrl);

						URL url = new URL(urlString);

						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						// Both timeouts are 180000 ms, three minutes each.
						urlConnection.setConnectTimeout(180000);
						urlConnection.setReadTimeout(180000);
						urlConnection.connect();
						int responseCode = urlConnection.getResponseCode();
						// Any other status, including other 2xx codes, is reported through
						// getErrorMessage.
						if (responseCode == 200) {
							in = urlConnection.getInputStream();
							BufferedReader br = new BufferedReader(
									new InputStreamReader(in));
							StringBuffer sb = new StringBuffer();
							String line = "";
							// Lines are joined with no separator, which the JSON parser accepts.
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}

							String data = sb.toString();
							// onContent runs parsing and the success callback on this worker
							// thread. A runtime exception escaping it is caught below as "Unknown
							// Error".
							onContent(data, null);
							br.close();
						} else {
							errorMsg = getErrorMessage(responseCode);
						}

					} catch (ProtocolException ex) {
						KonyApplication.getLogger().log(
								LOG_LEVEL_INFO,
								LOG_TAG,
								new StringBuilder().append("Protocol Exception :: ")
										.append(ex.getMessage()).toString());
						errorMsg = "Request Failed";
					} catch (MalformedURLException e) {
						KonyApplication.getLogger().log(
								LOG_LEVEL_INFO,
								LOG_TAG,
								new StringBuilder().append("Malformed URL Exception :: ")
										.append(e.getMessage()).toString());
						errorMsg = "Invalid input url";
					} catch (SocketTimeoutException ste) {
						KonyApplication.getLogger().log(
								LOG_LEVEL_INFO,
								LOG_TAG,
								new StringBuilder().append("Socket Timeout Exception :: ")
										.append(ste.getMessage()).toString());
						errorMsg = "Cannot find host";
					} catch (IOException ioe) {
						KonyApplication.getLogger().log(
								LOG_LEVEL_INFO,
								LOG_TAG,
								new StringBuilder().append("IOException :: ")
										.append(ioe.getMessage()).toString());
						if (errorMsg == null) {
							errorMsg = "Unknown Error while connecting";
						}
					} catch (Exception e) {
						KonyApplication.getLogger().log(
								LOG_LEVEL_INFO,
								LOG_TAG,
								new StringBuilder().append("Exception :: ")
										.append(e.getMessage()).toString());
						errorMsg = "Unknown Error";
					} finally {
						// Every transport failure is reported as ERROR_UNKNOWN, whatever the HTTP
						// code or exception. errorMsg stays null on success, so nothing is sent
						// then.
						if (errorCallback != null && errorMsg != null) {
							notifyError(ERROR_UNKNOWN, errorMsg, errorCallback);
						}
						try {
							if (urlConnection != null) {
								urlConnection.disconnect();
								urlConnection = null;
							}
							if (in != null) {
								in.close();
								in = null;
							}
						} catch (IOException inforEx) {
							KonyApplication.getLogger().log(
									LOG_LEVEL_INFO,
									LOG_TAG,
									new StringBuilder().append("IOExcep in finally :: ")
											.append(inforEx.getMessage()).toString());
						}
					}
				}
			}).start();
		}
		
		
		/**
		 * The errorcode is ignored; only the message reaches the script, under ERROR_UNKNOWN.
		 */
		@Override
		protected void onFailure(int errorcode, String errormsg,
				HashMap<String, Object> httpresponseinfo) {
			if (errorCallback != null) {
				notifyError(ERROR_UNKNOWN, errormsg, errorCallback);
			}
		}

		/**
		 * The callback receives one argument: the routes table, or an empty Vector for
		 * ZERO_RESULTS. When parsing returns null, the error has already been reported and the
		 * callback is skipped.
		 */
		@Override
		protected void onContent(String content,
				HashMap<String, Object> httpresponseinfo) {
			if(successCallback == null) return;
			
			Object result = parseResponse(content);
			if (result != null) {
				try {
					successCallback.execute(new Object[] { result });
				} catch (Exception e) {
					KonyApplication.getLogger().log(
							LOG_LEVEL_ERROR,
							LOG_TAG, Log.getStackTraceString(e));
				}
			}
		}
		
		@Override
		protected void onStatus(int statusCode) {
			return;
		}

		
		/**
		 * Status OK with "routes" yields a table of parsed routes. OK without "routes" is treated
		 * as ZERO_RESULTS and returns an empty Vector. Any other or missing status is reported
		 * through reportStatusError and returns null. A JSONException anywhere discards partial
		 * routes and reports the exception message.
		 */
		private Object parseResponse(String response) {
			if (response == null) {
				return null;
			}
			
			JSONObject response_obj = null;
			LuaTable result = null;
			
			try {
				response_obj = new JSONObject(response);
				Object statusObj = null;
				if (response_obj.has("status")) {
					statusObj = response_obj.get("status");
				}
				JSONArray routesArr = null;
				if (statusObj != null && statusObj.equals("OK")){
					if (response_obj.has("routes")) {
						routesArr = response_obj.getJSONArray("routes");
						result = new LuaTable();
					} else {
						statusObj = "ZERO_RESULTS";
					}
				}
				
				// Routes are built bottom-up. Each leg gets its "steps" table and each route its
				// "legs" table, and summarizeRoute then runs after all legs are added.
				if(routesArr != null) {
					for (int i = 0; i < routesArr.length(); i++) {
						JSONObject route_obj = routesArr.getJSONObject(i);
						LuaTable routeLua = parseRoute(route_obj);
						
						JSONArray legs_arr = null;
						if (route_obj.has("legs")) {
							legs_arr = route_obj.getJSONArray("legs");
						}
						LuaTable legsTable = new LuaTable();
						for (int k = 0; legs_arr != null && k < legs_arr.length(); k++) {
							JSONObject leg_obj = legs_arr.getJSONObject(k);
							LuaTable legLua = parseLeg(leg_obj);
							
							JSONArray steps_arr = null;
							if (leg_obj.has("steps")) {
								steps_arr = leg_obj.getJSONArray("steps");
							}
							
							LuaTable stepsTable = new LuaTable();
							for (int j = 0; steps_arr != null && j < steps_arr.length(); j++) {
								JSONObject step_obj = steps_arr.getJSONObject(j);
								LuaTable stepLua = parseStep(step_obj);
								stepsTable.list.add(stepLua);
							}
							legLua.setTable("steps", stepsTable);
							legsTable.list.add(legLua);
						}
						routeLua.setTable("legs", legsTable);
						summarizeRoute(routeLua, legsTable);
						result.list.add(routeLua);
					}
				}
				
				if(statusObj != null && statusObj.equals("ZERO_RESULTS")) {
					return new Vector();
				} else if(statusObj != null && statusObj.equals("OK")) {
					// do nothing here. 
				} else {
					String errmsg = null;
					if (response_obj.has("error_message")) {
						errmsg = response_obj.getString("error_message");
					}
					if (statusObj != null) {
						reportStatusError(statusObj.toString(), errmsg);
					} else {
						reportStatusError(null, errmsg);
					}
				}
			} catch(JSONException jex) {
				KonyApplication.getLogger().log(
						LOG_LEVEL_ERROR,
						LOG_TAG, Log.getStackTraceString(jex));
				result = null;
				notifyError(ERROR_UNKNOWN, jex.getMessage(), errorCallback);
			}
			
			return result;
		}
		
		/**
		 * Maps status text to error codes. NOT_FOUND goes to ERROR_NOT_FOUND, the two limit
		 * statuses to ERROR_QUOTA_EXCEEDED, and INVALID_REQUEST and REQUEST_DENIED to
		 * ERROR_INVALID_INPUT. Anything else, including a missing status, goes to ERROR_UNKNOWN.
		 * errMsg may be null when the reply had no error_message.
		 */
		private void reportStatusError(String status, String errMsg) {
			if (status == null) {
				notifyError(ERROR_UNKNOWN, errMsg, errorCallback);
				return;
			}
			
			if (status.equals("NOT_FOUND")) {
				notifyError(ERROR_NOT_FOUND, errMsg, errorCallback);
			} else if (status.equals("MAX_WAYPOINTS_EXCEEDED")) {
				notifyError(ERROR_QUOTA_EXCEEDED, errMsg , errorCallback);
			} else if (status.equals("INVALID_REQUEST")) {
				notifyError(ERROR_INVALID_INPUT, errMsg, errorCallback);
			} else if (status.equals("OVER_QUERY_LIMIT")) {
				notifyError(ERROR_QUOTA_EXCEEDED,errMsg, errorCallback);
			} else if (status.equals("REQUEST_DENIED")) {
				notifyError(ERROR_INVALID_INPUT, errMsg, errorCallback);
			} else if (status.equals("UNKNOWN_ERROR")) {
				notifyError(ERROR_UNKNOWN, errMsg, errorCallback);
			} else {
				notifyError(ERROR_UNKNOWN, errMsg, errorCallback);
			}
		}
		/**
		 * On top of the shared fields, only the "value" member of the traffic duration and of the
		 * arrival and departure times is kept; the addresses are copied as given.
		 */
		private LuaTable parseLeg(JSONObject leg_obj) throws JSONException {
			LuaTable leg = new LuaTable();
			copyRouteFields(leg_obj, leg);
			if(leg_obj.has("duration_in_traffic")) {
				Object temp = leg_obj.getJSONObject("duration_in_traffic");
				leg.setTable("durationInTraffic", ((JSONObject)temp).get("value"));
			}
			if(leg_obj.has("arrival_time")) {
				Object temp = leg_obj.getJSONObject("arrival_time");
				leg.setTable("arrivalTime", ((JSONObject)temp).get("value"));
			}
			if(leg_obj.has("departure_time")) {
				Object temp = leg_obj.getJSONObject("departure_time");
				leg.setTable("departureTime", ((JSONObject)temp).get("value"));
			}
			if(leg_obj.has("start_address")) {
				leg.setTable("startAddress", leg_obj.get("start_address"));
			}
			if(leg_obj.has("end_address")) {
				leg.setTable("endAddress", leg_obj.get("end_address"));
			}
			return leg;
		}
		
		private LuaTable parseRoute(JSONObject route_obj) throws JSONException {
			LuaTable route = new LuaTable();
			copyRouteFields(route_obj, route);
			if(route_obj.has("copyrights")) {
				route.setTable("copyrights", route_obj.get("copyrights"));
			}
			if(route_obj.has("warnings")) {
				route.setTable("warnings", route_obj.get("warnings"));
			}
			if(route_obj.has("overview_polyline")) {
				Object temp = route_obj.getJSONObject("overview_polyline");
				
				if(((JSONObject)temp).has("points")) {
					String enc = ((JSONObject)temp).getString("points");
					LuaTable decoded = decodePolyline(enc);
					route.setTable("polylinePoints", decoded);
					KonyApplication.getLogger().log(LOG_LEVEL_INFO, LOG_TAG, "points in route="+decoded.list.size());
				}
			}
			return route;
		}
		/**
		 * Unlike the route overview, the step polyline is left encoded, under
		 * encodedPolylinePoints; decodePolyline can turn it into points.
		 */
		private LuaTable parseStep(JSONObject step_obj) throws JSONException {
			LuaTable step = new LuaTable();
			copyRouteFields(step_obj, step);
			
			if(step_obj.has("html_instructions")) {
				Object temp = step_obj.get("html_instructions");
				step.setTable("instruction", temp);
			}
			if(step_obj.has("travel_mode")) {
				Object temp = step_obj.get("travel_mode");
				step.setTable("transportMode",temp);
			}
			if(step_obj.has("polyline")) {
				Object temp = step_obj.getJSONObject("polyline");
				
				if(((JSONObject)temp).has("points")) {
					String enc = ((JSONObject)temp).getString("points");
					step.setTable("encodedPolylinePoints",enc );
				}
			}
			
			return step;
		}
		
		/**
		 * Shared by routes, legs and steps. It renames lng to lon and stores coordinates as
		 * strings, while decodePolyline produces numbers. Distance and duration are stored only
		 * when CommonUtil.convertType returns non-null.
		 */
		private void copyRouteFields(JSONObject routeJ, LuaTable table)
				throws JSONException {
			if (routeJ == null || table == null) {
				return;
			}
			JSONObject route_obj = null;
			if (routeJ.has("start_location")) {
				route_obj = routeJ.getJSONObject("start_location");

				LuaTable routeStartLoc = new LuaTable();
				routeStartLoc.setTable("lat", route_obj.get("lat").toString());
				routeStartLoc.setTable("lon", route_obj.get("lng").toString());
				table.setTable("startLocation", routeStartLoc);
			}
			if (routeJ.has("end_location")) {
				route_obj = routeJ.getJSONObject("end_location");

				LuaTable routeEndLoc = new LuaTable();
				routeEndLoc.setTable("lat", route_obj.get("lat").toString());
				routeEndLoc.setTable("lon", route_obj.get("lng").toString());
				table.setTable("endLocation", routeEndLoc);
			}
			if (routeJ.has("distance")) {
				route_obj = routeJ.getJSONObject("distance");
				Object distance = CommonUtil.convertType(route_obj.get("value"), 1);
				if (distance != null) {
					table.setTable("distance", distance);
				}
			}
			if (routeJ.has("duration")) {
				route_obj = routeJ.getJSONObject("duration");
				Object duration = CommonUtil.convertType(route_obj.get("value"), 1);
				if (duration != null) {
					table.setTable("duration", duration);
				}
			}
		}
		
		/**
		 * Replaces the route's own start and end with the first leg's start and the last leg's
		 * end, and replaces its distance and duration with the leg sums. For legs of 1200 and 800,
		 * distance becomes 2000. The casts require the stored leg values to be Double. When
		 * legsTable.size() is 0, the route keeps its copied fields.
		 */
		private void summarizeRoute(LuaTable routeLua,
				LuaTable legsTable) {
			if (routeLua == null || legsTable == null || legsTable.size() == 0) {
				return;
			}
			routeLua.setTable("startLocation", ((LuaTable) legsTable.list.get(0))
					.getTable("startLocation"));
			Vector list = legsTable.list;
			routeLua.setTable("endLocation", ((LuaTable) list.get(list.size() - 1))
					.getTable("endLocation"));
			double distance = 0, duration = 0;
			for (int p = 0; p < legsTable.list.size(); p++) {
				LuaTable leg = (LuaTable) legsTable.list.get(p);
				if (leg.map.containsKey("distance")) {
					distance += (Double) leg.map.get("distance");
				}
				if (leg.map.containsKey("duration")) {
					duration += (Double) leg.map.get("duration");
				}
			}
			routeLua.setTable("distance", distance);
			routeLua.setTable("duration", duration);
		}
		
		/**
		 * The copy shares the same requestParams map and both callbacks rather than duplicating
		 * them, and its serviceUrl starts null.
		 */
		@Override
		protected AsyncResponseTask copy() {
			RouteRequest c = new RouteRequest();
			c.errorCallback = this.errorCallback;
			c.requestParams = this.requestParams;
			c.successCallback = this.successCallback;
			return c;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return copy();
		}
		
	}
}
