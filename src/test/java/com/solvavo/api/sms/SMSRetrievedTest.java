package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowSmsRetriever;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/sms")
@Config(shadows = ShadowSmsRetriever.class)
public class SMSRetrievedTest {
    @Test
    public void theRetrievedSmsReachesTheListenerWithItsCode() {
        AppHarness.start();
        KonyMain.getVmHandlerHolder().post(() ->
                SMSManager.getInstance().startSMSListener(new Object[]{KonyJSVM.getGlobal("onSms")}));
        AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 10000);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is 482913 FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 10000);
        assertEquals(Arrays.asList("sms 1 SMS_LISTENER_REGISTRATION_SUCCESS",
                "sms 0 SMS_RETRIEVED_SUCCESSFULLY 482913"), AppHarness.prints());
    }
}
