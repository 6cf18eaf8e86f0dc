/*
 * Provides device location to a script layer through Google Play services' fused location
 * provider. Each request is a LocationClient. One-shot requests from getCurrentPosition are held
 * in the static currentClient, and repeating watches from watchPosition are held in the static
 * watchClients table, keyed by watch id. register starts an asynchronous settings check and then
 * either asks once for the current location or starts fused updates. Those updates arrive through
 * a LocationCallback or, for background frequency, through a broadcast PendingIntent that comes
 * back via onReceive and dispatchLocation. A delayed task on the VM thread raises TIMEOUT errors,
 * and resume and stop re-register or unregister clients that are not marked paused.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyLocationUpdatesBroadcastReceiver;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Location manager backed by the fused provider; every request it serves is wrapped in an inner
 * LocationClient whose callbacks reach back here through getOuter.
 */
public class GooglePlayLocationManager extends GeoLocationManager{
   /**
    * The single active one-shot client; getCurrentPosition unregisters any previous one before
    * replacing it, and completion paths set it back to null.
    */
   static LocationClient currentClient = null;
    /**
     * Created on the first watchPosition call; maps a caller-supplied watch id to its repeating
     * client and is also how onReceive and dispatchLocation find a client from a broadcast.
     */
    static Hashtable<Long, LocationClient> watchClients = null;
    private static String logTag = "KonyGooglePlayLocationManager";


    /**
     * Probes Play services by reflection, so the check still compiles and runs when a class is
     * absent. It first tries the static GooglePlayServicesUtil method, then falls back to the
     * GoogleApiAvailability instance method. It returns true only when the resulting status equals
     * ConnectionResult.SUCCESS, and false when neither class could be called.
     */
    public static boolean isPlayServicesAvailable() {
        Object status = null;
        String GPSUTIL_CLASS_NAME = "com.google.android.gms.common.GooglePlayServicesUtil";
        try{
            Class googlePlayServicesUtilClass = Class.forName(GPSUTIL_CLASS_NAME);
            Class[] argTypes = {Context.class};
            Method isGogglePlayServiceAvailableMethod = googlePlayServicesUtilClass.getMethod("isGooglePlayServicesAvailable", argTypes);
            Object[] os = {KonyMain.getAppContext()};
            // The method is static, so the class object passed as receiver is ignored by invoke.
            status = isGogglePlayServiceAvailableMethod.invoke(googlePlayServicesUtilClass, os);
        }catch(InvocationTargetException e){
            KonyApplication.getLogger().log(0, logTag, "isGooglePlayServicesAvailable(): " + e.getTargetException().getMessage());
        }catch(Exception gee){
            KonyApplication.getLogger().log(0, logTag, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");

        }
        // The fallback runs only when the first attempt produced no status, for example because
        // the class was not found.
        if(status == null){
            String GOOGLEAPIAVAILABILITY_CLASS_NAME = "com.google.android.gms.common.GoogleApiAvailability";
            try{
                Class googlePlayServicesUtilClass = Class.forName(GOOGLEAPIAVAILABILITY_CLASS_NAME);
                Method getInstanceMethod = googlePlayServicesUtilClass.getMethod("getInstance");
                Object googleApiAvailabilityObject = getInstanceMethod.invoke(googlePlayServicesUtilClass);
                Class[] argTypes = {Context.class};
                Method isGogglePlayServiceAvailableMethod = googlePlayServicesUtilClass.getMethod("isGooglePlayServicesAvailable", argTypes);
                Object[] os = {KonyMain.getAppContext()};
                status = isGogglePlayServiceAvailableMethod.invoke(googleApiAvailabilityObject, os);

            }catch(Exception gae){
                KonyApplication.getLogger().log(0, logTag, "GoogleApiAvailability Class Not Available");
            }
        }

        if(status!=null) {
            KonyApplication.getLogger().log(0, logTag, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = "+ status);
            // The reflective result is a boxed Integer, unboxed here for the comparison.
            return (int)status == com.google.android.gms.common.ConnectionResult.SUCCESS;
        }else{
            return false;
        }
    }


	/**
	 * Counts settings-resolution dialogs that are still waiting for a result; it is changed only
	 * under counterLock and is used to give each concurrent dialog a distinct request code.
	 */
	private static Integer requestCounter = 0;
	private static final Object counterLock = new Object();
    /**
     * One location request. It is a Runnable so it can be posted as its own timeout task, and it
     * is non-static so it can fire callbacks on the enclosing manager.
     */
    public class LocationClient implements Runnable{
        Object successCallback = null;
        Object errorCallback = null;
        boolean oneShot = true;
        /**
         * Set only by ensureSettings; in that mode the settings check reports success or an error
         * code directly and no location is requested.
         */
        boolean returnImmediately = false;
        /**
         * Stays 0 for one-shot clients; for watches it is the table key, the PendingIntent request
         * code and the intent category that routes broadcasts back.
         */
        long watchId = 0;
        /**
         * Timeout in milliseconds; 0 or less disables the timer entirely.
         */
        long timeout = 0;
        long maximumAge = 0;
        boolean highAccuracy = false;
        /**
         * Filled from the requireBackgroundAccess option; clients with this set are skipped by
         * resume and by a non-forced stop.
         */
        boolean paused = false;
        boolean improveBackgroundFrequency = false;
        boolean requestSettingsChange = false;
        boolean useCurrentLocation = false;
        FusedLocationProviderClient fusedClient;
        /**
         * Once true, later timeout, failure or location events no longer fire callbacks, so a
         * one-shot caller gets at most one success.
         */
        boolean responded = false;
        CancellationTokenSource cancellationSource;
        private PendingIntent pendingIntent = null;
        /**
         * Values 1 to 4 select a priority in getPriority; highAccuracy overrides it.
         */
        private int accuracyMode = 1;
        @Override
        public void run() {
            // A timer task that is still queued after unregister finds stopped set and does
            // nothing.
            if(stopped){
                return;
            }
            // On the main thread the timeout work is handed to KonyMain.getVmThreadHandler(). On any other thread
            // it runs directly.
            if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                KonyMain.getVmThreadHandler().post(this);
            }else{
                onTimeout();
            }
        }

        /**
         * A batch may hold several fixes; only the last one is passed on.
         */
        private LocationCallback locationCallback =  new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location arg0 = locationResult.getLastLocation();
                onLocation(arg0);
            }        
        };

        boolean stopped = false;
        /**
         * For these three, -1 means unset; for watches startLocationUpdates then falls back to the
         * GeoLocationManager defaults.
         */
        long minimumTime = -1;
        long minimumDistance = -1;
        long fastestInterval = -1;
        /**
         * Builds a location client from script options. Numeric options arrive as Double and are
         * truncated, so a timeout of 5000.9 becomes 5000 ms, and values of another type leave the
         * field default. improveBGLocationUpdateFrequency is read only for watches and
         * getActiveLocation only for one-shot requests.
         */
        public LocationClient(Object onSucess, Object onError, LuaTable options, boolean isOneShot) {
            successCallback = onSucess;
            errorCallback = onError;
            oneShot = isOneShot;

            if(options != null) {
                Object value = null;
                value = options.getTable("enableHighAccuracy");
                if(value instanceof Boolean){
                    highAccuracy = (boolean)value;
                }
                value = options.getTable("timeout");
                if(value instanceof Double){
                    timeout = ((Double)value).longValue();
                }
                value = options.getTable("maximumAge");
                if(value instanceof Double){
                    maximumAge = ((Double)value).longValue();
                }
                value = options.getTable("minimumTime");
                if(value instanceof Double){
                    minimumTime = ((Double)value).longValue();
                }
                value = options.getTable("minimumDistance");
                if(value instanceof Double){
                    minimumDistance = ((Double)value).longValue();
                }
                value = options.getTable("fastestInterval");
                if(value instanceof Double){
                    fastestInterval = ((Double)value).longValue();
                }
                value = CommonUtil.convertToType(options.getTable("requireBackgroundAccess"), 0, false);
                paused = (boolean) value;

                if(!isOneShot) {
                    value = CommonUtil.convertToType(options.getTable("improveBGLocationUpdateFrequency"), 0, false);
                    improveBackgroundFrequency = (boolean) value;
                }
                value = CommonUtil.convertToType(options.getTable("requestModifyLocationSettings"), 0, false);
                requestSettingsChange = (boolean) value;

				// Passes 1.0 here where the settings-only constructor passes 4.0.
				value = CommonUtil.convertToType(options.getTable("accuracyMode"), 1, 1.0);
                accuracyMode = ((Double)value).intValue();

                if(isOneShot){
                    value = CommonUtil.convertToType(options.getTable("getActiveLocation"), 0, false);
                    useCurrentLocation = (boolean) value;
                }
            }

            fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
        }

        /**
         * Settings-only client used by ensureSettings. fusedClient is never created here, so only
         * checkLocationSettings may be called on it.
         */
        public LocationClient(Object onSucess, Object onError, LuaTable options) {
            successCallback = onSucess;
            errorCallback = onError;

            if(options != null) {
                Object value = null;
                value = CommonUtil.convertToType(options.getTable("requestModifyLocationSettings"), 0, false);
                requestSettingsChange = (boolean) value;

                value = CommonUtil.convertToType(options.getTable("accuracyMode"), 1, 4.0);
                accuracyMode = ((Double)value).intValue();
            }
        }

        /**
         * Posts this Runnable to the VM thread after timeout milliseconds.
         */
        private void startTimer(){
            KonyApplication.getLogger().log(0, logTag, "startTimer()");
            if(timeout > 0){
                KonyMain.postToVmThread(this, timeout);
            }
        }

        /**
         * Cancels then re-posts, so the window starts again from now; a watch with timeout 10000
         * gets a fresh 10 s after each fix.
         */
        private void restartTimer(){
            KonyApplication.getLogger().log(0, logTag, "restartTimer()");
            if(timeout > 0){
                cancelTimer();
                startTimer();
            }
        }

        /**
         * Removes this Runnable's pending posts from the VM thread queue.
         */
        private void cancelTimer(){
            KonyApplication.getLogger().log(0, logTag, "cancelTimer()");
            if(timeout > 0){
                KonyMain.removeVmThreadTask(this, null);
            }
        }

        @SuppressLint("MissingPermission")
        private void startLocationUpdates(){
            if(stopped){
                KonyApplication.getLogger().log(0, logTag, "onConnected(): locServClient is null");
                return;
            }
            KonyApplication.getLogger().log(0, logTag, "onConnected(): Checking for last known location...");
            fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    KonyApplication.getLogger().log(0, logTag, "onConnected(): last known location = "+location);
                    // The fix is accepted only if it is no older than maximumAge. With maximumAge
                    // 0 the fix time must not be before now, so cached fixes are effectively
                    // rejected; with 30000, a fix up to 30 s old is used.
                    if(location != null && location.getTime() >= System.currentTimeMillis() - maximumAge){
                        KonyApplication.getLogger().log(0, logTag, "onConnected(): last known location found within maximumAge limit. Executing success callback with location="+location);
                        getOuter().fireSuccess(successCallback, location );
                        // After answering from the cache, a one-shot client marks itself responded
                        // and arms a 60 s timer. When that timer fires it unregisters the client
                        // without raising an error, because responded is set.
                        if(oneShot){
                            responded = true;
                            timeout = 60000;
                            restartTimer();
                        }
                    }
                }
            });

            LocationRequest locReq = LocationRequest.create();
            applyPriority(locReq);
            // One-shot requests ask for a single update and set an interval only when minimumTime
            // was given.
            if(oneShot) {
                locReq.setNumUpdates(1);
                if(minimumTime > -1) {
                    locReq.setInterval(minimumTime);
                }
            }else{
                long locationUpdateMinTime = (minimumTime>-1?minimumTime:GeoLocationManager.locationUpdateMinTime);
                long locationUpdateMinDistance = (minimumDistance>-1?minimumDistance:GeoLocationManager.locationUpdateMinDistance);
                // The fastest interval defaults to the chosen interval, so minimumTime 5000 with
                // no fastestInterval sets both to 5000 ms.
                long locationFastestInterval = (fastestInterval>-1?fastestInterval:locationUpdateMinTime);
                locReq.setInterval(locationUpdateMinTime);
                locReq.setFastestInterval(locationFastestInterval);
                locReq.setSmallestDisplacement(locationUpdateMinDistance);
            }
            // The PendingIntent path delivers results as broadcasts handled in onReceive; the
            // other path calls locationCallback directly.
            if(improveBackgroundFrequency){
                fusedClient.requestLocationUpdates(locReq, getPendingIntent());
            }else {
                fusedClient.requestLocationUpdates(locReq, locationCallback, null);
            }
        }

        /**
         * The PendingIntent is cached so unregister removes updates with the same object that
         * registered them.
         */
        private PendingIntent getPendingIntent() {
            if(pendingIntent != null){
                return pendingIntent;
            }
            Intent intent = new Intent( KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class );
            // The category carries the watch id as text; onReceive parses it back to pick the
            // client.
            intent.addCategory(""+watchId);
            intent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
            intent.setPackage( KonyMain.getAppContext().getPackageName() );
            // Create an instance of pending intent to use it with FusedLocationProviderClient.
            // Also provide a request code specific to this client. So that we get a different pending intent for each callback
            int pendingIntentFlag;
            // Play services fills the location into the intent, so from API 31 it must be
            // FLAG_MUTABLE. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntentFlag = PendingIntent.FLAG_MUTABLE |PendingIntent.FLAG_UPDATE_CURRENT;
            }else{
                pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // The request code is the watch id cast to int, which gives each watch its own
            // PendingIntent.
            return pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), (int)watchId, intent, pendingIntentFlag);
        }

        /**
         * Reports error 2 POSITION_UNAVAILABLE unless a success was already delivered, stops the
         * client and removes it from the static state for its kind.
         */
        private void notifyFailure(){
            if(!responded) {
                getOuter().fireError(errorCallback, 2, "POSITION_UNAVAILABLE");
            }
            unregister();
            if(oneShot){
                currentClient = null;
            }else{
                watchClients.remove(watchId);
            }
        }

        private void applyPriority(LocationRequest locReq) {
            int mode = getPriority();
            locReq.setPriority(mode);
        }

        /**
         * Maps the options to a fused-provider priority. highAccuracy wins outright, and
         * accuracyMode values outside 1 to 4 keep the balanced default.
         */
        private int getPriority() {
            int mode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            if(highAccuracy) {
                mode = LocationRequest.PRIORITY_HIGH_ACCURACY;
            } else {
                // accuracyMode option values 1 to 4
                switch (accuracyMode){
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
                }
            }
            return mode;
        }

        public void setWatchId(long id){
            watchId = id;
        }

        /**
         * Clearing stopped lets resume reuse a client that stop unregistered. The settings check
         * only attaches a listener, so location requests start here before its result is known;
         * that listener later starts the timer or reports failure.
         */
        public void register() {
            KonyApplication.getLogger().log(0, logTag, "register()");

            stopped = false;
            try {
                checkLocationSettings();
                if(useCurrentLocation){
                    getCurrentLocation();
                }else{
                    startLocationUpdates();
                }
            } catch (Exception e) {
                // Failures here are logged and reported through the error callback.
                KonyApplication.getLogger().log(0, logTag, e.getMessage());
                // responded guards against an error following an earlier success.
                if(!responded) {
                    getOuter().fireError(errorCallback, 2, "POSITION_UNAVAILABLE");
                }
                unregister();
                // Only the one-shot reference is cleared here.
                if(oneShot){
                    currentClient = null;
                }
            }

        }

        /**
         * Undoes whichever delivery register used: it removes updates for the PendingIntent or the
         * callback, or cancels an in-flight current-location request. It then cancels the timer
         * and marks the client stopped, which turns later callbacks and timer runs into no-ops.
         */
        public void unregister() {
            KonyApplication.getLogger().log(0, logTag, "unregister()");
            try{
                if(!useCurrentLocation) {
                    if (improveBackgroundFrequency) {
                        fusedClient.removeLocationUpdates(getPendingIntent());
                    } else {
                        fusedClient.removeLocationUpdates(locationCallback);
                    }
                }else{
                    if(cancellationSource!=null) {
                        cancellationSource.cancel();
                        cancellationSource = null;
                    }
                }
            }catch(Exception e){
                KonyApplication.getLogger().log(0, logTag, e.getMessage());
            }
            cancelTimer();
            stopped = true;
        }

        /**
         * Called on the VM thread when the timer expires. It does nothing without an error
         * callback, even for a one-shot client.
         */
        public void onTimeout(){
            KonyApplication.getLogger().log(0, logTag, "run(TIMEOUT)");
            if(stopped){
                return;
            }
            if(errorCallback != null) {
                if(!responded){
                    // Error code 3 TIMEOUT, suppressed once a location was delivered.
                    getOuter().fireError(errorCallback, 3, "TIMEOUT");
                }
                if (oneShot) {
                    unregister();
                    currentClient = null;
                } else {
                    // A watch re-arms the timer, so it can report TIMEOUT again for each further
                    // window without a fix.
                    restartTimer();
                }
            }
        }

        /**
         * Asks the settings client whether the device settings satisfy a request built with this
         * client's priority. The result arrives asynchronously and leads to one of three outcomes:
         * satisfied, resolvable by a system dialog, or failed.
         */
        protected void checkLocationSettings() {

            LocationRequest mLocationRequest = new LocationRequest();
            applyPriority(mLocationRequest);

            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

            builder.setAlwaysShow(true);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(KonyMain.getAppContext()).checkLocationSettings(mLocationSettingsRequest);

            result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        KonyApplication.getLogger().log(0, logTag, "Status code :"+CommonStatusCodes.SUCCESS);

                        // In ensureSettings mode, success is reported without a location;
                        // otherwise the timeout clock starts only once the settings are known to
                        // be satisfied.
                        if(returnImmediately){
                            getOuter().fireSuccess(successCallback);
                        }else {
                            // All location settings are satisfied. The client can initialize location requests here.
                            startTimer();
                        }
                    } catch (ApiException exception) {
                        KonyApplication.getLogger().log(0, logTag, "Status code :"+exception.getStatusCode());
                        switch (exception.getStatusCode()) {
                            // The settings can be fixed by a system dialog, but it is shown only
                            // when requestModifyLocationSettings was set.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                if(requestSettingsChange) {
                                    final ActivityResultListener listener = new ActivityResultListener() {

                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
											// Registering null for this request code detaches the
											// listener after its single use.
											if(KonyMain.getActivityContext() != null) {
                                                KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);
                                            }
											synchronized (counterLock) {
												requestCounter--;
											}
                                            // For a location request no further action is needed
                                            // after OK, because updates were already requested in
                                            // register.
                                            if (resultCode == Activity.RESULT_OK) {
                                                KonyApplication.getLogger().log(0, logTag,
                                                        "OK is selected by the user");
                                                if(returnImmediately){
                                                    getOuter().fireSuccess(successCallback);
                                                }
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                if (errorCallback != null) {
                                                    KonyApplication.getLogger().log(0, logTag, "NO THANKS is selected by the user");
                                                    if (returnImmediately) {
                                                        // ensureSettings reports code 1113 when the dialog
                                                        // is declined; a location request fails with
                                                        // POSITION_UNAVAILABLE instead.
                                                        getOuter().fireError(errorCallback, 1113);
                                                    } else {
                                                        notifyFailure();
                                                    }
                                                }

                                            }
                                        }

                                    };

                                    try {
                                        int reqcode;
									    // The request code is 5111 plus the number of open
									    // dialogs: the first gets 5112, a second concurrent one
									    // gets 5113, and the counter drops again when each result
									    // arrives.
									    synchronized (counterLock){
										    requestCounter++;
											reqcode = 5111;
											reqcode += requestCounter;
										}
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        KonyMain konyMainInstance = KonyMain.getActContext();
                                        konyMainInstance.registerActivityResultListener(reqcode, listener);
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        // The dialog result comes back through the activity to the
                                        // listener registered above under the same code.
                                        resolvable.startResolutionForResult(KonyMain.getActivityContext(), reqcode);
                                    } catch (IntentSender.SendIntentException e) {
                                        KonyApplication.getLogger().log(0, logTag, "Error in creating settings dialog");
                                        notifyFailure();
                                    }
                                }else{
                                    // The dialog is not allowed: ensureSettings reports 1111, and
                                    // a location request fails.
                                    if (returnImmediately) {
                                        getOuter().fireError(errorCallback, 1111);
                                    } else {
                                        notifyFailure();
                                    }
                                }
                                break;
                            default:
                                // SETTINGS_CHANGE_UNAVAILABLE is reported as 1112; any other
                                // status is passed on as its raw code.
                                int status = 1112;
                                // Usually should not come here. This is an exceptional case
                                if(exception.getStatusCode()!=LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE){
                                    status = exception.getStatusCode();
                                    KonyApplication.getLogger().log(0, logTag, "Usually exception should not come here. This is an exceptional case with status code is "+status);
                                }

                                if (returnImmediately) {
                                    getOuter().fireError(errorCallback, status);
                                }else{
                                    notifyFailure();
                                }
                                break;
                        }
                    }
                }
            });

        }

        /**
         * Shared by the callback and broadcast paths. Null fixes and stopped clients are ignored.
         * A one-shot client stops after the first fix, while a watch keeps running and restarts
         * its timeout. Nothing happens when there is no success callback.
         */
        public void onLocation(Location location){

            if(location != null){
                KonyApplication.getLogger().log(0, logTag, "onLocationChanged() location=" + location);
            } else {
                return;
            }
            if(stopped){
                return;
            }
            if(successCallback!=null) {
                if(!responded){
                    getOuter().fireSuccess(successCallback, location);
                }
                if(oneShot){
                    unregister();
                    currentClient = null;
                }else{
                    restartTimer();
                }
            }
        }

        /**
         * Path for one-shot requests with getActiveLocation: a single fresh fix at the chosen
         * priority, with no cached-fix or maximumAge check.
         */
        public void getCurrentLocation(){
            if(stopped){
                KonyApplication.getLogger().log(0, logTag, "onConnected(): locServClient is null");
                return;
            }
            KonyApplication.getLogger().log(0, logTag, "onConnected(): Checking for getCurrentLocation...");
            // Kept in a field so unregister can cancel the request if it is still pending.
            cancellationSource = new CancellationTokenSource();
            fusedClient.getCurrentLocation(getPriority(),cancellationSource.getToken()).addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    Location location = null;
                    if (task.getResult() != null) {
                        location = task.getResult();
                        KonyApplication.getLogger().log(0, logTag, "onConnected(): getCurrentLocation is found. Executing success callback with location="+ location);
                    }
                    // A successful task may still hold no location; success then fires with null.
                    getOuter().fireSuccess(successCallback, location );
                    responded = true;
                    unregister();
                    currentClient = null;
                }else{
                    notifyFailure();
                }

            });
        }
        /**
         * Gives anonymous listeners inside the client access to fireSuccess and fireError on the
         * manager.
         */
        final GooglePlayLocationManager getOuter() {
            return GooglePlayLocationManager.this;
        }

    }

    /**
     * Routes a broadcast batch to a client. Only the first fix is used. Watch id 0 selects the
     * one-shot client, and any other id is looked up in watchClients.
     */
    private static void dispatchLocation(List<Location> locations, long watchID)
    {
        if (locations != null && locations.size() > 0)
        {
            Location location = locations.get(0);

            if (watchID == 0)
            {
                LocationClient locationClient = currentClient;
                if (locationClient != null) { locationClient.onLocation(location); }
            }
            else if (watchClients != null && watchClients.size() > 0)
            {
                LocationClient locationClient = watchClients.get(watchID);
                if (locationClient != null) { locationClient.onLocation(location); }
            }
        }
    }

    @Override
    public void resume() {
        // register runs the settings check and the location requests again for every client that
        // is not paused.
        if(currentClient != null && !currentClient.paused){
            currentClient.register();
        }
        if(watchClients != null && watchClients.size() > 0){
            Collection<LocationClient> values = watchClients.values();
            for(LocationClient client : values){
                if(!client.paused){
                    client.register();
                }
            }
        }
    }

    @Override
    public void stop(boolean forceStop) {
        // forceStop also stops paused clients. Clients stay in currentClient and watchClients, so
        // a later resume can restart them.
        if(currentClient != null && (!currentClient.paused || forceStop) ){
            currentClient.unregister();
        }
        if(watchClients != null && watchClients.size() > 0){
            Collection<LocationClient> values = watchClients.values();
            for(LocationClient client : values){
                if(!client.paused || forceStop) {
                    client.unregister();
                }
            }
        }
    }

    @Override
    public boolean isWatching(long watchId) {
        // True only for ids still in the table; clearWatch and notifyFailure remove them.
        if(watchClients == null){
            return false;
        }
        return watchClients.containsKey(watchId);
    }

    @Override
    public void getCurrentPosition(Object successCallback, Object errorCallback, LuaTable options) {
        KonyApplication.getLogger().log(0, logTag, "getCurrentPosition(): options="+options);
        // Only one one-shot request runs at a time; the earlier one is stopped without a callback.
        if(currentClient != null){
            currentClient.unregister();
        }
        currentClient = new LocationClient(successCallback, errorCallback, options, true);
        currentClient.register();
    }

    @Override
    public long watchPosition(Object successCallback, Object errorCallback, LuaTable options, long watchId) {
        KonyApplication.getLogger().log(0, logTag, "watchPosition(): options="+options);
        LocationClient client = new LocationClient(successCallback, errorCallback, options, false);
        if(watchClients == null){
            watchClients = new Hashtable<Long, LocationClient>();
        }
        watchClients.put(watchId, client);
        client.setWatchId(watchId);
        client.register();
        return watchId;
    }

    @Override
    public void clearWatch(long watchId) {
        if (watchClients == null || watchClients.isEmpty()) {
            return;
        }
        // Removing the entry first means broadcasts that arrive later find no client.
        LocationClient client = watchClients.remove(Long.valueOf(watchId));
        if (client != null) {
            client.unregister();
        }
    }

    @Override
    public void ensureSettings(Object onSuccessCallback, Object onFailureCallback, LuaTable options) {
        // Only the settings check runs; its outcome goes to the callbacks, and no location is
        // requested.
        LocationClient client = new LocationClient(onSuccessCallback, onFailureCallback, options);
        client.returnImmediately = true;
        client.checkLocationSettings();
    }

    @Override
    public void onReceive(Intent intent, String ACTION_PROCESS_UPDATES) {

        final String action = intent.getAction();
        if (ACTION_PROCESS_UPDATES.equals(action)) {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                List<Location> locations = result.getLocations();
                long watchID = 0;
                Set<String> categories = intent.getCategories();
                if(categories!=null && categories.size() > 0) {
                    watchID = Long.parseLong(categories.toArray()[0].toString());
                }
                dispatchLocation(locations, watchID);
            }
        }
    }
}
