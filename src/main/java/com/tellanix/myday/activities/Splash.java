/*
 * Runs the entry screen, which logs a user in or registers one and then opens the next activity.
 * If ds.getUser() is null, the login form stays visible. Otherwise the form is hidden and a
 * looping progress animation starts; once push registration ends, with success or failure,
 * continueFlow logs in silently with the saved email and password. A successful response is parsed
 * with Gson into a User, passed to ds.setUser and counted in finishedProcesses. checkIfCanContinue
 * then opens HelpActivity on the first run or MainActivity otherwise, never sooner than
 * SPLASH_TIME after construction.
 */
package com.tellanix.myday.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.tellanix.myday.R;
import com.tellanix.myday.dialogs.DialogForgotPassword;
import com.tellanix.myday.entities.Keys;
import com.tellanix.myday.entities.User;
import com.tellanix.myday.gcm.GCMClientManager;
import com.tellanix.myday.views.CircleView;
import com.tellanix.popapplibrary.CPM;
import com.tellanix.popapplibrary.HttpAgent;
import com.tellanix.popapplibrary.HttpCallBack;
import com.tellanix.popapplibrary.utils.TextUtils;

import org.json.JSONObject;

public class Splash extends BaseActivity implements View.OnClickListener {

    /**
     * The minimum time in milliseconds from construction (startAnimationTime) to leaving;
     * checkIfCanContinue waits out any remainder.
     */
    public static int SPLASH_TIME = 5000;
    public final String TAG = getClass().getName();

    //login data
    EditText etLoginEmail, etLoginPassword;
    Button btnLogin;
    /**
     * One successful login or register response is enough, since checkIfCanContinue proceeds once
     * finishedProcesses reaches this count.
     */
    final int TOTAL_PROCESS_COUNT = 1;
    int finishedProcesses = 0;
    TextView tvForgotPass;

    //register data
    EditText etRegisterName, etRegisterPhone, etRegisterEmail, etRegisterPassword;
    Button btnRegister, btnRegisterRegister, btnRegisterLogin;
    LinearLayout loginHolder;

    ViewAnimator viewAnimator;
    boolean isModeLogin = true;
    /**
     * Read once in onCreate. The callbacks parse into local User variables, so this field keeps
     * the startup value that continueFlow uses.
     */
    User user; //the stored user on the phone.
    /**
     * Stays empty until push registration succeeds. Login and register send whatever value it
     * holds when called, so a button login made before registration ends sends an empty token.
     */
    private String token = "";

    CircleView circleView;
    /**
     * Created while the activity is built on the main thread, so the animation loop and the
     * delayed transition run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
        user = ds.getUser();

        // With a saved user, the form is hidden and the animation plays until the silent login
        // started by continueFlow resolves.
        loginHolder.setVisibility(user == null ? View.VISIBLE : View.GONE);
        if (user != null) {
            startSplashAnimation();
        }
        // Runs in both cases, but its completion starts a login only when there is a saved user.
        setPushStuff();

    }

    private void init() {
        etLoginEmail = (EditText) findViewById(R.id.etLoginEmail);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        etRegisterName = (EditText) findViewById(R.id.etRegisterName);
        etRegisterPhone = (EditText) findViewById(R.id.etRegisterPhone);
        etRegisterEmail = (EditText) findViewById(R.id.etRegisterEmail);
        etRegisterPassword = (EditText) findViewById(R.id.etRegisterPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegisterRegister = (Button) findViewById(R.id.btnRegisterRegister);
        btnRegisterLogin = (Button) findViewById(R.id.btnRegisterLogin);
        tvForgotPass = (TextView) findViewById(R.id.tvForgotPassword);
        loginHolder = (LinearLayout) findViewById(R.id.loginHolder);
        circleView = (CircleView) findViewById(R.id.circleView);
        tvForgotPass.setOnClickListener(this);
        btnRegisterRegister.setOnClickListener(this);
        btnRegisterLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop reposts itself every 10 ms, so without this it would keep touching circleView
        // after the activity is gone.
        handler.removeCallbacks(animationRunnable);
    }


    /**
     * Set when the activity object is built, not when the animation starts, so the SPLASH_TIME
     * wait for a manual login also counts from construction.
     */
    long startAnimationTime = System.currentTimeMillis();

    private void startSplashAnimation() {

        // Leaves only the donut ring showing. The gift icon is INVISIBLE rather than GONE, and the
        // loop reveals it at progress 99.
        circleView.getBadgeHolder().setVisibility(View.GONE);
        circleView.getTvTitle().setVisibility(View.INVISIBLE);
        circleView.getTvSubTitle().setVisibility(View.INVISIBLE);
        circleView.getGiftIcon().setVisibility(View.INVISIBLE);
        circleView.getTvGiftText().setVisibility(View.GONE);
        circleView.getDonutProgress().setFinishedStrokeColor(getResources().getColor(R.color.giftColor));
        handler.post(animationRunnable);


    }

    /**
     * Advances the ring one step every 10 ms and wraps with modulo 100, so one turn takes about a
     * second; for example, 99 becomes (99 + 1) % 100 = 0.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            int r = circleView.getDonutProgress().getProgress();
            // At the last step of each turn, the gift icon is shown and gets an 800 ms rubber-band
            // bounce. It is never hidden again.
            if (r == 99) {
                final View v = circleView.getGiftIcon();
                v.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.RubberBand)
                        .duration(800)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {


                            }
                        })
                        .playOn(v);


            }

            r = (r + 1) % 100;
            circleView.getDonutProgress().setProgress(r);
            handler.postDelayed(this, 10);
        }
    };


    /**
     * showDialog separates a button login, which shows a progress dialog, from the silent login of
     * continueFlow; the callback passes !showDialog as isSilent.
     */
    public void login(final String email, final String password, final boolean showDialog) {

        final HttpAgent httpAgent = new HttpAgent("https://myday-api.example/api/users/get_user")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("token", token).withCallback(new HttpCallBack() {
                    @Override
                    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                        super.onRequestJsonEnd(methodName, responseObj);
                        try {
                            // A true error flag shows the server message and swaps splashHolder
                            // back for the login form, so the user can retry by hand.
                            boolean error = responseObj.getBoolean("error");
                            if (error) {
                                Toast.makeText(Splash.this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                                loginHolder.setVisibility(View.VISIBLE);
                                findViewById(R.id.splashHolder).setVisibility(View.INVISIBLE);
                            } else {
                                String userStr = responseObj.getJSONObject("data").toString();
                                User user = new Gson().fromJson(userStr, User.class);
                                // A null parse result does nothing and leaves the screen as it is.
                                if (user != null) {
                                    ds.setUser(user);
                                    finishedProcesses++;
                                    checkIfCanContinue(!showDialog);
                                }
                            }
                        } catch (Exception ex) {
                            Log.e(getClass().getName(), "" + ex.getMessage());
                            Toast.makeText(Splash.this, "אירעה שגיאה", Toast.LENGTH_SHORT).show();
                            loginHolder.setVisibility(View.VISIBLE);
                            findViewById(R.id.splashHolder).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(String mMethodName, String error) {
                        super.onError(mMethodName, error);
                        Toast.makeText(Splash.this, error, Toast.LENGTH_SHORT).show();
                        loginHolder.setVisibility(View.VISIBLE);
                        findViewById(R.id.splashHolder).setVisibility(View.INVISIBLE);
                    }
                });

        if (showDialog) {
            httpAgent.withSimpleDialog(this, "Login...");
        }

        httpAgent.execute();
    }


    /**
     * Picks the next screen and leaves Splash once the condition holds; isSilent lets a silent
     * login through regardless of the count.
     */
    private void checkIfCanContinue(boolean isSilent) {
        // A missing IS_FIRST_RUN value counts as true, so a fresh install sees HelpActivity once.
        // The flag is written false here, before the condition is checked.
        boolean isFirstRun = CPM.getBoolean(Keys.IS_FIRST_RUN, true, this);
        //Choose which Activity depends on first run or not
        Class c = isFirstRun ? HelpActivity.class : MainActivity.class;
        final Intent intent = new Intent(this, c);
        CPM.putBoolean(Keys.IS_FIRST_RUN, false, this);

        /**
         * Checks if the user requested a silent login or a login with an animation,
         * decides what to do
         */
        if (isSilent || finishedProcesses >= TOTAL_PROCESS_COUNT) {
            long dif = System.currentTimeMillis() - startAnimationTime;
            if (dif < SPLASH_TIME) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing Splash first takes it off the back stack, so Back from the
                        // next screen does not return here.
                        finish();
                        startActivity(intent);
                    }
                }, SPLASH_TIME - dif);
            } else {
                finish();
                startActivity(intent);
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnLogin:

                // When TextUtils.inputCheck rejects the fields, a toast asks for input and no
                // request is sent.
                if (!TextUtils.inputCheck(etLoginEmail, etLoginPassword)) {
                    Toast.makeText(this, "אנא מלא את כל השדות", Toast.LENGTH_SHORT).show();
                } else {
                    String email = TextUtils.getEditTextContent(etLoginEmail);
                    String password = TextUtils.getEditTextContent(etLoginPassword);

                    login(email, password, true);
                }
                break;
            // btnRegister and btnRegisterLogin both advance the ViewAnimator and flip isModeLogin.
            case R.id.btnRegister:
                isModeLogin = !isModeLogin;
                viewAnimator.showNext();
                break;
            case R.id.tvForgotPassword:
                DialogFragment forgotPassDialog = new DialogForgotPassword();
                forgotPassDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.btnRegisterRegister:
                register();
                break;
            case R.id.btnRegisterLogin:
                isModeLogin = !isModeLogin;
                viewAnimator.showNext();
                break;
        }
    }

    private void register() {
        if (!TextUtils.inputCheck(etRegisterName, etRegisterPhone, etRegisterEmail, etRegisterPassword)) {
            Toast.makeText(this, "אנא מלא את כל השדות", Toast.LENGTH_SHORT).show();
        } else {
            String name = TextUtils.getEditTextContent(etRegisterName);
            String phone = TextUtils.getEditTextContent(etRegisterPhone);
            String email = TextUtils.getEditTextContent(etRegisterEmail);
            String password = TextUtils.getEditTextContent(etRegisterPassword);
            // The checks run in this order: all fields filled, an email matching
            // Patterns.EMAIL_ADDRESS, then a phone longer than 6 characters. For example, 123456
            // is rejected and 1234567 passes.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "כתובת מייל לא תקינה", Toast.LENGTH_SHORT).show();
            } else if (phone.length() <= 6) {
                Toast.makeText(this, "מספר טלפון אינו חוקי", Toast.LENGTH_SHORT).show();
            } else {
                new HttpAgent("https://myday-api.example/api/users/register")
                        .addParam("name", name)
                        .addParam("phone", phone)
                        .addParam("email", email)
                        .addParam("password", password)
                        .addParam("device", "android")
                        .addParam("token", token)
                        .withCallback(new HttpCallBack() {
                            @Override
                            public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
                                super.onRequestJsonEnd(methodName, responseObj);
                                try {
                                    boolean error = responseObj.getBoolean("error");
                                    // Unlike login, a register error only shows a generic toast,
                                    // and the form stays as it is.
                                    if (error) {
                                        Toast.makeText(Splash.this, "Error", Toast.LENGTH_SHORT).show();
                                    } else {
                                        String userStr = responseObj.getJSONObject("data").toString();
                                        User user = new Gson().fromJson(userStr, User.class);
                                        if (user != null) {
                                            ds.setUser(user);
                                            finishedProcesses++;
                                            // finishedProcesses was just raised, so with
                                            // TOTAL_PROCESS_COUNT 1 this non-silent call still
                                            // continues.
                                            checkIfCanContinue(false);
                                        }
                                    }

                                } catch (Exception ex) {
                                    Log.e(getClass().getName(), "" + ex.getMessage());
                                }
                            }
                        }).execute();

            }
        }
    }

    private void setPushStuff() {
        try {
            // Registers for push with the app_id string. If this setup throws, only a log entry is
            // written and continueFlow is not reached.
            final GCMClientManager pushClientManager = new GCMClientManager(this, getString(R.string.app_id));
            pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    Log.d(getClass().getName(), "got regId");
                    // The id is stored under Keys.REG_ID and copied into token before
                    // continueFlow, so the silent login sends it.
                    CPM.putString(Keys.REG_ID, registrationId, Splash.this);
                    token = registrationId;
                    continueFlow();
                }

                @Override
                public void onFailure(String ex) {
                    super.onFailure(ex);
                    Log.e(TAG, ex);
                    // A failed registration still continues, and token keeps its previous value.
                    continueFlow();
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
    }

    private void continueFlow() {
        // Only a saved user triggers a login. Its email and password also fill the form, so if
        // that login fails the revealed form is already filled in.
        if (user != null) {
            etLoginEmail.setText(user.email);
            etLoginPassword.setText(user.password);
            login(user.email, user.password, false);
        }
    }
}
