package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorrolin.socialnetwork.R;

public class Utils {

    public static String getUserName(String userName) {
        return userName.trim();
    }

    /**
     * Offers the image behind the content uri to the apps that take a shared image.
     */
    public static void shareUri(Uri uri, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_share_photo)));
    }

    /**
     * Shares a gif item as its address.
     */
    public static void test(Activity activity, String gifPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, gifPath);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_share_photo)));
    }
}
