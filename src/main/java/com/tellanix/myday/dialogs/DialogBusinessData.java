/*
 * Dialog showing usage figures for one business: its name plus counts of users, groups, total
 * scans, last-month scans and over-scans. Both inputs arrive as JSON strings in the arguments;
 * onCreate parses the figures with JSONObject and the business with Gson, and onViewCreated writes
 * them into the text views. A parse failure in either step shows a toast and dismisses the dialog.
 */
package com.tellanix.myday.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Business;

import org.json.JSONObject;

public class DialogBusinessData extends BaseDialog {

    public static final String ARG_DATA = "arg.data";
    public static final String ARG_BUSINESS = "arg.business";

    private JSONObject data;
    private Business business;

    TextView tvTitle;
    TextView tvNumOfUsers;
    TextView tvNumOfGroups;
    TextView tvTotalScans;
    TextView tvLastMonthScans;
    TextView tvOverScans;

    /**
     * Both strings go into the bundle unparsed; they are only parsed in onCreate.
     */
    public static DialogBusinessData getInstance(final String data, final String business) {
        DialogBusinessData answer = new DialogBusinessData();
        Bundle bundle = new Bundle(2);
        bundle.putString(ARG_DATA, data);
        bundle.putString(ARG_BUSINESS, business);
        answer.setArguments(bundle);
        return answer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String dataStr=getArguments().getString(ARG_DATA);
            data=new JSONObject(dataStr);
            String businessStr=getArguments().getString(ARG_BUSINESS);
            // Gson gives null for an empty or null string, which onViewCreated then treats like a
            // failed parse.
            business= new Gson().fromJson(businessStr,Business.class);
        }catch (Exception ex){
            // Reached for a null or malformed data string or bad business JSON; business is then
            // left null, the condition onViewCreated checks.
            Toast.makeText(getActivity(), "Error! " +ex.getMessage(), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_buisiness_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvNumOfUsers = (TextView) view.findViewById(R.id.tvNumOfUsers);
        tvNumOfGroups = (TextView) view.findViewById(R.id.tvNumOfGroups);
        tvTotalScans = (TextView) view.findViewById(R.id.tvTotalScans);
        tvLastMonthScans = (TextView) view.findViewById(R.id.tvLastMonthScans);
        tvOverScans = (TextView) view.findViewById(R.id.tvOverScans);

        if (business == null) {
            return; // the arguments did not parse, and onCreate has dismissed the dialog
        }
        tvTitle.setText(business.Name);
        try {

            // getString throws when a key is absent, so one missing figure fails the whole load;
            // values are shown as the server's text, unformatted.
            tvNumOfUsers.setText(data.getString("numOfUsers"));
            tvNumOfGroups.setText(data.getString("numOfGroups"));
            tvTotalScans.setText(data.getString("totalScans"));
            tvLastMonthScans.setText(data.getString("lastMonthScans"));
            tvOverScans.setText(data.getString("overScans"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "שגיאה בטעינת התוכן", Toast.LENGTH_SHORT).show();
            dismiss();
        }


    }
}
