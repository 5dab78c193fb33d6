package com.lorrolin.socialnetwork.utils;

public class Helper {

    /**
     * The photo's address on the server: its name with the type as extension.
     */
    public static String getPicPath(String picName, String type) {
        return AppConfig.URL_PICS + picName + "." + type;
    }

    public static String getGifPath(String picName) {
        return getPicPath(picName, "gif");
    }
}
