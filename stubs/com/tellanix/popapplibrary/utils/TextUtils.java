/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): text checks
 * of the app's forms.
 */
package com.tellanix.popapplibrary.utils;

import android.widget.EditText;

public class TextUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True when every field holds some text. */
    public static boolean inputCheck(EditText... fields) {
        for (EditText field : fields) {
            if (isEmpty(getEditTextContent(field))) {
                return false;
            }
        }
        return true;
    }

    public static String getEditTextContent(EditText field) {
        return field.getText().toString().trim();
    }
}
