/*
 * Shows the profile of the user whose id a feed row passes in. startUserProfileFromLocation puts
 * the screen location and the id into the intent extras, and onCreate reads back only the id and
 * formats it into the txtProfileUser text.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrolin.socialnetwork.R;

/**
 * A user's profile screen, opened for the user id in its intent.
 */
public class UserProfileActivity extends Activity {
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_USER_ID = "user_id";

    /**
     * startingLocation is the point on screen the profile opens from.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity, int userId) {
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_USER_ID, userId);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        TextView txtUser = findViewById(R.id.txtProfileUser);
        // A start without the ARG_USER_ID extra formats 0 into the text.
        txtUser.setText(getString(R.string.text_profile_user, getIntent().getIntExtra(ARG_USER_ID, 0)));
    }
}
