/*
 * Manages one wearable data-layer connection through GoogleApiClient and reports failures to a
 * script callback. Suspensions and failures are turned into numeric constants, posted to the VM
 * thread through notifyCallback, and the client is then disconnected. A user-resolvable failure
 * may instead show a one-time resolution dialog, with this object registered as the activity's
 * resolution listener. onStatus may then reconnect.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableConnection extends KonyActivityLifeCycleListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WearableBridge.StatusListener {

    private static String logPrefix = "KonyWearableConnection.";
    protected Function callback;
    protected GoogleApiClient apiClient;
    private boolean resolutionShown = false;

    public WearableConnection(Function aCallback){
        callback = aCallback;
        // The client uses the application context and routes its connection callbacks and failure
        // reports to this object.
        apiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Maps a connection error code to the script-facing constant, for example 16 to 1 and 4000 to
     * 9; any code not listed maps to -1. The input and output are logged as a pair.
     */
    public static int toKonyErrorConstant(int errorCode){

        int res = -1;
        switch (errorCode) {
            case 1:
                res = 4;
                break;
            case 2:
                res = 6;
                break;
            case 3:
                res = 2;
                break;
            case 7:
                res = 8;
                break;
            case 8:
                res = 7;
                break;
            case 9:
                res = 3;
                break;
            case 16:
                res = 1;
                break;
            case 18:
                res = 5;
                break;
            case 4000:
                res = 9;
                break;
            case 4003:
                res = 11;
                break;
            case 4004:
                res = 10;
                break;
            default:
                break;
        }
        KonyApplication.getLogger().log(0, logPrefix, "getKonyErrorConstant is called statusCode = " + errorCode + " return res = " + res);

        return res;
    }

    public void connect() {
        if(apiClient != null)
            apiClient.connect();
    }


    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int status) {
        KonyApplication.getLogger().log(0, logPrefix, "onConnectionSuspended() is called ");

        // Network loss maps to 12 and service disconnection to 13. Any other cause sends -1, and
        // the client is disconnected in every case.
        int errorConstant = -1;
        if(status == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST){
            errorConstant =  12;
        }else if(status == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED){
            errorConstant =  13;
        }
        notifyCallback(errorConstant);
        disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        KonyApplication.getLogger().log(0, logPrefix, "onConnectionFailed is called");
        final ConnectionResult connectionResult = result;
        final int statusCode = connectionResult.getErrorCode();
        final int errorConstant = toKonyErrorConstant(statusCode);

        final KonyMain context = KonyMain.getActivityContext();
        // The resolution dialog is offered at most once per instance. After resolutionShown is
        // set, any later failure goes straight to the callback. The dialog also needs an activity,
        // playServicesResolution equal to 1 and a user-resolvable code.
        if(context == null || KonyMain.playServicesResolution != 1 || !GoogleApiAvailability.getInstance().isUserResolvableError(statusCode) || resolutionShown){
            KonyApplication.getLogger().log(2, logPrefix, "Connection to Google API client has failed");
            notifyCallback(errorConstant);
            disconnect();
        }
        else
        { 
            // Registering with the activity lets it report back through onStatus. The cancel
            // listener removes this registration and reports the failure to the callback instead.
            context.setResolutionListener(this);
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog) {
                    context.clearResolutionListener(WearableConnection.this);
                    notifyCallback(errorConstant);
                    disconnect();
                }
            };
            // 999 is the request code used when the dialog starts its resolution activity.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, statusCode, 999, cancelListener);
            errorDialog.show();
            resolutionShown = true;
        }
    }

    /**
     * Hands the callback to the VM thread handler as message what 1. The bundle's key0 holds the
     * error constant, and the other two flags are set to true. With a null callback, nothing is
     * sent.
     */
    public void notifyCallback(int errorConstant) {
        if(callback != null){
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle evalArgs = new Bundle(3);
            evalArgs.putSerializable("key0", errorConstant);
            evalArgs.putSerializable("hideProgress", true);
            evalArgs.putSerializable("keepVKBOpen", true);
            msg.setData(evalArgs);
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }

    @Override
    public void onStatus(int status) {
        // Removes the resolution registration, then reconnects only when status is -1 or 0. Any
        // other status leaves the client as it is and does not notify the callback.
        KonyMain.getActivityContext().clearResolutionListener(this);

        if(status == -1){

            if(apiClient != null)
                apiClient.connect();
        }else{
            if(status == 0 && apiClient != null){
                apiClient.connect();
            }
        }
    }

    public void disconnect(){
        if(apiClient != null)
            apiClient.disconnect();
    }
}
