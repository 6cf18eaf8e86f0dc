/*
 * Maps the app's numeric permission ids and bit masks to Android manifest permission strings,
 * checks whether they are held, and runs the runtime permission prompt, reporting outcomes as the
 * result codes listed below. Each prompt goes through registerCallback, which stores the callback
 * under a request code that is passed to ActivityCompat.requestPermissions.
 * onRequestPermissionsResult must later be called with that code; it removes the callback and
 * sends it a code mapped from the grant array. Ids are resolved by resolvePermissions against
 * grantedList, which is the subset of PERMISSION_NAMES the manifest requests, and the results are
 * cached in permissionCache. requestPermissionBlocking and ensurePermission hold the calling
 * thread on a PermissionWaiter until that delivery arrives.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/*
 * Result codes: 50000 no permission required, 50001 denied, 50002 granted, 50004 permanently denied
 */
public class PermissionManager {

    /**
     * Parallel to PERMISSION_NAMES: the flag at index i is 2 to the power i and stands for the
     * name at index i, so both arrays must keep their 17 entries in the same order. For example, 4
     * is index 2, which is CAMERA.
     */
    private static final int[] BIT_FLAGS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};

    /**
     * This order sets the flag of each name and the order in which getGrantedPermissions lists
     * them. Adding a name needs a matching flag appended to BIT_FLAGS, since buildFlagMap and the
     * bit-mask case walk BIT_FLAGS by index.
     */
    private static final String[] PERMISSION_NAMES = {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR,
                                                      android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                                                      android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS,
                                                      android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                      android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                      android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
                                                      android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS, // Only valid for API 33

                                                      // Android 13 specific Permissions
                                                      android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_VIDEO,

            };

    /**
     * Created lazily by resolvePermissions. The key is the id or mask as passed in, and the value
     * is the resolved array.
     */
    private static HashMap<Integer, String[]> permissionCache;
    /**
     * Maps each request code to the callback of a prompt that is awaiting
     * onRequestPermissionsResult. An entry leaves when its result arrives, which frees the code
     * for reuse.
     */
    private static Hashtable<Integer, PermissionCallback> pendingCallbacks = new Hashtable<>();
    public static String TAG                   = "RuntimePermissions";
    /**
     * This declaration must stay above grantedList, because static fields initialize in text
     * order. Moved below, this explicit null would reset the cache that grantedList's initializer
     * just filled, and the next getGrantedPermissions call would query the package manager again.
     */
    static        ArrayList<String> grantedPermissions = null;
    // Known permissions declared in the manifest, looked up once
    private static ArrayList<String> grantedList = getGrantedPermissions();
    /**
     * Built during class initialization, after both arrays exist. It supplies the names in the
     * bit-mask case of resolvePermissions.
     */
    private static HashMap<Integer, String> flagToName = buildFlagMap();

    /**
     * Despite the name, the list holds the entries of PERMISSION_NAMES that the app's manifest
     * requests, not the ones the user has granted. It is computed once and then shared by
     * reference.
     */
    public static synchronized ArrayList<String> getGrantedPermissions()
    {
        // The method is synchronized on the class, so only one caller builds the list and later
        // callers get the same instance.
        if(grantedPermissions == null)
        {
            try
            {
                // GET_PERMISSIONS makes requestedPermissions hold the manifest's uses-permission
                // entries.
                PackageManager pm = KonyMain.getAppContext().getPackageManager();
                PackageInfo info = pm.getPackageInfo(KonyMain.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> requestedPermission = Arrays.asList(info.requestedPermissions);
                // Assigned only after getPackageInfo succeeds, so on NameNotFoundException the
                // field stays null, this call returns null, and the next call tries again.
                grantedPermissions = new ArrayList<>();

                // The loop walks PERMISSION_NAMES rather than the manifest list, so only the 17
                // known names can appear, in PERMISSION_NAMES order.
                for (String permissionName : PERMISSION_NAMES)
                {
                    if (requestedPermission.contains(permissionName))
                    {
                        grantedPermissions.add(permissionName);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                KonyApplication.getLogger().log(2, TAG, e.toString());
            }
        }

        return grantedPermissions;
    }

    /**
     * Pairs each flag with the name at the same index, for example 1 with READ_CALENDAR and 65536
     * with READ_MEDIA_VIDEO.
     */
    public static HashMap<Integer, String> buildFlagMap()
    {
        HashMap<Integer, String> flagMap = new HashMap<>();

        for (int i = 0; i < BIT_FLAGS.length; i++) {
            flagMap.put(BIT_FLAGS[i], PERMISSION_NAMES[i]);
        }

        return flagMap;
    }

    /*
     * Callback that stores the result and wakes the waiting thread
     */
    private static class PermissionWaiter implements PermissionCallback {
        /**
         * Integer.MIN_VALUE marks that no answer has arrived yet. No result code uses this value,
         * so requestPermissionBlocking keeps waiting while it is unchanged.
         */
        int result = Integer.MIN_VALUE;

        /**
         * Synchronized on the waiter, the same monitor the waiting thread holds, so the store and
         * notify cannot fall between that thread's check and its wait.
         */
        @Override
        public synchronized void onResult(int res) {
            result = res;
            // notify wakes a single thread, which is enough because each blocking request creates
            // its own waiter.
            notify();
        }
    }

    /**
     * Callbacks that are also PermissionLib.PermissionCallback instances can receive
     * per-permission results; every other implementation gets a single code through onResult.
     */
    public interface PermissionCallback {
        /*
         * Generic callback to tell how the permission was resolved
         */
        void onResult(int permissionResult);
    }

    /*
     * Stores the callback under the lowest request code not pending and returns that code
     */
    private static int registerCallback(PermissionCallback callback) {
        // Locks the table itself so that the search and the put form one step. Hashtable
        // synchronizes single calls only, so without this lock two callers could claim the same
        // code.
        synchronized (pendingCallbacks) {
            int requestCode = 0;
            // Scans upward from 0: with codes 0, 1 and 3 pending, the loop stops at 2. Codes stay
            // small because delivered results remove their entries.
            while (pendingCallbacks.containsKey(requestCode)) {
                requestCode++;
            }
            pendingCallbacks.put(requestCode, callback);
            return requestCode;
        }
    }

    /*
     * Resolve a permission id to the declared AndroidManifest permission strings
     */
    private static synchronized String[] resolvePermissions(int permission) {

        // Lazy creation runs under the class lock that this synchronized method holds.
        if (permissionCache == null) {
            permissionCache = new HashMap<>();
        }

        // A cached null, meaning an id that resolved to nothing, looks the same as a miss, so such
        // ids are resolved again on every call.
        String[] permissionStrList = permissionCache.get(permission);

        if (permissionStrList == null) {
            // Only names present in grantedList are added, so a permission the manifest lacks is
            // left out rather than requested.
            ArrayList<String> permissions = new ArrayList<>(3);

            switch (permission) {
                case 1021:
                    // Background location requires foreground location permission, too
                    if (grantedList.contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        permissions.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                // There is no break above, so id 1021 falls into this case. With all three
                // declared, 1021 yields BACKGROUND_LOCATION, COARSE_LOCATION and FINE_LOCATION in
                // that order, while 1001 yields only the last two.
                case 1001:
                    if (grantedList.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    if (grantedList.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    break;
                case 1003:
                    if (grantedList.contains(android.Manifest.permission.CAMERA)) {
                        permissions.add(android.Manifest.permission.CAMERA);
                    }
                    break;
                case 1005:
                    if (grantedList.contains(android.Manifest.permission.READ_CONTACTS)) {
                        permissions.add(android.Manifest.permission.READ_CONTACTS);
                    }
                    if (grantedList.contains(android.Manifest.permission.WRITE_CONTACTS)) {
                        permissions.add(android.Manifest.permission.WRITE_CONTACTS);
                    }
                    if (grantedList.contains(android.Manifest.permission.GET_ACCOUNTS)) {
                        permissions.add(android.Manifest.permission.GET_ACCOUNTS);
                    }
                    break;
                case 1007:
                    if (grantedList.contains(android.Manifest.permission.READ_CALENDAR)) {
                        permissions.add(android.Manifest.permission.READ_CALENDAR);
                    }
                    if (grantedList.contains(android.Manifest.permission.WRITE_CALENDAR)) {
                        permissions.add(android.Manifest.permission.WRITE_CALENDAR);
                    }
                    break;
                case 1009:
                    if (grantedList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (grantedList.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                // Id 1011 adds nothing, so it resolves to null, and the check and request methods
                // report 50001 for it.
                case 1011:
                    break;
                case 1022:
                    if (grantedList.contains(android.Manifest.permission.POST_NOTIFICATIONS)) {
                        permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
                    }
                    break;
                case 1023:
                    if (grantedList.contains(android.Manifest.permission.READ_MEDIA_IMAGES)) {
                        permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
                    }
                    if (grantedList.contains(android.Manifest.permission.READ_MEDIA_AUDIO)) {
                        permissions.add(android.Manifest.permission.READ_MEDIA_AUDIO);
                    }
                    if (grantedList.contains(android.Manifest.permission.READ_MEDIA_VIDEO)) {
                        permissions.add(android.Manifest.permission.READ_MEDIA_VIDEO);
                    }
                    break;
                // Any other id is read as a mask of BIT_FLAGS: 6 (2 + 4) selects WRITE_CALENDAR
                // and CAMERA, each only if declared. The explicit ids above never reach this case,
                // so 1003 means CAMERA and is not treated as a mask.
                default:
                    // Bit flag permission check
                    for (int i = 0; i < BIT_FLAGS.length; i++) {

                        int flag = BIT_FLAGS[i];

                        if ((permission & flag) == flag && grantedList.contains(PERMISSION_NAMES[i])) {
                            permissions.add(flagToName.get(flag));
                        }
                    }
                    break;
            }

            // An empty list leaves the result as null rather than an empty array, and callers
            // treat null as 50001.
            if (!permissions.isEmpty()) {
                permissionStrList = new String[permissions.size()];
                permissions.toArray(permissionStrList);
            }
            permissionCache.put(permission, permissionStrList);
        }
        return permissionStrList;
    }

    /*
     * Convenience method for ensuring permission is granted (prompt if needed)
     * Throws explicit error if permission is denied.
     */
    public static int ensurePermission(int permission, String explanation) {


        // Only 50001 leads to a prompt; 50000 (id -1) and 50002 are returned at once.
        int result = checkPermission(permission);
        if (result == 50001) {

            // Permission may never have been requested
            result = requestPermissionBlocking(permission);

            // A PermissionWaiter is not a PermissionLib callback, so onRequestPermissionsResult
            // gives it resultFromGrants. The blocking call therefore yields 50001 or 50002, and
            // 50001 becomes LuaError 2300 carrying the caller's explanation.
            if (result == 50001) {
                throw new LuaError(2300, "PermissionError", explanation);
            }
        }
        return result;
    }

    /*
     * Checks if a permission is granted
     */
    public static int checkPermission(int permission) {

        // -1 means no permission is needed, and it is checked before any resolution.
        if (permission == -1) {
            return 50000;
        }

        String[] permissionStr = resolvePermissions(permission);
        Context ctx = KonyMain.getAppContext();

        // An unresolvable id and a missing app context both count as denied.
        if (permissionStr == null || ctx == null) {
            return 50001;
        }

        int result = 50002;

        // Every name must be granted. The first denied one gives 50001: for id 1001, COARSE
        // granted and FINE denied results in 50001.
        for (String permissionName : permissionStr) {
            if (ActivityCompat.checkSelfPermission(ctx, permissionName) == PackageManager.PERMISSION_DENIED) {
                result = 50001;
                break;
            }
        }

        return result;
    }

    /*
     * Prompts user to approve permission and blocks until the result arrives.
     */
    private static int requestPermissionBlocking(int permission) {

        if (permission == -1) {
            return 50000;
        }

        String[] permissionStr = resolvePermissions(permission);
        Activity act = KonyMain.getActivityContext();

        // Same early outcomes as checkPermission, except that it needs the current activity,
        // because the prompt is shown from one.
        if (permissionStr == null || act == null) {
            return 50001;
        }

        // Blocks the calling thread until onRequestPermissionsResult delivers this request code.
        // If called on the thread that makes that delivery, the method never returns.
        PermissionWaiter result = new PermissionWaiter();

        // Request code for this permission request; stores the response callback
        int requestCode = registerCallback(result);

        // Prompt user to grant permission
        ActivityCompat.requestPermissions(act, permissionStr, requestCode);

        // result is checked under the waiter's lock, so an answer delivered before this thread
        // reaches wait is seen and the loop is skipped. The loop also absorbs spurious wakeups,
        // and interrupts are swallowed, so the method returns only after onResult has run.
        synchronized (result) {
            while (result.result == Integer.MIN_VALUE) {
                try {
                    KonyApplication.getLogger().log(0, "RuntimePermissions", "Waiting for permission");
                    result.wait();
                }

                catch (InterruptedException e) {
                    // Discard
                }
            }
        }
        return result.result;
    }

    /*
     * Prompts user to approve permission.
     * The callback receives the result.
     */
    public static void requestPermission(final int permission, final PermissionCallback callback) {

        if (permission == -1) {
            // Even this immediate outcome is posted to the VM handler rather than invoked inline;
            // id -1 reports 50000.
            KonyMain.getVmHandlerHolder().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(50000);
                }
            });
            return;
        }

        String[] permissionStr = resolvePermissions(permission);
        Activity act = KonyMain.getActivityContext();

        // A null resolution or a missing activity reports 50001 through the same handler, and no
        // request code is taken.
        if (permissionStr == null || act == null) {
            KonyMain.getVmHandlerHolder().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(50001);
                }
            });
            return;
        }

        // Request code for this permission request; stores the response callback
        int requestCode = registerCallback(callback);

        // Prompt user to grant permission
        ActivityCompat.requestPermissions(act, permissionStr, requestCode);
    }

    /*
     * Map the integer pass-fail result
     */
    private static int resultFromGrants(int[] grantResults) {
        int result = 50002;

        // Android passes an empty array when the request is interrupted, and that counts as
        // denied.
        if (grantResults.length == 0) {
            return 50001;
        }
        else {
            // A single denial decides the result: [GRANTED, DENIED] gives 50001.
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_DENIED) {
                    result = 50001;
                    break;
                }
            }
        }

        return result;
    }

    /*
     * Maps the individual granted permissions responses
     */
    private static int[] mapGrantResults(String[] permissions, int[] grantResults) {

        // Produces one code per entry, with permissions indexed in parallel. For example,
        // [GRANTED, DENIED] for CAMERA and READ_CONTACTS gives [50002, 50001], or [50002, 50004]
        // if the contacts prompt can no longer be shown.
        final int len = grantResults.length;
        int[] results = new int[len];

        for (int i = 0; i < len; i++) {
            int result = grantResults[i];

            if (result == PackageManager.PERMISSION_DENIED) {
                result = 50001;

                // Checked only after a denial, because shouldShowRequestPermissionRationale is
                // also false for a permission that was never requested.
                if (isPermanentlyDenied(permissions[i])) {
                    result = 50004;
                }
            }
            else {
                result = 50002;
            }
            results[i] = result;
        }
        return results;
    }

    /*
     * Check if user denies permission with "never ask again"
     */
    private static boolean isPermanentlyDenied(String permission) {
        boolean permanentlyDenied = false;
        KonyMain ctx = KonyMain.getActContext();

        // Below API 23 (M), permissions are granted at install time, so there is no prompt to
        // suppress. A missing activity also returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx == null) {
            return permanentlyDenied;
        }

        // After a denial, a false rationale flag means the system will not show the prompt again.
        if (!((AppCompatActivity) ctx).shouldShowRequestPermissionRationale(permission)) {
            permanentlyDenied = true;
        }
        return permanentlyDenied;
    }

    /*
     * Map the integer pass-fail result
     */
    private static int permanentDenialResult(String[] permissions, int[] grantResults) {
        int result = 50002;

        if (grantResults.length == 0) {
            return 50001;
        }
        else {
            // Unlike mapGrantResults, this folds everything into one code. A plain denial sets
            // 50001 and the scan continues, while the first permanent denial ends it with 50004.
            // [DENIED with rationale, DENIED never-ask] gives 50004; [GRANTED, DENIED with
            // rationale] gives 50001.
            for (int i = 0; i < grantResults.length; i++) {

                int grant = grantResults[i];

                if (grant == PackageManager.PERMISSION_DENIED) {
                    result = 50001;

                    // A permanently denied permission ends the check
                    if (isPermanentlyDenied(permissions[i])) {
                        result = 50004;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /*
     * Handles the result of a permission request
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Removing the entry frees the code for registerCallback. An unknown or already delivered
        // code yields null, and nothing is called.
        PermissionCallback callback = pendingCallbacks.remove(requestCode);

        if (callback instanceof PermissionLib.PermissionCallback) {

            PermissionLib.PermissionCallback permissionCallback = (PermissionLib.PermissionCallback)callback;

            // supportMultiple takes precedence over neverAskAgain. Such a callback gets
            // per-permission codes through onPermissionResults and never gets onResult.
            if (permissionCallback.supportMultiple) {
                int[] permissionResults = mapGrantResults(permissions, grantResults);
                permissionCallback.onPermissionResults(permissions, permissionResults);
            }
            else if (permissionCallback.neverAskAgain) {
                int result = permanentDenialResult(permissions, grantResults);
                permissionCallback.onResult(result);
            }
            else {
                int result = resultFromGrants(grantResults);
                permissionCallback.onResult(result);
            }
        }
        else if (callback != null) {
            // Plain callbacks, including PermissionWaiter, see only 50001 or 50002; permanent
            // denial is not reported to them.
            int result = resultFromGrants(grantResults);
            callback.onResult(result);
        }
    }

    /*
     * Check if permission type is supported on current device version
     * @return true if supported
     */
    public static boolean isSupportedRequest(int permission) {
        boolean hasPermission = false;

        // Bit-mask ids and any id not listed here return false.
        switch (permission) {
            // Always supported
            case 1001:
            case 1003:
            case 1005:
            case 1007:
            case 1009:
            case 1011:
            case 1021:
                hasPermission = true;
                break;
            case 1022:
            case 1023:
                // 1022 and 1023 resolve to POST_NOTIFICATIONS and the READ_MEDIA permissions,
                // which exist only from API 33 (TIRAMISU).
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    hasPermission = true;
                }
                break;
            default:
                break;
        }
        return hasPermission;
    }


    /*
     * Check if a certain AndroidManifest string is already granted.
     */
    public static int checkPermissionName(String permissionName) {
        // Checks the name directly, bypassing resolvePermissions and grantedList, so it accepts
        // any manifest string. The result is only ever 50002 or 50001.
        int result = 50002;
        Context ctx = KonyMain.getAppContext();

        if (ActivityCompat.checkSelfPermission(ctx, permissionName) == PackageManager.PERMISSION_DENIED) {
            result = 50001;
        }
        return result;
    }

    /*
     * Show the prompt for a single permission.
     * Callback returns the user's selection in the dialog.
     */
    public static void requestPermissionByName(final String permissionStr, final PermissionCallback callback) {

        // No manifest filtering happens here: the name goes to Android as given. Without an
        // activity, the callback gets 50001 through the VM handler.
        Activity act = KonyMain.getActivityContext();
        if (act == null) {
            KonyMain.getVmHandlerHolder().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(50001);
                }
            });
            return;
        }

       // Request code for this permission request; stores the response callback
        int requestCode = registerCallback(callback);

        // Show permission dialog
        ActivityCompat.requestPermissions(act, new String[] {permissionStr}, requestCode);
    }

    /**
     * Request for instanced permissions
     */
    public static void requestPermissions(final String[] permissions, final PermissionCallback callback) {

        Activity act = KonyMain.getActivityContext();
        if (act == null) {
            KonyMain.getVmHandlerHolder().post(new Runnable() {
                @Override
                public void run() {
                    // The array has one entry per requested name, the same length
                    // onPermissionResults receives on the prompt path.
                    int[] result = new int[permissions.length];
                    Arrays.fill(result, 50001);

                    // Without an activity, PermissionLib callbacks get per-permission results;
                    // other callbacks get 50001.
                    if (callback instanceof PermissionLib.PermissionCallback) {
                        PermissionLib.PermissionCallback permissionCallback = (PermissionLib.PermissionCallback)callback;
                        permissionCallback.onPermissionResults(permissions, result);
                    }
                    else if (callback != null) {
                        callback.onResult(50001);
                    }
                }
            });
            return;
        }

        // Request code for this permission request; stores the response callback
        int requestCode = registerCallback(callback);

        // Show permission dialog
        ActivityCompat.requestPermissions(act, permissions, requestCode);
    }

    /**
     * Check if the app is exempt from auto-revoke of permissions
     * This feature is introduced in Android 11 or SDK 30 and above
     * @return true if exempted or running on older SDK
     */
    public static boolean isAutoRevokeExempt() {
        boolean autoExempt = true;

        // isAutoRevokeWhitelisted exists only from API 30 (R), hence the guard. Older versions
        // have no auto-revoke and report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PackageManager manager = KonyMain.getAppContext().getPackageManager();
            autoExempt = manager.isAutoRevokeWhitelisted();
        }
        return autoExempt;
    }
}
