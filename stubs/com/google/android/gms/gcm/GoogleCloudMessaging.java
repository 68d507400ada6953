/*
 * Stand-in for Google's push client (com.google.android.gms.gcm, not served). It makes a
 * registration id on the device and keeps it, and like the real client fails to register with no
 * network; no message ever comes from a push service here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences preferences;
    private final ConnectivityManager connectivity;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("gcm.stand-in", Context.MODE_PRIVATE);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("no sender id");
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String registrationId = preferences.getString(senderId, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(senderId, registrationId).commit();
        }
        return registrationId;
    }
}
