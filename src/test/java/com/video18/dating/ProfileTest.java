package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsavel.ui.activity.UserHomeActivity;

import app.profile.AddMediaFragment;
import app.profile.ProfileFragment;
import app.search.SearchFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Profiles: another user's profile from the chat (photos, report), and my profile's photos and video stories. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppDriver app = new AppDriver();
    // Anna, one of the server's own users (stubs/server Bots)
    static final long ANNA = 101;

    /**
     * This is set in setUp. The home screen only appears after launch(), so tests seed server data
     * first and launch afterwards.
     */
    long me;
    Activity home;

    @Before
    public void setUp() throws Exception {
        me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
    }

    /**
     * This fails at once if any screen other than the home activity comes up after sign-up.
     */
    private void launch() {
        home = app.launch();
        assertEquals(UserHomeActivity.class, home.getClass());
    }

    @Test
    public void myProfileUploadsPhotoFromGallery() throws Exception {
        launch();
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(3000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.profile.AddMediaFragment"));
        RecyclerView media = shown(AddMediaFragment.class).getView().findViewById(R.id.media_list);
        // This is counted before the upload, so the last check is relative to whatever the grid
        // already holds.
        int shownBefore = media.getAdapter().getItemCount();

        // add photo → the source menu → photo → the camera screen → its gallery button
        home.findViewById(R.id.add_photo_btn).performClick();
        app.settle(1000);
        home.findViewById(R.id.upload_new_photo_btn).performClick();
        app.settle(2000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.story.StoryCameraFragment"));
        home.findViewById(R.id.open_gallery_btn).performClick();
        app.settle(500);
        // The gallery button starts a chooser for a result; this is the request the test answers
        // below.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The gallery hands back a content Uri of a picture; Robolectric serves its stream directly.
        File picture = new File(home.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 640x480 JPEG is written, so the upload carries actual image bytes.
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(30, 120, 200));
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = FileProvider.getUriForFile(home, "com.video18.dating.provider", picture);
        shadowOf(home.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        // The result is delivered against the chooser intent, so it reaches the request that
        // started it.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        app.waitFor(() -> !app.backend.uploadedPhotos(me).isEmpty(), 15000);
        app.settle(1000);

        // the server holds the photo, uploaded over HTTPS as a JPEG
        List<byte[]> photos = app.backend.uploadedPhotos(me);
        assertEquals(1, photos.size());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, photos.get(0)[0]);
        assertEquals((byte) 0xD8, photos.get(0)[1]);
        // the app tells so
        assertTrue(app.describe(), app.describe().contains(home.getString(R.string.str_profile_photo_uploaded)));
        // and My profile's grid shows it at once
        assertEquals(shownBefore + 1, media.getAdapter().getItemCount());
    }

    @Test
    public void otherProfileFromChatShowsPhotoAndReportBlocksUser() {
        app.backend.addContact(me, ANNA);
        launch();
        home.findViewById(R.id.action_messages).performClick();
        app.settle(10000);
        // Anna is the only contact, so she is chat 0.
        app.openChat(home, 0);

        // the chat's header opens Anna's profile with her photos
        app.click(home, R.id.center_container);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.profile.ProfileFragment") && screen.contains("text: Anna"));
        RecyclerView media = shown(ProfileFragment.class).getView().findViewById(R.id.media_list);
        // The grid has one more item than Anna's photos, so item 1 is her first photo.
        assertEquals(1 + app.backend.mediaIds(ANNA, false).size(), media.getAdapter().getItemCount());

        // a photo opens full screen; Back returns to the profile with its close and report icons
        media.getChildAt(1).findViewById(R.id.media_item_preview).performClick();
        app.settle(5000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.profile.FullscreenPhotoFragment"));
        home.onBackPressed();
        app.settle(5000);
        assertTrue(app.describe(), !app.describe().contains("FullscreenPhotoFragment"));
        // This checks that the profile's header is back, not just that the full-screen fragment is
        // gone.
        assertTrue(((View) home.findViewById(R.id.left_action_icon).getParent()).isShown());

        // its report button → report → spam: the server gets the report and the block, and the profile closes
        ((View) home.findViewById(R.id.right_action_icon).getParent()).performClick();
        app.settle(3000);
        app.click(home, R.id.report_btn);
        app.click(home, R.id.spam_btn);
        // The test waits for the block on the server, then settles so the profile has time to
        // close before the screen check.
        app.runUntil(() -> app.backend.blocked(me, ANNA), 10000);
        app.settle(5000);
        // Exactly one report is expected, and it is for Anna.
        assertEquals(Arrays.asList(ANNA), app.backend.reported(me));
        assertTrue(app.backend.blocked(me, ANNA));
        assertTrue(app.describe(), !app.describe().contains("ProfileFragment"));
    }

    @Test
    public void profileFromSearchBlocksUser() throws Exception {
        // the search tab and profiles from it are experiments: Remote Config puts this user in their test groups
        AppDriver.remoteConfig("search_experiment_group", "test");
        // Both groups must be "test": one for the search tab, one for opening profiles from it.
        AppDriver.remoteConfig("profile_from_search_experiment_group", "test");
        launch();
        home.findViewById(R.id.action_search).performClick();
        app.settle(5000);
        // the rating prompt, shown once a day, is closed first
        if (home.findViewById(R.id.close_btn) != null) {
            app.click(home, R.id.close_btn);
        }
        RecyclerView list = shown(SearchFragment.class).getView().findViewById(R.id.search_list);
        app.runUntil(() -> list.getChildCount() > 0, 10000);
        // Rows exist at this point; the extra time lets them finish binding before the name is
        // read.
        app.passTime(2000);
        // The name is read before the click; it identifies the user on the server and in the list
        // afterwards.
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.search_user_name)).getText().toString();

        // a row opens the user's profile with the photos
        list.getChildAt(0).findViewById(R.id.likes_item_container).performClick();
        app.settle(5000);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.profile.ProfileFragment") && screen.contains("text: " + name));
        // its report button → block → "absent": the server gets the report and the block
        ((View) home.findViewById(R.id.right_action_icon).getParent()).performClick();
        app.passTime(500);
        app.click(home, R.id.block_btn);
        app.click(home, R.id.absent_btn);
        app.runUntil(() -> !app.backend.reported(me).isEmpty(), 10000);
        app.settle(3000);
        // The search row exposes no id, so the reported id is taken from the server and checked
        // against the name.
        long uid = app.backend.reported(me).get(0);
        assertEquals(name, app.backend.profile(uid)[0]);
        assertTrue(app.backend.blocked(me, uid));

        // the profile closes and the search list no longer shows the user
        screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.search.SearchFragment") && !screen.contains("ProfileFragment"));
        // The trailing newline keeps a longer name that merely contains this one from counting.
        assertTrue(screen, !screen.contains("text: " + name + "\n"));
    }

    @Test
    public void myProfileUploadsCameraPhotoAndVideoStory() throws Exception {
        launch();
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(3000);
        home.findViewById(R.id.add_photo_btn).performClick();
        app.settle(1000);
        home.findViewById(R.id.upload_new_photo_btn).performClick();
        app.settle(2000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.story.StoryCameraFragment"));

        // a tap on the record button takes a picture; the preview's OK hands it back to the camera screen
        View record = home.findViewById(R.id.record_button);
        // Down then up with no time between is a tap, which takes a picture.
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        // settle returns the activity on top, which should be the camera library's preview.
        confirmPreview(app.settle(3000));
        app.waitFor(() -> !app.backend.uploadedPhotos(me).isEmpty(), 15000);
        assertEquals(1, app.backend.uploadedPhotos(me).size());

        // a hold records a video story
        app.passTime(2500);
        touch(record, MotionEvent.ACTION_DOWN);
        // The hold lasts on both the driver's clock (400 ms) and the wall clock (1.1 s). Unlike
        // the tap above, this records a video.
        app.advance(400);
        Thread.sleep(1100);
        touch(record, MotionEvent.ACTION_UP);
        app.advance(1000);
        confirmPreview(app.settle(3000));
        app.runUntil(() -> !app.backend.mediaIds(me, true).isEmpty(), 15000);
        assertEquals(1, app.backend.mediaIds(me, true).size());
    }

    @Test
    public void myProfileSetsMainPhotoAndDeletesOne() {
        // A registered user already has a main photo. Adding one gives three grid items: the extra
        // leading item and two photos, the second at index 2.
        long first = app.backend.mainPhoto(me);
        long second = app.backend.addPhoto(me);
        launch();
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(5000);
        RecyclerView media = shown(AddMediaFragment.class).getView().findViewById(R.id.media_list);
        app.runUntil(() -> media.getAdapter().getItemCount() == 3, 5000);
        assertEquals(3, media.getAdapter().getItemCount());

        // the second photo full screen → menu → set as main
        media.getChildAt(2).findViewById(R.id.media_item_preview).performClick();
        app.settle(5000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.profile.FullscreenPhotoFragment"));
        ((View) home.findViewById(R.id.right_action_icon).getParent()).performClick();
        app.passTime(500);
        app.click(home, R.id.set_as_main_btn);
        app.passTime(500);
        // The test waits until the server has the second photo as main.
        app.runUntil(() -> app.backend.mainPhoto(me) == second, 10000);
        assertEquals(second, app.backend.mainPhoto(me));
        app.settle(3000);

        // the pager reopens at the main photo; menu → delete → yes: the server drops it
        ((View) home.findViewById(R.id.right_action_icon).getParent()).performClick();
        app.passTime(500);
        app.click(home, R.id.delete_media_btn);
        app.passTime(500);
        app.click(home, R.id.dialog_ok_btn);
        app.runUntil(() -> app.backend.mediaIds(me, false).size() == 1, 10000);
        // Deleting the main photo, which is the second one, leaves only the first.
        assertEquals(Arrays.asList(first), app.backend.mediaIds(me, false));
    }

    @Test
    public void galleryVideoStoryOfMoreThanTenSecondsIsRefused() throws Exception {
        // the system knows .mp4 files as videos
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        launch();
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(3000);
        home.findViewById(R.id.add_photo_btn).performClick();
        app.settle(1000);
        home.findViewById(R.id.upload_new_story_btn).performClick();
        app.settle(2000);

        // a 15 s clip from the gallery: the app says it is too long and uploads nothing
        pickVideo("long.mp4", "15000");
        // 15000 ms is over the ten-second limit in the test's name; 9000 ms below is under it.
        app.settle(3000);
        assertTrue(app.describe(), app.describe().contains("toast: " + home.getString(R.string.str_err_too_long_video)));
        assertTrue(app.backend.mediaIds(me, true).isEmpty());

        // a 9 s clip goes up as a story
        pickVideo("short.mp4", "9000");
        app.runUntil(() -> !app.backend.mediaIds(me, true).isEmpty(), 15000);
        assertEquals(1, app.backend.mediaIds(me, true).size());
    }

    /** Picks a clip of the given length in the camera screen's gallery. */
    private void pickVideo(String name, String durationMs) throws Exception {
        // Each pick answers the newest chooser request, so the gallery button is pressed again for
        // every clip.
        home.findViewById(R.id.open_gallery_btn).performClick();
        app.settle(500);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        File clip = new File(home.getCacheDir(), name);
        // The bytes are 4096 zeros: the content does not matter, because the duration comes from
        // the metadata registered below.
        Files.write(clip.toPath(), new byte[4096]);
        // FileProvider keeps its roots in a static cache, which still holds an earlier test's data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // With the cache cleared, getUriForFile rebuilds the roots from the current context.
        Uri uri = FileProvider.getUriForFile(home, "com.video18.dating.provider", clip);
        shadowOf(home.getContentResolver()).registerInputStream(uri, new FileInputStream(clip));
        // The duration is keyed to the same Uri the app will open, as a string in milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(home, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The visible fragment of a class on the home screen. */
    private <T extends Fragment> T shown(Class<T> cls) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Only an exact class match counts, and only if visible, so hidden back-stack copies
            // are skipped.
            if (f.getClass() == cls && f.isVisible()) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in\n" + app.describe());
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; the point (10, 10) lies inside the view, and the
        // meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        // After dispatch, the event goes back to the MotionEvent pool.
        e.recycle();
    }

    /** Presses OK on the camera library's preview and hands its result to the screen that asked. */
    private void confirmPreview(Activity preview) {
        assertEquals(app.describe(), "PreviewActivity", preview.getClass().getSimpleName());
        // OK is found by position: the content's first child, its second child, then that child's
        // second child. A layout change in the library breaks this.
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // Robolectric does not route a started activity's result back, so the preview's result
        // code and intent are passed on by hand.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }
}
