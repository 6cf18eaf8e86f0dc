/*
 * Makes the biometric shadow report that authentication is possible, starts the app and completes
 * the prompt successfully once the script has shown it. The script's prints then show the status
 * check, an authenticate call refused for bad arguments, and the success callback.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.hardware.biometrics.BiometricManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/biometric")
public class BiometricAuthTest {
    @Test
    public void theSensorsAnswerReachesTheScriptsCallback() {
        ShadowBiometricManager sensor = Shadow.extract(
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // Set before start so the script's first status query already sees a usable sensor.
        sensor.setCanAuthenticate(true);
        AppHarness.start();
        AppHarness.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 5000);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        assertEquals(Arrays.asList("status 5000", "caught Invalid arguments for authenticate()",
                "auth 5000 Authentication Success"), AppHarness.prints());
    }
}
