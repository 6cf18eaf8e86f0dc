/*
 * Receives SMS Retriever broadcasts and routes each outcome to one of the listener configs that
 * SMSManager keeps in its static lists. A success that carries a consent intent takes the oldest
 * user-consent config, removes it from the shared lists and hands it to SMSManager to show the
 * consent dialog. A success without one passes the message text to the oldest retriever-based
 * config. Timeout, error and developer-error statuses become SMSManager status codes for one
 * config, and any other status goes to the newest config of all.
 */
package com.solvavo.api.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyApplication;

import static com.solvavo.api.sms.SMSManager.SMSLISTENER_TYPE_ALL;
import static com.solvavo.api.sms.SMSManager.SMSLISTENER_TYPE_CURRENT;
import static com.solvavo.api.sms.SMSManager.SMSLISTENER_TYPE_RETRIEVER_BASED;
import static com.solvavo.api.sms.SMSManager.SMS_DEVELOPER_ERROR;
import static com.solvavo.api.sms.SMSManager.SMS_ERROR;
import static com.solvavo.api.sms.SMSManager.SMS_TIMEOUT;
import static com.solvavo.api.sms.SMSManager.SMS_UNKNOWN_ERROR;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            // Without a status the outcome can't be classified, so the broadcast is dropped.
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (smsRetrieverStatus == null) {
                return;
            }
            // Whether this intent is present decides below whether a success is handled as a
            // user-consent message or a retriever-based one.
            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            int statusCode = smsRetrieverStatus.getStatusCode();
            KonyApplication.getLogger().log(0, SMSBroadcastReceiver.class.getSimpleName(),
                    "SMS Receiver onReceive() called with StatusCode = " + statusCode + " User Consent Intent present : " + (consentIntent != null));

            SMSManager.SMSConfig smsConfig;
            switch (statusCode) {
                case CommonStatusCodes.SUCCESS:
                    // The check outside the lock is only a quick exit; the list is checked again
                    // under its lock because another thread may have emptied it, which is why
                    // smsConfig can still be null afterwards.
                    if (consentIntent != null && !SMSManager.consentConfigs.isEmpty()) {
                        smsConfig = null;
                        synchronized (SMSManager.consentConfigs) {
                            if (!SMSManager.consentConfigs.isEmpty())
                                smsConfig = SMSManager.consentConfigs.remove(0);
                        }
                        if (smsConfig == null)
                            return;

                        // Taking the config out of allConfigs keeps a later CURRENT or ALL
                        // delivery from picking it while its dialog is pending.
                        synchronized (SMSManager.allConfigs) {
                            SMSManager.allConfigs.remove(smsConfig);
                        }

                        smsConfig.consentIntent = consentIntent;
                        SMSManager.getInstance().showConsentDialog(smsConfig);
                    } else if (consentIntent == null && !SMSManager.retrieverConfigs.isEmpty()) {
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // CommonStatusCodes.SUCCESS is 0, the same value as SMS_SUCCESS, so the
                        // callback gets the message and an extracted OTP.
                        SMSManager.getInstance().invokeSMSCallbackByType(message, statusCode, SMSLISTENER_TYPE_RETRIEVER_BASED, null);
                    }
                    // A success that fits neither branch, such as a consent intent with no waiting
                    // consent config, produces no callback.
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // CURRENT selects index 0 of allConfigs, the oldest registered config of
                    // either kind.
                    SMSManager.getInstance().invokeSMSCallbackByType(null, SMS_TIMEOUT, SMSLISTENER_TYPE_CURRENT, null);
                    break;
                case CommonStatusCodes.ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null, SMS_ERROR, SMSLISTENER_TYPE_RETRIEVER_BASED, null);
                    break;
                case CommonStatusCodes.DEVELOPER_ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null, SMS_DEVELOPER_ERROR, SMSLISTENER_TYPE_RETRIEVER_BASED, null);
                    break;
                default: // Unknown error
                    // ALL selects the last entry of allConfigs, the most recently registered
                    // config.
                    SMSManager.getInstance().invokeSMSCallbackByType(null, SMS_UNKNOWN_ERROR, SMSLISTENER_TYPE_ALL, null);
                    break;
            }
        }
    }
}
