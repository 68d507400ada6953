/*
 * registerIfNeeded first reads the id cached in private SharedPreferences and answers at once when
 * one is there. Only an empty value starts an AsyncTask that registers with GoogleCloudMessaging
 * under the project number. onPostExecute then caches a returned id and reports success, or passes
 * the error text to the handler.
 */
package com.tellanix.myday.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages in the background and keeps the registration id, so a
 * later start answers at once without registering again. Answers come on the main thread.
 */
public class GCMClientManager {

    private static final String PREFERENCES = "gcm.client";
    private static final String PROPERTY_REG_ID = "registration_id";

    private final Activity activity;
    private final String projectNumber;

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        // A cached id reaches the handler synchronously on the caller's thread, with
        // isNewRegistration false, before this method returns.
        if (!registrationId.isEmpty()) {
            handler.onSuccess(registrationId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            // Carries the IOException message from the background thread to onPostExecute. A null
            // result is the failure signal, so this text can itself be null if the exception had
            // no message.
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (IOException ex) {
                    error = ex.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId == null) {
                    handler.onFailure(error);
                } else {
                    // Only a successful id is stored, so after a failure the cache stays empty and
                    // the next call registers again. apply writes in the background.
                    preferences.edit().putString(PROPERTY_REG_ID, registrationId).apply();
                    handler.onSuccess(registrationId, true);
                }
            }
        }.execute();
    }

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /**
         * Overriding this is optional: the default does nothing, so a handler that overrides only
         * onSuccess is not told about a failure.
         */
        public void onFailure(String ex) {
        }
    }
}
