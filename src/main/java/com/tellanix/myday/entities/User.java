/*
 * Serializable user record that Gson fills from capitalised keys. The fragments change its tickets
 * list in place after scans, shares and deletes.
 */
package com.tellanix.myday.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
    public int UserId;
    @SerializedName("Email")
    public String email;
    @SerializedName("Device")
    public String device;
    @SerializedName("Token")
    public String token;
    @SerializedName("Password")
    public String password;
    @SerializedName("Name")
    public String name;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Tickets")
    public ArrayList<Ticket> tickets;
}
