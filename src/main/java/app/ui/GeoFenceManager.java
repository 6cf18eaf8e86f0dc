/*
 * Registers circular geofences with the HMS GeofenceService from script tables and keeps the
 * accepted fences in the KonyDataStore entry "geoFenceRequestIds". Results and transitions are
 * reported through notifyGeofenceState. createGeofences2 validates each fence table, reports bad
 * or duplicate entries, saves the accepted ones and then calls addGeofences. updateGeofences
 * deletes every stored id first, and only when that succeeds does it empty the store and call
 * createGeofences2. Transition events that arrive in handleIntent before a callback exists are
 * queued in pendingEvents, and removeGeofences sets the callback and drains that queue.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;
import com.huawei.hms.location.GeofenceErrorCodes;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GeoFenceManager extends GeofenceManager {
	
	/**
	 * Reached only through getInstance2, which creates it on the first call and returns the same
	 * object afterwards.
	 */
	private static GeoFenceManager instance2 = null;
	/**
	 * Holds transition events received while no callback is set. handleIntent and removeGeofences
	 * both lock on this list before touching it.
	 */
	protected ArrayList<GeofenceData> pendingEvents = new ArrayList<GeofenceData>();
	private GeofenceService geofenceService;
		
	private GeoFenceManager() {
		// Bound to the application context, so the service outlives any single activity.
		geofenceService = LocationServices.getGeofenceService(KonyMain.getAppContext());
    }

	public static GeoFenceManager getInstance2() {
		if (instance2 == null) {
			instance2 = new GeoFenceManager();
		}
		return instance2;
	}
	
	/**
     * This method is used to create geo-fence request.
     * @param geofenceList
     */
    private GeofenceRequest buildGeofenceRequest(ArrayList<Geofence> geofenceList) {
        GeofenceRequest.Builder builder = new GeofenceRequest.Builder();

        builder.setInitConversions(1);
        // Every fence goes into one request, so a single task completion reports on the whole
        // list.
        builder.createGeofenceList(geofenceList);

        return builder.build();
    }
    
    /**
     * Converts the transition type to ENTER or EXIT; other types give null.
     * @param transitionType
     */
    private String transitionTypeToString(int transitionType) {
		// Only conversion codes 1 and 2 map to strings. Any other value, including a combined one
		// such as 3, gives null, and that null is passed on as the transition.
		switch (transitionType) {
		case 1:
			return "ENTER";
		case 2:
			return "EXIT";
		default:
			return null;
		}
	}
    
    /**
     * Re-creates the stored fences when GPS is enabled
     */
	@Override
	public void stop() {
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "recreateFences");
		LocationManager locationManager = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		// When the GPS provider is off nothing is done, and the stored fences stay in the data
		// store for a later call.
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGpsEnabled) {
			if (KonyMain.getVmThreadHandler() != null) {
				// The rebuild is posted to the VM thread handler and runs later. ready is set
				// below right after posting, before any fence is re-added.
				KonyMain.getVmThreadHandler().post(new Runnable() {
					public void run() {
						KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
						Object fences = kds.get("geoFenceRequestIds");
						if (fences != null && fences instanceof Hashtable) {
							Hashtable fenceHash = (Hashtable)fences;
							if (fenceHash.size() > 0) {
								Enumeration enumeration = fenceHash.keys();
								ArrayList<Geofence> geofenceList = new ArrayList<Geofence> ();
								while(enumeration.hasMoreElements()) {
									String geofenceID = (String) enumeration.nextElement();
									KonyGeoFence fenceObj = (KonyGeoFence) fenceHash.get(geofenceID);
									// Each stored KonyGeoFence is rebuilt from its saved id,
									// centre and radius. The store itself is not changed, so the
									// same ids are registered again.
									Geofence geofence = buildGeofence(fenceObj.getRequestId(), fenceObj.getLatitude(), fenceObj.getLongitude(), fenceObj.getRadius());
									geofenceList.add(geofence);
								}
								if (geofenceList.size() > 0)
									addGeofences(geofenceList);
							}
						}
					}
				});
				ready = false;
			} else {
				KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "handler is not initialized");
				// ready ends up true only when no handler exists to run the rebuild.
				ready = true;
			}
		}
	}

	/**
     * Creates geo-fences from the fence tables passed in the first parameter
     * @param fencesObjArray
     */
	@Override
	public void createGeofences2(Object[] fencesObjArray) {
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "createGeofences");
		// Starts from the stored table, so ids from earlier calls count as duplicates. A missing
		// or non-Hashtable entry starts an empty table.
		Hashtable geofencesHash = null;
		KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
		Object fences = kds.get("geoFenceRequestIds");
		if (fences != null && fences instanceof Hashtable) {
			geofencesHash = (Hashtable)fences;
		} else {
			geofencesHash = new Hashtable<String, KonyGeoFence>();
		}
		// Only the first argument is read, and it must be a LuaTable. Its list part holds one
		// table per fence, and entries that are not tables are skipped without a report.
		LuaTable fencesArray = (LuaTable) fencesObjArray[0];
		ArrayList<Geofence> geofenceList =  new ArrayList<Geofence> ();
		for (Object fenceObj : fencesArray.list) {
			if (fenceObj instanceof LuaTable) {
				LuaTable geofenceObj = (LuaTable) fenceObj;
				String geofenceID = null;
				// convertType gives a String here and a Double for the coordinates, as the casts
				// show. A null result reports code 101 and skips the fence.
				Object geofenceIDObj = CommonUtil.convertType(geofenceObj.getTable("geofenceID"), 2);
				if (geofenceIDObj != null) {
					geofenceID = (String) geofenceIDObj;
				} else {
					// geofenceID is still null at this point, so the error carries a null id and
					// zero coordinates.
					notifyGeofenceState(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter geofenceID");
					continue;
				}
				
				Double latitude = null;
				Object latitudeObj = CommonUtil.convertType(geofenceObj.getTable("lat"), 1);
				if (latitudeObj != null) {
					latitude = (Double) latitudeObj;
				} else {
					notifyGeofenceState(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter latitude");
					continue;
				}
				
				Double longitude = null;
				Object longitudeObj = CommonUtil.convertType(geofenceObj.getTable("lon"), 1);
				if (longitudeObj != null) {
					longitude = (Double) longitudeObj;
				} else {
					notifyGeofenceState(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter longitude");
					continue;
				}				
								
				String radius = null;
				Object radiusObj = CommonUtil.convertType(geofenceObj.getTable("radius"), 2);
				if (radiusObj != null) {
					radius = (String) radiusObj;
				} else {
					notifyGeofenceState(geofenceID, 0, 0, "ERROR", "101", "Invalid Parameter radius");
					continue;
				}
				
				Float radiusF = null;
				try {
					// The radius arrives as text: "150" parses to 150.0f, while "abc" throws and
					// is reported as code 101 with the coordinates already read.
					radiusF = Float.parseFloat(radius);
				} catch (Exception e) {
					notifyGeofenceState(geofenceID, latitude, longitude, "ERROR", "101", "Invalid Parameter radius");
					continue;
				}
					
				// The check covers ids saved by earlier calls and ids accepted earlier in this
				// same loop, because accepted fences are put into the table below. A repeat is
				// reported as code 100.
				if (geofencesHash.containsKey(geofenceID)) {
					notifyGeofenceState(geofenceID, latitude, longitude, "ERROR", "100", "Duplicate Geofence");
					continue;
				}
				
				try {
					// If building throws, the fence is neither registered nor stored, and the
					// exception message is appended to the code 101 report.
					Geofence geofence = buildGeofence(geofenceID, latitude, longitude, radiusF);
					geofenceList.add(geofence);
					KonyGeoFence konyGeofence = new KonyGeoFence(geofenceID, latitude, longitude, radiusF);
					geofencesHash.put(geofenceID, konyGeofence);
				} catch (Exception e) {
					notifyGeofenceState(geofenceID, latitude, longitude, "ERROR", "101", "Invalid Parameter " + e.getMessage());
					continue;
				}
			}
		}

		// The table is saved before the asynchronous registration finishes, so fences whose
		// registration later fails with code 102 remain stored.
		kds.put("geoFenceRequestIds", geofencesHash);
		// When no fence was accepted, for example because every entry was invalid or duplicate,
		// the service is not called and no code 103 is reported.
		if (geofenceList.size() > 0)
			addGeofences(geofenceList);
	}

	/**
     * builds geofence instance with specified list of parameters
     * @param geofenceID
     * @param latitude
     * @param longitude
     * @param radius
     */
    public Geofence buildGeofence(String geofenceID , Double latitude ,
			Double longitude , Float radius) {
			// Each fence is a circle of the given radius around the latitude and longitude. It
			// never expires and reports both entering and exiting.
			Geofence geofence = new Geofence.Builder()
                .setUniqueId(geofenceID).setRoundArea(latitude, longitude, radius)
                .setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
                .setConversions(Geofence.ENTER_GEOFENCE_CONVERSION|Geofence.EXIT_GEOFENCE_CONVERSION)
                .build();	
			return geofence;
	}
			
	
	/**
     * adds list of geofences
     * @param geofences
     */
    public void addGeofences(ArrayList<Geofence> geofences) {
        try {
            // Registration completes asynchronously. Failure reports code 102 with an empty id and
            // success reports 103 with a null id. A SecurityException thrown synchronously also
            // reports code 102; other synchronous exceptions are only logged.
            Task<Void> task = geofenceService.createGeofenceList(buildGeofenceRequest(geofences),
                getPendingIntent());
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (!task.isSuccessful()) {
                        // Get geofence error code and description.
                        String errorMsg = "unknown_geofence_error";
                        if (task.getException() instanceof ApiException) {
                            errorMsg = GeofenceErrorCodes.getErrorMessage(
                                ((ApiException) task.getException()).getStatusCode());
                        }
                        notifyGeofenceState("", 0, 0, "ERROR", "102", errorMsg);
                    } else {
                        notifyGeofenceState(null, 0, 0, "SUCCESS", "103", "createGeofences() is successful");
                    }
                }
            });
        } catch (SecurityException e) {
        	KonyApplication.getLogger().log(2, "KonyGeoFenceManager", Log.getStackTraceString(e)); 
        	notifyGeofenceState("", 0, 0, "ERROR", "102", "" + e.getMessage());
        } catch (Exception e) {
        	KonyApplication.getLogger().log(2, "KonyGeoFenceManager", Log.getStackTraceString(e)); 
        }
    }
	
    /**
     * Removes all stored geofences; when fences are passed, they are created afterwards
     * @param fencesObjArray
     */
	@Override
	public void updateGeofences(final Object[] fencesObjArray) {
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "clearAllGeofences");
		KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
		// When nothing is stored, nothing is deleted and the passed fences are created directly.
		Object fences = kds.get("geoFenceRequestIds");
		if (!(fences instanceof Hashtable) || ((Hashtable) fences).size() == 0) {
			if (fencesObjArray != null) {
				createGeofences2(fencesObjArray);
			}
			return;
		}
		// Past the early return, the stored value is always a non-empty Hashtable, so these checks
		// always pass.
		if (fences != null && fences instanceof Hashtable) {
			final Hashtable fenceHash = (Hashtable) fences;
			if (fenceHash.size() > 0) {
				Enumeration enumeration = fenceHash.keys();
				// Collections.list copies the keys into a list, so all stored ids are deleted in
				// one service call and the table can be cleared afterwards.
				final ArrayList<String> requestIdsList = Collections.list(enumeration);
				try {
					Task<Void> task = geofenceService.deleteGeofenceList(requestIdsList);
					task.addOnCompleteListener(new OnCompleteListener() {
						@Override
						public void onComplete(Task task) {
							// The table is emptied and saved only after the service confirms the
							// deletion. A failed delete leaves the stored ids in place and creates
							// no new fences.
							if (task.isSuccessful()) {
								fenceHash.clear();
								kds.put("geoFenceRequestIds", fenceHash);
								if (fencesObjArray != null) {
									// This runs after the empty table is saved, so
									// createGeofences2 reads an empty store and does not reject
									// the ids that were just removed as duplicates.
									createGeofences2(fencesObjArray);
								}
							} else {
								KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "Error while removing geofence");
								// Get geofence error code and description.
								String errorMsg = "unknown_geofence_error";
								if (task.getException() instanceof ApiException) {
									errorMsg = GeofenceErrorCodes.getErrorMessage(
											((ApiException) task.getException()).getStatusCode());
								}
								notifyGeofenceState("", 0, 0, "ERROR", "102", "Error while removing geofence " + errorMsg);
							}
						}
					});
				} catch (Exception e) {
					KonyApplication.getLogger().log(2, "KonyGeoFenceManager", Log.getStackTraceString(e)); 
					// A synchronous failure is reported as code 102, and no new fences are
					// created.
					notifyGeofenceState("", 0, 0, "ERROR", "102", "Error while removing geofence " + e.getMessage());
				}
			}
		}
	}

	/**
     * Sets the geofence callback and delivers events queued before it was set
     * @param fencesObjArray
     */
	@Override
	public void removeGeofences(Object[] fencesObjArray) {
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "setGeoFenceCallbacks");
		if (fencesObjArray != null && fencesObjArray.length > 0) {
			// Only a Function in the first slot replaces the callback. Any other value keeps the
			// previous callback, but the queue is still drained when started is set.
			if (fencesObjArray[0] != null && fencesObjArray[0] instanceof Function) {
				callback = (Function) fencesObjArray[0];
			}
			// started is set by handleIntent when it queues an event. Queued events are replayed
			// in arrival order, with one notification per triggering fence using that event's
			// location and transition. Then the queue is emptied and started is reset.
			if (started) {
				synchronized (pendingEvents) {
					for (GeofenceData geofencingEvent : pendingEvents) {
						List<Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
						for (Geofence geofence : triggeringGeofences) {
							notifyGeofenceState(geofence.getUniqueId(), geofencingEvent.getConvertingLocation().getLatitude(), 
									geofencingEvent.getConvertingLocation().getLongitude(), transitionTypeToString(geofencingEvent.getConversion()), null, null);
						}
					}
					pendingEvents.clear();
				}
				started = false;
			}
		}
	}
	
	/**
     * Handles the geofence event delivered through the pending intent
     * @param intent
     */
	@Override
	public void handleIntent(Intent intent) {
		GeofenceData geofencingEvent = GeofenceData.getDataFromIntent(intent);
		
		// A failed event is only logged and dropped, so it is never queued or delivered.
		if (geofencingEvent.isFailure()) {
		  Log.e("KonyGeoFenceManager","geofencingEvent_Error");
		  return;
		}
		// With a callback set, each triggering fence is notified at once. For example, an event
		// with two fences gives two notifications at the same location and with the same
		// transition.
		if (getInstance().callback != null) {
			List<Geofence> triggeringGeofences = geofencingEvent.getConvertingGeofenceList();
			for (Geofence geofence : triggeringGeofences) {
				getInstance().notifyGeofenceState(geofence.getUniqueId(), geofencingEvent.getConvertingLocation().getLatitude(), 
						geofencingEvent.getConvertingLocation().getLongitude(), transitionTypeToString(geofencingEvent.getConversion()), null, null);
			}
		} else {
			// Without a callback the event is queued for removeGeofences to deliver later. When
			// getAppMode returns 1, the event is dropped instead.
			if (KonyMain.getAppMode() != 1) {
				getInstance().started = true;
				synchronized (getInstance2().pendingEvents) {
					getInstance2().pendingEvents.add(geofencingEvent);
				}
			}
		}		
		
	}
}
