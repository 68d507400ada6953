/*
 * Shared constants: the server root and the API path built on it, storage and intent keys, the
 * store page, and the group name that Ticket treats as meaning no shared group.
 */
package com.tellanix.myday.entities;

public class Keys {
    public static final String baseUrl = "https://app-server.example/";
    public static final String baseApiUrl = baseUrl + "api/";
    public static final String REG_ID = "reg.id";
    public static final String USER = "user";
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.tellanix.myday";
    public static final String IS_FIRST_RUN = "isFirstRun";
    public static final String BASE_GROUP_NAME="BASE";

}
