/*
 * Tests the first screens: Splash with no stored user, the help pager, and the ticket list that
 * MainActivity builds from the user in DataStore. storeUser parses TWO_TICKETS into that user
 * without calling the backend. The list tests therefore see exactly two tickets, one partly
 * punched and one full with a bonus.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.tellanix.myday.Singeltons.DataStore;
import com.tellanix.myday.activities.HelpActivity;
import com.tellanix.myday.activities.MainActivity;
import com.tellanix.myday.activities.Splash;
import com.tellanix.myday.views.CircleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /**
     * The first ticket has 3 of 10 punches, so its ring shows the count. The second has 5 of 5
     * with NeedToHaveBonus and a bonus expiry, so its ring shows the gift icon and an expiry line.
     */
    static final String TWO_TICKETS = "{\"UserId\":1,\"Email\":\"dana@example.com\",\"Password\":\"pw\",\"Name\":\"Dana\",\"Tickets\":["
            + "{\"TicketId\":1,\"TotalPunches\":3,\"Scan\":{\"ScanId\":1,\"Title\":\"Coffee card\",\"NumOfPunches\":10,"
            + "\"Business\":{\"Name\":\"Cafe\",\"Details\":\"Good coffee\",\"Address\":\"Herzl 1\",\"Phone\":\"031234567\"}},"
            + "\"Group\":{\"GroupId\":1,\"Name\":\"BASE\",\"TicketsCount\":1}},"
            + "{\"TicketId\":2,\"TotalPunches\":5,\"NeedToHaveBonus\":true,\"BonusExpDate\":\"2027-01-31T10:00:00\","
            + "\"Scan\":{\"ScanId\":2,\"Title\":\"Pizza card\",\"NumOfPunches\":5,\"Business\":{\"Name\":\"Pizza\"}},"
            + "\"Group\":{\"GroupId\":2,\"Name\":\"BASE\",\"TicketsCount\":1}}]}";

    @Test
    public void startWithoutUserShowsLoginFormAndChecksFields() {
        Splash splash = Robolectric.setupActivity(Splash.class);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginHolder).getVisibility());
        // Empty fields are caught before any request and reported with a toast.
        splash.findViewById(R.id.btnLogin).performClick();
        assertEquals("אנא מלא את כל השדות", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpHasFivePagesAndTheLastLeadsToMain() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());

        // Jumps to the last page without a smooth scroll, then idles so the pager creates and
        // attaches that page's fragment.
        pager.setCurrentItem(4, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The adapter tags each page as android:switcher:<pager id>:<position>, so position 4, the
        // last of 5, is looked up by this tag.
        View start = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":4")
                .getView().findViewById(R.id.btnStart);
        assertTrue(start.isShown());
        start.performClick();

        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The help activity starts MainActivity and finishes itself, as HelpFragment.onClick does.
        assertTrue(help.isFinishing());
    }

    @Test
    public void myTicketsListsEachTicketWithItsRing() {
        storeUser(TWO_TICKETS);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.my_recycler_view);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());

        View partial = list.getChildAt(0);
        assertTrue(showsText(partial, "Cafe"));
        assertTrue(showsText(partial, "3"));
        assertTrue(showsText(partial, "מתוך 10"));
        // The count title's text size is 18, with 0.5 allowed for rounding.
        assertEquals(18f, ((CircleView) partial.findViewById(R.id.circleView)).getTvTitle().getTextSize(), 0.5f);

        View full = list.getChildAt(1);
        CircleView ring = full.findViewById(R.id.circleView);
        // On a full ticket the gift icon is shown in place of the count title.
        assertTrue(ring.getGiftIcon().isShown());
        assertFalse(ring.getTvTitle().isShown());
        assertTrue(showsText(full, "בתוקף עד: 31-01-2027"));

        // A CircleView built in code rather than inflated must still set its title from the ticket
        // passed to setTicket.
        CircleView madeInCode = new CircleView(main);
        madeInCode.setTicket(DataStore.getInstance().getUser().tickets.get(0), false);
        assertEquals("3", madeInCode.getTvTitle().getText().toString());
    }
}
