package com.lorrolin.socialnetwork.utils;

/**
 * The feed server's addresses. SERVER is the one setting: this machine by default, or the
 * system property feed.server (read once, when this class is first used).
 */
public class AppConfig {
    public static final String SERVER = System.getProperty("feed.server", "http://127.0.0.1:8080");

    public static final String URL_IMAGE_GET = SERVER + "/feed";
    public static final String URL_IMAGE_REPORT = SERVER + "/report";
    public static final String URL_IMAGE_DELETE = SERVER + "/delete";
    public static final String URL_PICS = SERVER + "/pics/";

    /**
     * Photos in one feed page; a shorter page is the last one.
     */
    public static final int RESULT_PER_PAGE = 10;

    /**
     * A user's picture of the given size ("tiny", ...), in the folder under it.
     */
    public static String getUserPhoto(String name, String folder, String size) {
        return URL_PICS + size + "/" + folder + name;
    }
}
