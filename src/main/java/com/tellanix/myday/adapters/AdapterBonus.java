/*
 * Supplies a list with one row per Bonus, filling each row's title, subtitle and image from the
 * item at that position. Rows are recycled: a new row is inflated only when no old one is passed
 * in, and every field is set on each call, so a reused row never keeps another bonus's data.
 */
package com.tellanix.myday.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Bonus;
import com.tellanix.popapplibrary.utils.TextUtils;

import java.util.ArrayList;

public class AdapterBonus extends BaseAdapter {

    ArrayList<Bonus> data;
    Context con;
    LayoutInflater inflater;

    public AdapterBonus(ArrayList<Bonus> data, Context con) {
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

        Bonus item = data.get(i);

        View v = view;
        if (view == null) {
            v = inflater.inflate(R.layout.view_bonus_row, null);
        }


        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvDetails = (TextView) v.findViewById(R.id.tvDetails);
        ImageView img=(ImageView)v.findViewById(R.id.imgBonus);

        tvTitle.setText(item.Title);

        tvDetails.setText(item.SubTitle);
        // Picasso throws on an empty path, so an empty ImageUrl is swapped for a non-empty string
        // that just fails to load instead of crashing the row.
        Picasso.with(con).load(TextUtils.isEmpty(item.ImageUrl)?" - ":item.ImageUrl).into(img);



        return v;
    }
}
