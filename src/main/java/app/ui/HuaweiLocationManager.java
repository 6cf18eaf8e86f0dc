/*
 * Connects script-side geolocation calls to the HMS fused location client, keeping one shared
 * one-shot client and a table of watch clients keyed by the caller's watch id. Each LocationClient
 * reads its options from a LuaTable, starts an asynchronous location-settings check and requests a
 * last-known location and fresh updates. Updates arrive through an in-process LocationCallback, or
 * through a broadcast PendingIntent that comes back via onReceive and dispatchLocations. Both
 * paths end in onLocationChanged2. A per-client timeout runnable is posted to the VM thread once
 * the settings check succeeds, and each success restarts it. resume and stop re-register or
 * unregister the stored clients around lifecycle changes.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.huawei.hmf.tasks.CancellationTokenSource;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyLocationUpdatesBroadcastReceiver;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class HuaweiLocationManager extends GeoLocationManager {

	private static String LOG_TAG = "KonyHuaweiLocationManager";

	/**
	 * Only one one-shot request exists at a time. getCurrentPosition unregisters the previous one
	 * before replacing it, and that stops its pending success and timeout work.
	 */
	static LocationClient oneShotClient = null;
	/**
	 * Created lazily by the first watchPosition call and null until then, so every reader checks
	 * for null first. Entries leave through clearWatch or reportErrorAndUnregister.
	 */
	static Hashtable<Long, LocationClient> watchClients = null;

	/**
	 * Counts settings-resolution dialogs that are still open and is guarded by counterLock. Each
	 * request code is 5111 plus the counter after it is incremented, so two open dialogs use 5112
	 * and 5113.
	 */
	private static Integer requestCounter = 0;
	private static final Object counterLock = new Object();
	
	@Override
	public void resume() {
		if (oneShotClient != null && !oneShotClient.requireBackgroundAccess) {
			oneShotClient.register2();
		}
		if (watchClients != null && watchClients.size() > 0) {
			for (LocationClient client : watchClients.values()) {
				if (!client.requireBackgroundAccess) {
					client.register2();
				}
			}
		}
	}

	@Override
	public void stop(boolean forceStop) {
		if (oneShotClient != null && (!oneShotClient.requireBackgroundAccess || forceStop)) {
			oneShotClient.unregister2();
		}
		if (watchClients != null && watchClients.size() > 0) {
			for (LocationClient client : watchClients.values()) {
				if (!client.requireBackgroundAccess || forceStop) {
					client.unregister2();
				}
			}
		}		
	}

	@Override
	public boolean isWatching(long watchId) {
		if (watchClients == null) {
			return false;
		}

		return watchClients.containsKey(watchId);
	}

	@Override
	public void getCurrentPosition(Object successCallback, Object errorCallback, LuaTable options) {
		KonyApplication.getLogger().log(0, LOG_TAG, "getCurrentPosition(): options=" + options);

		if (oneShotClient != null) {
			oneShotClient.unregister2();
		}

		oneShotClient = new LocationClient(successCallback, errorCallback, options, true);
		oneShotClient.register2();
	}

	@Override
	public long watchPosition(Object successCallback, Object errorCallback, LuaTable options, long watchId) {
		KonyApplication.getLogger().log(0, LOG_TAG, "watchPosition(): options=" + options);

		LocationClient client = new LocationClient(successCallback, errorCallback, options, false);

		if (watchClients == null) {
			watchClients = new Hashtable<Long, LocationClient>();
		}
		watchClients.put(watchId, client);
		client.setWatchId(watchId);

		client.register2();

		return watchId;
	}

	@Override
	public void clearWatch(long watchId) {
		if (watchClients == null || watchClients.isEmpty()) {
			return;
		}

		LocationClient client = watchClients.remove(watchId);
		if (client != null) {
			client.unregister2();
		}
	}

	@Override
	public void ensureSettings(Object onSuccessCallback, Object onFailureCallback, LuaTable options) {
		LocationClient activeLocationClient = new LocationClient(onSuccessCallback, onFailureCallback, options);
		activeLocationClient.activeOnly = true;
		activeLocationClient.checkLocationSettings2();
	}

	/**
	 * Implements Runnable so the client itself can be posted as its own delayed timeout task.
	 */
	public class LocationClient implements Runnable {

		Object successCallback = null;
		Object errorCallback = null;
		boolean oneShot = true;
		boolean activeOnly = false;
		long watchId = 0;

		long timeoutMs = 0;
		long maximumAgeMs = 0;
		boolean highAccuracy = false;
		boolean requireBackgroundAccess = false;
		boolean improveBackgroundFrequency  = false;
		boolean requestModifySettings=false;
		boolean getActiveLocation=false;

		/**
		 * Set after a one-shot gets a cached location. From then on, later success callbacks and
		 * TIMEOUT/POSITION_UNAVAILABLE errors for this client are suppressed.
		 */
		boolean gotLocation = false;
		
		FusedLocationProviderClient fusedClient;
		CancellationTokenSource cancellationSource;

		/**
		 * Cached so that unregister2 passes the same PendingIntent to removeLocationUpdates as the
		 * one used to register.
		 */
		private PendingIntent pendingIntent = null;

		/**
		 * Values 1 to 4 select a request priority in getPriorityMode. The value is ignored when
		 * highAccuracy is set.
		 */
		private int accuracyMode = 1;

		boolean stopped = false;
		/**
		 * Here -1 means "not given", so connectClient falls back to the manager-wide defaults.
		 */
		long minimumTimeMs = -1;
		long minimumDistance = -1;
		long fastestIntervalMs = -1;

		public LocationClient(Object onSucess, Object onError, LuaTable options, boolean isOneShot) {
			successCallback = onSucess;
			errorCallback = onError;
			oneShot = isOneShot;

			if (options != null) {
				Object value = null;

				value = options.getTable("enableHighAccuracy");
				if(value instanceof Boolean) {
					highAccuracy = (boolean)(Boolean)value;
				}

				value = options.getTable("timeout");
				if(value instanceof Double) {
					// Script numbers arrive as Double and are truncated, so 1500.9 becomes 1500
					// ms. Any non-Double value leaves the default of 0, which disables the
					// timeout.
					timeoutMs = (long)(double)(Double)value;
				}

				value = options.getTable("maximumAge");
				if(value instanceof Double) {
					maximumAgeMs = (long)(double)(Double)value;
				}

				value = options.getTable("minimumTime");
				if(value instanceof Double) {
					minimumTimeMs = (long)(double)(Double)value;
				}

				value = options.getTable("minimumDistance");
				if(value instanceof Double) {
					minimumDistance= (long)(double)(Double)value;
				}

				value = options.getTable("fastestInterval");
				if(value instanceof Double) {
					fastestIntervalMs = (long)(double)(Double)value;
				}

				// convertToType is given a false default here. The cast assumes it returns a
				// Boolean.
				requireBackgroundAccess = (Boolean) CommonUtil.convertToType(options.getTable("requireBackgroundAccess"), 0, false);

				if(!isOneShot) {
					// Read only for watches. When true, updates are delivered through a broadcast
					// PendingIntent rather than locationCallback.
					improveBackgroundFrequency = (Boolean) CommonUtil.convertToType(options.getTable("improveBGLocationUpdateFrequency"), 0, false);
				}
				requestModifySettings = (Boolean) CommonUtil.convertToType(options.getTable("requestModifyLocationSettings"), 0, false);
				value = CommonUtil.convertToType(options.getTable("accuracyMode"), 1, 1.0);
				accuracyMode = (int) (double) (Double) value;

				if(isOneShot){
					// Read only for one-shot requests. It controls whether unregister2 cancels
					// cancellationSource.
					getActiveLocation = (Boolean) CommonUtil.convertToType(options.getTable("getActiveLocation"), 0, false);
				}

			}

			// Only this constructor creates fusedClient, so only clients built here can request or
			// remove location updates.
			fusedClient=LocationServices.getFusedLocationProviderClient(KonyMain.getActContext());
		}

		/**
		 * Settings-only constructor used by ensureSettings. It reads just the settings-prompt flag
		 * and accuracy mode, and leaves fusedClient unset.
		 */
		public LocationClient(Object onSucess, Object onError, LuaTable options) {
			successCallback = onSucess;
			errorCallback = onError;

			if(options != null) {
				Object value = null;
				requestModifySettings = (Boolean) CommonUtil.convertToType(options.getTable("requestModifyLocationSettings"), 0, false);
				value = CommonUtil.convertToType(options.getTable("accuracyMode"), 1, 4.0);
				accuracyMode = (int)(double) (Double)value;
			}
		}

		private void startTimer2() {
			KonyApplication.getLogger().log(0, LOG_TAG, "startTimer()");
			// A timeoutMs of 0 or less means no timeout is ever posted. The same guard is used in
			// restart and cancel.
			if (timeoutMs > 0) {
				
				KonyMain.postToVmThread(this, timeoutMs);
			}
		}

		private void restartTimer2() {
			KonyApplication.getLogger().log(0, LOG_TAG, "restartTimer()");
			if (timeoutMs > 0) {
				// Cancelling first keeps only one pending timeout for this client.
				cancelTimer2();
				startTimer2();
			}
		}

		private void cancelTimer2() {
			KonyApplication.getLogger().log(0, LOG_TAG, "cancelTimer()");
			if (timeoutMs > 0) {
				// Removes this client's pending posts from the VM thread queue.
				KonyMain.removeVmThreadTask(this, null);
			}
		}

		private void connectClient() {

			// Guards against a client that was unregistered before it got here.
			if (stopped) {
				KonyApplication.getLogger().log(0, LOG_TAG, "onConnected(): locServClient is null");
				return;
			}

			KonyApplication.getLogger().log(0, LOG_TAG,
					"onConnected(): Checking for last known location...");
			fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					KonyApplication.getLogger().log(0, LOG_TAG, "onConnected(): last known location = " + location);

					// Accepts the cached fix only if it is at most maximumAgeMs old. With
					// maximumAge 30000, a fix 20 s old is delivered. With maximumAge 0, only a fix
					// stamped at or after the current time passes.
					if (location != null && location.getTime() >= (System.currentTimeMillis() - maximumAgeMs)) {

						KonyApplication.getLogger().log(0, LOG_TAG,
								"onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);

						outerInstance().fireSuccess(successCallback, location);

						if (oneShot) {
							// After a cached hit, the one-shot lingers with a 60 s timeout. Any
							// fresh fix that arrives meanwhile is suppressed by gotLocation but
							// still unregisters the client. When the timeout fires, onTimeout ends
							// it without an error because gotLocation is true.
							gotLocation = true;
							timeoutMs = 60000;
							restartTimer2();
						}
					}
				}
			});
			LocationRequest locReq = LocationRequest.create();
			applyPriority(locReq);

			if (oneShot) {
				// A one-shot asks the provider for a single update. A minimumTime, if given,
				// becomes the interval.
				locReq.setNumUpdates(1);
				if (minimumTimeMs > -1) {
					locReq.setInterval(minimumTimeMs);
				}
			} else {
				long locationUpdateMinTime = (minimumTimeMs > -1) ? minimumTimeMs : GeoLocationManager.locationUpdateMinTime;
				long locationUpdateMinDistance = (minimumDistance > -1) ? minimumDistance : GeoLocationManager.locationUpdateMinDistance;
				// Without a fastestInterval, the fastest interval equals the minimum time. For
				// example, minimumTime 5000 gives both an interval and a fastest interval of 5000
				// ms.
				long locationFastestInterval = (fastestIntervalMs > -1) ? fastestIntervalMs : locationUpdateMinTime;

				locReq.setInterval(locationUpdateMinTime);
				locReq.setFastestInterval(locationFastestInterval);
				locReq.setSmallestDisplacement(locationUpdateMinDistance);
			}
			if(improveBackgroundFrequency) {
				// The PendingIntent path sends updates to the broadcast receiver, which re-enters
				// through onReceive instead of locationCallback.
				fusedClient.requestLocationUpdates(locReq, createPendingIntent())
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								KonyApplication.getLogger().log(0, LOG_TAG, "requestLocationUpdates ->  onFailure"+e.getMessage());
							}
						});
			}else{
				fusedClient.requestLocationUpdates(locReq, locationCallback,null)
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								KonyApplication.getLogger().log(0, LOG_TAG, "requestLocationUpdates ->  onFailure"+e.getMessage());
							}
						});
			}
		}
		private LocationCallback locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// Only the newest location of a batch is forwarded.
				Location arg0 = locationResult.getLastLocation();

				onLocationChanged2(arg0);
			}

			@Override
			public void onLocationAvailability(LocationAvailability locationAvailability) {
				if(locationAvailability !=null){
					boolean arg0=locationAvailability.isLocationAvailable();
				}
			}
		};

		private PendingIntent createPendingIntent(){
			if(pendingIntent!=null){
				return pendingIntent;
			}
			Intent bIntent = new Intent(KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class);
			// The category carries the watch id as text so onReceive can parse it back. A one-shot
			// uses watch id 0.
			bIntent.addCategory(watchId + "");
			bIntent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");

			bIntent.setPackage(KonyMain.getAppContext().getPackageName());
			int pendingIntentFlag;
			// FLAG_IMMUTABLE is added from API 23 onward. FLAG_UPDATE_CURRENT refreshes the extras
			// of an existing matching intent.
			if(android.os.Build.VERSION.SDK_INT >= 23){
				pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			}else {
				pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			// The request code is the watch id cast to int, which separates the broadcast intents
			// of different watches.
			pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), (int) watchId, bIntent, pendingIntentFlag);
			return pendingIntent;
		}

		private void reportErrorAndUnregister() {
			// Error code 2 is sent only when no location has been delivered yet.
			if(!gotLocation)
				outerInstance().fireError(errorCallback, 2, "POSITION_UNAVAILABLE");

			unregister2();

			// Drops the client from the manager's state so resume does not register it again.
			if (oneShot) {
				oneShotClient = null;
			} else {
				watchClients.remove(watchId);
			}

		}
		private void applyPriority(LocationRequest locReq) {
			int mode = getPriorityMode();
			locReq.setPriority(mode);
		}

		private int getPriorityMode() {
			// Balanced power is the fallback, and any accuracyMode outside 1 to 4 leaves it in
			// place.
			int mode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
			if (highAccuracy) {
				mode = LocationRequest.PRIORITY_HIGH_ACCURACY;

			} else {
				switch (this.accuracyMode) {

					case 1:
						mode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
						break;

					case 2:
						mode = LocationRequest.PRIORITY_LOW_POWER;
						break;

					case 3:
						mode = LocationRequest.PRIORITY_NO_POWER;
						break;

					case 4:
						mode = LocationRequest.PRIORITY_HIGH_ACCURACY;
						break;
					default:
						break;
				}
			}
			return mode;
		}

		public void setWatchId(long id) {
			watchId = id;
		}

		public void register2() {
			KonyApplication.getLogger().log(0, LOG_TAG, "register()");

			// The settings check completes asynchronously, while connectClient requests locations
			// at once without waiting for it. The timeout starts only when the settings check
			// succeeds. Exceptions from either step are logged and swallowed.
			stopped = false;
			try {
				checkLocationSettings2();
				connectClient();

			} catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, e.getMessage());
			}

		}

		public void unregister2() {
			KonyApplication.getLogger().log(0, LOG_TAG, "unregister()");

			try {

				// Removal uses the same delivery path that connectClient chose, selected by the
				// same flag.
				if (improveBackgroundFrequency) {
					fusedClient.removeLocationUpdates(createPendingIntent());
				} else {
					fusedClient.removeLocationUpdates(locationCallback);

				}
				if (getActiveLocation && cancellationSource != null){
					cancellationSource.cancel();
					cancellationSource = null;
				}
			} catch(Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, e.getMessage());
			}
			// The timer is cancelled and stopped is set even if removal threw, so late timeouts
			// and late updates are ignored.
			cancelTimer2();
			stopped = true;
		}

		@Override
		public void run() {

			if (stopped) {
				return;
			}
			
			// The timer can fire on the main looper. The client then re-posts itself to the VM
			// thread handler, so onTimeout always runs on that thread.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				KonyMain.getVmThreadHandler().post(this);
			} else {
				onTimeout();
			}
		}

		public void onTimeout()
		{
			KonyApplication.getLogger().log(0, LOG_TAG, "run(TIMEOUT)");

			if (stopped) {
				return;
			}

			// Without an errorCallback nothing happens and the timer is not restarted. A one-shot
			// without errorCallback therefore ends only through a location or an explicit
			// unregister.
			if (errorCallback != null) {
				if(!gotLocation) {
					outerInstance().fireError(errorCallback, 3, "TIMEOUT");
				}
				
				if (oneShot) {
					unregister2();
					oneShotClient = null;
				} else {
					// A watch keeps its timer running, so each quiet gap of timeoutMs without an
					// update reports TIMEOUT (code 3) again.
					restartTimer2();
				}
			}
		}
		protected void checkLocationSettings2() {

			// The check uses the same priority as the real request. setAlwaysShow asks that the
			// resolution dialog be shown.
			LocationRequest mLocationRequest = new LocationRequest();
			applyPriority(mLocationRequest);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

			builder.addLocationRequest(mLocationRequest);

			builder.setAlwaysShow(true);
			final LocationSettingsRequest mLocationSettingsRequest = builder.build();
			SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
			final Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(mLocationSettingsRequest);
			result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {


				@Override
				public void onComplete(Task<LocationSettingsResponse> task) {

					try {
						// Throws ApiException when the settings are not satisfied, and its status
						// code selects the branch below.
						LocationSettingsResponse response = task.getResultThrowException(ApiException.class);
						KonyApplication.getLogger().log(0, LOG_TAG, "Status code :"+0);
						if (activeOnly) {
							outerInstance().fireSuccess(successCallback);
						} else {
							// For normal clients, a successful check is what starts the timeout.
							startTimer2();
						}

					} catch (ApiException exception) {
						KonyApplication.getLogger().log(0, LOG_TAG, "Status code :"+exception.getStatusCode());
						switch (exception.getStatusCode()) {

							// resolution required
							case 6:

								// The user is prompted only when requestModifyLocationSettings was
								// set. Otherwise the failure is reported immediately.
								if (requestModifySettings) {

									ActivityResultListener activityResultListener = new ActivityResultListener() {

										@Override
										public void onActivityResult(
												int requestCode, int resultCode, Intent data) {
											// Clears the listener for this request code and
											// releases its slot in the counter before handling the
											// result.
											if (KonyMain
													.getActivityContext() != null) {
												KonyMain
														.getActivityContext()
														.registerActivityResultListener(
																requestCode,
																null);
											}
											synchronized (counterLock) {
												requestCounter -= 1;
											}

											// get the status of the resultCode
											// and proceed accordingly

											if (resultCode == Activity.RESULT_OK) {
												KonyApplication
														.getLogger()
														.log(0,
																LOG_TAG,
																"OK is selected by the user");
												// For normal clients, choosing OK triggers no
												// callback here, and the timer is not started by
												// this path.
												if (activeOnly) {
													outerInstance().fireSuccess(successCallback);
												}
											} else {
												// Cancelling reports 1113 for a settings-only
												// client, or POSITION_UNAVAILABLE plus unregistering
												// for a location client. Any other result code is
												// ignored.
												if (resultCode == Activity.RESULT_CANCELED) {
													if (errorCallback!=null){
														KonyApplication
																.getLogger()
																.log(0,
																		LOG_TAG,
																		"NO THANKS is selected by the user");
														if (activeOnly) {
															outerInstance().fireError(errorCallback, 1113);
														} else {
															reportErrorAndUnregister();
														}
													}

												}
											}
										}
									};
									try {

										int reqcode;
										synchronized (counterLock) {
											// Incrementing and reading happen in one synchronized
											// block, so concurrent prompts get distinct request
											// codes.
											requestCounter += 1;
											reqcode = 5111
													+ requestCounter;
										}
										KonyMain konyMainInstance = KonyMain
												.getActContext();
										konyMainInstance
												.registerActivityResultListener(
														reqcode,
														activityResultListener);
										//Show error settings dialog to the user
										ResolvableApiException apiException = (ResolvableApiException) exception;
										// Shows the system settings dialog. The answer comes back
										// through the listener registered just above under the
										// same request code.
										apiException.startResolutionForResult(KonyMain.getActivityContext(), reqcode);

									} catch (IntentSender.SendIntentException e) {
										KonyApplication.getLogger().log(0, LOG_TAG, "Error in creating settings dialog");
										reportErrorAndUnregister();
									}
								} else {

									// Without permission to prompt, settings-only clients get
									// 1111.
									if (activeOnly) {
										outerInstance().fireError(
												errorCallback,
												1111);
									} else {
										reportErrorAndUnregister();
									}
								}
								break;
							// settings change unavailable
							case 8502:

								// Location settings are not satisfied and cannot be fixed,
								// so no dialog is shown.
								if (activeOnly) {
									// Settings-only clients get 1112 when the settings cannot be
									// changed.
									outerInstance().fireError(
											errorCallback,
											1112);
								} else {
									reportErrorAndUnregister();
								}
								break;
							default:
								// Settings-only clients receive the raw status code for any other
								// failure. Location clients get POSITION_UNAVAILABLE.
								int errorCode = 1112;
								if(exception.getStatusCode() != 8502) {
									errorCode = exception.getStatusCode();
									KonyApplication.getLogger().log(0, LOG_TAG, "Usually exception should not come here. This is an exceptional case with status code is " + errorCode);
								}
								if (activeOnly) {
									outerInstance().fireError(errorCallback, errorCode);
								} else {
									reportErrorAndUnregister();
								}
						}
					}
				}
			});


		}
		/**
		 * Shared endpoint for locationCallback and the broadcast path. A null location is ignored,
		 * and so is a stopped client.
		 */
		public void onLocationChanged2(Location location) {

			if (location != null) {

				KonyApplication.getLogger().log(0, LOG_TAG, "onLocationChanged() location=" + location);

				if (stopped) {
					return;
				}

				if (successCallback != null) {

					// call only once
					// make sure not called again after success callback is invoked once
					if(!gotLocation) {
						outerInstance().fireSuccess(successCallback, location);
					}

					// A one-shot ends after its first location. A watch restarts its timer, so the
					// timeout measures the gap between updates.
					if (oneShot) {
						unregister2();
						oneShotClient = null;
					} else {
						restartTimer2();
					}
				}
			}
		}

		final HuaweiLocationManager outerInstance() {
			return HuaweiLocationManager.this;
		}
	}
	/**
	 * Looks up HuaweiApiAvailability by reflection, so the class does not have to be present at
	 * runtime. Any lookup or invocation failure leaves status null and the method returns false. A
	 * status of 0 counts as available.
	 */
	public static boolean isHuaweiServicesAvailable() {
		Object status = null;
		String packageName = "com.huawei.hms.api.HuaweiApiAvailability";
		try {
			Class<?> huaweiApiAvailabilityClass = Class.forName(packageName);
			Method getInstanceMethod = huaweiApiAvailabilityClass.getMethod("getInstance");
			Object huaweiApiAvailabilityObject = getInstanceMethod.invoke(huaweiApiAvailabilityClass);
			Class<?>[] isHuaweiMobileServicesAvailableParams = new Class[1];
			isHuaweiMobileServicesAvailableParams[0] = Context.class;
			Method isHuaweiServicesAvailableMethod = huaweiApiAvailabilityClass.getMethod("isHuaweiMobileServicesAvailable", isHuaweiMobileServicesAvailableParams);
			Object[] itemValues = new Object[1];
			itemValues[0] = KonyMain.getAppContext();
			status = isHuaweiServicesAvailableMethod.invoke(huaweiApiAvailabilityObject, itemValues);
		} catch (Exception gae) {
			KonyApplication.getLogger().log(0, LOG_TAG, "HuaweiApiAvailability Class Not Available");
		}
		if (status != null) {
			int s = (Integer) status;
			KonyApplication.getLogger().log(0, LOG_TAG, "isHuaweiMobileServicesAvailable(): (0 for SUCCESS) status = " + status);
			return s == 0;
		}
		return false;
	}
	private static void dispatchLocations(List<Location> locations, long watchID) {

		// Only the first location of the list is dispatched.
		if (locations == null || locations.size() <= 0) {
			return;
		}
		Location location = locations.get(0);
		//for oneshot / getCurrentLocation
		if(watchID == 0) {
			if(oneShotClient != null) {
				oneShotClient.onLocationChanged2(location);
			}
		} else {
			if (watchClients != null && watchClients.size() > 0) {
				LocationClient client = watchClients.get(watchID);
				if (client != null) {
					client.onLocationChanged2(location);
				}
			}
		}
	}

	/**
	 * Handles a location update broadcast with the given action and passes its
	 * locations to the client whose watch id is the intent's first category.
	 */
	@Override
	public void onReceive(Intent intent,
                             final String ACTION_PROCESS_UPDATES) {
		final String action = intent.getAction();
		if (ACTION_PROCESS_UPDATES.equals(action)) {
			final LocationResult result = LocationResult
					.extractResult(intent);
			if (result != null) {
				List<Location> locations = result
						.getLocations();
				// With no category, the id stays 0 and the update goes to the one-shot client.
				long watchId = 0;
				Set<String> categories = intent
						.getCategories();
				if (categories != null
						&& categories.size() > 0) {
					watchId = Long
							.parseLong(categories
									.toArray()[0]
									.toString());
				}
				dispatchLocations(locations,
						watchId);
			}
		}
	}
}
