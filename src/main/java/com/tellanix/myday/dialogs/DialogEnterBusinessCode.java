/*
 * Dialog that asks for a business code and looks it up on the server. Cancel closes it; OK with a
 * blank code does nothing. Otherwise a GET request with the code as businessId is sent, and the
 * JSON reply decides the outcome: a false success flag shows the server's message as an alert and
 * keeps the dialog open, while a good reply hands its data and business strings to the host
 * MainActivity and closes the dialog.
 */
package com.tellanix.myday.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tellanix.myday.R;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONObject;

public class DialogEnterBusinessCode extends BaseDialog implements View.OnClickListener {

    public final String TAG = getClass().getName();


    private Button btnOk,btnCancel;
    private EditText etBusinessCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_business_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnOk=(Button)view.findViewById(R.id.btnOk);
        btnCancel=(Button)view.findViewById(R.id.btnCancel);
        etBusinessCode=(EditText)view.findViewById(R.id.etCode);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnCancel:
                dismiss();
                break;

            case R.id.btnOk:
                String code=etBusinessCode.getText().toString().trim();
                // A code of only spaces is trimmed to nothing and ignored, leaving the dialog open
                // without feedback.
                if (code.length()==0){

                    break;
                }


                new HttpAgent("https://server.example/api/users/getBusinessData")
                        .addParam("businessId",code)
                        .withCallback(new HttpCallBack() {
                            @Override
                            public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                                if (getActivity() == null) {
                                    return; // cancelled while the request was on its way
                                }
                                try{

                                    // getBoolean throws if success is absent, which lands in the
                                    // catch and shows a generic Hebrew error.
                                    boolean success=responseObj.getBoolean("success");
                                    Log.d(TAG,responseObj.toString());
                                    if(!success){
                                        String error=responseObj.getString("message");

                                        Crouton.makeText(getActivity(), error, Style.ALERT).show();

                                        return;
                                    }

                                    // Both fields are read as strings, not parsed, and are passed
                                    // on in that form.
                                    String data=responseObj.getString("data");
                                    String business=responseObj.getString("business");

                                    ((MainActivity)getActivity()).goToBusinessAdmin(data,business);
                                    // Dismissal comes only after the handoff; on any earlier
                                    // throw, including a failed cast when the host is not
                                    // MainActivity, the dialog stays open.
                                    dismiss();

                                }catch(Exception e){
                                    Crouton.makeText(getActivity(), "אירעה שגיאה", Style.ALERT).show();
                                }
                            }
                        }).execute("get");
                break;


            default:
                break;
        }
    }

}
