/*
 * Serializable business record whose phone and bonus list are read by Gson from capitalised JSON
 * keys and exposed only through getters that replace null with an empty value.
 */
package com.tellanix.myday.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Business implements Serializable {
    public int Id;
    public String Address;
    public String ImageUrl;
    public String ImageUrlExtra="";
    public String Details;
    public String Name;
    public String BusinessCode;
    public Scan Scan;
    public int BonusDays;
    private String BonusExpDate;
    private String LastScanDate;
    @SerializedName("Phone")
    private String phone;

    @SerializedName("Bonuses")
    private ArrayList<Bonus> bonuses;


    /**
     * On the first read of a null phone, stores an empty string, so this and every later call
     * return a non-null value.
     */
    public String getPhone() {
        if (phone == null) {
            phone = "";
        }
        return phone;
    }

    /**
     * Creates and keeps an empty list when the JSON had no bonuses, so items added through the
     * returned list stay on this object.
     */
    public ArrayList<Bonus> getBonuses() {
        if (bonuses == null) {
            bonuses = new ArrayList<>();
        }
        return bonuses;
    }
}
