/*
 * Holder pairing a points count with a user record.
 */
package com.tellanix.myday.entities;

public class ResponseGroupData {
    public int points;
    public User user;
}
