// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging is not
// served). It hands out a token of its own, kept in the app's preferences until deleteToken(), and
// answers with completed Tasks (play-services-tasks). Messages reach the app through
// FirebaseMessagingService.onMessageReceived, which a test calls on the app's service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_standin";
    private static FirebaseMessaging instance;
    private static Context context;

    public static synchronized FirebaseMessaging getInstance() {
        if (context == null) {
            // The running application, as Firebase's init provider would have found it.
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                context = null;
            }
            if (context == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
        }
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").commit();
        return Tasks.forResult(null);
    }
}
