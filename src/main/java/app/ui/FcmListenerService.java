/*
 * Relays Firebase Cloud Messaging callbacks to NotificationChannelUtils: a message is passed on as
 * its data map, and a new token is either delivered or only stored, depending on the registration
 * state.
 */
package app.ui;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyMain;

/** Receives the pushes and token refreshes of FCM and hands them to NotificationChannelUtils. */
public class FcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationChannelUtils.deliverMessage(message.getData());
    }

    @Override
    public void onNewToken(String token) {
        // Any non-zero registration state delivers the token at once; at zero the token is only
        // stored with the app context.
        if (NotificationChannelUtils.getRegistrationState() != 0) {
            NotificationChannelUtils.deliverRegistrationId(token);
        } else {
            NotificationChannelUtils.storeRegistrationId(KonyMain.getAppContext(), token);
        }
    }
}
