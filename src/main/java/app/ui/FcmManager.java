/*
 * Gets and deletes the Firebase Cloud Messaging token and passes the outcome to the static
 * reporting methods of NotificationChannelUtils. Each call starts a new thread, and that thread
 * only starts the asynchronous Firebase task. Results arrive in completion listeners, so
 * registration and deregistration return before anything is reported. Exceptions thrown while
 * starting a task are caught and reported as failures. A failed task is reported from its callback
 * instead.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import org.jetbrains.annotations.NotNull;

public class FcmManager extends NotificationChannelUtils {
    @Override
    public void registerForRemoteNotifications(String senderId) {
        KonyApplication.getLogger().log(0,"KonyFCMManager","KonyFCMManager.registerForRemoteNotifications() called");
        // The Firebase call runs on a new thread for every call, so calling this repeatedly starts
        // several token requests that run at the same time.
        Runnable registerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {

                        @Override
                        public void onComplete(@NonNull @NotNull Task<String> task) {
                            // A failed Task is logged and reported through reportRegistrationFailure.
                            if (!task.isSuccessful()) {
                                //failure scenario
                                KonyApplication.getLogger().log(0,"KonyFCMManager","Firebase registration is failed");
                                NotificationChannelUtils.reportRegistrationFailure(task.getException() != null ? task.getException().getLocalizedMessage() : null);
                                return;
                            }

                            // A successful task with a null token reports nothing at all.
                            String token = task.getResult();
                            if (token != null) {
                                // The token is delivered at once when the registration state is
                                // not 0; otherwise it is stored with the application context.
                                if (NotificationChannelUtils.getRegistrationState() != 0) {
                                    NotificationChannelUtils.deliverRegistrationId(token);
                                } else {
                                    NotificationChannelUtils.storeRegistrationId(KonyMain.getAppContext(), token);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catch only covers exceptions thrown while getToken is starting. It does
                    // not run after the listener is attached.
                    KonyApplication.getLogger().log(0,"KonyFCMManager",  "" + e.toString());
                    NotificationChannelUtils.reportRegistrationFailure(e.getLocalizedMessage());
                }
            }
        };

        Thread registerThread = new Thread(registerRunnable);
        registerThread.start();
    }


    @Override
    public void deregisterRemoteNotifications() {
        KonyApplication.getLogger().log(0,"KonyFCMManager","KonyFCMManager.deregisterRemoteNotifications() called");
        Runnable unregisterRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull @NotNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                //failure scenario
                                KonyApplication.getLogger().log(0,"KonyFCMManager","Firebase deregistration is failed");
                                NotificationChannelUtils.reportDeregistrationFailure(task.getException() != null ? task.getException().getLocalizedMessage() : null);
                                return;
                            }
                            // Success is reported only after the token deletion task completes
                            // successfully.
                            NotificationChannelUtils.reportDeregistrationSuccess();
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while starting deleteToken reach this report. A
                    // failed Task is reported from the callback above.
                    KonyApplication.getLogger().log(0,"KonyFCMManager",  "" + e.toString());
                    NotificationChannelUtils.reportDeregistrationFailure(e.getLocalizedMessage());
                }
            }
        };
        // Like registration, this returns at once; the outcome arrives later through the
        // NotificationChannelUtils report methods.
        Thread unregisterThread = new Thread(unregisterRunnable) ;
        unregisterThread.start();
    }
}
