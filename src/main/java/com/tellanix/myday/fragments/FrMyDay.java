/*
 * Ticket-list screen whose list adapter is given the user's tickets list from DataStore. Every
 * change made to that list, here or in BaseFragment, is followed by notifyDataSetChanged to show
 * it. Tapping the scan image starts a scan, and tapping a row opens a TicketFragment for that
 * row's position. The adapter's callbacks send share and group clicks to BaseFragment helpers and
 * a delete click to a confirmed server request. Broadcasts about shared tickets are merged into
 * the list here.
 */
package com.tellanix.myday.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellanix.myday.R;
import com.tellanix.myday.activities.BaseActivity;
import com.tellanix.myday.adapters.AdapterTicket;
import com.tellanix.myday.entities.ErrorMessage;
import com.tellanix.myday.entities.Keys;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.Serializable;

import org.json.JSONObject;

public class FrMyDay extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterTicket.TicketCallback{
    ListView listView;
    AdapterTicket adapter;
    ImageView imgScan;
    public final String TAG = getClass().getName();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_day, container, false);
        listView = (ListView) v.findViewById(R.id.my_recycler_view);
        // The adapter receives the store's tickets list itself, and the edits below change that
        // list and then call notifyDataSetChanged.
        adapter = new AdapterTicket(ds.getUser().tickets, getActivity(),this,false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        imgScan = (ImageView) v.findViewById(R.id.imgScan);
        imgScan.setOnClickListener(this);
        setTitle("קבוצות");
        return v;
    }

    @Override
    protected void handleBroadcast(String action, Serializable arg) {
        // BaseFragment's receiver has already replaced the ticket for a group scan, so only a
        // redraw is needed here.
        if (action.equals(ACTION_TICKET_GROUP_SCANNED)) {
        	adapter.notifyDataSetChanged();
        }
        if (action.equals(ACTION_I_WAS_SHARED)) {
            // For a share, a ticket with the same ScanId is replaced, and otherwise the ticket is
            // appended. Each path redraws once and returns.
            Ticket t = (Ticket) arg;
            for (int i = 0; i < ds.getUser().tickets.size(); i++) {
                if (ds.getUser().tickets.get(i).Scan.ScanId == t.Scan.ScanId) {
                    ds.getUser().tickets.set(i, t);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            // if we got here, e.g. this ticket has not previously in my collection, we need to add it to the list
            ds.getUser().tickets.add(t);
            adapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgScan:
                scan();
                break;
        }
    }

    @Override
    protected void handleScanComplete() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUi() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is passed to TicketFragment, not the Ticket itself.
        TicketFragment fragment = TicketFragment.getInstance(position);
        ((BaseActivity)getActivity()).replaceFragment(R.id.container, fragment, "tag", true, "tag", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onShareClick(Ticket ticket) {
        shareTicket(ticket);
    }

    @Override
    public void onDeleteClick(final Ticket ticket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("מחיקת עסק");
        builder.setMessage("?האם למחוק את העסק");
        builder.setPositiveButton("מחק", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteTicket(ticket);
            }
        });

        builder.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteTicket(final Ticket ticket) {
        // The request identifies the ticket by the user's email and by its TicketId as a string.
        HttpAgent httpAgent = new HttpAgent(Keys.baseApiUrl +"users/delete_ticket").addParam("email",ds.getUser().email).addParam("ticketId",ticket.TicketId+"");
        httpAgent.withSimpleDialog(getActivity(), "מעדכן נתונים...").withCallback(new HttpCallBack() {
            @Override
            public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                super.onRequestJsonEnd(methodName, responseObj);
                try {
                    if (responseObj.getBoolean("error")) {
                        String errorJson = responseObj.getString("message");
                        // As in the scan request, an error reply carries its details as a nested
                        // JSON string.
                        ErrorMessage errorMessage = new Gson().fromJson(errorJson, ErrorMessage.class);
                        Crouton.makeText(getActivity(), errorMessage.message, Style.ALERT).show();
                    } else {
                        // The ticket leaves the list only after the server confirms. Ticket does
                        // not override equals, so remove drops this exact object.
                        ds.getUser().tickets.remove(ticket);
                        adapter.notifyDataSetChanged();
                        Crouton.makeText(getActivity(), "העדכון בוצע בהצלחה", Style.CONFIRM).show();

                    }
                } catch (Exception ex) {
                    // A missing response key or any other exception is logged and shown as a
                    // toast.
                    Log.d(TAG, "" + ex.getMessage());
                    Toast.makeText(getActivity(), "error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String mMethodName, String error) {
                super.onError(mMethodName, error);
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    @Override
    public void onGroupClick(Ticket ticket) {
        showGroupData(ticket);
    }
}
