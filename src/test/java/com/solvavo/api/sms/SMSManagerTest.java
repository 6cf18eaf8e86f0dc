package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/sms")
public class SMSManagerTest {
    @Test
    public void aListenerThatPlayServicesRefusesIsToldSo() {
        AppHarness.start();
        AtomicReference<Object> error = new AtomicReference<>();
        KonyMain.getVmHandlerHolder().post(() -> {
            try {
                SMSManager.getInstance().startSMSListener(new Object[]{"cb"});
            } catch (LuaError e) {
                error.set(e.getErrorCode());
            }
            SMSManager.getInstance().startSMSListener(new Object[]{KonyJSVM.getGlobal("onSms")});
        });
        AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 10000);
        assertEquals(101, error.get());
        assertEquals(Arrays.asList("sms 2 SMS_LISTENER_REGISTRATION_FAILURE"), AppHarness.prints());
    }
}
