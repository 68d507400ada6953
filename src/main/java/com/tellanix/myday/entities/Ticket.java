/*
 * Serializable punch-card ticket whose getters return either its own values or those of its Group.
 * The choice depends on whether the group's name differs from the base group name in Keys.
 */
package com.tellanix.myday.entities;

import com.google.gson.annotations.SerializedName;
import com.tellanix.myday.Constants;
import com.tellanix.popapplibrary.utils.DateUtils;

import java.io.Serializable;

public class Ticket implements Serializable {

    @SerializedName("NeedToHaveBonus")
    public boolean needToHaveBonus = false;
    @SerializedName("TotalPunches")
    public int totalPunches;

    public int ExtraPoints;
    public Scan Scan;
    public String LastTicketCompleteDate;
    public String LastScanDate;
    public String BonusExpDate;
    public int TicketId;
    public Group Group;

    public int getRelevantNumOfPunches(){
        return isBelongToGroup()? Group.GroupPoints:totalPunches;
    }

    /**
     * A standalone ticket counts as a single member.
     */
    public int getMembersCount(){
        return isBelongToGroup()? this.Group.TicketsCount:1;
    }

    /**
     * Every other getter depends on this check, so Group and its Name must be set. A group named
     * BASE means the ticket stands alone.
     */
    public boolean isBelongToGroup() {
        return !this.Group.Name.equals(Keys.BASE_GROUP_NAME);
    }

    public boolean isNeedToHaveGift() {
      return (isBelongToGroup() && this.Group.needToHaveBonus) || (!isBelongToGroup() && this.needToHaveBonus);
    }

    /**
     * Returns an empty string when no gift is pending. Otherwise it reformats the group's or the
     * ticket's expiry date from the input format to the output format in Constants.
     */
    public String getExpDate(){
        return !isNeedToHaveGift()?"":DateUtils.convertDateFormat((isBelongToGroup()?this.Group.BonusExpDate:this.BonusExpDate), Constants.inputDateFormat,Constants.outputDateFormat);
    }

    public int getRelevantExtraPoints(){
        return isBelongToGroup()?Group.ExtraPoints:ExtraPoints;
    }
}
