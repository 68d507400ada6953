/*
 * Tests the ticket actions in MainActivity against the backend: scanning that adds and then
 * punches a ticket, the scanner's results, deleting, sharing by a typed or a picked phone, and the
 * group dialog. Activities started for a result never run here. scan and the contact pick feed
 * their answers back with receiveResult. Outcomes are checked both in the list rows and on the
 * server through api.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.dialogs.DialogGroup;
import com.tellanix.myday.dialogs.DialogShareTicket;
import com.tellanix.myday.qr.BarcodeScanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

public class TicketListTest extends AppTest {

    /** Answers a contact pick with one phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the caller asks for. addRow needs exactly two of
            // them, or it throws; the phone text fills the first column and the name the second.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number is in international form with spaces, brackets and a dash, so the share
            // dialog has to normalize it.
            cursor.addRow(new Object[]{"+972 (50) 222-2222", "Yossi"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks the scan icon, checks that it asked for BarcodeScanner, and answers as if the scanner
     * had returned this text.
     */
    private static void scan(MainActivity main, String text) {
        main.findViewById(R.id.imgScan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScanner.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(request.intent, BarcodeScanner.RESULT_SCANNED, new Intent().putExtra(BarcodeScanner.EXTRA_RESULT_DATA, text));
    }

    /**
     * Idles the looper first because dialogs are shown by fragment transactions that commit
     * asynchronously.
     */
    private static Fragment dialog(MainActivity main, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void scanAddsThenPunchesTheTicket() throws Exception {
        MainActivity main = startMain("maya@example.com", "maya1");
        // The user starts with no tickets, so the first scan must create one row.
        scan(main, "businessId=1111&scanId=1");
        waitFor(() -> rows(main).getChildCount() == 1);
        assertTrue(showsText(rows(main).getChildAt(0), "קפה ארומה"));
        waitFor(() -> showsText(main.getWindow().getDecorView(), "הסריקה בוצעה בהצלחה!"));

        // The same scan again, with an extra empty parameter, punches the existing ticket up to 2
        // instead of adding a row.
        scan(main, "businessId=1111&scanId=1&note=");
        waitFor(() -> showsText(rows(main).getChildAt(0), "2"));
        assertEquals(1, rows(main).getChildCount());

        // A scan id the backend does not know yields an error message and no new row.
        scan(main, "scanId=42");
        waitFor(() -> showsText(main.getWindow().getDecorView(), "הכרטיסיה אינה מוכרת"));
    }

    @Test
    public void scannerAnswersWithTheTextOrItsError() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        main.findViewById(R.id.imgScan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        // Robolectric reports no camera here, so onCreate finishes at once with RESULT_ERROR; that
        // result is relayed to main by hand to see its message shown.
        BarcodeScanner noCamera = Robolectric.buildActivity(BarcodeScanner.class, request.intent).create().get();
        assertTrue(noCamera.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(noCamera).getResultCode(), shadowOf(noCamera).getResultIntent());
        waitFor(() -> showsText(main.getWindow().getDecorView(), "לא נמצאה מצלמה לסריקה"));

        // With one camera registered the scanner stays open, and handleResult is called directly
        // with a decoded QR result.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, request.intent).create().get();
        scanner.handleResult(new Result("scanId=1", null, null, BarcodeFormat.QR_CODE));
        assertEquals(BarcodeScanner.RESULT_SCANNED, shadowOf(scanner).getResultCode());
        assertEquals("scanId=1", shadowOf(scanner).getResultIntent().getStringExtra(BarcodeScanner.EXTRA_RESULT_DATA));
    }

    @Test
    public void deleteAfterConfirmRemovesTheTicket() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // Delete asks first; confirm clicks the positive button of that dialog.
        rows(main).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        confirm();
        // The row disappears only after the server answers, and the server then also holds one
        // ticket.
        waitFor(() -> rows(main).getChildCount() == 1);
        assertTrue(showsText(rows(main).getChildAt(0), "פיצה נאפולי"));
        assertEquals(1, api("get_user", "email=dana@example.com&password=dana1").getJSONObject("data").getJSONArray("Tickets").length());
    }

    @Test
    public void shareWithATypedPhoneMakesAGroup() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        rows(main).getChildAt(0).findViewById(R.id.iconShare).performClick();
        View view = dialog(main, "TAG").getView();
        ((EditText) view.findViewById(R.id.etPhone)).setText("0502222222");
        // The typed phone belongs to a registered user, so sharing puts both tickets in one group.
        view.findViewById(R.id.btnShare).performClick();

        // The group count on the first row rises to 2 once the server has made the group.
        waitFor(() -> showsText(rows(main).getChildAt(0).findViewById(R.id.tvGroupCount), "2"));
        JSONObject yossisCafe = api("get_user", "email=yossi@example.com&password=yossi1").getJSONObject("data")
                .getJSONArray("Tickets").getJSONObject(1);
        assertEquals("קפה ארומה", yossisCafe.getJSONObject("Scan").getJSONObject("Business").getString("Name"));
        assertEquals(2, yossisCafe.getJSONObject("Group").getInt("TicketsCount"));
    }

    @Test
    public void pickedContactIsNormalizedAndUnknownPhoneOffersALink() throws Exception {
        // Registers the provider under the contacts authority, so the picked contact URI resolves
        // to its single row.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity main = startMain("dana@example.com", "dana1");
        rows(main).getChildAt(0).findViewById(R.id.iconShare).performClick();
        View view = dialog(main, "TAG").getView();

        // The rl view opens the contact picker with ACTION_PICK.
        view.findViewById(R.id.rl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Clears the started activities so the later getNextStartedActivity returns only the
        // chooser.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // The international number from the provider comes back as a local ten-digit number with a
        // leading zero and no symbols.
        assertEquals("0502222222", ((EditText) view.findViewById(R.id.etPhone)).getText().toString());

        ((EditText) view.findViewById(R.id.etPhone)).setText("0509999999");
        view.findViewById(R.id.btnShare).performClick();
        // A phone that belongs to no user gets a question dialog instead of a share; confirming it
        // opens a chooser that wraps ACTION_SEND.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        confirm();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void groupShowsMembersAddsAndLeaves() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // The first ticket is in no shared group, so its group button only shows a message.
        rows(main).getChildAt(0).findViewById(R.id.imgGroupData).performClick();
        waitFor(() -> showsText(main.getWindow().getDecorView(), "אינך שייך לקבוצה"));

        rows(main).getChildAt(1).findViewById(R.id.imgGroupData).performClick();
        Fragment group = dialog(main, "TAG");
        assertTrue(group instanceof DialogGroup);
        ListView members = group.getView().findViewById(R.id.listView);
        // The members arrive from the server, so the list has an adapter only after the reply.
        waitFor(() -> members.getAdapter() != null);
        shadowOf(members).populateItems();
        assertTrue(showsText(members.getChildAt(0), "דנה"));
        assertTrue(showsText(members.getChildAt(1), "יוסי"));
        assertTrue(showsText(members.getChildAt(1), "1 נקודות"));

        // Add opens the share dialog under the same tag; removing it at once frees the tag for the
        // next dialog.
        group.getView().findViewById(R.id.btnAdd).performClick();
        assertTrue(dialog(main, "TAG") instanceof DialogShareTicket);
        main.getSupportFragmentManager().beginTransaction().remove(dialog(main, "TAG")).commitNow();

        rows(main).getChildAt(1).findViewById(R.id.imgGroupData).performClick();
        // Leaving needs a confirm; afterwards the group count drops back to 1 and the dialog is
        // gone.
        dialog(main, "TAG").getView().findViewById(R.id.btnLeave).performClick();
        confirm();
        waitFor(() -> showsText(rows(main).getChildAt(1).findViewById(R.id.tvGroupCount), "1"));
        assertEquals(null, dialog(main, "TAG"));
    }
}
