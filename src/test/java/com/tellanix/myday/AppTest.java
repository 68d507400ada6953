package com.tellanix.myday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellanix.myday.Singeltons.DataStore;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.entities.User;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Shared ground of the app's tests: the backend stand-in from its seed, a fresh start of the app,
 * and waiting for the main thread's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetDataStoreAndBackend() throws Exception {
        Backend.start().reset();
        Crouton.cancelAllCroutons();
        forget(DataStore.class, "instance");
        forget(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Drops a process-wide singleton, as a new start of the app does: the DataStore then reads the
     * stored user again, and no receiver of an earlier test is left.
     */
    protected static void forget(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static User storeUser(String json) {
        User user = new Gson().fromJson(json, User.class);
        DataStore.getInstance().setUser(user);
        return user;
    }

    /** Asks the backend stand-in directly, as a GET with this query. */
    protected static JSONObject api(String name, String query) throws Exception {
        try (InputStream in = new URL("https://myday-api.example/api/users/" + name + "?" + query).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** The user as the backend answers it, stored as after a login. */
    protected static User logInAs(String email, String password) throws Exception {
        return storeUser(api("get_user", "email=" + email + "&password=" + password).getJSONObject("data").toString());
    }

    protected static MainActivity startMain(String email, String password) throws Exception {
        logInAs(email, password);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The ticket list's rows, laid out anew. */
    protected static ListView rows(MainActivity main) {
        ListView list = main.findViewById(R.id.my_recycler_view);
        shadowOf(list).populateItems();
        return list;
    }

    /** Clicks the positive button of the latest dialog. */
    protected static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (requests answer on
     * real threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (tries > 500) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Whether a shown TextView under root holds this text. */
    protected static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
