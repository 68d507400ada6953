/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): the answer of
 * an HttpAgent request, on the main thread. Callers override what they need.
 */
package com.tellanix.popapplibrary;

import org.json.JSONObject;

public class HttpCallBack {

    public void onRequestJsonEnd(String methodName, JSONObject responseObj) {
    }

    public void onError(String methodName, String error) {
    }
}
