/*
 * Registers circular geofences with the Google Play services geofencing client and keeps their
 * definitions in a persistent data store under "geoFenceRequestIds". It reports outcomes and
 * transitions through notifyGeofenceState. createGeofences2 validates script parameters, records
 * each accepted fence in that table and submits the batch through addGeofences. updateGeofences
 * removes every stored fence first and only then creates the new ones, while stop re-submits the
 * stored table on the VM thread. handleIntent delivers transition intents at once when a callback
 * is set; otherwise it queues them in pendingEvents until removeGeofences installs a callback and
 * replays the queue.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

public class GooglePlayGeofenceManager extends GeofenceManager {

	private static GooglePlayGeofenceManager instance3 = null;
	private GeofencingClient geofencingClient;
	/**
	 * Holds events received before any callback exists. Every access is synchronized on the list
	 * itself, and removeGeofences empties it after replaying.
	 */
	protected ArrayList<GeofencingEvent> pendingEvents = new ArrayList<GeofencingEvent>();

	private GooglePlayGeofenceManager() {
		geofencingClient = LocationServices
				.getGeofencingClient(KonyMain.getAppContext());
	}

	public static GooglePlayGeofenceManager getInstance3() {
		if (instance3 == null)
			instance3 = new GooglePlayGeofenceManager();
		return instance3;
	}

	private GeofencingRequest buildRequest(ArrayList<Geofence> fences) {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// INITIAL_TRIGGER_ENTER makes Play services fire ENTER right away for any fence the device
		// is already inside when the request is added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(fences);
		return builder.build();
	}

	/**
	 * Maps the transition type to the label passed to notifyGeofenceState. Any type other than
	 * ENTER or EXIT yields null, though createGeofence subscribes to those two only.
	 */
	private String transitionName(int type) {
		switch (type) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			return "ENTER";
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			return "EXIT";
		default:
			return null;
		}
	}

	@Override
	public void stop() {
		// When the GPS provider is enabled, re-submits every fence in the stored table. With GPS
		// disabled nothing is posted and ready keeps its value.
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "recreateFences");
		LocationManager manager = (LocationManager) KonyMain.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsLocationProviderEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsLocationProviderEnabled) {
			// If KonyMain.getVmThreadHandler() is null, nothing is posted and ready is set to true.
			if (KonyMain.getVmThreadHandler() == null) {
				KonyApplication.getLogger().log(0, "KonyGeoFenceManager",
						"handler is not initialized");
				GeofenceManager.ready = true;
				return;
			}
			// The store is read inside the runnable, so the table submitted is the one present
			// when the VM thread runs it, not the one present at the time of this call.
			KonyMain.getVmThreadHandler().post(new Runnable() {
				public void run() {
					KonyDataStore kds = new KonyDataStore(
							KonyMain.getAppContext());
					Object ids = kds.get("geoFenceRequestIds");
					if (ids instanceof Hashtable) {
						Hashtable geoFenceRequestIds = (Hashtable) ids;
						if (geoFenceRequestIds.size() > 0) {
							ArrayList<Geofence> fences = new ArrayList<Geofence>();
							for (Enumeration e = geoFenceRequestIds.keys(); e
									.hasMoreElements();) {
								String requestId = (String) e.nextElement();
								KonyGeoFence ongoing = (KonyGeoFence) geoFenceRequestIds
										.get(requestId);
								Geofence fence = createGeofence(ongoing.getRequestId(),
										ongoing.getLatitude(), ongoing.getLongitude(),
										ongoing.getRadius());
								fences.add(fence);
							}
							if (fences.size() > 0) {
								addGeofences(fences);
							}
						}
					}
				}
			});
			// ready is cleared right after posting, before the runnable has run; only the
			// no-handler path above sets it to true.
			GeofenceManager.ready = false;

		}
	}

	@Override
	public void createGeofences2(final Object[] params) {
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "createGeofences");
		// handle duplicate requestids
		Hashtable geoFenceRequestIds = null;
		KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
		// A stored value that is not a Hashtable, including nothing stored yet, is replaced by an
		// empty table, so every id is then accepted as new.
		Object ids = kds.get("geoFenceRequestIds");
		if (ids instanceof Hashtable) {
			geoFenceRequestIds = (Hashtable) ids;
		} else {
			geoFenceRequestIds = new Hashtable();
		}
		// params[0] must be a LuaTable whose list part holds one table per fence; list entries
		// that are not tables are skipped with no notification.
		LuaTable geofenceParams = (LuaTable) params[0];
		ArrayList<Geofence> fences = new ArrayList<Geofence>();
		for (Object o : geofenceParams.list) {
			if (o instanceof LuaTable) {
				LuaTable table = (LuaTable) o;
				String requestId = null;
				// Fields are checked in order geofenceID, lat, lon, radius, and the first invalid
				// one sends ERROR 101 and moves to the next entry. An invalid geofenceID is
				// reported with a null id and 0,0 coordinates.
				Object requestIdvalue = CommonUtil.convertType(
						(Object) table.getTable("geofenceID"), 2);
				if (requestIdvalue != null) {
					requestId = (String) requestIdvalue;
				} else {
					// error invalid GeofenceID
					this.notifyGeofenceState(requestId, 0, 0, "ERROR", "101",
							"Invalid Parameter geofenceID");
					continue;
				}
				Double latitude = null;
				Object latvalue = CommonUtil.convertType(
						(Object) table.getTable("lat"), 1);
				if (latvalue != null) {
					latitude = (Double) latvalue;
				} else {
					// error invalid latitude
					this.notifyGeofenceState(requestId, 0, 0, "ERROR", "101",
							"Invalid Parameter latitude");
					continue;
				}
				Double longitude = null;
				Object lonvalue = CommonUtil.convertType(
						(Object) table.getTable("lon"), 1);
				if (lonvalue != null) {
					longitude = (Double) lonvalue;
				} else {
					// error invalid longitude
					this.notifyGeofenceState(requestId, 0, 0, "ERROR", "101",
							"Invalid Parameter longitude");
					continue;
				}
				Float radius = null;
				// radius is converted to a string and then parsed, so "50" gives 50.0f and "50.5"
				// gives 50.5f. "abc" fails parsing and is reported with the already-parsed
				// latitude and longitude.
				Object radiusvalue = CommonUtil.convertType(
						(Object) table.getTable("radius"), 2);
				if (radiusvalue != null) {
					String rad = (String) radiusvalue;
					try {
						radius = Float.parseFloat(rad);
					} catch (Exception e1) {
						// error invalid radius
						this.notifyGeofenceState(requestId, latitude,
								longitude, "ERROR", "101",
								"Invalid Parameter radius");
						continue;
					}
				} else {
					// error invalid radius
					this.notifyGeofenceState(requestId, 0, 0, "ERROR", "101",
							"Invalid Parameter radius");
					continue;
				}
				// check if it is a duplicate requestid
				if (geoFenceRequestIds.containsKey(requestId)) {
					this.notifyGeofenceState(requestId, latitude, longitude,
							"ERROR", "100", "Duplicate Geofence");
					continue;
				}
				try {
					// createGeofence can throw for values the builder rejects. The entry is then
					// neither added to fences nor stored, and the exception message is appended to
					// the ERROR 101 text.
					Geofence fence = createGeofence(requestId, latitude,
							longitude, radius);
					fences.add(fence);
					// put it into hashtable
					KonyGeoFence geoFence = new KonyGeoFence(requestId,
							latitude, longitude, radius);
					geoFenceRequestIds.put(requestId, geoFence);
				} catch (Exception e) {
					// error invalid parameter
					this.notifyGeofenceState(requestId, latitude, longitude,
							"ERROR", "101",
							"Invalid Parameter " + e.getMessage());
				}
			}
		}

		// The table is saved before submission, so the stored ids include this batch even if the
		// asynchronous add later reports ERROR 102.
		kds.put("geoFenceRequestIds", geoFenceRequestIds);

		if (fences.size() > 0) {
			addGeofences(fences);
		}
	}

	/**
	 * Each fence is a circle of radius metres around latitude and longitude that never expires and
	 * reports both ENTER and EXIT. stop and createGeofences2 both build their fences here.
	 */
	public Geofence createGeofence(String requestId, Double latitude,
			Double longitude, Float radius) {
		Geofence fence = new Geofence.Builder()
				.setRequestId(requestId)
				.setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(
						Geofence.GEOFENCE_TRANSITION_ENTER
								| Geofence.GEOFENCE_TRANSITION_EXIT).build();
		return fence;
	}

	/**
	 * The outcome arrives asynchronously, once per batch. Success gives SUCCESS 103 with a null
	 * id. Failure gives ERROR 102 with an empty id and the status code text, falling back to
	 * "unknown_geofence_error". A SecurityException while submitting also gives ERROR 102; other
	 * exceptions are only logged.
	 */
	public void addGeofences(ArrayList<Geofence> fences) {
		try {
			GeofencingRequest request = buildRequest(fences);
			Task<Void> task = geofencingClient.addGeofences(request,
					getPendingIntent());
			task.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (!task.isSuccessful()) {
						// error unknown error
						String errorMessage = "unknown_geofence_error";
						if (task.getException() instanceof ApiException) {
							// error message
							errorMessage = GeofenceStatusCodes
									.getStatusCodeString(((ApiException) task
											.getException()).getStatusCode());
						}
						notifyGeofenceState("", 0, 0, "ERROR", "102",
								errorMessage);
					} else {
						notifyGeofenceState(null, 0, 0, "SUCCESS", "103",
								"createGeofences() is successful");
					}
				}
			});
		} catch (SecurityException e) {
			KonyApplication.getLogger().log(2, "KonyGeoFenceManager",
					Log.getStackTraceString(e));
			notifyGeofenceState("", 0, 0, "ERROR", "102", "" + e.getMessage());
		} catch (Exception ex) {
			KonyApplication.getLogger().log(2, "KonyGeoFenceManager",
					Log.getStackTraceString(ex));
		}
	}

	@Override
	public void updateGeofences(final Object[] params) {
		// Removes every stored fence by id; once removal succeeds, it clears and saves the table,
		// then creates the fences in params. Null params only clear. Creation runs inside the
		// completion listener, so the old ids are already gone from the table when
		// createGeofences2 checks for duplicates. If nothing is stored, params are created at
		// once.
		KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "clearAllGeofences");
		final KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
		Object ids = kds.get("geoFenceRequestIds");
		final Hashtable geoFenceRequestIds = (ids instanceof Hashtable) ? (Hashtable) ids
				: null;
		if (geoFenceRequestIds != null && geoFenceRequestIds.size() > 0) {
			Enumeration e = geoFenceRequestIds.keys();
			ArrayList<String> list = Collections.list(e);
			try {
				geofencingClient.removeGeofences(list).addOnCompleteListener(
						new OnCompleteListener() {
							@Override
							public void onComplete(@NonNull Task task) {
								if (task.isSuccessful()) {
									geoFenceRequestIds.clear();
									kds.put("geoFenceRequestIds",
											geoFenceRequestIds);
									if (params != null) {
										createGeofences2(params);
									}
								} else {
									KonyApplication
											.getLogger()
											.log(0, "KonyGeoFenceManager",
													"Error while removing geofence");
									// error
									String errorMessage = "unknown_geofence_error";
									if (task.getException() instanceof ApiException) {
										// error message
										errorMessage = GeofenceStatusCodes
												.getStatusCodeString(((ApiException) task
														.getException())
														.getStatusCode());
									}
									// On a failed removal the stored table is left as it was and
									// no new fences are created.
									notifyGeofenceState("", 0, 0, "ERROR",
											"102",
											"Error while removing geofence "
													+ errorMessage);
								}
							}
						});
			} catch (Exception ex) {
				KonyApplication.getLogger().log(2, "KonyGeoFenceManager",
						Log.getStackTraceString(ex));
				notifyGeofenceState("", 0, 0, "ERROR", "102",
						"Error while removing geofence " + ex.getMessage());
			}
		} else if (params != null) {
			createGeofences2(params);
		}
	}

	@Override
	public void removeGeofences(Object[] params) {
		// Installs params[0] as callback when it is a Function. If handleIntent has queued events
		// (started is true), it then delivers each triggering fence of each queued event in
		// arrival order, with null code and message, and empties the queue. With null or empty
		// params neither step happens.
		KonyApplication.getLogger()
				.log(0, "KonyGeoFenceManager", "setGeoFenceCallbacks");
		if (params != null && params.length > 0) {
			if (params[0] != null && params[0] instanceof Function)
				callback = (Function) params[0];
			// replay any geofence events

			if (started) {
				synchronized (pendingEvents) {
					for (GeofencingEvent event : pendingEvents) {
						List<Geofence> fences = event
								.getTriggeringGeofences();
						for (Geofence fence : fences) {
							notifyGeofenceState(
									fence.getRequestId(),
									event.getTriggeringLocation().getLatitude(),
									event.getTriggeringLocation()
											.getLongitude(),
									transitionName(event.getGeofenceTransition()),
									null, null);
						}
					}
					pendingEvents.clear();
				}
				started = false;
			}
		}
	}

	@Override
	public void handleIntent(Intent intent) {
		GeofencingEvent event = GeofencingEvent
				.fromIntent(intent);
		// An event with an error is logged and dropped; nothing is queued or delivered.
		if (event.hasError()) {
			Log.e("KonyGeoFenceManager", "geofencingEvent_Error");
			return;
		}
		// The callback is looked up on GeofenceManager.getInstance(), while queued events go to
		// getInstance3().pendingEvents. One notification is sent per triggering fence, each with
		// the event's single location and transition.
		if (GeofenceManager.getInstance().callback != null) {
			List<Geofence> fences = event.getTriggeringGeofences();
			for (Geofence fence : fences) {
				GeofenceManager.getInstance().notifyGeofenceState(
						fence.getRequestId(),
						event.getTriggeringLocation().getLatitude(),
						event.getTriggeringLocation().getLongitude(),
						transitionName(event.getGeofenceTransition()), null,
						null);
			}
			// replay it immediately if we have a callback
		} else
		// Queue it if no callback is present
		if (KonyMain.getAppMode() != 1) {
			// started tells removeGeofences there is something to replay. With app mode 1 and no
			// callback this block is skipped and the event is neither delivered nor queued.
			GeofenceManager.getInstance().started = true;
			synchronized (getInstance3().pendingEvents) {
				getInstance3().pendingEvents.add(event);
			}
		}
	}
}
