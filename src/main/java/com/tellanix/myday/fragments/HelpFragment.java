/*
 * Builds one page of the help pager from its arguments. getInstance packs the image resource and
 * the last-page flag into a Bundle. onCreateView reads them back to set the image and to show the
 * start button only when the flag is set.
 */
package com.tellanix.myday.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellanix.myday.R;
import com.tellanix.myday.activities.MainActivity;

/**
 * One help page: an image, and on the last page a button that leads on to MainActivity.
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_IMAGE = "arg.image";
    public static final String ARG_IS_LAST = "arg.is.last";

    /**
     * Values go through setArguments rather than fields so the system can recreate the fragment
     * with them after a configuration change or a process restart.
     */
    public static HelpFragment getInstance(int imageRes, boolean isLast) {
        HelpFragment answer = new HelpFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt(ARG_IMAGE, imageRes);
        bundle.putBoolean(ARG_IS_LAST, isLast);
        answer.setArguments(bundle);
        return answer;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        ((ImageView) v.findViewById(R.id.imgHelp)).setImageResource(getArguments().getInt(ARG_IMAGE));
        View btnStart = v.findViewById(R.id.btnStart);
        // The click listener is set even when the button is GONE; a hidden button simply cannot be
        // clicked.
        btnStart.setVisibility(getArguments().getBoolean(ARG_IS_LAST) ? View.VISIBLE : View.GONE);
        btnStart.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing the host takes the help screens off the task, so Back from MainActivity does
        // not return to them.
        getActivity().finish();
    }
}
