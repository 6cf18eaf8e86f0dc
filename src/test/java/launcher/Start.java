package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;
import testing.gms.ShadowSmsRetriever;

/**
 * The start command: runs the app folder given as app.dir, prints what its scripts print and the
 * runtime's errors, then saves the window as a PNG (app.png). The device has Google Play services
 * (-Dapp.gms=false: none); -Dapp.location=lat,lon gives it that position and the location permissions.
 * After the start: -Dapp.sms=TEXT delivers that SMS (SMS_RETRIEVED, as Play services do), -Dapp.grant=true|false
 * answers the last permission request, -Dapp.installStates=2,11 sends those install states (as the Play Store does).
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class, testing.ShadowRealTabHost.class,
        testing.ShadowRealTabHost.ShadowRealTabSpec.class, ShadowSmsRetriever.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        // The device's media player: every source plays for app.mediaMillis.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                Integer.getInteger("app.mediaMillis", 3000), 0));
        if (!"false".equals(System.getProperty("app.gms"))) {
            PlayServices.install();
        }
        if (System.getProperty("app.location") != null) {
            PlayServices.grantLocation();
        }
        KonyMain activity = AppHarness.start();
        View root = activity.getWindow().getDecorView();
        settle(root);
        if (System.getProperty("app.sms") != null) {
            ShadowSmsRetriever.deliver(System.getProperty("app.sms"));
            settle(root);
        }
        if (System.getProperty("app.grant") != null && shadowOf(activity).getLastRequestedPermission() != null) {
            AppHarness.answerPermissions(activity, Boolean.getBoolean("app.grant"));
            settle(root);
        }
        if (System.getProperty("app.installStates") != null) {
            for (String state : System.getProperty("app.installStates").split(",")) {
                Intent update = new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS");
                update.putExtra("package.name", activity.getPackageName());
                update.putExtra("install.status", Integer.parseInt(state.trim()));
                activity.sendBroadcast(update);
            }
            settle(root);
        }
        ShadowLog.getLogs().stream()
                .filter(l -> l.tag.equals("KonyJS") || l.type >= Log.ERROR)
                .forEach(l -> out.println(l.tag.equals("KonyJS") ? l.msg : l.tag + ": " + l.msg.split("\n")[0]));
        Bitmap bitmap = draw(root);
        String png = System.getProperty("app.png", "window.png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("window saved to " + png);
    }

    /**
     * Runs the app for app.wait ms; the app's clock (Robolectric's) moves on with the time that passes, and the
     * window is drawn as a frame would be after each step, so its view animations run with the clock.
     */
    private static void settle(View root) throws InterruptedException {
        for (long end = System.currentTimeMillis() + Long.getLong("app.wait", 2000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            draw(root);
            Thread.sleep(10);
        }
    }

    /** The window drawn at the clock's time (its drawing time, which only a real frame sets otherwise). */
    private static Bitmap draw(View root) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
