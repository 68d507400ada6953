/*
 * Title and message pair that error replies are parsed into by Gson.
 */
package com.tellanix.myday.entities;

public class ErrorMessage {
    public String title;
    public String message;
}
