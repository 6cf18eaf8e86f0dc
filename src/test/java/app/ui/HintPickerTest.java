/*
 * Installs the fake Play services before the app starts, so the start sends a hint-picker request
 * through an IntentSender. The test answers that request with a credential as the activity result
 * and checks that the script's callback gets it after the three argument errors.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.Credential;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * kony.gms.requestHint: the phone/e-mail picker starts for a result, and the chosen credential
 * reaches the script's callback; bad arguments raise 100, 101, 102.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPlayServicesAvailability.class)
@AppRunner.App("src/test/apps/hint")
public class HintPickerTest {
    @Test
    public void theChosenHintReachesTheCallback() {
        PlayServices.install();
        KonyMain main = AppHarness.start();
        ShadowActivity.IntentSenderRequest picker = shadowOf((Activity) main).getLastIntentSenderRequest();
        // The picker's request code is one more than KonyMain.hintRequestCode, and the result must
        // be sent back with that same code.
        assertEquals(KonyMain.hintRequestCode + 1, picker.requestCode);
        // The result carries a Credential under Credential.EXTRA_KEY, with the phone number as its
        // id and a display name.
        Intent data = new Intent().putExtra(Credential.EXTRA_KEY,
                new Credential.Builder("+15551234567").setName("Ann Lee").build());
        shadowOf((Activity) main).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, data);
        // Waits up to 5000 ms for the fourth print; the hint line is printed after the three
        // argument errors.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("caught 100", "caught 101", "caught 102", "hint 7011 +15551234567 Ann Lee"),
                AppHarness.prints());
    }
}
