/*
 * Drives FeedHelper end to end against a FeedServer on the local host. Each test hosts FeedHelper
 * in a plain activity with a chosen signed-in user and waits for pages to arrive. It then clicks
 * rows and menu buttons and checks the adapter's list, the empty-feed view, started intents, the
 * clipboard and the server's request log. The server and its folder are static and made once, but
 * photos.json is rewritten before every test, so each test starts from a full 15-photo feed.
 */
package com.lorrolin.socialnetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.common.SessionManager;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import feedserver.FeedServer;

/** FeedHelper hosted by a plain activity, against the stand-in feed server (15 photos). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedHelperTest {
    /**
     * Static so they last across the tests of this class; only the first startServer creates them.
     */
    static File dir;
    static FeedServer server;
    static int port;

    Activity activity;
    RecyclerView rv;
    LinearLayout noPhotoYet;
    FeedHelper helper;

    @Before
    public void startServer() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("feed").toFile();
            // Only the first two rows, p1.png and p2.jpg, exist as picture files, and these are
            // the two the share test expects to end up as non-empty files.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "p1.png"));
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p2.jpg"));
        }
        // photo i: user 5 when odd, 6 when even; photo 2 is a jpg, photo 3 a gif
        JSONArray photos = new JSONArray();
        // pic_name is p plus the id and like_count equals the id, so photo 3 is p3.gif.
        for (int i = 1; i <= 15; i++)
            photos.put(new JSONObject().put("id", i).put("user_id", 5 + (i + 1) % 2).put("pic_name", "p" + i)
                    .put("type", i == 2 ? "jpg" : i == 3 ? "gif" : "png").put("height", 8).put("width", 8)
                    .put("user_name", "user" + i).put("user_photo", "u.png").put("like_count", i).put("like_ids", ""));
        // Rewritten every time, so a file broken or shortened by an earlier test is restored.
        Files.write(new File(dir, "photos.json").toPath(), new JSONObject().put("photos", photos).toString().getBytes());
        if (server == null) {
            // port is still 0 on this first start; the port the server reports is kept for the
            // restart and for the expected addresses.
            server = new FeedServer(new File(dir, "photos.json"), port);
            port = server.getPort();
            // Has to be set before anything initialises AppConfig, because SERVER is read only
            // then.
            System.setProperty("feed.server", "http://127.0.0.1:" + port);
        }
        // Cleared so that log.get(0) and feedRequests count only this test's requests.
        server.log.clear();
    }

    /** A screen hosting FeedHelper, signed in as userId (0: nobody). */
    void host(int userId) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so FeedHelper already sees this user when setupFeed runs;
        // SessionManager treats 0 as nobody signed in.
        activity.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SessionManager.KEY_USER_ID, userId).putString(SessionManager.KEY_USER_KEY, "key" + userId).commit();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        noPhotoYet = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_no_photo_yet, screen, false);
        noPhotoYet.setVisibility(View.GONE);
        rv = new RecyclerView(activity);
        screen.addView(noPhotoYet);
        // -1 is MATCH_PARENT for both sides, which gives the list a real size so its rows get laid
        // out.
        screen.addView(rv, new LinearLayout.LayoutParams(-1, -1));
        activity.setContentView(screen);
        helper = new FeedHelper(activity, new FeedAdapter(activity, rv), rv);
        helper.setupFeed(0, 0, null, null, noPhotoYet, new ProgressBar(activity));
    }

    void hostLoaded(int userId) {
        host(userId);
        // Ten items is one full page, RESULT_PER_PAGE.
        await(1000, () -> items().size() == 10);
    }

    /** Runs the main looper until done, at most about tries * 30 ms. */
    static void await(int tries, BooleanSupplier done) {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            try {
                // The real sleep leaves time for the server to answer, and idleFor then runs
                // whatever that answer posted to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    List<FeedAdapter.FeedItem> items() {
        return helper.getFeedAdapter().getFeedItems();
    }

    View row(int position, int id) {
        // Scrolling and idling first lays the row out, because findViewHolderForAdapterPosition
        // returns null for a row that has no view.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the row's menu and returns it. */
    android.app.Dialog menu(int position) {
        row(position, R.id.btnFeedMore).performClick();
        return ShadowDialog.getLatestDialog();
    }

    long feedRequests() {
        return server.log.stream().filter(l -> l.startsWith("/feed")).count();
    }

    @Test
    public void feedPagesInUntilAShortPage() {
        hostLoaded(0);
        assertEquals(10, items().size());
        assertEquals(View.GONE, noPhotoYet.getVisibility());
        // The first request is for page 1 with user_id 0, since nobody is signed in.
        assertTrue(server.log.get(0).startsWith("/feed {page=1, photo_id=0, show_png=1, user_id=0"));
        rv.scrollToPosition(9);
        // Showing row 9, the last of ten, triggers the request for page 2, which holds the other 5
        // photos.
        await(1000, () -> items().size() == 15);
        assertEquals(15, items().size());
        assertEquals(15, items().get(14).id);
        rv.scrollToPosition(14);
        // Twenty rounds with no exit condition leave time for any extra request; page 2 held 5 of
        // 10, so it was the last page and no third /feed request may appear.
        await(20, () -> false);
        assertEquals(2, feedRequests());
    }

    @Test
    public void serverErrorAndNoConnectionShowTheEmptyFeedView() throws Exception {
        // With photos.json not valid JSON, the request is expected to fail on the server's side,
        // and the empty view should show no_server_error.
        Files.write(new File(dir, "photos.json").toPath(), "broken".getBytes());
        host(0);
        await(1000, () -> noPhotoYet.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noPhotoYet.getVisibility());
        assertEquals(activity.getString(R.string.no_server_error), ((TextView) noPhotoYet.findViewById(R.id.error_text)).getText().toString());

        // With the server stopped, no connection can be made, and the empty view is expected to
        // show no_photo_yet instead.
        server.stop();
        try {
            host(0);
            await(1000, () -> noPhotoYet.getVisibility() == View.VISIBLE);
        } finally {
            // Restarted on the same port in finally, because later tests share the static server
            // and the address already in feed.server.
            server = new FeedServer(new File(dir, "photos.json"), port);
        }
        assertEquals(View.VISIBLE, noPhotoYet.getVisibility());
        assertEquals(activity.getString(R.string.no_photo_yet), ((TextView) noPhotoYet.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        hostLoaded(0);
        File file = new File(dir, "photos.json");
        byte[] photos = Files.readAllBytes(file.toPath());
        // The file is broken only after page 1 has loaded, so the page 2 request is the one that
        // fails.
        Files.write(file.toPath(), "broken".getBytes());
        rv.scrollToPosition(9);
        await(1000, () -> noPhotoYet.getVisibility() == View.VISIBLE);
        Files.write(file.toPath(), photos);
        // Moving to the top and back makes onScrolled fire again; reaching 15 items shows the
        // failure cleared the loading flag.
        rv.scrollToPosition(0);
        await(20, () -> false);
        rv.scrollToPosition(9);
        await(1000, () -> items().size() == 15);
        assertEquals(15, items().size());
        // Index 10 holding id 11 shows page 2 was appended once after page 1.
        assertEquals(11, items().get(10).id);
    }

    @Test
    public void menuOffersDeleteOnlyToTheOwnerOrUser27() {
        hostLoaded(5);
        // As user 5, row 0 is photo 1, posted by user 5, so the delete button shows with the other
        // three.
        android.app.Dialog menu = menu(0);
        for (int id : new int[]{R.id.btnReport, R.id.btnSharePhoto, R.id.btnCopyShareUrl, R.id.btnDeletePhoto})
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        helper.dismisDialog();
        // Row 1 is photo 2, posted by user 6, so user 5 gets no delete button there.
        assertEquals(View.GONE, menu(1).findViewById(R.id.btnDeletePhoto).getVisibility());

        hostLoaded(27);
        // User 27 sees the delete button on user 6's photo.
        assertEquals(View.VISIBLE, menu(1).findViewById(R.id.btnDeletePhoto).getVisibility());
        hostLoaded(0);
        assertEquals(View.GONE, menu(0).findViewById(R.id.btnDeletePhoto).getVisibility());
    }

    void report(int position, int choice) {
        // The reason is picked by its list index: per the log checks below, 0 is sent as spam and
        // 1 as inappropriate.
        menu(position).findViewById(R.id.btnReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    }

    @Test
    public void reportSendsTheReasonAndDropsTheItemOnAnswer() {
        hostLoaded(6);
        report(1, 0);
        // The row disappears only after the server answers, so the test waits for 9 items.
        await(1000, () -> items().size() == 9);
        assertEquals(3, items().get(1).id);
        // After photo 2 is removed the list runs 1, 3, 4, 5, so position 3 is photo 5.
        report(3, 1);
        await(1000, () -> items().size() == 8);
        assertTrue(server.log.contains("/report {photo_id=2, reason=spam, user_id=6}"));
        assertTrue(server.log.contains("/report {photo_id=5, reason=inappropriate, user_id=6}"));
        assertFalse(items().stream().anyMatch(item -> item.id == 5));
    }

    @Test
    public void reportWithNobodySignedInIsSentAsUser0() {
        hostLoaded(0);
        report(1, 0);
        await(1000, () -> items().size() == 9);
        // With nobody signed in, the report is still sent with user_id=0, and the row is still
        // removed.
        assertTrue(server.log.contains("/report {photo_id=2, reason=spam, user_id=0}"));
        assertEquals(3, items().get(1).id);
    }

    void delete(int position, int button) {
        menu(position).findViewById(R.id.btnDeletePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void deleteAfterYesRemovesThePhotoOnTheServerAndInTheList() throws Exception {
        hostLoaded(5);
        // As user 5, row 2 is photo 3, which user 5 posted. The negative button has to leave the
        // list unchanged, and twenty idle rounds give any request sent by mistake time to land.
        delete(2, DialogInterface.BUTTON_NEGATIVE);
        await(20, () -> false);
        assertEquals(10, items().size());
        delete(2, DialogInterface.BUTTON_POSITIVE);
        await(1000, () -> items().size() == 9);
        // With photo 3 gone, id 4 moves up to index 2 both in the list and in the server's file,
        // which drops to 14 photos.
        assertEquals(4, items().get(2).id);
        String file = new String(Files.readAllBytes(new File(dir, "photos.json").toPath()));
        JSONArray photos = new JSONObject(file).getJSONArray("photos");
        assertEquals(14, photos.length());
        assertEquals(4, photos.getJSONObject(2).getInt("id"));
    }

    Intent shared(int position) {
        menu(position).findViewById(R.id.btnSharePhoto).performClick();
        await(1000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareSendsPngAndJpgThroughTheFileProviderAndAGifAsItsAddress() {
        hostLoaded(0);
        for (String ext : new String[]{"png", "jpg"}) {
            // Row 0 is the png and row 1 the jpg; each is expected as a file-provider content uri
            // named share_image with its extension, backed by a non-empty file in the app's files
            // folder.
            Uri uri = shared(ext.equals("png") ? 0 : 1).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://lorrolin.com.editorcore.provider/files/share_image." + ext, uri.toString());
            assertTrue(new File(activity.getFilesDir(), "share_image." + ext).length() > 0);
        }
        // Photo 3 is a gif, so it is shared as text holding its picture address instead of as a
        // stream.
        assertEquals("http://127.0.0.1:" + port + "/pics/p3.gif", shared(2).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyLinkPutsThePhotoAddressOnTheClipboard() throws Exception {
        hostLoaded(0);
        menu(0).findViewById(R.id.btnCopyShareUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("http://127.0.0.1:" + port + "/pics/p1.png", url);
    }

    @Test
    public void profileOpensForThePoster() {
        hostLoaded(0);
        // Row 1 is photo 2, posted by user 6.
        row(1, R.id.txtFeedUserName).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent starts a real UserProfileActivity, so the id reaches the text
        // through the intent's extras.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("User 6", ((TextView) profile.findViewById(R.id.txtProfileUser)).getText().toString());
    }

    @Test
    public void scrollToFeedIdShowsThatItem() {
        hostLoaded(0);
        // Ids run from 1 in list order, so feed id 6 sits at adapter position 5.
        helper.scrollToFeedId(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        // With both flags true, the row has to be completely on screen for the check to pass.
        assertTrue(layoutManager.isViewPartiallyVisible(layoutManager.findViewByPosition(5), true, true));
    }
}
