/*
 * Base fragment that lets subclasses scan a QR code, send it to the server and keep the stored
 * user's tickets in step with the reply and with local broadcasts. scan() starts the scanner with
 * request code 100. onActivityResult turns an error result into an alert and a scanned result into
 * a call to sendScanToServer. The server reply then replaces or appends a ticket in DataStore's
 * user before the handleScanComplete hook runs. A local receiver, active between onViewCreated and
 * onDestroyView, updates tickets for group scans and forwards both actions to handleBroadcast,
 * which subclasses override.
 */
package com.tellanix.myday.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellanix.myday.Singeltons.DataStore;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.dialogs.DialogGroup;
import com.tellanix.myday.dialogs.DialogShareTicket;
import com.tellanix.myday.entities.ErrorMessage;
import com.tellanix.myday.entities.Keys;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.entities.User;
import com.tellanix.myday.qr.BarcodeScanner;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Local broadcast actions handled below. Their intents carry a serialized Ticket under
     * EXTRA_TICKET, and the value read under EXTRA_SHARING_USER_DATA is a JSON string with id and
     * userName fields.
     */
    public static final String ACTION_TICKET_GROUP_SCANNED = "action.ticket.group.scanned";
    public static final String ACTION_I_WAS_SHARED = "action.i.was.shared";
    public static final String EXTRA_TICKET = "extra.ticket";
    public static final String EXTRA_SHARING_USER_DATA = "extra.sharing.name";
    public final String TAG = getClass().getName();
    /**
     * Process-wide store whose user object, and in particular its tickets list, this class and its
     * subclasses read and change in place.
     */
    protected DataStore ds = DataStore.getInstance();


    /**
     * Request code 100 must match the case in onActivityResult, or the scan result is ignored.
     */
    public void scan() {
        Intent intent = new Intent(getActivity(), BarcodeScanner.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Called by the receiver after any store update for that action. It is empty here, so
     * fragments without a ticket list can ignore broadcasts.
     */
    protected void handleBroadcast(String action,Serializable arg){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the scanner's error and scanned result codes are handled. Any other result code
            // leaves without a message or request.
            case 100:
                if (resultCode == BarcodeScanner.RESULT_ERROR) {
                    String errorValue = data.getStringExtra(BarcodeScanner.EXTRA_RESULT_DATA);
                    Crouton.makeText(getActivity(), errorValue, Style.ALERT).show();
                } else if (resultCode == BarcodeScanner.RESULT_SCANNED) {
                    String scanValue = data.getStringExtra(BarcodeScanner.EXTRA_RESULT_DATA);
                    sendScanToServer(scanValue);
                }
                break;
        }
    }

    /**
     * Sends the user's email plus every key=value pair from the QR text in one request. On success
     * it merges the returned ticket into the user's tickets list.
     */
    private void sendScanToServer(String qrValue) {
        final User user = ds.getUser();
        HttpAgent agent = new HttpAgent(Keys.baseApiUrl + "users/scan")
                .addParam("email", user.email)
                .withSimpleDialog(getActivity(), "מעדכן נתונים...")
                .withCallback(new HttpCallBack() {

                    @Override
                    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                        super.onRequestJsonEnd(methodName, responseObj);
                        try {
                            // The message field holds a JSON string of its own, which is parsed a
                            // second time into ErrorMessage to get the text to show.
                            if (responseObj.getBoolean("error")) {
                                String errorJson = responseObj.getString("message");
                                ErrorMessage errorMessage = new Gson().fromJson(errorJson, ErrorMessage.class);
                                Crouton.makeText(getActivity(), errorMessage.message, Style.ALERT).show();
                            } else {
                                String json = responseObj.getJSONObject("data").toString();
                                Ticket ticket = new Gson().fromJson(json, Ticket.class);
                                if (ticket != null) {
                                    // An existing ticket is matched by TicketId and replaced in
                                    // place, and if no ticket has that id the list stays
                                    // unchanged. A new ticket is appended at the end.
                                    if (!responseObj.getBoolean("isNewTicket")) {
                                        for (int i = 0; i < user.tickets.size(); i++) {
                                            if (user.tickets.get(i).TicketId == ticket.TicketId) {
                                                user.tickets.set(i, ticket);
                                                break;
                                            }
                                        }
                                    } else {
                                        user.tickets.add(ticket);
                                    }
                                    // Runs after the list has changed, so subclasses that redraw
                                    // an adapter show the updated tickets.
                                    handleScanComplete();
                                    Crouton.makeText(getActivity(), "הסריקה בוצעה בהצלחה!", Style.CONFIRM).show();
                                }
                            }
                        } catch (Exception ex) {
                            // A missing response key or any other exception in parsing ends here
                            // and is shown as a short toast with its message.
                            Log.d(TAG, "" + ex.getMessage());
                            Toast.makeText(getActivity(), "error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String mMethodName, String error) {
                        super.onError(mMethodName, error);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                });
        // the scanned value is a query string of key=value pairs sent as request params
        String[] keyValues = qrValue.split("&");
        Log.d(TAG, "" + keyValues);
        for (String s : keyValues) {
            if (s.contains("=")) {
                Log.d(TAG, s);
                // The limit of 2 keeps later equals signs inside the value. For example, code=a=b
                // gives key code and value a=b.
                String[] keyArray = s.split("=", 2);
                agent.addParam(keyArray[0], keyArray[1]);
            } else {
                Log.d(TAG, "not contain = sign");
            }
        }
        // Parameters from the QR text are added after the callback is set and before execute, so
        // they go out in this same request.
        agent.execute();
    }

    /**
     * Hook run after a successful scan reply has updated the store. It is empty here.
     */
    protected void handleScanComplete() {
    }


    /**
     * Shared by both actions. It is registered with the view, so broadcasts that arrive while the
     * fragment has no view are not handled.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Ticket ticket;
            switch (intent.getAction()) {
                case ACTION_TICKET_GROUP_SCANNED:
                    ticket = (Ticket) intent.getSerializableExtra(EXTRA_TICKET);
                    // Group scans are matched by Scan.ScanId, not TicketId, so the first ticket
                    // for the same scan is replaced. With no match nothing is stored, but
                    // handleBroadcast is still called.
                    for (int i = 0; i < ds.getUser().tickets.size(); i++) {
                        if (ds.getUser().tickets.get(i).Scan.ScanId == ticket.Scan.ScanId) {
                            ds.getUser().tickets.set(i, ticket);
                            break;
                        }
                    }
                    handleBroadcast(intent.getAction(),ticket);

                    // The sender's details only drive a confirmation message. A missing or
                    // malformed JSON extra is swallowed, and the update above still stands.
                    try {
                        String sharingUserData = intent.getStringExtra(EXTRA_SHARING_USER_DATA);
                        JSONObject jsonObject = new JSONObject(sharingUserData);
                        String userId = jsonObject.getString("id");
                        String userName = jsonObject.getString("userName");
                        Crouton.makeText(getActivity(), userName + " בדיוק ביצע סריקה ב "+ ticket.Scan.Business.Name, Style.CONFIRM).show();
                    } catch (Exception ex) {
                    }
                    break;
                // For a share, the base class does not touch the store. It only forwards the
                // ticket, leaving any insert to handleBroadcast overrides.
                case ACTION_I_WAS_SHARED:
                    ticket = (Ticket) intent.getSerializableExtra(EXTRA_TICKET);
                    handleBroadcast(intent.getAction(),ticket);

                    try {
                        String sharingUserData = intent.getStringExtra(EXTRA_SHARING_USER_DATA);
                        JSONObject jsonObject = new JSONObject(sharingUserData);
                        String userId = jsonObject.getString("id");
                        String userName = jsonObject.getString("userName");
                        // Skips the message when the share came from the current user, comparing
                        // the string id with UserId turned into a string, so "42" matches 42.
                        if (!userId.equals(ds.getUser().UserId + "")) {
                            Crouton.makeText(getActivity(), userName + " בדיוק שיתך איתף כרטיסיה!", Style.CONFIRM).show();
                        }
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TICKET_GROUP_SCANNED);
        filter.addAction(ACTION_I_WAS_SHARED);
        // Paired with the unregister in onDestroyView, so the receiver only acts while this
        // fragment's view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    public void setTitle(String title) {
        ((MainActivity) getActivity()).setTitle(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

    /**
     * Redraw hook that both the share and group-leave callbacks call. It is empty by default.
     */
    public void updateUi() {
    }

    public void onTicketShared(Ticket ticket) {
        updateUi();
    }

    public void onGroupLeave(Ticket ticket) {
        updateUi();
    }

    /**
     * Only tickets whose group is not the base group open the group dialog. The dialog gets this
     * fragment as its target with the show-group request code.
     */
    public void showGroupData(Ticket ticket) {
        if (!ticket.isBelongToGroup()) {
            Crouton.makeText(getActivity(), "אינך שייך לקבוצה", Style.ALERT).show();
        } else {
            DialogGroup dialogGroup = DialogGroup.getInstance(ticket.Group.GroupId + "", ticket);
            dialogGroup.setTargetFragment(this, DialogGroup.REQUEST_CODE_SHOW_GROUP);
            dialogGroup.show(getActivity().getSupportFragmentManager(), "TAG");
        }
    }

    /**
     * Opens the share dialog with this fragment as its target and the share request code.
     */
    public void shareTicket(Ticket ticket) {
        DialogShareTicket dialogShareTicket = DialogShareTicket.getInstance(ticket);
        dialogShareTicket.setTargetFragment(this, DialogShareTicket.REQUEST_CODE_SHARE);
        dialogShareTicket.show(getActivity().getSupportFragmentManager(), "TAG");
    }
    public void updateTicket(){}
}
