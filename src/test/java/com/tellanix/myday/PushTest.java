/*
 * Tests how GcmMessageHandler turns pushed messages into UI changes. push builds the intent the
 * service expects and runs one start command. Before that, api changes the backend so that the
 * pushed ticket matches what the server now holds. The cases cover a scan by a group member, a
 * shared ticket, and an unknown op code.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tellanix.myday.Singeltons.DataStore;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.gcm.GcmMessageHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * opCode selects the action, data holds a ticket as JSON, and sharing_user holds the acting
     * user's id and name as JSON.
     */
    private static void push(String opCode, String data, String sharingUser) {
        Intent message = new Intent().putExtra("from", "1000000000").putExtra("opCode", opCode)
                .putExtra("data", data).putExtra("sharing_user", sharingUser);
        Robolectric.buildService(GcmMessageHandler.class, message).create().startCommand(0, 1);
    }

    /**
     * Reads the seeded user's ticket at this index straight from the backend, so it reflects the
     * api calls made just before.
     */
    private static String danasTicket(int index) throws Exception {
        JSONArray tickets = api("get_user", "email=dana@example.com&password=dana1").getJSONObject("data").getJSONArray("Tickets");
        return tickets.getJSONObject(index).toString();
    }

    @Test
    public void groupScanReplacesTheTicketAndSaysWhoScanned() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // Another group member scans first, so the server's copy of the shared ticket changes; the
        // pushed copy must then replace the list row.
        api("scan", "email=yossi@example.com&scanId=2");

        push("1", danasTicket(1), "{\"id\":\"2\",\"userName\":\"יוסי\"}");
        waitFor(() -> showsText(main.getWindow().getDecorView(), "יוסי בדיוק ביצע סריקה ב פיצה נאפולי"));
        // The row's expiry line must match the expiry of the ticket now stored in DataStore, which
        // shows the pushed ticket replaced the old one.
        assertTrue(showsText(rows(main).getChildAt(1), "בתוקף עד: " + DataStore.getInstance().getUser().tickets.get(1).getExpDate()));
    }

    @Test
    public void sharedTicketIsAddedToTheList() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // A third user scans and then shares a new ticket with the seeded user's phone, so the
        // server holds a third ticket that the push must append.
        api("scan", "email=maya@example.com&scanId=3");
        api("shareTicket", "email=maya@example.com&ticketId=4&friendsPhone=0501111111");

        push("2", danasTicket(2), "{\"id\":\"3\",\"userName\":\"מאיה\"}");
        waitFor(() -> rows(main).getChildCount() == 3);
        assertTrue(showsText(rows(main).getChildAt(2), "מספרת שיער"));
        waitFor(() -> showsText(main.getWindow().getDecorView(), "מאיה בדיוק שיתך איתף כרטיסיה!"));
    }

    @Test
    public void badOpCodePostsTheGotPushNotification() {
        // An unknown op code with no data still posts a notification under
        // MESSAGE_NOTIFICATION_ID.
        push("x", null, null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
        assertEquals("got push", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
