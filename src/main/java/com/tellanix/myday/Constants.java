/*
 * Date pattern strings: a timestamp input format and a day-month-year output format.
 */
package com.tellanix.myday;

public class Constants {

    public static String inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static String outputDateFormat = "dd-MM-yyyy";
}
