/*
 * Passes SafetyNet requests from script code to the Google Play services client and returns the
 * outcomes as messages on the VM thread. Each public request first stores the caller's success and
 * failure functions, then checks Play services availability, and starts the task only when that
 * check succeeds. The task's listener passes the outcome to sendResult or handleException. Because
 * the callbacks live in two shared fields, each outcome goes to whichever pair was stored most
 * recently, even if a later request stored it.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.List;

public class SafetyNetManager {
    private Function failureCallback;
    private Function successCallback;

    /**
     * Any status other than 0 (success) is reported through sendError and stops the request; the
     * 1007 branch and the general branch report in the same way.
     */
    private boolean checkPlayServices() {
        AbstractMap.SimpleEntry status = queryPlayServicesStatus();
        if (((Integer) status.getKey()).intValue() == 1007) {
            sendError(((Integer) status.getKey()).intValue(), (String) status.getValue());
            return false;
        } else if (((Integer) status.getKey()).intValue() != 0) {
            sendError(((Integer) status.getKey()).intValue(), (String) status.getValue());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Created when the manager is constructed, using the application context.
     */
    private SafetyNetClient safetyNetClient = SafetyNet.getClient(KonyMain.getAppContext());

    /**
     * Returns a pair of status code and message. A missing Play services base library shows up as
     * NoClassDefFoundError and is reported as code 1007 with a fixed message. Any other exception
     * keeps the code reached so far, -1 if the availability check itself threw, and uses the
     * exception's message.
     */
    private AbstractMap.SimpleEntry queryPlayServicesStatus() {
        String errorString;
        int statusCode = -1;
        try {
            statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext());
            errorString = GoogleApiAvailability.getInstance().getErrorString(statusCode);
        } catch (NoClassDefFoundError error) {
            statusCode = 1007;
            errorString = "GMS base client library is not linked with application";
            KonyApplication.getLogger().log(0, "KonySafetyNetApiManager", errorString);
        } catch (Exception e) {
            String message = e.getMessage();
            KonyApplication.getLogger().log(0, "KonySafetyNetApiManager", message);
            errorString = message;
        }
        return new AbstractMap.SimpleEntry(Integer.valueOf(statusCode), errorString);
    }

    public void attest(String apiKey, String nonce, Function onSuccess, Function onFailure) {
        // The callbacks are stored before the availability check because sendError reads
        // failureCallback.
        this.successCallback = onSuccess;
        this.failureCallback = onFailure;
        if (checkPlayServices()) {
            // The nonce is converted with the platform default charset; on success, the JWS string
            // from the response is passed on unchanged.
            Task<SafetyNetApi.AttestationResponse> task = this.safetyNetClient.attest(nonce.getBytes(), apiKey);
            task.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                    String jwsResult = attestationResponse.getJwsResult();
                    SafetyNetManager.this.sendResult(jwsResult);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    SafetyNetManager.this.handleException(exception);
                }
            });
        }
    }

    public void checkVerifyApps(Function onSuccess, Function onFailure) {
        this.successCallback = onSuccess;
        this.failureCallback = onFailure;
        if (checkPlayServices()) {
            final Task<SafetyNetApi.VerifyAppsUserResponse> task = this.safetyNetClient.isVerifyAppsEnabled();
            task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                @Override
                public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> completedTask) {
                    if (completedTask.isSuccessful()) {
                        // The result sent is a Boolean saying whether app verification is enabled.
                        SafetyNetManager.this.sendResult(Boolean.valueOf(completedTask.getResult().isVerifyAppsEnabled()));
                    } else {
                        // task is the same object as completedTask, so this is the exception that
                        // made the task fail.
                        SafetyNetManager.this.handleException(task.getException());
                    }
                }
            });
        }
    }

    public void enableVerifyApps(Function onSuccess, Function onFailure) {
        this.successCallback = onSuccess;
        this.failureCallback = onFailure;
        if (checkPlayServices()) {
            final Task<SafetyNetApi.VerifyAppsUserResponse> task = this.safetyNetClient.enableVerifyApps();
            task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                @Override
                public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> completedTask) {
                    if (completedTask.isSuccessful()) {
                        // Reports the verification state after the enable request, as a Boolean.
                        SafetyNetManager.this.sendResult(Boolean.valueOf(completedTask.getResult().isVerifyAppsEnabled()));
                    } else {
                        SafetyNetManager.this.handleException(task.getException());
                    }
                }
            });
        }
    }

    public void listHarmfulApps(Function onSuccess, Function onFailure) {
        this.successCallback = onSuccess;
        this.failureCallback = onFailure;
        if (checkPlayServices()) {
            // Created outside the listener, so an empty table is still sent when the response
            // carries no list or an empty one.
            final LuaTable harmfulAppsList = new LuaTable();
            final Task<SafetyNetApi.HarmfulAppsResponse> task = this.safetyNetClient.listHarmfulApps();
            task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
                @Override
                public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> completedTask) {
                    List<HarmfulAppsData> list;
                    if (completedTask.isSuccessful()) {
                        SafetyNetApi.HarmfulAppsResponse result = completedTask.getResult();
                        if (result != null) {
                            list = result.getHarmfulAppsList();
                        } else {
                            list = null;
                        }
                        if (list != null && !list.isEmpty()) {
                            for (HarmfulAppsData harmfulApp : list) {
                                LuaTable harmfulAppInfo = new LuaTable();
                                String constantsClass = "com.google.android.gms.safetynet.VerifyAppsConstants";
                                // The category code is turned into the name of the matching
                                // constant; if the lookup returns null, the category falls back to
                                // "Unknown APK Category".
                                String apkCategory = CommonUtil.constantName(constantsClass, harmfulApp.apkCategory, false);
                                String apkPackageName = harmfulApp.apkPackageName;
                                // Flag 2 is Base64.NO_WRAP, so the SHA-256 bytes become a single
                                // line of text.
                                String apkSha256 = Base64.encodeToString(harmfulApp.apkSha256, 2);
                                String categoryKey = "apkCategory";
                                String categoryValue = "Unknown APK Category";
                                if (apkCategory != null) {
                                    categoryValue = apkCategory;
                                }
                                harmfulAppInfo.setTable(categoryKey, categoryValue);
                                harmfulAppInfo.setTable("apkPackageName", apkPackageName);
                                harmfulAppInfo.setTable("apkSha256", apkSha256);
                                harmfulAppsList.add(harmfulAppInfo);
                            }
                        }
                        SafetyNetManager.this.sendResult(harmfulAppsList);
                        return;
                    }
                    // Reached only when the task did not succeed.
                    SafetyNetManager.this.handleException(task.getException());
                }
            });
        }
    }

    /**
     * Posts a message with what set to 1, the success function as obj and the result under "key0"
     * in the data bundle; the result must be Serializable or the cast throws.
     */
    public void sendResult(Object result) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key" + 0, (Serializable) result);
        message.what = 1;
        message.obj = this.successCallback;
        message.setData(bundle);
        KonyMain.getVmThreadHandler().sendMessage(message);
    }

    public void handleException(Exception exception) {
        // 13 is the default code when the exception is not an ApiException; an ApiException
        // supplies its own status code.
        int errorCode = 13;
        if (exception instanceof ApiException) {
            errorCode = ((ApiException) exception).getStatusCode();
        }
        // The code is looked up as a SafetyNetStatusCodes constant name; when nothing matches, the
        // exception message is used, or "Unknown Error" if that is null.
        String errorMessage = CommonUtil.constantName("com.google.android.gms.safetynet.SafetyNetStatusCodes", errorCode, true);
        if (errorMessage == null) {
            String message;
            if (exception.getMessage() != null) {
                message = exception.getMessage();
            } else {
                message = "Unknown Error";
            }
            errorMessage = message;
        }
        sendError(errorCode, errorMessage);
    }

    public void sendError(int errorCode, String errorMessage) {
        // With no failure function set, the error is dropped; otherwise the code goes under "key0"
        // and the message under "key1".
        if (this.failureCallback != null) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, Integer.valueOf(errorCode));
            bundle.putSerializable("key" + 1, errorMessage);
            message.what = 1;
            message.obj = this.failureCallback;
            message.setData(bundle);
            KonyMain.getVmThreadHandler().sendMessage(message);
        }
    }
}
