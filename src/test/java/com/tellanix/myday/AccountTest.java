/*
 * Robolectric tests of the account flows on Splash: login, registration, the forgot-password
 * dialog, and the silent login of a stored user. Each test clicks real views. waitFor then runs
 * the main looper until the reply from the backend, which AppTest resets before every test, has
 * changed the UI, raised a toast or started an activity. Results are read from DataStore and from
 * the shadow of the activity.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.tellanix.myday.Singeltons.DataStore;
import com.tellanix.myday.activities.HelpActivity;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.activities.Splash;
import com.tellanix.myday.dialogs.DialogForgotPassword;
import com.tellanix.myday.views.CircleView;
import com.tellanix.myday.views.DonutProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountTest extends AppTest {

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Waits until Splash has started an activity and returns its class name. The peek leaves the
     * intent queued, and the get then takes it off, so a later call waits for a new start.
     */
    private static String nextActivity(Splash splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /**
     * Builds a fresh Splash through create, start and resume on every call, then fills and submits
     * the login form as a user would.
     */
    private static Splash logIn(String email, String password) {
        Splash splash = Robolectric.setupActivity(Splash.class);
        type(splash.getWindow().getDecorView(), R.id.etLoginEmail, email);
        type(splash.getWindow().getDecorView(), R.id.etLoginPassword, password);
        splash.findViewById(R.id.btnLogin).performClick();
        return splash;
    }

    @Test
    public void logInStoresUserAndOpensHelpFirstThenMain() throws Exception {
        // The first login of this user leads to help, and the stored user carries the seeded name
        // and both of its tickets.
        assertEquals(HelpActivity.class.getName(), nextActivity(logIn("dana@example.com", "dana1")));
        assertEquals("דנה", DataStore.getInstance().getUser().name);
        assertEquals(2, DataStore.getInstance().getUser().tickets.size());

        // Only the in-memory user is cleared; the second login then goes straight to MainActivity,
        // so the decision to show help rests on state this reset does not touch.
        DataStore.getInstance().setUser(null);
        assertEquals(MainActivity.class.getName(), nextActivity(logIn("dana@example.com", "dana1")));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndKeepsForm() throws Exception {
        Splash splash = logIn("dana@example.com", "wrong");
        // The expected text comes back from the server, so the test polls until that toast shows
        // rather than checking once.
        waitFor(() -> "אימייל או סיסמה שגויים".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginHolder).getVisibility());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void registerChecksFieldsThenRegisters() throws Exception {
        Splash splash = Robolectric.setupActivity(Splash.class);
        ViewAnimator animator = splash.findViewById(R.id.viewAnimator);
        // btnRegister and btnRegisterLogin flip the ViewAnimator between child 1, the registration
        // form, and child 0, the login form.
        splash.findViewById(R.id.btnRegister).performClick();
        assertEquals(1, animator.getDisplayedChild());
        splash.findViewById(R.id.btnRegisterLogin).performClick();
        assertEquals(0, animator.getDisplayedChild());
        splash.findViewById(R.id.btnRegister).performClick();

        View root = splash.getWindow().getDecorView();
        type(root, R.id.etRegisterName, "נועה");
        type(root, R.id.etRegisterPhone, "0504444444");
        // Validation runs before any request. A malformed email is rejected first; once the email
        // is valid, a too-short phone is rejected.
        type(root, R.id.etRegisterEmail, "noa@example");
        type(root, R.id.etRegisterPassword, "noa1");
        splash.findViewById(R.id.btnRegisterRegister).performClick();
        assertEquals("כתובת מייל לא תקינה", ShadowToast.getTextOfLatestToast());

        type(root, R.id.etRegisterEmail, "noa@example.com");
        type(root, R.id.etRegisterPhone, "123456");
        splash.findViewById(R.id.btnRegisterRegister).performClick();
        assertEquals("מספר טלפון אינו חוקי", ShadowToast.getTextOfLatestToast());
        // No user exists after either rejection, so both checks stopped before registering.
        assertEquals(null, DataStore.getInstance().getUser());

        type(root, R.id.etRegisterPhone, "0504444444");
        splash.findViewById(R.id.btnRegisterRegister).performClick();
        // A newly registered user is sent to help first, like a first login.
        assertEquals(HelpActivity.class.getName(), nextActivity(splash));
        assertEquals("noa@example.com", DataStore.getInstance().getUser().email);
    }

    @Test
    public void forgotPasswordChecksTheEmailWithTheServer() throws Exception {
        Splash splash = Robolectric.setupActivity(Splash.class);
        splash.findViewById(R.id.tvForgotPassword).performClick();
        // The dialog is shown through a fragment transaction, so the looper must run before the
        // fragment can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment dialog = splash.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(dialog instanceof DialogForgotPassword);
        View view = dialog.getView();

        // An empty email fails locally and sets an error on the field itself instead of showing a
        // toast.
        view.findViewById(R.id.btnSend).performClick();
        assertEquals("יש להזין כתובת מייל תקינה", ((EditText) view.findViewById(R.id.etEmail)).getError().toString());

        type(view, R.id.etEmail, "nobody@example.com");
        view.findViewById(R.id.btnSend).performClick();
        // An email the server does not know is rejected by the server, and its message shows
        // inside the dialog.
        waitFor(() -> showsText(view, "כתובת המייל אינה רשומה"));

        type(view, R.id.etEmail, "dana@example.com");
        view.findViewById(R.id.btnSend).performClick();
        // A known email closes the dialog, and the confirmation appears on the Splash window.
        waitFor(() -> showsText(splash.getWindow().getDecorView(), "סיסמתך תשלח בדקות הקרובות לכתובת המייל שצוינה"));
        // The dismissal may still be in progress, so either removing or already detached counts.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void returningUserLogsInSilentlyAfterTheRing() throws Exception {
        // Logs in once so a user is stored, then drops the DataStore singleton so the next Splash
        // behaves like a new app start that must load that user again.
        nextActivity(logIn("dana@example.com", "dana1"));
        forget(DataStore.class, "instance");

        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // With a stored user the form stays hidden and the ring runs before MainActivity opens; a
        // non-null token shows a real login took place.
        assertEquals(View.GONE, splash.findViewById(R.id.loginHolder).getVisibility());
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        DonutProgress ring = ((CircleView) splash.findViewById(R.id.circleView)).getDonutProgress();
        assertTrue(ring.getProgress() > 0);
        assertNotNull(DataStore.getInstance().getUser().token);

        // After destroy the ring stops: another 100 ms of looper time leaves its progress
        // unchanged, so the animation ends with the activity.
        controller.destroy();
        int progress = ring.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(progress, ring.getProgress());
    }

    @Test
    public void returningUserLogsInWhenPushRegistrationFails() throws Exception {
        // The user is stored directly and the active network is removed, so push registration
        // fails; the silent login still goes on and opens help.
        logInAs("dana@example.com", "dana1");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(HelpActivity.class.getName(), nextActivity(Robolectric.setupActivity(Splash.class)));
    }
}
