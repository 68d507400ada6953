/*
 * Shows the members of one group for a ticket and lets the user close the dialog, pass the ticket
 * on for sharing, or leave the group. getInstance stores the group id and ticket in the arguments
 * bundle, and onCreate reads them back and starts the group-data request. The request's JSON is
 * parsed with Gson into ResponseGroupData items and bound to the list through AdapterGroupData.
 * Leaving needs a confirmation alert first; the server's updated ticket then replaces mTicket,
 * goes to ds.updateUserTicket and to the target fragment's onGroupLeave, and the dialog closes.
 * The target fragment must be a BaseFragment, because both the add path and the leave path cast it
 * to one.
 */
package com.tellanix.myday.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellanix.myday.R;
import com.tellanix.myday.adapters.AdapterGroupData;
import com.tellanix.myday.entities.ErrorMessage;
import com.tellanix.myday.entities.ResponseGroupData;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.entities.User;
import com.tellanix.myday.fragments.BaseFragment;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogGroup extends BaseDialog implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    public final String TAG = getClass().getName();
    /**
     * Key for the group id in the arguments bundle; onCreate reads the value back with the same
     * key.
     */
    public static final String ARG_GROUP_ID = "arg.group.id";
    public static final String ARG_TICKET = "arg.ticket";
    public static final int REQUEST_CODE_SHOW_GROUP = 1001;

    Button btnLeave;
    Button btnExit;
    Button btnAdd;
    ListView listView;
    /**
     * Stays null until a successful group-data response replaces it with the parsed member list.
     */
    ArrayList<ResponseGroupData> responseGroupDataArr;
    AdapterGroupData adapter;


    private String groupId;

    /**
     * Starts as the ticket passed to getInstance; after a successful leave it holds the ticket the
     * server returned.
     */
    private Ticket mTicket;

    /**
     * Keeps both values in the arguments bundle rather than in fields, because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static DialogGroup getInstance(String groupId, Ticket ticket) {

        DialogGroup answer = new DialogGroup();
        Bundle bundle = new Bundle(2);
        bundle.putString(ARG_GROUP_ID, groupId);
        bundle.putSerializable(ARG_TICKET, ticket);
        answer.setArguments(bundle);
        return answer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString(ARG_GROUP_ID);
        mTicket = (Ticket) getArguments().getSerializable(ARG_TICKET);
        // The group request starts each time the fragment is created, without waiting for the
        // view.
        getGroupData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        listView = (ListView) view.findViewById(R.id.listView);
        btnExit = (Button) view.findViewById(R.id.btnExit);
        // All three buttons share this class's onClick, which picks the action from the view id.
        btnExit.setOnClickListener(this);

        btnAdd = (Button) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        btnLeave = (Button) view.findViewById(R.id.btnLeave);
        btnLeave.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder;

        switch (v.getId()) {
            case R.id.btnExit:
                dismiss();
                break;

            case R.id.btnAdd:

                // The dialog closes before the target is notified, so the target can open its own
                // UI without this dialog in front of it.
                dismiss();

                // Uses whatever fragment the caller set with setTargetFragment; that fragment
                // receives the ticket through shareTicket.
                BaseFragment target = (BaseFragment) getTargetFragment();

                target.shareTicket(mTicket);
                break;
            case R.id.btnLeave:

                // Leaving is never sent directly: only the positive button of this alert calls
                // leaveGroup, and the negative button closes the alert while this dialog stays
                // open.
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("עזיבת קבוצה");
                builder.setMessage("האם אתה בטוח שברצונך לעזוב את הקבוצה?");
                builder.setPositiveButton("עזוב", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup();
                    }
                });
                builder.setNegativeButton("השאר", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                break;
        }

    }

    /**
     * Sends the current user's email and the ticket id, which is turned into a string by joining
     * it with an empty string, and shows a progress dialog while the request runs.
     */
    public void leaveGroup() {
        User user = ds.getUser();

        HttpAgent httpAgent = new HttpAgent("https://app-server.example/api/users/leaveGroup")
                .addParam("email", user.email)
                .addParam("ticketId", mTicket.TicketId + "")
                .withSimpleDialog(getActivity(), "מעדכן נתונים...")
                .withCallback(new HttpCallBack() {
                    @Override
                    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {

                        super.onRequestJsonEnd(methodName, responseObj);

                        try {
                            // A true "error" flag means "message" holds a JSON string, which is
                            // parsed a second time into ErrorMessage and shown as an alert
                            // crouton.
                            if (responseObj.getBoolean("error")) {


                                String errorJson = responseObj.getString("message");
                                ErrorMessage errorMessage = new Gson().fromJson(errorJson, ErrorMessage.class);
                                Crouton.makeText(getActivity(), errorMessage.message, Style.ALERT).show();

                            } else {
                                // On success "data" is the updated ticket object; it is turned
                                // back into a string so Gson can map it onto Ticket.
                                String ticketStr = responseObj.getJSONObject("data").toString();
                                Ticket newTicket = new Gson().fromJson(ticketStr, Ticket.class);
                                // If Gson yields null, nothing is stored or reported and the
                                // dialog stays open.
                                if (newTicket != null) {
                                    mTicket = newTicket;
                                    // The new ticket is saved before the target is told, so the
                                    // target sees the updated ticket in ds.
                                    ds.updateUserTicket(mTicket);
                                    Crouton.makeText(getActivity(), "העדכון בוצע בהצלחה", Style.CONFIRM).show();


                                    BaseFragment target = (BaseFragment) getTargetFragment();

                                    target.onGroupLeave(newTicket);
                                    dismiss();
                                }

                            }
                        } catch (Exception ex) {
                            // Any JSON or cast failure in the handler is logged and shown as a
                            // short toast with the exception message.
                            Log.d(TAG, "" + ex.getMessage());
                            Toast.makeText(getActivity(), "error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onError(String mMethodName, String error) {
                        super.onError(mMethodName, error);

                        // Shows the error text it receives as a short toast.
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                });
        httpAgent.execute();
    }

    /**
     * Requests the member list for groupId and passes "get" to execute, whereas leaveGroup calls
     * execute with no argument.
     */
    public void getGroupData() {

        HttpAgent agent = new HttpAgent("https://app-server.example/api/users/getGroupData")
                .withSimpleDialog(getActivity(), "טוען פרטי קבוצה")
                .addParam("groupId", groupId)
                .withCallback(new HttpCallBack() {
                    @Override
                    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                        super.onRequestJsonEnd(methodName, responseObj);
                        try {
                            if (!responseObj.getBoolean("error")) {

                                // The TypeToken carries the generic type, so Gson builds real
                                // ResponseGroupData objects instead of generic maps, which it
                                // would do because of type erasure.
                                responseGroupDataArr = new Gson().fromJson(responseObj.getString("data"), new TypeToken<ArrayList<ResponseGroupData>>() {
                                }.getType());
                                adapter = new AdapterGroupData(responseGroupDataArr, getActivity());

                                listView.setAdapter(adapter);

                            } else {
                                // When the error flag is set, the server's message is not read;
                                // only a generic toast is shown.
                                Toast.makeText(getActivity(), "אירעה שגיאה", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "אירעה שגיאה", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        agent.execute("get");


    }


}
