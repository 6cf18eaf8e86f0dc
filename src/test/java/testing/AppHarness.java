package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the program as Android does (its main Activity) and reads what the scripts print. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Launches KonyMain and waits until the VM has run the app's scripts. */
    public static KonyMain start() {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        waitFor(() -> KonyMain.vmReadyFlag == 1, 20000);
        return activity;
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Has the VM run a script file of the app (as importScripts does); the error, or null. */
    public static KonyJSException require(String file) {
        AtomicReference<Object> result = new AtomicReference<>();
        KonyMain.getVmHandlerHolder().post(() -> ((KonyJavaScriptVM) KonyMain.getScriptVM()).runScript("require", file,
                (msg, code, ex) -> result.set(ex == null ? "ok" : ex)));
        if (!waitFor(() -> result.get() != null, 20000)) {
            throw new AssertionError("script " + file + " did not finish");
        }
        return result.get() instanceof KonyJSException ? (KonyJSException) result.get() : null;
    }

    /**
     * The user answers the activity's last permission request as the system hands it back: the permissions are
     * granted (or not) and the answer comes as the result of the request, which ends it.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** What the scripts printed (kony.print), in order. */
    public static List<String> prints() {
        return ShadowLog.getLogsForTag("KonyJS").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The runtime's error lines. */
    public static List<String> errors() {
        return ShadowLog.getLogs().stream().filter(l -> l.type >= Log.ERROR)
                .map(l -> l.tag + ": " + l.msg).collect(Collectors.toList());
    }
}
