package com.jalmerio.kazan.utils;

import okhttp3.MediaType;

public class Constants {

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * The system property kazan.base_url, when given, replaces the backend's address. Request
     * paths are appended as-is, so "login" yields ".../followerapp/login"; a path with a leading
     * slash would double the separator.
     */
    public static final String BASE_URL = System.getProperty("kazan.base_url", "https://www.followerservice.example/followerapp/");

    public static int system_open = 1;

    public static void setSystem_open(int system_open) {
        Constants.system_open = system_open;
    }

    public static int getSystem_open() {
        return Constants.system_open;
    }

    public static String getNotice() {
        return Constants.notice;
    }

    public enum METHOD {
        GET, POST, PUT, DELETE
    }

    /**
     * Keys for values kept in preferences; HttpClient reads USER_ID and TOKEN from them to build
     * its Basic credential.
     */
    public static final String id = "userid";
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    public static final String CREDIT = "userc";
    public static final String DEVICE_ID = "dvcid";
    public static final String confirmed = "confirmed";
    public static final String FIRST = "first_season";
    public static final String VERIFY = "verify";
    public static final String notice = "notice";
    public static final String pnotice = "pnotice";

}
