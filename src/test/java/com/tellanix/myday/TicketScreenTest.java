/*
 * Drives MainActivity under Robolectric to check the ticket screen, its bonus dialogs, the
 * business-code panel, the gift ring animation and the toolbar menu. Each test starts MainActivity
 * through startMain with an email and password, then opens tickets by clicking rows of the list.
 * Fragment transactions are posted to the main looper, so every helper drains it before reading
 * fragments. The steps must run in order: the list has to be shown again before another row can be
 * opened, and each dialog is closed before the next one is looked for.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.dialogs.DialogBonus;
import com.tellanix.myday.dialogs.DialogBusinessData;
import com.tellanix.myday.dialogs.DialogEnterBusinessCode;
import com.tellanix.myday.fragments.FrMyDay;
import com.tellanix.myday.fragments.TicketFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TicketScreenTest extends AppTest {

    /**
     * The main looper is drained first; otherwise findFragmentById could still return the fragment
     * that was in R.id.container before the last transaction.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The row position doubles as the item id. The cast throws ClassCastException if the click did
     * not open a TicketFragment.
     */
    private static TicketFragment openTicket(MainActivity main, int position) {
        ListView list = rows(main);
        list.performItemClick(list.getChildAt(position), position, position);
        return (TicketFragment) shown(main);
    }

    /**
     * Only a DialogBonus that is added and not being removed counts, so a dialog closed earlier
     * through rlClose but still listed is skipped. Returns null when no such dialog is open.
     */
    private static View bonusDialog(TicketFragment ticket) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ticket.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogBonus && f.isAdded() && !f.isRemoving()) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void ticketScreenShowsTheTicketAndItsActions() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        TicketFragment ticket = openTicket(main, 0);
        View view = ticket.getView();
        for (String text : new String[]{"קפה ארומה", "קפה ומאפים טריים", "1", "כרטיסיית קפה", "2", "מתוך 5"}) {
            // Each expected text is also the assertion message, so a failure names the text that
            // was missing.
            assertTrue(text, showsText(view, text));
        }
        ListView bonuses = view.findViewById(R.id.listView);
        // The list has no child rows until populateItems builds them, and getChildAt and
        // performItemClick need those rows.
        shadowOf(bonuses).populateItems();
        assertEquals(2, bonuses.getChildCount());

        // The first bonus row opens a DialogBonus as a child of the ticket fragment. It is closed
        // through rlClose so that the next bonusDialog call finds the new dialog.
        bonuses.performItemClick(bonuses.getChildAt(0), 0, 0);
        View bonus = bonusDialog(ticket);
        assertTrue(showsText(bonus, "קפה חינם"));
        assertTrue(showsText(bonus, "אין תוכן"));
        bonus.findViewById(R.id.rlClose).performClick();

        // The big business image opens the same dialog kind, but with titleHolder hidden.
        view.findViewById(R.id.imgBusinessBig).performClick();
        View big = bonusDialog(ticket);
        assertEquals(View.GONE, big.findViewById(R.id.titleHolder).getVisibility());
        assertTrue(showsText(big, "אין תוכן"));
        big.findViewById(R.id.rlClose).performClick();

        // Call and navigate are checked through the intents the activity started, read in the
        // order they were started.
        view.findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03-5551234", call.getDataString());

        view.findViewById(R.id.imgNavigate).performClick();
        assertEquals("q=הרצל 10, תל אביב", shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());

        // The title image brings FrMyDay back, which is needed before the second row can be
        // clicked.
        main.findViewById(R.id.imgTitle).performClick();
        assertTrue(shown(main) instanceof FrMyDay);

        // The second ticket hides navigate, and its big-image dialog shows content rather than the
        // no-content text. Its picture arrives asynchronously, hence the waitFor on the drawable.
        View pizza = openTicket(main, 1).getView();
        assertEquals(View.GONE, pizza.findViewById(R.id.imgNavigate).getVisibility());
        pizza.findViewById(R.id.imgBusinessBig).performClick();
        View menu = bonusDialog((TicketFragment) shown(main));
        assertFalse(showsText(menu, "אין תוכן"));
        waitFor(() -> ((ImageView) menu.findViewById(R.id.imgBonus)).getDrawable() != null);
    }

    /**
     * The panel is looked up by the tag it is shown under, so any fragment later shown under the
     * same tag is found the same way.
     */
    private static Fragment businessPanel(MainActivity main) {
        main.findViewById(R.id.imgTitle).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void businessPanelOpensWithTheRightCode() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // This first panel is cancelled right after OK is pressed; the next long click must still
        // yield a DialogEnterBusinessCode.
        View cancelled = businessPanel(main).getView();
        ((EditText) cancelled.findViewById(R.id.etCode)).setText("1111");
        cancelled.findViewById(R.id.btnOk).performClick();
        cancelled.findViewById(R.id.btnCancel).performClick();

        Fragment enter = businessPanel(main);
        assertTrue(enter instanceof DialogEnterBusinessCode);
        View view = enter.getView();

        // OK with no code entered must leave the dialog added.
        view.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter.isAdded());

        ((EditText) view.findViewById(R.id.etCode)).setText("9999");
        // A wrong code keeps the panel open, and the error text is searched for anywhere in the
        // window.
        view.findViewById(R.id.btnOk).performClick();
        waitFor(() -> showsText(main.getWindow().getDecorView(), "קוד העסק שגוי"));

        ((EditText) view.findViewById(R.id.etCode)).setText("1111");
        // The right code replaces the entry dialog with DialogBusinessData under the same tag and
        // removes the entry dialog.
        view.findViewById(R.id.btnOk).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof DialogBusinessData);
        View data = main.getSupportFragmentManager().findFragmentByTag("").getView();
        assertEquals("קפה ארומה", ((TextView) data.findViewById(R.id.tvTitle)).getText().toString());
        // The ids and figures are paired by index, so both arrays must keep the same order and
        // length.
        int[] ids = {R.id.tvNumOfUsers, R.id.tvNumOfGroups, R.id.tvTotalScans, R.id.tvLastMonthScans, R.id.tvOverScans};
        String[] figures = {"1", "0", "2", "2", "0"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(figures[i], ((TextView) data.findViewById(ids[i])).getText().toString());
        }
        assertFalse(enter.isAdded());

        // A data dialog built with empty arguments is expected to dismiss itself and show a toast
        // that starts with Error!.
        DialogBusinessData.getInstance("", "").show(main.getSupportFragmentManager(), "unreadable");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("unreadable") == null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error! "));
    }

    @Test
    public void giftRingAnimatesOnceAndStopsWhenLeft() throws Exception {
        // A scan sent before startMain changes the server state so that opening the second ticket
        // starts an animation.
        api("scan", "email=yossi@example.com&scanId=2");
        MainActivity main = startMain("dana@example.com", "dana1");
        // The animation count is static, so animators left over from earlier tests are cleared
        // first.
        ValueAnimator.clearAllAnimations();
        TicketFragment pizza = openTicket(main, 1);
        int running = ValueAnimator.getCurrentAnimationsCount();
        assertTrue(running > 0);
        // Repeated updateUi calls must not start another animation, so the count has to stay the
        // same.
        pizza.updateUi();
        pizza.updateUi();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());

        main.findViewById(R.id.imgTitle).performClick();
        // Leaving the ticket and letting one second pass must stop every animator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void menuShowsTheListAgainAndHandlesSettings() throws Exception {
        MainActivity main = startMain("dana@example.com", "dana1");
        // performIdentifierAction runs the item's handler and returns true when the item was
        // handled.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolBar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_my_day));

        openTicket(main, 0);
        assertTrue(menu.performIdentifierAction(R.id.action_my_day, 0));
        assertTrue(shown(main) instanceof FrMyDay);
        // Settings is handled, but FrMyDay stays shown.
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
        assertTrue(shown(main) instanceof FrMyDay);
    }
}
