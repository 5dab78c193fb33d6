/*
 * Drives a paged photo feed in a RecyclerView and handles what a user can do with each feed item.
 * setupFeed installs a new adapter with a load-more listener. That listener posts one page request
 * at a time on a shared Volley queue and appends each returned photo as a FeedItem, with page,
 * stop and inProgress tracking progress between calls. The adapter calls back into this object for
 * item clicks, and the more-options dialog routes its buttons to the report, share, copy-link and
 * delete handlers. Report and delete post the photo id and remove the captured item from the
 * adapter's list only when the server replies successfully. Sharing loads the image through Glide,
 * writes it to a private file and passes its FileProvider URI to Utils.shareUri.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.view.FeedContextMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the adapter's item-click listener and the context menu's listener; every position
 * argument indexes feedAdapter.getFeedItems() as that list stands when the handler runs.
 */
public class FeedHelper implements FeedAdapter.OnFeedItemClickListener, FeedContextMenu.OnFeedContextMenuItemClickListener {

    /**
     * Replaced in setupFeed, so after that call this field and getFeedAdapter refer to the adapter
     * attached to rvFeed, not the one given to the constructor.
     */
    FeedAdapter feedAdapter;
    RecyclerView rvFeed;
    /**
     * Holds the dialog shown last, either the more-options menu or the report list, so
     * dismisDialog and the menu buttons can close it; the delete confirmation is never stored
     * here.
     */
    AlertDialog alertDialogObject;
    Activity activity;
    File cachePath;
    private static int RESULT_SHARE_IMAGE = 5;
    private String imageSharePath = "";
    /**
     * Set to true by scrollToFeedId when it finds a matching item.
     */
    boolean isScrollTo = false;

    /**
     * Paging state shared by the load-more listener and its Volley callbacks: page is the last
     * page number requested, stop turns true once a short page arrives, and inProgress is true
     * while a page request is out.
     */
    private int page = 0;
    private boolean stop = false;
    private boolean inProgress = false;

    LinearLayout imgTopLayout = null;
    /**
     * One queue, created in the constructor, carries the feed, report and delete requests alike.
     */
    RequestQueue queue;

    public FeedHelper(Activity activity, FeedAdapter feedAdapter, RecyclerView rvFeed) {
        this.activity = activity;
        this.feedAdapter = feedAdapter;
        this.rvFeed = rvFeed;
        this.queue = Volley.newRequestQueue(activity);
    }

    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    /**
     * Scans the current items in order and scrolls to the index of the first one with a matching
     * id; -1, or an id not in the list, leaves the scroll position alone. The result is 0 in every
     * case.
     */
    public int scrollToFeedId(int feedId) {
        if (feedId != -1) {
            List<FeedAdapter.FeedItem> items = feedAdapter.getFeedItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == feedId) {
                    isScrollTo = true;
                    rvFeed.getLayoutManager().scrollToPosition(i);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Format flag for sharing: shareItem sets it, and the Glide callback reads this field when the
     * bitmap arrives rather than a copy taken at the call.
     */
    boolean isPng = false;

    /**
     * photo_id is captured by getParams and sent with every page request; noPhotoYet is the
     * empty-state view that the parse-failure and error paths show.
     */
    public void setupFeed(final int photo_id, final int support_count, LinearLayout imgTopLayout, TextSwitcher txtLike, final LinearLayout noPhotoYet, final ProgressBar progressBar) {
        this.imgTopLayout = imgTopLayout;

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks RecyclerView to lay out 300 extra pixels beyond the visible area, so rows
                // just past the screen edge are bound before they scroll in.
                return 300;
            }
        };
        rvFeed.setLayoutManager(layoutManager);

        // The new adapter is the one set on rvFeed and given the load-more listener below; the
        // constructor's adapter is no longer attached.
        feedAdapter = new FeedAdapter(activity, rvFeed);
        feedAdapter.setOnFeedItemClickListener(FeedHelper.this);

        rvFeed.setAdapter(feedAdapter);
        feedAdapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This guard keeps only one page request in flight at a time and ends paging after
                // the last page. inProgress is cleared when the request answers or fails.
                if (stop || inProgress)
                    return;
                // The spinner stays up for the first load and is hidden before any later one;
                // onResponse hides it in either case.
                if (progressBar != null && page != 0)
                    progressBar.setVisibility(View.GONE);

                // page is raised before the request is built, and getParams reads it when Volley
                // sends the request. So the first load sends page=1, and each later load sends the
                // next number. A failed load gives its number back, so the next asks for it again.
                page++;
                Log.e("haint", "Load More");
                inProgress = true;
                StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                        AppConfig.URL_IMAGE_GET, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        inProgress = false;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray photos = jObj.getJSONArray("photos");
                            // Any non-empty page hides the empty-state view.
                            if (photos.length() > 0) {
                                if (noPhotoYet != null)
                                    noPhotoYet.setVisibility(View.GONE);
                            }

                            // A page shorter than RESULT_PER_PAGE is treated as the last. With a
                            // page size of 10, a reply of 7 photos sets stop; a reply of exactly
                            // 10 lets one more request go out, which may come back empty.
                            if (photos.length() < AppConfig.RESULT_PER_PAGE)
                                stop = true;

                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject details = photos.getJSONObject(i);

                                String photo_type = details.getString("type");
                                int photo_id = details.getInt("id");
                                int user_id = details.getInt("user_id");
                                int height = details.getInt("height");
                                int width = details.getInt("width");
                                String user_name = Utils.getUserName(details.getString("user_name"));
                                String user_photo = AppConfig.getUserPhoto(details.getString("user_photo"), "", "tiny");
                                int like_count = details.getInt("like_count");
                                String pic_name = details.getString("pic_name");
                                String like_ids = details.getString("like_ids");

                                FeedAdapter.FeedItem item = new FeedAdapter.FeedItem(photo_id, user_id, pic_name, photo_type, height, width, user_name, user_photo, like_count, like_ids);

                                feedAdapter.addFeedItem(item);
                                // Each insertion is reported at the last index, getItemCount() -
                                // 1, once per photo.
                                feedAdapter.notifyItemInserted(feedAdapter.getItemCount() - 1);
                            }

                        } catch (Exception e) {
                            // Any JSON or missing-key error lands in this catch. Items added
                            // before the error stay in the list, and only a failure on the first
                            // page shows the empty view.
                            if (page == 1)
                                noPhotoYet.setVisibility(View.VISIBLE);
                        }

                        // setLoaded is called on the success path and after a parse failure alike,
                        // and the error listener calls it too.
                        feedAdapter.setLoaded();
                        Log.d("PublishActivity", "=============================" + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        inProgress = false;
                        // Worked case: if page 3 fails, page drops back to 2 and the next
                        // load-more sends 3 again; stop is left as it was.
                        page--;
                        feedAdapter.setLoaded();
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        String errMessage = null;
                        if (error instanceof NetworkError) {
                            errMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            // A server error writes the no-server text into the empty view's
                            // error_text and shows it.
                            TextView txtError = noPhotoYet.findViewById(R.id.error_text);
                            txtError.setText(R.string.no_server_error);
                            noPhotoYet.setVisibility(View.VISIBLE);
                        } else if (error instanceof AuthFailureError) {
                            errMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof NoConnectionError) {
                            errMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            errMessage = "Connection TimeOut! Please check your internet connection.";
                        }
                        // For network, auth and timeout errors the empty view is shown with its
                        // current text; any other error kind changes nothing on screen.
                        if (errMessage != null)
                            noPhotoYet.setVisibility(View.VISIBLE);
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new Hashtable<String, String>();

                        // getParams runs when Volley sends the request, so the session key and
                        // user are read then, not when the load was triggered.
                        String user_key = SessionManager.getUserKey(activity);
                        int user_id = 0;
                        // Unregistered users are sent as user_id 0.
                        if (SessionManager.isRegestered(activity)) {
                            user_id = SessionManager.getCurrentUser(activity).id;
                        }

                        map.put("user_id", "" + user_id);
                        map.put("user_key", "" + user_key);
                        map.put("photo_id", "" + photo_id);
                        map.put("page", "" + page);
                        map.put("show_png", "1");

                        return map;
                    }
                };

                queue.add(strReq);
            }
        });
        feedAdapter.init();
    }

    /**
     * Clearing the field after dismiss makes a second call do nothing.
     */
    public void dismisDialog() {
        if (alertDialogObject != null) {
            alertDialogObject.dismiss();
            alertDialogObject = null;
        }
    }

    @Override
    public void onMoreClick(View v, final int position) {

        List<FeedAdapter.FeedItem> items = feedAdapter.getFeedItems();
        // position is the index when the menu opens; each button below closes the menu first and
        // then passes that same index to its handler.
        int photo_user_id = items.get(position).userId;

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(activity);
        LayoutInflater li = activity.getLayoutInflater();
        View promptsView = li.inflate(R.layout.view_context_menu, null);
        alertDialogObject = alertDialogBuilderUserInput.create();
        alertDialogObject.setView(promptsView);

        Button btnReport = promptsView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() must run before the handler, because onReportClick reassigns
                // alertDialogObject to the report dialog.
                alertDialogObject.dismiss();
                onReportClick(position);
            }
        });

        Button btnSharePhoto = promptsView.findViewById(R.id.btnSharePhoto);
        btnSharePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.dismiss();
                onSharePhotoClick(position);
            }
        });

        Button btnCopyShareUrl = promptsView.findViewById(R.id.btnCopyShareUrl);
        btnCopyShareUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.dismiss();
                onCopyShareUrlClick(position);
            }
        });

        Button btnDeletePhoto = promptsView.findViewById(R.id.btnDeletePhoto);
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.dismiss();
                onDeleteClick(position);
            }
        });

        // Delete is shown to the photo's owner; with no current user it stays hidden.
        User user = SessionManager.getCurrentUser(activity);
        if (user != null && user.id == photo_user_id) {
            btnDeletePhoto.setVisibility(View.VISIBLE);
        } else {
            btnDeletePhoto.setVisibility(View.GONE);
            // user 27 may delete any photo
            if (user != null && user.id == 27) {
                btnDeletePhoto.setVisibility(View.VISIBLE);
            }
        }

        // A finishing activity can no longer show a window, so the menu is skipped then.
        if (!activity.isFinishing())
            alertDialogObject.show();
    }

    @Override
    public void onProfileClick(View v, int userId) {
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        // The view's top-left screen position is moved to its horizontal centre: a view at x 100
        // and 80 wide gives 140, while y stays at the top edge.
        startingLocation[0] += v.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, activity, userId);
        // Passing zero for both animations turns off the default activity transition.
        activity.overridePendingTransition(0, 0);
    }


    @Override
    public void onLikeClick(int position) {
        // Likes are only logged here.
        Log.d("position=", "" + position);
    }

    @Override
    public void onReportClick(final int position) {

        List<FeedAdapter.FeedItem> items = feedAdapter.getFeedItems();
        final FeedAdapter.FeedItem item = items.get(position);
        final int photo_id = item.id;

        // Two reasons are listed; index 0 is sent as spam and any other index as inappropriate.
        CharSequence[] reasons = new CharSequence[]{activity.getString(R.string.text_spam_1), activity.getString(R.string.text_spam_2)};
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.text_report_title));

        alertDialogBuilder.setItems(reasons, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                final String reason;
                if (which == 0) {
                    reason = "spam";
                } else {
                    reason = "inappropriate";
                }

                StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                        AppConfig.URL_IMAGE_REPORT, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The item is removed only after the server answers. It is the item
                        // captured when the menu opened, wherever it now is, and an error response
                        // leaves the list untouched.
                        feedAdapter.getFeedItems().remove(item);
                        feedAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    // A failed report leaves the list and screen as they were, with no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new Hashtable<String, String>();
                        User user = SessionManager.getCurrentUser(activity);
                        // Users who are not registered are sent as user_id 0, as in the feed.
                        int user_id = user != null ? user.id : 0;

                        // Only user_id, photo_id and reason are sent; unlike the feed and delete
                        // requests, no user_key goes with it.
                        map.put("user_id", "" + user_id);
                        map.put("photo_id", "" + photo_id);
                        map.put("reason", "" + reason);
                        return map;
                    }
                };

                queue.add(strReq);
            }
        });

        // Stored in alertDialogObject, replacing the menu reference, so dismisDialog closes this
        // list instead.
        alertDialogObject = alertDialogBuilder.create();
        ListView mAlertListView = alertDialogObject.getListView();
        // The reason rows are divided by 1-pixel lines in the dialog_divider colour.
        mAlertListView.setDivider(new ColorDrawable(ContextCompat.getColor(activity, R.color.dialog_divider)));
        mAlertListView.setDividerHeight(1);

        if (!activity.isFinishing())
            alertDialogObject.show();

    }

    @Override
    public void onCancelClick(int position) {
    }

    @Override
    public void onSharePhotoClick(int position) {
        shareClick(position);
    }

    /**
     * Non-gif items are shared as bitmaps, and only when a path came back; gif items go to
     * Utils.test with the gif path.
     */
    public void shareClick(int position) {
        String picPath = getPhotoPath(position);
        if (!"gif".equals(feedAdapter.getFeedItems().get(position).type)) {
            if (picPath != null)
                shareItem(picPath);
        } else {
            Utils.test(activity, picPath);
        }
    }

    public String getPhotoPath(int position) {
        // gif items get Helper.getGifPath; every other type gets Helper.getPicPath along with its
        // type.
        if (!"gif".equals(feedAdapter.getFeedItems().get(position).type))
            return Helper.getPicPath(feedAdapter.getFeedItems().get(position).picPath, feedAdapter.getFeedItems().get(position).type);
        else
            return Helper.getGifPath(feedAdapter.getFeedItems().get(position).picPath);
    }

    public void shareItem(String url) {
        isPng = false;
        // Only a URL ending in .png is saved as PNG; every other URL, null included, is saved as
        // JPEG.
        if (url != null && url.endsWith(".png")) {
            isPng = true;
        }

        // Glide decodes the image as a Bitmap and calls onResourceReady with it; a failed load
        // never reaches the share step.
        Glide.with(activity).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // If saving fails the URI is null and is passed on to shareUri as it is.
                Uri localBitmapUri = getLocalBitmapUri(resource, isPng);
                Utils.shareUri(localBitmapUri, activity);
            }
        });
    }

    public void deleteFile(Intent data, int requestID) {
    }

    // Saves the bitmap to app-private storage and returns a content URI for it
    public Uri getLocalBitmapUri(Bitmap bitmap, boolean isPng) {
        Uri bmpUri = null;
        try {
            // One fixed name per format, so each share overwrites the previous file of that type.
            imageSharePath = "share_image." + (isPng ? "png" : "jpg");
            // MODE_PRIVATE replaces any earlier content; PNG is lossless and ignores the quality
            // value, while JPEG is written at quality 80.
            FileOutputStream out = activity.openFileOutput(imageSharePath, Context.MODE_PRIVATE);
            if (isPng)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            out.close();

            // wrap File object into a content provider
            File fileNew = new File(activity.getFilesDir() + "/" + imageSharePath);
            // openFileOutput wrote under getFilesDir, so this path names the same file. The
            // authority is the package name plus .provider, and getUriForFile throws
            // IllegalArgumentException if the file is outside the roots that provider declares.
            bmpUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", fileNew);
        } catch (IOException e) {
            // An IOException while writing leaves bmpUri null, and that null is returned.
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public void onCopyShareUrlClick(int position) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the getPicPath URL for every type, gif items included, as plain text.
        ClipData clip = ClipData.newPlainText("LorroLin_photo_url", Helper.getPicPath(feedAdapter.getFeedItems().get(position).picPath, feedAdapter.getFeedItems().get(position).type));
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onDeleteClick(final int position) {
        List<FeedAdapter.FeedItem> items = feedAdapter.getFeedItems();
        // The item and its id are captured now, so a confirmed delete acts on this photo even if
        // the list changes while the dialog is open.
        final FeedAdapter.FeedItem item = items.get(position);
        final int photo_id = item.id;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked

                        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                                AppConfig.URL_IMAGE_DELETE, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // On a successful reply the captured item is removed from the list
                                // and the whole list is redrawn.
                                feedAdapter.getFeedItems().remove(item);
                                feedAdapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                            // A failed delete changes nothing and shows nothing.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new Hashtable<String, String>();

                                // The same credentials as the feed request: user_key, and user_id
                                // set to 0 when not registered.
                                String user_key = SessionManager.getUserKey(activity);
                                int user_id = 0;
                                if (SessionManager.isRegestered(activity)) {
                                    user_id = SessionManager.getCurrentUser(activity).id;
                                }

                                map.put("user_id", "" + user_id);
                                map.put("user_key", "" + user_key);
                                map.put("photo_id", "" + photo_id);

                                return map;
                            }
                        };

                        queue.add(strReq);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // This confirmation is shown straight from the builder and is not kept in
        // alertDialogObject, so dismisDialog does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.text_delete_title)
                .setMessage(activity.getString(R.string.text_delete_confirm))
                .setPositiveButton(activity.getString(R.string.delete_yes), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.delete_no), dialogClickListener).show();
    }
}
