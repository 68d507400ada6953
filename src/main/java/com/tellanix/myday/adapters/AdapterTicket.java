/*
 * Builds one row per Ticket showing its business name, scan title, optional gift expiry, member
 * count, image and a CircleView, and wires three controls per row to a caller-supplied
 * TicketCallback. Rows are recycled when the list passes one back, so every view and listener is
 * set again on each call. The playGiftAnimation flag given at construction is passed unchanged to
 * every row's CircleView.
 */
package com.tellanix.myday.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.myday.views.CircleView;
import com.tellanix.popapplibrary.utils.TextUtils;

import java.util.ArrayList;

public class AdapterTicket extends BaseAdapter {

    boolean playGiftAnimation;
    ArrayList<Ticket> data;
    Context con;
    LayoutInflater inflater;

    public AdapterTicket(ArrayList<Ticket> data, Context con, TicketCallback callback, boolean playGiftAnimation) {
        this.data = data;
        this.con = con;
        this.callback = callback;
        this.playGiftAnimation = playGiftAnimation;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * May be null; each click handler checks it, so rows can be shown without any callback.
     */
    private TicketCallback callback;

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Declared final so the click listeners below can capture this row's ticket.
        final Ticket item = data.get(i);

        View v = view;
        if (view == null) {
            v = inflater.inflate(R.layout.view_ticket_row, null);
        }


        TextView tvName = (TextView) v.findViewById(R.id.tvRowTicketTitle);
        // item.Scan and its Business must both be non-null here.
        tvName.setText(item.Scan.Business.Name);


        TextView tvSubTitle = (TextView) v.findViewById(R.id.tvRowTicketSubTitle);
        LinearLayout layout=(LinearLayout)v.findViewById(R.id.llGiftHolder);
        tvSubTitle.setText(item.Scan.Title);

        TextView tvExp=(TextView)v.findViewById(R.id.tvRowTicketGiftExp);
        // The expiry line shows only when isNeedToHaveGift() is true; otherwise it is hidden and
        // emptied, which matters on a recycled row that earlier showed a gift.
        tvExp.setVisibility(item.isNeedToHaveGift()?View.VISIBLE:View.GONE);
        tvExp.setText(item.isNeedToHaveGift()?"בתוקף עד: "+item.getExpDate():"");


        TextView tvGroupMembersNumber = (TextView) v.findViewById(R.id.tvGroupCount);
        ImageView img = (ImageView) v.findViewById(R.id.imgTicket);

        CircleView circleView=(CircleView)v.findViewById(R.id.circleView);
        circleView.setTicket(item,playGiftAnimation);

        // The empty-string prefix makes the count a String, so setText uses the text overload
        // rather than the resource-id one.
        tvGroupMembersNumber.setText("" + item.getMembersCount());


        String imageUrl = item.Scan.ImageUrl;
        // An empty URL is replaced by a non-empty one because Picasso throws on an empty path.
        Picasso.with(con).load(TextUtils.isEmpty(imageUrl) ? " - " : imageUrl).into(img);


        TextView tvGroup = (TextView) v.findViewById(R.id.imgGroupData);

        // Listeners are replaced on every call so a recycled row's controls act on the ticket now
        // shown, not the one it held before.
        tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onGroupClick(item);
                }
            }
        });



        TextView tvShare = (TextView) v.findViewById(R.id.iconShare);

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onShareClick(item);
                }
            }
        });

        TextView tvDelete = (TextView) v.findViewById(R.id.imgDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onDeleteClick(item);
                }
            }
        });




        return v;
    }


    /**
     * Receives a row's ticket when its group, delete or share control is tapped.
     */
    public interface TicketCallback {

        void onGroupClick(Ticket item);

        void onDeleteClick(Ticket item);

        void onShareClick(Ticket item);
    }
}
