/*
 * Receives GCM push messages and turns the two known kinds into local broadcasts inside the app.
 * The opCode field selects the kind; for either kind the JSON in the data field is parsed into a
 * Ticket with Gson and sent, together with the raw sharing_user string, under the matching
 * BaseFragment action. Screens such as the ticket screen react to those actions. Other codes are
 * ignored, and any exception along the way ends in a generic notification instead.
 */
package com.tellanix.myday.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.tellanix.myday.App;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.fragments.BaseFragment;

public class GcmMessageHandler  extends GcmListenerService {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = getClass().getName();
    /**
     * opCode values carried in the push data; each one maps to one broadcast action below.
     */
    public static final int OPCODE_TICKET_GROUP_SCANNED = 1;
    public static final int OPCODE_I_WAS_SHARED = 2;
    /**
     * Fixed id, so each new failure notification replaces the previous one instead of stacking.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        try {
            // A missing opCode defaults to "0", which matches neither known code, so nothing
            // happens; non-numeric text throws NumberFormatException and lands in the catch. For
            // example, "2" takes the I_WAS_SHARED branch.
            int opCode = Integer.parseInt(data.getString("opCode", "0"));
            Log.d(TAG, "got push opCode: " + opCode);

            if (opCode == OPCODE_TICKET_GROUP_SCANNED) {

                // get the data
                String dataStr = data.getString("data");
                // Malformed JSON makes Gson throw, which lands in the catch; a null data string
                // yields a null ticket.
                Ticket t = new Gson().fromJson(dataStr, Ticket.class);
                String sharingUserData = data.getString("sharing_user");

                // broadcast to all listeners
                Intent intent = new Intent(BaseFragment.ACTION_TICKET_GROUP_SCANNED);
                intent.putExtra(BaseFragment.EXTRA_TICKET, t);
                intent.putExtra(BaseFragment.EXTRA_SHARING_USER_DATA, sharingUserData);

                // LocalBroadcastManager delivers the intent only inside this process.
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
            } else if (opCode == OPCODE_I_WAS_SHARED) {
                // get the data
                String dataStr = data.getString("data");
                String sharingUserData = data.getString("sharing_user");
                Ticket t = new Gson().fromJson(dataStr, Ticket.class);


                // broadcast to all listeners
                Intent intent = new Intent(BaseFragment.ACTION_I_WAS_SHARED);
                intent.putExtra(BaseFragment.EXTRA_TICKET, t);
                intent.putExtra(BaseFragment.EXTRA_SHARING_USER_DATA, sharingUserData);

                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

            }
        } catch (Exception e) {
            // A failed push still shows a generic notification rather than being dropped silently.
            createNotification("got push", "Click here to see");
            Log.d(TAG, "failed parse push opCode: " + data.toString());
        }
    }

    private void createNotification(String title, String body) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(App.getContext(), MainActivity.class);

        // With request code 0 and no flags, every call gets the same PendingIntent to
        // MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(App.getContext(), 0, intent, 0);
        Context context = getBaseContext();

        // build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(body)
                        .setLights(Color.parseColor("#49a0d6"), 1000, 1000)
                .setContentIntent(pIntent)
                        .setAutoCancel(false)
                .setSound(soundUri);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel is off, so the notification stays after it is tapped until the user
        // dismisses it.
        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());

    }
}
