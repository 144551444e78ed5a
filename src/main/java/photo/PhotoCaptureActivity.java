/*
 * Captures or picks a photo, saves it as a JPEG in the app's external pictures folder, and uploads
 * it on a background thread, leaving subclasses to react through the empty upload callbacks.
 * takePhoto and pickPhoto launch activities whose results come back to onActivityResult, which
 * decodes the image and hands it to processPhoto. processPhoto straightens the image from its EXIF
 * orientation and writes a new file. It then queues uploadPhoto, which posts success or failure
 * back to the main thread. photoFile is shared state: the camera writes into it, processPhoto
 * replaces it, and uploadPhoto deletes it.
 */
package photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import logging.Logger;
import imaging.BitmapUtils;
import api.ApiResult;

import org.json.JSONObject;

public abstract class PhotoCaptureActivity extends BaseActivity {

    /**
     * Shared across all decodePhotoFile calls and never reset, so after three out-of-memory
     * retries in total, later failures give up at once.
     */
    private int oomRetries = 3;

    protected User user;
    /**
     * The file being worked on; it is the camera's output target, then the re-encoded JPEG, and is
     * set to null once the upload has deleted it.
     */
    protected File photoFile;
    /**
     * Kept across activity recreation through onSaveInstanceState, so the camera result can still
     * be found if the activity is recreated while the camera app is open.
     */
    protected String photoFileName;

    protected Bitmap photoBitmap;
    /**
     * Remembers which action triggered the permission request: 1000 takes a photo, 1001 picks one,
     * and 0 means none yet.
     */
    private int afterPermissionAction = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.tag("TEST").log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults) + " afterPermissionAction:" + afterPermissionAction);
        // Acts only on the first grant result; a denial or an empty result (cancelled request)
        // does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.tag("TEST").log(" CAMERA:" + ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.CAMERA) + " AUDIO:" + ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.RECORD_AUDIO));
            switch (requestCode) {
                // Request code 3 comes from ensureCameraPermission; once granted, a pending
                // capture is resumed.
                case 3:
                    if (afterPermissionAction == 1000) {
                        takePhoto();
                    } else {
                        ensureCameraPermission();
                    }
                    break;
                // For request code 4, the pending pick or capture is resumed; if neither is
                // pending, the camera permission is asked for next.
                case 4:
                    if (afterPermissionAction == 1001) {
                        pickPhoto();
                    } else if (afterPermissionAction == 1000) {
                        takePhoto();
                    } else {
                        ensureCameraPermission();
                    }
                    break;
            }

        }
    }

    public boolean ensureCameraPermission() {
        return ensurePermission(Manifest.permission.CAMERA, 3);
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts the asynchronous
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean ensurePermission(String permission, int requestCode) {
        boolean b = ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
        if (!b) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return b;
    }

    /**
     * Copies the chosen image into a new file with a random-looking name in the pictures folder,
     * makes that file photoFile, and decodes it; returns null on any failure.
     */
    protected Bitmap loadPhotoFromUri(Uri imageUri) {

        String result = null;
        File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        try {
            result = directory.getAbsolutePath() + "/" + ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
            String tempImagePath;
            if (imageUri.toString().contains("content://")) {
                tempImagePath = "";
            } else {
                tempImagePath = "file://";
            }
            tempImagePath += imageUri.toString();
            InputStream is = getContentResolver().openInputStream(Uri.parse(tempImagePath));
            FileOutputStream fos = new FileOutputStream(result);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.close();

            // The copy must become photoFile before decoding, because decodePhotoFile and later
            // processPhoto read only that field.
            photoFile = new File(result);
            Bitmap bitmap = decodePhotoFile();
            return bitmap;
        } catch (Exception e) {
            // Removes a partial copy if the stream copy or the decode threw.
            if (result != null) new File(result).delete();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes photoFile to a size near 1280x720. For example, a 4000x3000 image gets inSampleSize
     * 2 (about 2000x1500), while an 800x600 image is doubled once to 1600x1200.
     */
    private Bitmap decodePhotoFile() {

        try {
            System.gc();

            if (photoFile == null) throw new FileNotFoundException("file not found");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the dimensions without allocating pixels, so the scale
            // can be chosen before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(photoFile), null, options);
            System.gc();
            // small images are upscaled past 1280 px, large ones are downsampled
            if ((options.outWidth > 0 && options.outWidth < 1280) || (options.outHeight > 0 && options.outHeight < 720)) {
                // Doubling continues until the width exceeds 1280; a 1280x600 image matches on
                // height and ends up at 2560x1200.
                while (options.outWidth <= 1280) {
                    options.outWidth *= 2;
                    options.outHeight *= 2;
                }
                return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()), options.outWidth, options.outHeight, true);
            } else {

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                int scale = 1;
                // The scale only doubles while both halved sides stay at or above 1280 and 720, so
                // neither side drops below those limits.
                while ((options.outWidth / scale) / 2 >= 1280 && (options.outHeight / scale) / 2 >= 720) {
                    scale *= 2;
                }
                options2.inSampleSize = scale;

                System.gc();
                return BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options2);
            }
        } catch (OutOfMemoryError e) {
            // Retries the whole decode after a garbage collection, using up the shared retry
            // budget.
            if (oomRetries-- > 0) {
                System.gc();
                return decodePhotoFile();
            }
            ChocoApplication.getInstance().showResToastWithDuration(R.string.str_unable_to_save_photo, Toast.LENGTH_LONG);
            e.printStackTrace();

        } catch (Exception e) {
            ChocoApplication.getInstance().showResToastWithDuration(R.string.str_unable_to_save_photo, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return null;
    }

    public void onPhotoUploadFailed() {
    }

    public void onPhotoUploaded(Photo photo) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or pick is ignored, and photoFile stays as it was.
        if (resultCode != RESULT_OK) return;

        System.gc();

        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1000:
                    // For a capture, the camera has already written into photoFile, so it is
                    // decoded directly.
                    processPhoto(photoBitmap = decodePhotoFile());
                    break;
                case 1001:
                    // For a pick, the returned URI is copied into a local file first.
                    processPhoto(photoBitmap = loadPhotoFromUri(data.getData()));
                    break;
            }
        }
    }

    /**
     * When the activity is recreated, photoFile is rebuilt from the saved name so a pending camera
     * result lands on a known path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String f = savedInstanceState.getString("filename");
            if (f != null) {
                photoFileName = f;
            }
            File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }
            // When no name was saved, a fresh one is made without the .jpg suffix that takePhoto
            // adds.
            if (photoFileName == null) {
                photoFileName = ChocoApplication.md5(String.valueOf(System.currentTimeMillis()));
            }
            photoFile = new File(directory, photoFileName);
        }
    }

    public void onPhotoUploadStarted() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("filename", photoFileName);
    }

    /**
     * Stores the intent before checking the permission, so a grant that arrives later through
     * onRequestPermissionsResult resumes the capture.
     */
    protected void takePhoto() {
        afterPermissionAction = 1000;
        if (!ensureCameraPermission()) return;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        try {
            // The name is an md5 of the current time, so each capture gets a new file.
            photoFileName = ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
            photoFile = new File(directory, photoFileName);

            // The camera app writes the full-size image to this content URI rather than returning
            // a thumbnail.
            Uri photoURI = FileProvider.getUriForFile(ChocoApplication.getInstance(), "com.video18.dating.provider", photoFile);
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Needs no permission check; the system chooser returns a URI to onActivityResult with request
     * code 1001.
     */
    protected void pickPhoto() {
        afterPermissionAction = 1001;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ChocoApplication.getInstance().getString(R.string.str_select_photo)), 1001);
    }

    /**
     * Rejects a missing or empty bitmap by clearing photoFile and reporting failure.
     */
    protected void processPhoto(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
            photoFile = null;
            onPhotoUploadFailed();
            return;
        }
        ByteArrayOutputStream bs = new ByteArrayOutputStream();

        try {
            ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());

            // Reads the EXIF orientation from the source file before it is replaced: 6 rotates 90
            // degrees, 8 rotates 270 and 3 rotates 180.
            if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                bitmap = BitmapUtils.rotate(bitmap, 90);
            } else if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                bitmap = BitmapUtils.rotate(bitmap, 270);
            } else if (ei.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                bitmap = BitmapUtils.rotate(bitmap, 180);
            }
            photoBitmap = bitmap;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Encoding happens even if rotation failed, in which case the unrotated bitmap is saved.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);

        File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        String path = null;
        try {
            // A second file is written so the original capture or copy can be removed once the
            // write has succeeded.
            path = ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
            File savedFile = new File(directory, path);
            savedFile.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
            bs.writeTo(fileOutputStream);

            bs.flush();
            fileOutputStream.flush();

            bs.close();
            fileOutputStream.close();
            // The source file is deleted only after the new file is fully written.
            if (photoFile != null) photoFile.delete();
            photoFile = savedFile;
        } catch (IOException e) {
            e.printStackTrace();
            if (path != null) {
                new File(path).delete();
            }
            ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
            onPhotoUploadFailed();
            return;
        }
        // The pixels are already rotated, so the orientation tag is reset to normal to stop
        // viewers from rotating them again.
        try {
            ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
            ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            ei.saveAttributes();
        } catch (IOException e) {
            // do nothing
        }
        // The upload runs off the main thread; onPhotoUploadStarted is called right after queuing
        // it, before the upload finishes.
        Application.executorService.execute(this::uploadPhoto);
        onPhotoUploadStarted();
    }

    /**
     * Runs on the executor thread, so the callbacks are posted to the main handler rather than
     * called directly.
     */
    private void uploadPhoto() {
        // Takes a local copy of the field so that the file uploaded is the one deleted, even if
        // photoFile changes meanwhile.
        final File file = photoFile;
        ApiResult result = ChocoApplication.getInstance().getDataManager().uploadPhoto(file, 0, false, null);

        if (result.success) {
            // the response may carry the updated user and the uploaded photo
            if (result.json.has("user")) {
                try {

                    user.updateFromJson(result.json);
                    user.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A Photo is delivered only when the response has a photo key; if the photo value is
            // not an object, the id and URL stay unset.
            if (result.json.has("photo")) {
                final Photo photo = new Photo();
                JSONObject photoJson = result.json.optJSONObject("photo");
                if (photoJson != null) {
                    photo.photoId = photoJson.optInt("id");
                    photo.setUrl(photoJson.optString("url"));
                }

                ChocoApplication.mainHandler.post(() -> deliverUploadedPhoto(photo));
            }

        } else {
            // Codes 7 and 8 show a bad-data message and 21 shows an image-too-small message; any
            // other code shows the server's message, except -1, which shows nothing.
            switch (result.code) {
                case 8:
                case 7:
                    ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo_bad_data, Toast.LENGTH_LONG);
                    break;
                case 21:
                    ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_image_too_small, Toast.LENGTH_LONG);
                    break;
                default:
                    if (result.code != -1)
                        ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), Toast.LENGTH_LONG);
                    break;
            }

            ChocoApplication.mainHandler.post(this::deliverUploadFailure);
        }

        // The file is deleted after both success and failure; the field is cleared only if no
        // newer photo has replaced it.
        try {
            file.delete();
            if (photoFile == file) photoFile = null;
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Runs on the main thread through mainHandler, so subclasses can update views inside
     * onPhotoUploaded.
     */
    private void deliverUploadedPhoto(Photo photo) {
        onPhotoUploaded(photo);
    }

    private void deliverUploadFailure() {
        onPhotoUploadFailed();
    }
}
