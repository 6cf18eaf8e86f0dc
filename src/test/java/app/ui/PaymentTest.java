/*
 * Runs the payment script three times. With no payments answer set, the first run and the first
 * require end in error codes. After an answer is set on PaymentsClient, the next require hands its
 * transaction id, token and card network to the script. The printed lines are compared by
 * position.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentsClient;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/payment")
public class PaymentTest {
    @Test
    public void nothingIsPaidUntilTheTestSetsAPaymentThenItsDataReachesTheScript() {
        AppHarness.start();
        // The wait's result is not checked. A short list simply fails the assertion below.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        List<String> first = new ArrayList<>(AppHarness.prints());
        // The three start-up lines are sorted before comparing, so their order does not matter.
        Collections.sort(first);
        assertEquals(Arrays.asList("caught 100", "payment error 102", "ready false"), first);
        // No answer has been set yet, so this require adds the fourth line, "payment error 105".
        AppHarness.require("more/pay.js");
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000);
        // The payment data carries transaction "txn-1", token "tok-1" and a VISA card. The script
        // prints the network as KONY_PAYMENT_NETWORK_VISA.
        PaymentsClient.setStandInAnswer(true, new PaymentData("txn-1", new PaymentMethodToken(1, "tok-1"),
                new CardInfo("VISA", 1, null), null));
        AppHarness.require("more/pay.js");
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 5000);
        assertEquals(Arrays.asList("payment error 105", "paid txn-1 tok-1 KONY_PAYMENT_NETWORK_VISA"),
                AppHarness.prints().subList(3, 5));
    }
}
