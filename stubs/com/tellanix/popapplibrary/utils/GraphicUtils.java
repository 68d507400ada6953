/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): pixel and dp
 * conversion by the display's density.
 */
package com.tellanix.popapplibrary.utils;

import android.content.res.Resources;

public class GraphicUtils {

    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
