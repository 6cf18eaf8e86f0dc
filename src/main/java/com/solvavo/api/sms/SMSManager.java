/*
 * Manages SMS one-time-password listeners for script code. It parses a callback and an options
 * table into an SMSConfig and starts either the SMS Retriever or the user-consent flow. Later it
 * posts a status table to the callback through the main handler. Registered configs wait in static
 * lists, one per listener type plus allConfigs in registration order, and each list is guarded by
 * its own lock. SMSBroadcastReceiver and the methods here pull entries from these lists.
 * User-consent configs go on to showConsentDialog, wait in pendingConsentConfigs while no activity
 * is shown, and are matched back by request code in onConsentResult.
 */
package com.solvavo.api.sms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.AppSignatureHasher;

import static android.app.Activity.RESULT_OK;

/**
 * A single shared instance comes from getInstance; all listener state is held in static fields.
 */
public class SMSManager {

    // Status codes reported to the callback
    static final int SMS_SUCCESS = 0;
    /**
     * Codes 0 to 8 are sent as "code" in the callback's status table, and getSMSStatusMessage maps
     * each code to its text.
     */
    static final int SMS_REGISTRATION_SUCCESS = 1;
    static final int SMS_REGISTRATION_FAILURE = 2;
    static final int SMS_TIMEOUT = 3;
    static final int SMS_DEVELOPER_ERROR = 4;
    static final int SMS_ERROR = 5;
    static final int SMS_USER_CANCELLED = 6;
    static final int SMS_ACTIVITY_NOT_FOUND = 7;
    static final int SMS_UNKNOWN_ERROR = 8;

    static final String SMS_RETRIEVED_SUCCESSFULLY = "SMS_RETRIEVED_SUCCESSFULLY";
    static final String SMS_LISTENER_REGISTRATION_SUCCESS = "SMS_LISTENER_REGISTRATION_SUCCESS";
    static final String SMS_LISTENER_REGISTRATION_FAILURE = "SMS_LISTENER_REGISTRATION_FAILURE";
    static final String SMS_TIME_OUT = "SMS_TIMEOUT";
    static final String SMS_DEVELOPER_ERROR_MESSAGE = "SMS_DEVELOPER_ERROR";
    static final String SMS_ERROR_MESSAGE = "SMS_ERROR";
    static final String SMS_USER_CANCELLED_MESSAGE = "SMS_USER_CANCELLED";
    static final String SMS_ACTIVITY_NOT_FOUND_MESSAGE = "ACTIVITY_NOT_FOUND";
    static final String SMS_UNKNOWN_ERROR_MESSAGE = "UNKNOWN_ERROR";

    /**
     * Maximum OTP length, enforced only when no custom regex was supplied.
     */
    static final int OTP_SIZE_LIMIT_DEFAULT = 6;
    static final int OTP_TYPE_NUMERIC = 20;
    static final int OTP_TYPE_ALPHA_NUMERIC = 21;
    /**
     * The digit run needs a space on each side; extractOTPFromSMS trims the spaces from the match.
     */
    static final String SMS_REGEX_FOR_NUMBER = " [\\d]+ ";
    /**
     * Finds the first run of letters and digits that contains a digit: in "Code AB12C9 sent" the
     * run "Code" has no digit and fails, so the match is "AB12C9".
     */
    static final String SMS_REGEX_FOR_ALPHANUMRIC = "[a-zA-Z0-9]*\\d[a-zA-Z0-9]*";

    // Listener types
    static final int SMSLISTENER_TYPE_USER_CONSENT = 22;
    /**
     * CURRENT and ALL only choose from allConfigs in invokeSMSCallbackByType; startSMSListener
     * rejects them.
     */
    static final int SMSLISTENER_TYPE_RETRIEVER_BASED = 23;
    static final int SMSLISTENER_TYPE_CURRENT = 24;
    static final int SMSLISTENER_TYPE_ALL = 25;

    static final String ERROR_TITLE = "Error";
    static final String ERROR_INVALID_NO_OF_ARGUMENTS = "Invalid number of arguments to API kony.phone.retrieveSMS()";
    static final String ERROR_INVALID_TYPE_OF_ARGUMENTS_IN_RETRIEVE_SMS = "Invalid type of arguments to API kony.phone.retrieveSMS()";

    /**
     * Registered configs are held oldest first. These lists are package-visible so the receiver
     * can take entries, always under the list's own monitor.
     */
    static final List<SMSConfig> retrieverConfigs = new ArrayList<SMSConfig>();
    static final List<SMSConfig> consentConfigs = new ArrayList<SMSConfig>();
    private static final List<SMSConfig> pendingConsentConfigs = new ArrayList<SMSConfig>();
    /**
     * Maps each launched consent dialog's request code to its config until onConsentResult takes
     * it out.
     */
    private static Hashtable<Integer, SMSConfig> consentRequests = new Hashtable<Integer, SMSConfig>();
    private static AppSignatureHasher hashHelper = null;
    /**
     * Cached result of generateAppHashKey.
     */
    private static String appHashKey;
    private static SMSManager instance = null;
    /**
     * Every registered config of both kinds, oldest first; CURRENT and ALL deliveries choose from
     * this list.
     */
    final static List<SMSConfig> allConfigs = new ArrayList<SMSConfig>();

    public static SMSManager getInstance() {
        if (instance == null)
            instance = new SMSManager();
        return instance;
    }

    /**
     * params[0] must be a Function and params[1], if present, a LuaTable. The OTPSizeLimit,
     * OTPType, OTPRegex, SMSListenerType and SMSSenderDetails keys override the SMSConfig defaults
     * only when they are not nil.
     */
    private SMSConfig getSMSConfigFromParams(Object[] params) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.getSMSConfigFromParams() called");

        if (params == null || params.length == 0 || params[0] == LuaNil.nil || params[0] == null)
            throw new LuaError(100, ERROR_TITLE, ERROR_INVALID_NO_OF_ARGUMENTS);
        if (!(params[0] instanceof Function))
            throw new LuaError(101, ERROR_TITLE, ERROR_INVALID_TYPE_OF_ARGUMENTS_IN_RETRIEVE_SMS);
        SMSConfig smsCfg = new SMSConfig();
        smsCfg.callback = (Function) params[0];
        LuaTable OTPConfig = null;
        if (params.length > 1) {
            if (params[1] instanceof LuaTable) {
                OTPConfig = (LuaTable) params[1];
            } else {
                throw new LuaError(101, ERROR_TITLE, ERROR_INVALID_TYPE_OF_ARGUMENTS_IN_RETRIEVE_SMS);
            }
        }
        if (OTPConfig != null) {
            double otpSizeLimit;
            if (OTPConfig.getTable("OTPSizeLimit") != LuaNil.nil) {
                otpSizeLimit = ((Double) CommonUtil.convertType(OTPConfig.getTable("OTPSizeLimit"), 1, Integer.valueOf(OTP_SIZE_LIMIT_DEFAULT))).doubleValue();
                // The Double is truncated, so a limit of 6.9 becomes 6.
                smsCfg.otpSizeLimit = (int) otpSizeLimit;
            }

            double type;
            if (OTPConfig.getTable("OTPType") != LuaNil.nil) {
                type = ((Double) CommonUtil.convertType(OTPConfig.getTable("OTPType"), 1, Integer.valueOf(OTP_TYPE_NUMERIC))).doubleValue();
                smsCfg.otpType = (int) type;
            }
            Object otpRegex;
            if (OTPConfig.getTable("OTPRegex") != LuaNil.nil) {
                // A custom regex also switches off the length check in extractOTPFromSMS.
                otpRegex = CommonUtil.convertType(OTPConfig.getTable("OTPRegex"), 2, SMS_REGEX_FOR_NUMBER);
                smsCfg.otpRegex = otpRegex.toString();
                smsCfg.customRegex = true;
            }

            double listenerType;
            if (OTPConfig.getTable("SMSListenerType") != LuaNil.nil) {
                listenerType = (Double) CommonUtil.convertType(OTPConfig.getTable("SMSListenerType"), 1, Integer.valueOf(SMSLISTENER_TYPE_RETRIEVER_BASED));
                smsCfg.listenerType = (int) listenerType;
            }


            // Sender details are read only for consent listeners and go to startSmsUserConsent.
            if (smsCfg.listenerType == SMSLISTENER_TYPE_USER_CONSENT) {
                Object senderDetails;
                if (OTPConfig.getTable("SMSSenderDetails") != LuaNil.nil) {
                    senderDetails = CommonUtil.convertType(OTPConfig.getTable("SMSSenderDetails"), 2, null);
                    smsCfg.senderDetails = (String) senderDetails;
                }
            }
        }

        // When no regex is given, it is chosen from otpType. An unknown type is logged and falls
        // back to the numeric pattern.
        if (smsCfg.otpRegex == null || smsCfg.otpRegex.isEmpty()) {
            if (smsCfg.otpType == OTP_TYPE_NUMERIC) {
                smsCfg.otpRegex = SMS_REGEX_FOR_NUMBER;
            } else if (smsCfg.otpType == OTP_TYPE_ALPHA_NUMERIC) {
                smsCfg.otpRegex = SMS_REGEX_FOR_ALPHANUMRIC;
            } else {
                KonyApplication.getLogger().log(2, SMSManager.class.getSimpleName(), "Invalid OTP Type !");
                smsCfg.otpRegex = SMS_REGEX_FOR_NUMBER;
            }
        }
        return smsCfg;
    }

    /**
     * Builds the table {status = {code, message}, SMS = {message, OTP}}, with SMS present only on
     * success. It then posts a message to the main handler with what 1, the callback as obj and
     * the table under "key0".
     */
    private synchronized void invokeSMSCallback(SMSConfig smsCfg) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.invokeSMSCallback() called");
        if (smsCfg == null) {
            return;
        }
        LuaTable callbackContent = new LuaTable();
        LuaTable smsStatus = new LuaTable();
        smsStatus.setTable("code", smsCfg.statusCode);
        smsCfg.statusMessage = getSMSStatusMessage(smsCfg.statusCode);
        smsStatus.setTable("message", smsCfg.statusMessage);
        if (smsCfg.statusCode == SMS_SUCCESS) {
            LuaTable smsContent = new LuaTable();
            smsContent.setTable("message", smsCfg.smsMessage);
            // Extraction runs only on success, and it needs smsMessage to be non-null because
            // Pattern.matcher throws on null input.
            smsCfg.otp = extractOTPFromSMS(smsCfg);
            smsContent.setTable("OTP", smsCfg.otp);
            callbackContent.setTable("SMS", smsContent);
        }

        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(),
                "SMS_STATUS:: " + "message:" + smsCfg.statusMessage + ", " + "code:" + smsCfg.statusCode);

        callbackContent.setTable("status", smsStatus);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = smsCfg.callback;

        Bundle data = new Bundle();
        data.putSerializable("key0", callbackContent);

        msg.setData(data);
        KonyMain.getMainHandler().sendMessage(msg);
    }

    private String getSMSStatusMessage(int smsStatusCode) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.getSMSStatusMessage() called");
        String smsStatusMessage;
        switch (smsStatusCode) {
            case SMS_SUCCESS:
                smsStatusMessage = SMS_RETRIEVED_SUCCESSFULLY;
                break;
            case SMS_REGISTRATION_SUCCESS:
                smsStatusMessage = SMS_LISTENER_REGISTRATION_SUCCESS;
                break;
            case SMS_REGISTRATION_FAILURE:
                smsStatusMessage = SMS_LISTENER_REGISTRATION_FAILURE;
                break;
            case SMS_TIMEOUT:
                smsStatusMessage = SMS_TIME_OUT;
                break;
            case SMS_DEVELOPER_ERROR:
                smsStatusMessage = SMS_DEVELOPER_ERROR_MESSAGE;
                break;
            case SMS_ERROR:
                smsStatusMessage = SMS_ERROR_MESSAGE;
                break;
            case SMS_USER_CANCELLED:
                smsStatusMessage = SMS_USER_CANCELLED_MESSAGE;
                break;
            case SMS_ACTIVITY_NOT_FOUND:
                smsStatusMessage = SMS_ACTIVITY_NOT_FOUND_MESSAGE;
                break;
            default:
                smsStatusMessage = SMS_UNKNOWN_ERROR_MESSAGE;
                break;
        }
        return smsStatusMessage;
    }

    /**
     * Returns the first regex match with its whitespace trimmed, or null. With the default numeric
     * rule, "Your code is 123456 now" yields "123456" (6 is within the limit of 6), while a
     * 7-digit code yields null.
     */
    private String extractOTPFromSMS(SMSConfig smsCfg) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.extractOTPFromSMS() called");
        String otp = null;
        Pattern p = Pattern.compile(smsCfg.otpRegex);
        Matcher m = p.matcher(smsCfg.smsMessage);
        if (m.find()) {
            otp = m.group(0).trim();
            if (!smsCfg.customRegex && otp.length() > smsCfg.otpSizeLimit) {
                otp = null;
                KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "OTP retrieved doesn't meet desired length!");
            }
        }
        return otp;
    }

    /**
     * A config is added to the lists only in onSuccess, after its registration callback has run,
     * so a broadcast that arrives before registration completes finds no config. On failure the
     * config is reported once and never stored.
     */
    public synchronized void startSMSListener(Object[] params) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.startSMSListener() called");
        final SMSConfig smsCfg = getSMSConfigFromParams(params);
        Task<Void> task = null;
        if (smsCfg.listenerType == SMSLISTENER_TYPE_RETRIEVER_BASED) {
            SmsRetrieverClient client = SmsRetriever.getClient(KonyMain.getAppContext());
            task = client.startSmsRetriever();
        } else if (smsCfg.listenerType == SMSLISTENER_TYPE_USER_CONSENT) {
            SmsRetrieverClient client = SmsRetriever.getClient(KonyMain.getAppContext());
            task = client.startSmsUserConsent(smsCfg.senderDetails);
        } else {
            // Other types (CURRENT, ALL) start no listener.
            throw new LuaError(101, ERROR_TITLE, ERROR_INVALID_TYPE_OF_ARGUMENTS_IN_RETRIEVE_SMS);
        }

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMS Listener registration success...");
                smsCfg.statusCode = SMS_REGISTRATION_SUCCESS;
                // The same config object is reused later for the result callback, which overwrites
                // statusCode.
                invokeSMSCallback(smsCfg);
                if (smsCfg.listenerType == SMSLISTENER_TYPE_USER_CONSENT) {
                    synchronized (consentConfigs) {
                        consentConfigs.add(smsCfg);
                    }
                } else {
                    synchronized (retrieverConfigs) {
                        retrieverConfigs.add(smsCfg);
                    }
                }
                synchronized (allConfigs) {
                    allConfigs.add(smsCfg);
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMS listener registration failed...");
                smsCfg.statusCode = SMS_REGISTRATION_FAILURE;
                invokeSMSCallback(smsCfg);
            }
        });
    }

    /**
     * Chooses a list by listener type: consent, retriever, or allConfigs for CURRENT and ALL. Any
     * other value, such as the 0 passed by the consent paths, selects no list, so the given
     * smsConfig is used directly. A chosen config is removed from all three lists before its
     * callback runs, so it can't be selected again. With an empty list and no given config,
     * nothing happens.
     */
    synchronized void invokeSMSCallbackByType(final String sms, final int smsStatusCode, int listenerType, SMSConfig smsConfig) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.invokeSMSCallbackByType() called");
        List<SMSConfig> smsCfgList = null;
        if (listenerType == SMSLISTENER_TYPE_USER_CONSENT) {
            smsCfgList = consentConfigs;
        } else if (listenerType == SMSLISTENER_TYPE_RETRIEVER_BASED) {
            smsCfgList = retrieverConfigs;
        } else if (listenerType == SMSLISTENER_TYPE_CURRENT || listenerType == SMSLISTENER_TYPE_ALL) {
            smsCfgList = allConfigs;
        }
        if (smsCfgList != null && !smsCfgList.isEmpty()) {
            synchronized (smsCfgList) {
                // With three configs in allConfigs, ALL removes index 2 (the newest), and every
                // other type removes index 0.
                int i = listenerType == SMSLISTENER_TYPE_ALL ? smsCfgList.size() - 1 : 0;
                smsConfig = smsCfgList.remove(i);
            }
            synchronized (allConfigs) {
                allConfigs.remove(smsConfig);
            }
            synchronized (retrieverConfigs) {
                retrieverConfigs.remove(smsConfig);
            }
            synchronized (consentConfigs) {
                consentConfigs.remove(smsConfig);
            }
        }

        if (smsConfig == null) {
            return;
        }

        smsConfig.statusCode = smsStatusCode;
        smsConfig.smsMessage = sms;
        invokeSMSCallback(smsConfig);

    }

    /**
     * Launches the consent intent only when KonyMain.appState is 1 and an activity context exists;
     * otherwise the config is queued in pendingConsentConfigs for triggerPendingConsentDialogs.
     */
    void showConsentDialog(SMSConfig smsCfg) {
        if (KonyMain.appState == 1) {
            try {
                KonyMain ctx = KonyMain.getActivityContext();
                if (ctx != null) {
                    KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "showing UserConsent Dialog");
                    // Starts at the base request code and skips codes still awaiting a result. For
                    // example, if base and base+1 are pending, this dialog gets base+2.
                    int requestCode = KonyMain.userConsentRequestCode;
                    while (consentRequests.containsKey(requestCode)) {
                        requestCode++;
                    }
                    ctx.startActivityForResult(smsCfg.consentIntent, requestCode);
                    synchronized (consentRequests) {
                        // onConsentResult finds the config through this code.
                        consentRequests.put(requestCode, smsCfg);
                    }
                } else {
                    KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "Error case: Added pending UserConsent Dialog");
                    synchronized (pendingConsentConfigs) {
                        pendingConsentConfigs.add(smsCfg);
                    }
                }
            } catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), e.getMessage() + "");
                // Type 0 selects no list, so this exact config receives SMS_ACTIVITY_NOT_FOUND.
                getInstance().invokeSMSCallbackByType(null, SMS_ACTIVITY_NOT_FOUND, 0, smsCfg);
            }
        } else { // Background case
            KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "Background case: Added pending UserConsent Dialog");
            synchronized (pendingConsentConfigs) {
                pendingConsentConfigs.add(smsCfg);
            }
        }
    }

    /**
     * The queue is copied and cleared under its lock before any dialog is shown. A config that
     * showConsentDialog queues again therefore waits for the next call instead of being seen again
     * in this loop.
     */
    public synchronized void triggerPendingConsentDialogs() {
        final List<SMSConfig> localPendingWithUserConsentSMSConfigList;
        synchronized (pendingConsentConfigs) {
            if (pendingConsentConfigs.isEmpty()) {
                return;
            }
            localPendingWithUserConsentSMSConfigList = new ArrayList(pendingConsentConfigs);
            pendingConsentConfigs.clear();
        }

        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "Triggering Pending UserConsent Dialogs");
        for (SMSConfig smsConfig : localPendingWithUserConsentSMSConfigList) {
            showConsentDialog(smsConfig);
        }
    }

    /**
     * Request codes not in consentRequests are ignored, so results of unrelated activities do
     * nothing here. Type 0 makes invokeSMSCallbackByType deliver straight to the matched config.
     */
    public synchronized void onConsentResult(int requestCode, int resultCode, Intent data) {
        SMSConfig smsCfg = consentRequests.remove(requestCode);
        if (smsCfg != null) {
            String sms = null;
            int status;
            if (resultCode == RESULT_OK) {
                // Consent granted: read the SMS message
                sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                status = SMS_SUCCESS;

            } else {
                // Consent canceled
                status = SMS_USER_CANCELLED;
            }
            invokeSMSCallbackByType(sms, status, 0, smsCfg);
        }
    }

    /**
     * Computes the hash once from the first app signature and returns the cached value on every
     * later call.
     */
    public synchronized String generateAppHashKey() {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.generateAppHashKey() called");
        if (hashHelper == null) {
            hashHelper = new AppSignatureHasher(KonyMain.getAppContext());
            ArrayList<String> appSignatures = hashHelper.getAppSignatureHashes();
            appHashKey = appSignatures.get(0);
        }
        return appHashKey;
    }

    /**
     * With no argument, or any count other than one, both per-type lists are cleared; a single
     * non-Double argument throws. allConfigs is left unchanged.
     */
    public synchronized void clearSMSListeners(Object[] params) {
        KonyApplication.getLogger().log(0, SMSManager.class.getSimpleName(), "SMSManager.clearSMSListeners() called");
        int clearListenerType = -1;
        if (params != null && params.length == 1) {
            if (params[0] instanceof Double) {
                // 22 clears only consent listeners, 23 only retriever listeners, and any other
                // number clears both.
                clearListenerType = ((Double) CommonUtil.convertType(params[0], 1, Integer.valueOf(0))).intValue();
            } else {
                throw new LuaError(101, ERROR_TITLE, ERROR_INVALID_TYPE_OF_ARGUMENTS_IN_RETRIEVE_SMS);
            }
        }
        if (clearListenerType == SMSLISTENER_TYPE_USER_CONSENT) {
            synchronized (consentConfigs) {
                consentConfigs.clear();
            }

        } else if (clearListenerType == SMSLISTENER_TYPE_RETRIEVER_BASED) {
            synchronized (retrieverConfigs) {
                retrieverConfigs.clear();
            }
        } else {
            synchronized (consentConfigs) {
                consentConfigs.clear();
            }

            synchronized (retrieverConfigs) {
                retrieverConfigs.clear();
            }
        }

    }

    /**
     * Holds one listener request: its options and callback, plus result fields filled in as the
     * request moves through registration, delivery and the consent dialog.
     */
    class SMSConfig {
        /**
         * Set by the receiver just before showConsentDialog launches it.
         */
        Intent consentIntent = null;
        Function callback = null;
        int otpSizeLimit = OTP_SIZE_LIMIT_DEFAULT;
        String otpRegex = null;
        int otpType = OTP_TYPE_NUMERIC;
        int listenerType = SMSLISTENER_TYPE_RETRIEVER_BASED;
        String senderDetails = null;
        /**
         * Null until a successful delivery runs extractOTPFromSMS.
         */
        String otp;
        /**
         * True only when the caller supplied OTPRegex.
         */
        boolean customRegex = false;
        String smsMessage = null;
        /**
         * Overwritten before each callback with the registration or result code.
         */
        int statusCode = SMS_REGISTRATION_SUCCESS;
        String statusMessage = null;
    }

}
