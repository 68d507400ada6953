/*
 * Dialog that asks for an email address and requests a password reminder for it from the server.
 * Send first checks the field with TextUtils.inputCheck and shows an inline error if the check
 * fails; otherwise a GET request carrying the trimmed email runs with a progress dialog. The
 * reply's error flag picks the outcome: on error the server message is shown inside this dialog
 * and it stays open for another try, otherwise a confirmation appears and the dialog closes.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.ErrorMessage;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;
import com.tellanix.popapplibrary.utils.TextUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONObject;

public class DialogForgotPassword extends BaseDialog implements View.OnClickListener {


    public final String TAG=getClass().getName();


    private Button btnCancel,btnSend;
    EditText etEmail;
    /**
     * Adds nothing to the base class's onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_forgot_password,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        btnCancel=(Button)view.findViewById(R.id.btnCancel);
        btnSend=(Button)view.findViewById(R.id.btnSend);
        etEmail=(EditText)view.findViewById(R.id.etEmail);

        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.btnCancel:
                dismiss();
                break;


            case R.id.btnSend:
                if (!TextUtils.inputCheck(etEmail)){
                    etEmail.setError("יש להזין כתובת מייל תקינה");
                    break;
                }

                // Trimmed so surrounding spaces are not sent to the server.
                final String email=etEmail.getText().toString().trim();


                HttpCallBack callBack=new HttpCallBack() {
                    @Override
                    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                        super.onRequestJsonEnd(methodName, responseObj);

                        try{

                            boolean hadError=  responseObj.getBoolean("error");
                            if(hadError){
                                // The message field holds a JSON string of its own, parsed by Gson
                                // into ErrorMessage to reach its message text.
                                String errorJson=responseObj.getString("message");
                                ErrorMessage errorMessage=new Gson().fromJson(errorJson,ErrorMessage.class);
                                // Passing the dialog's root view makes Crouton show the alert
                                // inside the dialog rather than on the activity behind it.
                                Crouton.makeText(getActivity(), errorMessage.message, Style.ALERT, (ViewGroup) DialogForgotPassword.this.getView()).show();
                                Log.e(TAG, "Error: "+errorMessage.message);
                            }else{
                                // This confirmation is attached to the activity, so it stays
                                // visible after the dialog is dismissed.
                                Crouton.makeText(getActivity(), "סיסמתך תשלח בדקות הקרובות לכתובת המייל שצוינה", Style.CONFIRM).show();
                                dismiss();
                            }




                        }catch (Exception ex){

                            // Covers a missing error or message key and an unparsable message; the
                            // exception text is logged and toasted, and the dialog stays open.
                            Log.d(TAG,"" + ex.getMessage());
                            Toast.makeText(getActivity(),"error:"+ex.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(String methodName, String result) {
                        super.onError(methodName, result);


                    }
                };


                // The agent gets the activity as context and for a simple dialog carrying a Hebrew
                // connecting notice; the request is sent with get.
                new HttpAgent("https://server.example/api/users/forgot_password")
                        .withContext(getActivity())
                        .addParam("email",email)
                        .withSimpleDialog(getActivity(),"...מתחבר לשרת")
                        .withCallback(callBack)
                        .execute("get");

                break;
        }

    }
}
