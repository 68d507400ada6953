/*
 * Shares one ticket with a friend who is identified by phone number. The number is typed into
 * etPhone or picked from the contacts app; onActivityResult normalizes a picked number and fills
 * it in. The share button sends the user's email, the ticket id and the number. An error response
 * opens an alert that can send a plain-text invitation through the system share chooser. A
 * successful response replaces the matching ticket in the user's ticket list, notifies the target
 * fragment's onTicketShared and closes the dialog. The ticket arrives through the arguments bundle
 * built by getInstance.
 */
package com.tellanix.myday.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.entities.User;
import com.tellanix.myday.fragments.BaseFragment;
import com.tellanix.myday.views.IconView;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;
import com.tellanix.popapplibrary.utils.TextUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONObject;

public class DialogShareTicket extends BaseDialog implements View.OnClickListener {

    public static final int REQUEST_CODE_SHARE = 101;
    /**
     * Request code for the contact picker; onActivityResult handles only results that carry this
     * code.
     */
    public static final int REQUEST_PICK_CONTACT = 104;
    public final String TAG = getClass().getName();
    public static final String ARG_TICKET = "arg.ticket";
    /**
     * Holds the last normalized number picked from contacts; sharing reads etPhone instead of this
     * field.
     */
    String phone = "";
    EditText etPhone;
    IconView iconAddContact;
    TextView tvContact;
    private SimpleAdapter mAdapter;
    private Button btnCancel;
    private Button btnShare;
    private Ticket mTicket;

    public static DialogShareTicket getInstance(Ticket ticket) {

        DialogShareTicket answer = new DialogShareTicket();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(ARG_TICKET, ticket);
        answer.setArguments(bundle);
        return answer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicket = (Ticket) getArguments().getSerializable(ARG_TICKET);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_ticket, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnShare = (Button) view.findViewById(R.id.btnShare);

        etPhone = (EditText) view.findViewById(R.id.etPhone);

        // The ID is spelled iconAddContant both here and in onClick, so both must match the layout
        // resource.
        iconAddContact = (IconView) view.findViewById(R.id.iconAddContant);
        tvContact = (TextView) view.findViewById(R.id.tvContact);

        btnCancel.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        iconAddContact.setOnClickListener(this);
        ((RelativeLayout) iconAddContact.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iconAddContact.performClick();
            }
        });

        view.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iconAddContact.performClick();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.iconAddContant:

                // Restricting the type to phone entries makes the picker return a phone data row,
                // which is what onActivityResult queries for Phone.NUMBER.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent
                        .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(contactPickerIntent, REQUEST_PICK_CONTACT);

                break;
            case R.id.btnShare:
                // The phone number is read from etPhone at click time, so edits made after picking
                // a contact are what gets sent.
                HttpAgent agent = new HttpAgent("https://app-server.example/api/users/shareTicket")
                        .withContext(getActivity())
                        .addParam("email", ds.getUser().email)
                        .addParam("ticketId", "" + mTicket.TicketId)
                        .addParam("friendsPhone", TextUtils.getEditTextContent(etPhone))
                        .withSimpleDialog(getActivity(), "...מתחבר לשרת")
                        .withCallback(new HttpCallBack() {
                            @Override
                            public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                                super.onRequestJsonEnd(methodName, responseObj);

                                try {
                                    if (responseObj.getBoolean("error")) {

                                        // Any response with the error flag set opens the
                                        // invitation alert, whatever the server's message says.
                                        showShareDialog();
                                        responseObj.getString("message");

                                    } else {
                                        String ticketStr = responseObj.getJSONObject("data").toString();
                                        // The returned ticket is matched to the stored one by
                                        // TicketId and replaces it in the user's ticket list.
                                        Ticket newTicket = new Gson().fromJson(ticketStr, Ticket.class);
                                        User user = ds.getUser();
                                        if (newTicket != null) {

                                            // Only the first ticket with the same TicketId is
                                            // replaced, and the break ends the loop there. If no
                                            // ticket matches, nothing is shown, the target is not
                                            // told and the dialog stays open.
                                            for (int i = 0; i < user.tickets.size(); i++) {
                                                if (user.tickets.get(i).TicketId == newTicket.TicketId) {
                                                    user.tickets.set(i, newTicket);
                                                    // mTicket now points at the object stored in the
                                                    // user's list rather than the original argument.
                                                    mTicket = user.tickets.get(i);
                                                    Crouton.makeText(getActivity(), "השיתוף בוצע בהצלחה", Style.CONFIRM).show();

                                                    BaseFragment target= (BaseFragment) getTargetFragment();

                                                    target.onTicketShared(newTicket);
                                                    dismiss();

                                                    break;
                                                }
                                            }


                                        }
                                    }
                                } catch (Exception ex) {
                                    // Parse or cast failures are logged and shown as a short toast
                                    // with the exception message.
                                    Log.d(TAG, "" + ex.getMessage());
                                    Toast.makeText(getActivity(), "error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onError(String mMethodName, String error) {
                                super.onError(mMethodName, error);
                            }
                        });

                // As in the group dialog, "get" is passed to execute.
                agent.execute("get");
                break;
        }
    }

    /**
     * Its positive button sends the invitation through shareLink; its negative button closes only
     * this alert, so the user can enter another number.
     */
    private void showShareDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("צרף חבר");
        builder.setMessage(getActivity().getString(R.string.userNotExists));
        builder.setPositiveButton("שתף", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                shareLink();
            }
        });
        builder.setNegativeButton("חזור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ignores results with any other request code, and also ignores cancelled picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    Uri uri = intent.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.DISPLAY_NAME
                    };
                    // Queries the picked phone row for its number and display name only.
                    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

                    // Whether moveToFirst succeeded is not checked; any failure while reading,
                    // such as a null intent or an empty cursor, ends in the catch below, which
                    // only logs it.
                    cursor.moveToFirst();

                    int column = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(column);

                    // An empty number leaves the field unchanged, though the cursor is still
                    // closed.
                    if (!TextUtils.isEmpty(number)) {

                        // normalize to local format: drop the +972 prefix and separators
                        number = number.replaceAll("[\\s()]", "");
                        // Example: "+972 (5) 12-34" becomes "+972512-34" once spaces and
                        // parentheses are stripped, then "512-34" without the prefix, then
                        // "0512-34" with the leading zero, and finally "051234" once dashes are
                        // removed.
                        if (number.startsWith("+972")) {
                            number = number.replace("+972", "");
                        }
                        if (!number.startsWith("0")) {
                            number = "0" + number;
                        }

                        // Dashes and commas are removed only after the leading-zero check, so that
                        // check sees them in place.
                        number = number.replace("-", "").replace(",", "");

                        // The same number goes into the editable field, the phone field and the
                        // contact label.
                        etPhone.setText(number);
                        phone = number;
                        tvContact.setText(number);

                        int columnName = cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        // The contact name is only logged and is not shown anywhere.
                        String name = cursor.getString(columnName);

                        Log.d(TAG, "got number : " + number + " , name : " + name);
                    }
                    cursor.close();

                } catch (Exception ex) {

                    Log.e(TAG, "" + ex.getMessage());
                }

            }
        }

    }

    /**
     * Builds a plain-text send intent that holds the user's name and a share link, and wraps it in
     * a chooser so the user picks the app that sends it.
     */
    private void shareLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "שתף חברים");
        share.putExtra(Intent.EXTRA_TEXT, ds.getUser().name + " רוצה לשתף אותך ב\n"
                + "http://app-server.example/share");

        startActivity(Intent.createChooser(share, "Share link!"));
    }
}
