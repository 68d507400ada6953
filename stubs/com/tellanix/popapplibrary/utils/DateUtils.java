/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): date
 * conversion between patterns.
 */
package com.tellanix.popapplibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /** The date in toPattern, or the date as given when it does not match fromPattern. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException ex) {
            return date;
        }
    }
}
