/*
 * Parses tickets from server-style JSON with Gson and checks what the Ticket getters read. With a
 * group named BASE, they read the ticket's own fields and count one member. With the group
 * friends, they read the group's points, size, extra points, gift flag and expiry, which comes
 * back as day-month-year without the time.
 */
package com.tellanix.myday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tellanix.myday.entities.Ticket;

import org.junit.Test;

/** A ticket in a group counts, and is gifted, by its group; alone, by itself. */
public class TicketRulesTest {

    /**
     * All tickets share the same own fields, and only the group JSON passed in differs.
     */
    private static Ticket ticket(String group) {
        return new Gson().fromJson("{\"TotalPunches\":4,\"ExtraPoints\":1,\"NeedToHaveBonus\":false,\"BonusExpDate\":\"2027-02-01T00:00:00\","
                + "\"Group\":" + group + "}", Ticket.class);
    }

    @Test
    public void aloneTicketCountsItsOwnPunches() {
        // Every group figure here differs from the ticket's own, so each assertion shows that the
        // getter ignored the group.
        Ticket alone = ticket("{\"Name\":\"BASE\",\"GroupPoints\":9,\"TicketsCount\":5,\"NeedToHaveBonus\":true}");
        assertFalse(alone.isBelongToGroup());
        assertEquals(4, alone.getRelevantNumOfPunches());
        assertEquals(1, alone.getMembersCount());
        assertEquals(1, alone.getRelevantExtraPoints());
        assertFalse(alone.isNeedToHaveGift());
        assertEquals("", alone.getExpDate());
    }

    @Test
    public void groupTicketCountsItsGroup() {
        Ticket member = ticket("{\"Name\":\"friends\",\"GroupPoints\":9,\"TicketsCount\":3,\"ExtraPoints\":2,"
                + "\"NeedToHaveBonus\":true,\"BonusExpDate\":\"2027-03-05T12:00:00\"}");
        assertTrue(member.isBelongToGroup());
        assertEquals(9, member.getRelevantNumOfPunches());
        assertEquals(3, member.getMembersCount());
        assertEquals(2, member.getRelevantExtraPoints());
        assertTrue(member.isNeedToHaveGift());
        assertEquals("05-03-2027", member.getExpDate());
    }
}
