/*
 * Dialog that shows a bonus's title and content image, loaded by Picasso from ImageContentUrl,
 * with a close control. The Bonus travels in the argument bundle, set by either factory and read
 * back in onCreate before the view code uses it. An empty title hides the title block, and an
 * empty content URL shows a no-content message in place of the image.
 */
package com.tellanix.myday.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Bonus;
import com.tellanix.popapplibrary.utils.TextUtils;

public class DialogBonus extends BaseDialog implements View.OnClickListener {


    public static final String ARG_BONUS="arg.bonus";

    TextView tvTitle;
    ImageView imgBonus;
    private Bonus mBonus;

    LinearLayout titleHolder;

    public static DialogBonus getInstance(Bonus bonus) {
        DialogBonus answer = new DialogBonus();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(DialogBonus.ARG_BONUS, bonus);
        answer.setArguments(bundle);
        return answer;
    }

    /**
     * Wraps a bare image URL in a Bonus with an empty title, so the dialog opens with the title
     * block hidden and only the image shown.
     */
    public static DialogBonus getInstance(String url) {
        DialogBonus answer = new DialogBonus();
        Bundle bundle = new Bundle(1);
        Bonus bonus=new Bonus();
        bonus.ImageContentUrl=url;
        bonus.Title="";
        bundle.putSerializable(DialogBonus.ARG_BONUS, bonus);
        answer.setArguments(bundle);
        return answer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the bundle set by a getInstance factory; a dialog built any other way has no
        // arguments to read.
        mBonus=(Bonus) getArguments().getSerializable(ARG_BONUS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bonus, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(mBonus.Title);


        view.findViewById(R.id.rlClose).setOnClickListener(this);
        imgBonus=(ImageView)view.findViewById(R.id.imgBonus);
        titleHolder=(LinearLayout)view.findViewById(R.id.titleHolder);
        if (TextUtils.isEmpty(mBonus.Title)){
            titleHolder.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mBonus.ImageContentUrl)) {
            Picasso.with(getActivity()).load(mBonus.ImageContentUrl).into(imgBonus);
        }else {
            // With nothing to load, the loading label's text is replaced by a Hebrew no-content
            // notice.
            TextView tvLoading=(TextView)getView().findViewById(R.id.tvLoading);
            tvLoading.setText("אין תוכן");
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rlClose:
                dismiss();
                break;


        }
    }
}
