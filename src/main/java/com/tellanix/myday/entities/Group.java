/*
 * Serializable group record. A Ticket reads its points, member count, extra points, bonus flag and
 * bonus expiry from here when its group is not the base group.
 */
package com.tellanix.myday.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {
    public int GroupId;
    public String Name;
    public int TicketsCount;
    public int GroupPoints;
    public String BonusExpDate;
    public int ExtraPoints;
    @SerializedName("NeedToHaveBonus")
    public boolean needToHaveBonus = false;
    public String LastTicketCompleteDate;
    public ArrayList<Ticket> Tickets;

}
