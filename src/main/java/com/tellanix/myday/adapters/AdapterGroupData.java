/*
 * Adapts a list of group members to rows showing each member's name and points, inflating a row
 * only when the list passes no recycled one and overwriting both texts on every call.
 */
package com.tellanix.myday.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellanix.myday.R;
import com.tellanix.myday.entities.ResponseGroupData;

import java.util.ArrayList;

public class AdapterGroupData extends BaseAdapter {

    ArrayList<ResponseGroupData> data;
    Context con;
    LayoutInflater inflater;

    public AdapterGroupData(ArrayList<ResponseGroupData> data, Context con) {
        this.data = data;
        this.con = con;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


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

        ResponseGroupData item = data.get(i);

        View v = view;
        if (view == null) {
            v = inflater.inflate(R.layout.view_group_member_row, null);
        }


        TextView tvName = (TextView) v.findViewById(R.id.tvUserName);
        TextView tvPoints=(TextView)v.findViewById(R.id.tvPoints);
        // item.user must be non-null here, or building the row throws.
        tvName.setText(item.user.name);
        // Joining points to a fixed Hebrew label yields a String whatever the field's type, so
        // setText always takes the text overload.
        tvPoints.setText(item.points+" נקודות");


        return v;
    }
}
