/*
 * Serializable scan definition linked to its business, with a punch count and bonus days.
 */
package com.tellanix.myday.entities;

import java.io.Serializable;

public class Scan implements Serializable {
    public int ScanId;
    public String Title;
    public int BonusDays;
    public int NumOfPunches;
    public String ImageUrl;
    public Business Business;
}
