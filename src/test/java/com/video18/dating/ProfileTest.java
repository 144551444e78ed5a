package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalsavel.ui.activity.UserHomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/** Profiles: my profile uploads a photo from the gallery to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppDriver app = new AppDriver();
    long me;
    Activity home;

    @Before
    public void setUp() throws Exception {
        me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        home = app.launch();
        assertEquals(UserHomeActivity.class, home.getClass());
    }

    @Test
    public void myProfileUploadsPhotoFromGallery() throws Exception {
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(3000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.profile.AddMediaFragment"));

        // add photo → the source menu → photo → the camera screen → its gallery button
        home.findViewById(R.id.add_photo_btn).performClick();
        app.settle(1000);
        home.findViewById(R.id.upload_new_photo_btn).performClick();
        app.settle(2000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.story.StoryCameraFragment"));
        home.findViewById(R.id.open_gallery_btn).performClick();
        app.settle(500);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The gallery hands back a content Uri of a picture; Robolectric serves its stream directly.
        File picture = new File(home.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(30, 120, 200));
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = FileProvider.getUriForFile(home, "com.video18.dating.provider", picture);
        shadowOf(home.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        long end = System.currentTimeMillis() + 15000;
        while (app.backend.uploadedPhotos(me).isEmpty() && System.currentTimeMillis() < end) {
            app.settle(300);
        }
        app.settle(1000);

        // the server holds the photo, uploaded over HTTPS as a JPEG
        List<byte[]> photos = app.backend.uploadedPhotos(me);
        assertEquals(1, photos.size());
        assertEquals((byte) 0xFF, photos.get(0)[0]);
        assertEquals((byte) 0xD8, photos.get(0)[1]);
        // the app tells so
        assertTrue(app.describe(), app.describe().contains(home.getString(R.string.str_profile_photo_uploaded)));
    }
}
