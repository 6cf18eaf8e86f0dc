package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * The start command: runs the app folder given as app.dir, prints what its scripts print and the
 * runtime's errors, then saves the window as a PNG (app.png). The device has Google Play services
 * (-Dapp.gms=false: none); -Dapp.location=lat,lon gives it that position and the location permissions.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class, testing.ShadowRealTabHost.class,
        testing.ShadowRealTabHost.ShadowRealTabSpec.class})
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
        long settle = Long.getLong("app.wait", 2000);
        // the app's clock (Robolectric's) moves on with the time that passes, so delayed work runs
        for (long end = System.currentTimeMillis() + settle; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ShadowLog.getLogs().stream()
                .filter(l -> l.tag.equals("KonyJS") || l.type >= Log.ERROR)
                .forEach(l -> out.println(l.tag.equals("KonyJS") ? l.msg : l.tag + ": " + l.msg.split("\n")[0]));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("app.png", "window.png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("window saved to " + png);
    }
}
