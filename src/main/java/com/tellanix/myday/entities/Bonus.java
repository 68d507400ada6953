/*
 * Serializable bonus record whose text fields default to empty strings while the others start
 * null.
 */
package com.tellanix.myday.entities;

import java.io.Serializable;

public class Bonus implements Serializable {
    public int BonusId;
    public String Date;
    public String Title = "";
    public String SubTitle="";
    public String ImageContentUrl;
    public String ImageUrl;
    public String Phone ="";
}
