/*
 * Shows one ticket of the current user, picked by its index in the user's ticket list, with a
 * business header, a punch ring and a list of bonuses. The index travels through the fragment
 * arguments, and onCreate, updateUi and handleBroadcast each look the ticket up again from ds.
 * onViewCreated binds the views in init and then fills them through updateUi, which runs
 * setUpperPart and then setContentPart. Group-scan and sharing broadcasts and finished scans rerun
 * that refresh. Clicks open dialogs, sharing, navigation or a phone call.
 */
package com.tellanix.myday.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lylc.widget.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;
import com.tellanix.myday.R;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.adapters.AdapterBonus;
import com.tellanix.myday.dialogs.DialogBonus;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.views.CircleView;
import com.tellanix.popapplibrary.utils.ShapeDrawableUtils;
import com.tellanix.popapplibrary.utils.TextUtils;

import java.io.Serializable;

public class TicketFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which getInstance stores, and onCreate reads, the ticket's index in the
     * user's ticket list.
     */
    public static final String ARG_TICKET_POS = "arg.ticket";

    // ui
    TextView tvBusinessTitle;
    TextView tvGroupCount;
    ImageView imgCall;
    ImageView imgBusinessSmall;
    ImageView imgScan;
    ListView listView;
    ImageView imgBusinessBig;
    TextView iconNavigation;
    TextView imgGroupData;
    TextView tvScan;
    CircleView circleView;
    CircularProgressBar circularProgressBar;


    // vars
    private Ticket mTicket;

    /**
     * Only the index goes into the arguments, so the ticket itself is looked up again whenever the
     * fragment is created, including when the system recreates it from its saved arguments.
     */
    public static TicketFragment getInstance(int pos) {
        TicketFragment answer = new TicketFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt(ARG_TICKET_POS, pos);
        answer.setArguments(bundle);
        return answer;
    }

    /**
     * Index of the shown ticket in ds.getUser().tickets; set once in onCreate and used by every
     * later lookup.
     */
    int pos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through getInstance, or there are no arguments to read the
        // index from; the line after this lookup also requires a MainActivity host, since it casts
        // getActivity().
        pos = getArguments().getInt(ARG_TICKET_POS);
        mTicket = ds.getUser().tickets.get(pos);
        ((MainActivity) getActivity()).setLongClick(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ticket, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
        // init must run before updateUi, which writes into the fields that init assigns.
        init(view);
        updateUi();
    }

    /**
     * Binds the views used on every refresh and registers the click listener for scan, call and
     * the big image; the header icons get their listeners in setUpperPart instead, so those are
     * set again on each refresh.
     */
    private void init(View view) {
        tvBusinessTitle = (TextView) view.findViewById(R.id.tvBusinessTitle);
        tvGroupCount = (TextView) view.findViewById(R.id.tvGroupCount);

        imgCall = (ImageView) view.findViewById(R.id.imgCall);
        imgBusinessSmall = (ImageView) view.findViewById(R.id.imgBusinessSmall);
        imgScan = (ImageView) view.findViewById(R.id.imgScan);
        imgScan.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView);
        imgBusinessBig = (ImageView) view.findViewById(R.id.imgBusinessBig);
        imgBusinessBig.setOnClickListener(this);
        tvScan = (TextView) view.findViewById(R.id.tvScan);
        circleView = (CircleView) view.findViewById(R.id.circleView);
    }

    private void setUpperPart(View view) {
        tvBusinessTitle.setText(mTicket.Scan.Business.Name);
        // Concatenating with "" turns the count into text; an int passed alone would make setText
        // treat it as a string resource id.
        tvGroupCount.setText(mTicket.getMembersCount() + "");
        ((TextView) view.findViewById(R.id.tvBusinessSubTitle)).setText(mTicket.Scan.Business.Details);

        view.findViewById(R.id.imgGroupData).setOnClickListener(this);
        view.findViewById(R.id.iconShare).setOnClickListener(this);
        iconNavigation = (TextView) view.findViewById(R.id.imgNavigate);
        iconNavigation.setOnClickListener(this);
        // The navigation icon is hidden when the address is null, empty or the literal "*"; for
        // example "*" gives GONE, while any other non-empty text gives VISIBLE.
        iconNavigation.setVisibility(TextUtils.isEmpty(mTicket.Scan.Business.Address) || mTicket.Scan.Business.Address.equals("*") ? View.GONE : View.VISIBLE);

        // An empty URL is swapped for a fixed non-empty string because Picasso's load rejects an
        // empty path.
        Picasso.with(getActivity()).load(TextUtils.isEmpty(mTicket.Scan.ImageUrl) ? " - " : mTicket.Scan.ImageUrl).into(imgBusinessSmall);
        // The call button background is rebuilt on every refresh as a rounded shape in the primary
        // color.
        view.findViewById(R.id.callHolder).setBackgroundDrawable(ShapeDrawableUtils.getRoundedShape(getActivity().getResources().getColor(R.color.primary), 0, 40, 40, 0));

    }

    @Override
    public void updateUi() {
        // Re-read so that a ticket replaced in the list at this index is shown; getView() is only
        // non-null between onCreateView and onDestroyView, so this must not run outside that
        // window.
        mTicket = ds.getUser().tickets.get(pos);
        setUpperPart(getView());
        setContentPart(getView());
    }

    @Override
    protected void handleScanComplete() {
        // Reruns the full refresh, which re-reads the ticket at pos.
        updateUi();
    }

    /**
     * set the content view, under the toolbar
     *
     * @param view
     */

    public void setContentPart(View view) {

        // Every refresh creates a new adapter and a new item listener.
        tvScan.setText(mTicket.Scan.Title);
        Picasso.with(getActivity()).load(TextUtils.isEmpty(mTicket.Scan.Business.ImageUrl) ? " - " : mTicket.Scan.Business.ImageUrl).into(imgBusinessBig);
        circleView.setTicket(mTicket, true);
        // The adapter and the click handler both read getBonuses(), so a row position maps to the
        // same bonus as long as that list has not changed between building the list and the click.
        listView.setAdapter(new AdapterBonus(mTicket.Scan.Business.getBonuses(), getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mTicket is read at click time, so this uses the latest ticket set by a refresh
                // or a broadcast.
                DialogBonus dialogBonus = DialogBonus.getInstance(mTicket.Scan.Business.getBonuses().get(position));
                dialogBonus.show(getChildFragmentManager(), TAG);
            }
        });

    }

    @Override
    protected void handleBroadcast(String action, Serializable serializable) {
        // Re-read first for every action, so mTicket matches the list even when no redraw follows.
        mTicket = ds.getUser().tickets.get(pos);

        // A group scan on this ticket redraws the whole screen.
        if (action.equals(ACTION_TICKET_GROUP_SCANNED)) {
            updateUi();
        }
        // A shared ticket replaces the ticket with the same ScanId in place, and the screen shows it
        // again, or is appended when none matches.
        if (action.equals(ACTION_I_WAS_SHARED)) {
            Ticket t = (Ticket) serializable;
            for (int i = 0; i < ds.getUser().tickets.size(); i++) {
                // Matching is by Scan.ScanId, and the search stops at the first match.
                if (ds.getUser().tickets.get(i).Scan.ScanId == t.Scan.ScanId) {
                    ds.getUser().tickets.set(i, t);
                    updateUi();
                    return;
                }
            }
            // add ticket to list
            ds.getUser().tickets.add(t);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.imgScan:
                scan();
                break;
            case R.id.imgGroupData:
                showGroupData(mTicket);
                break;
            case R.id.iconShare:
                shareTicket(mTicket);
                break;
            case R.id.imgNavigate:
                String address = mTicket.Scan.Business.Address;
                if (!TextUtils.isEmpty(address)) {
                    // Opens turn-by-turn navigation through the google.navigation URI scheme, with
                    // the address as encoded free text.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)));
                    startActivity(intent);
                }
                break;
            case R.id.imgCall:
                // The phone number is trimmed for both the check and the tel: URI, so a blank
                // number places no call; ACTION_CALL dials directly and needs the CALL_PHONE
                // permission.
                if (mTicket.Scan.Business.getPhone().trim().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mTicket.Scan.Business.getPhone().trim()));
                    startActivity(intent);
                }
                break;
            case R.id.imgBusinessBig:
                // The big business image opens the bonus dialog with the business's extra image
                // URL rather than with a bonus.
                DialogBonus dialogBonus = DialogBonus.getInstance(mTicket.Scan.Business.ImageUrlExtra);
                dialogBonus.show(getChildFragmentManager(), "");

        }

    }

}
