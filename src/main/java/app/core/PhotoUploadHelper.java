/*
 * Turns picked or captured images into bitmaps of bounded size, saves them as JPEG files and
 * uploads them, reporting progress to a MediaCallback and to the user. copyUriAndDecode copies an
 * image from a Uri to a file and decodes it with decodeScaledBitmap; rotateByExif can then turn
 * the pixels upright. saveBitmapAndUpload writes the bitmap to app storage on the caller's thread,
 * then hands the file to uploadPhoto on a shared executor. That worker updates the stored current
 * user and posts toasts, snackbars and callbacks back to the main handler. uploadStoryAsync
 * follows the same pattern for stories through uploadStory, and both workers delete the uploaded
 * file once the request ends.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.widget.Toast;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import tracking.AnalyticsCategory;

import logging.Logger;

import imaging.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import callbacks.MediaCallback;

import api.ApiResult;

import org.json.JSONObject;

import media.MediaSettings;

public class PhotoUploadHelper {

    /**
     * Returns null on failure. An out-of-memory error returns quietly; other errors, including a
     * null file, also show a toast.
     */
    public static Bitmap decodeScaledBitmap(File bmFile) {
        try {
            System.gc();
            if (bmFile == null) {
                throw new FileNotFoundException("file not found");
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size into o, without allocating pixels.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(new FileInputStream(
                    bmFile), null, o);
            System.gc();
            // Small images are scaled up past 1280 px wide, large ones are sampled down
            if ((o.outWidth > 0 && o.outWidth < 1280) || (o.outHeight > 0 && o.outHeight < 720)) {
                // Doubling both sides keeps the aspect ratio and stops at the first width above
                // 1280.
                while (o.outWidth <= 1280) {
                    o.outWidth = o.outWidth * 2;
                    o.outHeight = o.outHeight * 2;
                }
                // The full image is decoded before scaling, so the original resolution must fit in
                // memory.
                return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(bmFile.getAbsolutePath()), o.outWidth, o.outHeight, true);
            } else {
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                int scale = 1;
                // The power-of-two sample size grows while the next halving would still keep at
                // least 1280×720; e.g. 4000×3000 stops at scale 2 (about 2000×1500), since one
                // more halving gives width 1000.
                while (o.outWidth / scale / 2 >= 1280
                        && o.outHeight / scale / 2 >= 720) {
                    scale *= 2;
                }
                o2.inSampleSize = scale;
                System.gc();
                return BitmapFactory.decodeFile(bmFile.getAbsolutePath(), o2);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            ChocoApplication.getInstance().showResToastWithDuration(R.string.str_unable_to_save_photo, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the Uri's content to uploadFileName and decodes the copy. On any exception the
     * destination file is deleted and null is returned; a decode failure inside decodeScaledBitmap
     * also returns null but keeps the file.
     */
    public static Bitmap copyUriAndDecode(Uri uri, String uploadFileName) {
        try {
            String fileUrl = uri.toString();
            Logger.tag("TEST").log("fileUrl:" + fileUrl);
            FileOutputStream fos;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            if (!fileUrl.contains("content://")) {
                fileUrl = "file://" + fileUrl;
            }
            InputStream fis = ChocoApplication.getInstance().getContentResolver().openInputStream(Uri.parse(fileUrl));
            Logger.tag("TEST").log("uploadFileName:" + uploadFileName);

            fos = new FileOutputStream(uploadFileName);
            int len;
            // Copies in 1 KB chunks until read reports end of stream (-1).
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fis.close();
            fos.close();
            return decodeScaledBitmap(new File(uploadFileName));
        } catch (Exception ex) {
            if (uploadFileName != null) {
                new File(uploadFileName).delete();
            }
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the Uri into Pictures/<package name>/ on external storage under a timestamp file name
     * with the given extension, and returns that path. Exceptions are swallowed. The path is set
     * before copying, so a failure while copying still returns it, while a failure before that
     * point returns null.
     */
    public static String copyUriToPictures(Uri uri, String extension) {
        String uploadFileName = null;
        try {
            File privatePhotoStorageFolder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + ChocoApplication.getInstance().getPackageName() + "/");
            if (!privatePhotoStorageFolder.exists()) {
                privatePhotoStorageFolder.mkdirs();
            }
            String formattedDate = DateUtils.format(new Date(), DateUtils.fileTimestampFormat);
            String filename = formattedDate + "." + extension;

            uploadFileName = privatePhotoStorageFolder.getAbsolutePath() + "/" + filename;
            String fileUrl = uri.toString();
            Logger.tag("TEST").log("fileUrl:" + fileUrl);
            FileOutputStream fos;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            if (!fileUrl.contains("content://")) {
                fileUrl = "file://" + fileUrl;
            }
            InputStream fis = ChocoApplication.getInstance().getContentResolver().openInputStream(Uri.parse(fileUrl));
            Logger.tag("TEST").log("uploadFileName:" + uploadFileName);

            fos = new FileOutputStream(uploadFileName);
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fis.close();
            fos.close();
            Logger.tag("TEST").log("uploadFileName:2:" + uploadFileName);
        } catch (Exception ex) {
        }
        return uploadFileName;
    }

    /**
     * Builds a .jpg path in the app's external Pictures folder, named by the md5 of the current
     * time in milliseconds; the file itself is not created. If the folder is unavailable (null),
     * the resulting exception is caught and null is returned.
     */
    public static String createPhotoFilePath() {
        File mediaStorageDir = ChocoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if ((mediaStorageDir != null) && (!mediaStorageDir.exists())) {
            mediaStorageDir.mkdirs();
        }

        String photoPath = null;
        try {
            photoPath = mediaStorageDir.getAbsolutePath() + '/' + ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
        } catch (Exception e) {
        }
        return photoPath;
    }

    /**
     * Maps EXIF orientation 6 to a 90° turn, 8 to 270° and 3 to 180°; any other value leaves the
     * bitmap as is. A missing tag, an unreadable file or an out-of-memory error returns the
     * original bitmap, since it is replaced only after a rotation succeeds.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, File photoFile) {
        try {
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                bitmap = BitmapUtils.rotate(bitmap, 90);
            } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                bitmap = BitmapUtils.rotate(bitmap, 270);
            } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                bitmap = BitmapUtils.rotate(bitmap, 180);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * onUploadStarted fires synchronously on the caller's thread before any check. A null bitmap,
     * or one with zero width or height, is rejected: the error toast is shown, the input file is
     * deleted and onUploadFailed is posted to the main thread.
     */
    public static void saveBitmapAndUpload(final Bitmap bitmap, final File inputFile, final int targetAlbumId, final MediaCallback callback, MediaSettings mediaSettings) {
        if (callback != null) {
            callback.onUploadStarted();
        }
        if ((bitmap != null) && (bitmap.getHeight() > 0) && (bitmap.getWidth() > 0)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 is the maximum JPEG quality; the whole encoded image is held in memory
            // before it is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File mediaStorageDir = ChocoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if ((mediaStorageDir != null) && (!mediaStorageDir.exists())) {
                mediaStorageDir.mkdirs();
            }

            String photoPath = null;
            File photoFile;
            try {
                // The name is the md5 of the current time in milliseconds plus .jpg, placed in the
                // app's external Pictures folder.
                photoPath = ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
                photoFile = new File(mediaStorageDir, photoPath);
                photoFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(photoFile);
                bytes.writeTo(fos);
                bytes.flush();
                fos.flush();
                bytes.close();
                fos.close();
                // The source file is deleted only after the new JPEG has been written and closed.
                if (inputFile != null) {
                    inputFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (photoPath != null) {
                    new File(photoPath).delete();
                }
                // A write failure posts both the error toast and the failure callback to the main
                // thread and abandons the upload.
                ChocoApplication.mainHandler.post(() -> {
                    showPhotoAddErrorOnFailure();
                });

                AnalyticsTracker.logEventFrom(AnalyticsEvent.STORY_SEND_FAILED, AnalyticsCategory.MEDIA_UPLOAD);
                if (callback != null) {
                    ChocoApplication.mainHandler.post(() -> {
                        invokeFailureDeferred(callback);
                    });
                }
                return;
            }

            // Marks the saved file as normal orientation, so readers of the tag apply no rotation
            // on top of the stored pixels; a failure to write the tag is ignored and the upload
            // proceeds.
            try {
                ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exifInterface.saveAttributes();
            } catch (IOException e) {
            }

            // The network upload runs on the shared executor, off the caller's thread, and
            // uploadPhoto deletes photoFile when it finishes.
            Application.executorService.execute(() -> {
                uploadPhoto(photoFile, targetAlbumId, mediaSettings, callback);
            });
        } else {
            ChocoApplication.mainHandler.post(() -> {
                showPhotoAddError();
            });
            if (inputFile != null) {
                inputFile.delete();
            }
            if (callback != null) {
                ChocoApplication.mainHandler.post(() -> {
                    invokeFailure(callback);
                });
            }
        }
    }

    /**
     * Runs on the executor thread. The callback gets onUploadComplete only when the response has
     * both user and photo; a successful response without user does not notify the callback. When
     * fields are missing, the photo id defaults to 0 and the url to an empty string.
     */
    private static void uploadPhoto(File photoFile, int targetAlbumId, MediaSettings mediaSettings, MediaCallback callback) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().uploadPhoto(photoFile, targetAlbumId, false, mediaSettings);
        if (result.success) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.STORY_SEND_SUCCESS, AnalyticsCategory.MEDIA_UPLOAD);
            if (result.json.has("user")) {
                try {
                    // An exception while updating or persisting the user is printed and does not
                    // stop the photo callback below.
                    User su = ChocoApplication.getInstance().getDataManager().getCurrentUser();
                    su.updateFromJson(result.json);
                    su.saveMedia();
                    ChocoApplication.getInstance().getDataManager().getUserStore().save(su);
                    ChocoApplication.mainHandler.post(() -> {
                        showProfilePhotoSnackbar(su);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ((callback != null) && (result.json.has("photo"))) {
                    Photo photo = new Photo();
                    JSONObject json = result.json.optJSONObject("photo");
                    if (json != null) {
                        photo.photoId = json.optInt("id");
                        photo.setUrl(json.optString("url"));
                    }
                    ChocoApplication.mainHandler.post(() -> {
                        notifyPhotoReady(callback, photo);
                    });
                }
            }
        } else {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.STORY_SEND_FAILED, AnalyticsCategory.MEDIA_UPLOAD);
            // Failure handling, including its toasts, runs on the main thread.
            ChocoApplication.mainHandler.post(() -> {
                handleUploadFailure(result, callback);
            });
        }

        // The uploaded file is deleted whether the request succeeded or failed.
        if (photoFile != null) {
            photoFile.delete();
        }
    }

    private static void invokeFailure(MediaCallback callback) {
        callback.onUploadFailed();
    }

    private static void notifyPhotoReady(MediaCallback callback, Photo photo) {
        callback.onUploadComplete(photo);
    }

    /**
     * Reports the upload as failed, the same as invokeFailure.
     */
    private static void completeCallback(MediaCallback callback) {
        callback.onUploadFailed();
    }

    /**
     * Returns at once; the upload, the user update and the file deletion happen in uploadStory on
     * the shared executor.
     */
    public static void uploadStoryAsync(final File photoFile, MediaSettings mediaSettings) {
        Application.executorService.execute(() -> {
            uploadStory(photoFile, mediaSettings);
        });
    }

    private static void uploadStory(File photoFile, MediaSettings mediaSettings) {
        // Stories are sent through uploadVideo with album id 0.
        ApiResult result = ChocoApplication.getInstance().getDataManager().uploadVideo(photoFile, 0, mediaSettings);
        if (result.success) {
            // A success without a user object logs nothing and shows nothing.
            if (result.json.has("user")) {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.STORY_SEND_SUCCESS, AnalyticsCategory.MEDIA_UPLOAD);
                try {
                    User su = ChocoApplication.getInstance().getDataManager().getCurrentUser();
                    su.updateFromJson(result.json);
                    su.saveMedia();
                    ChocoApplication.getInstance().getDataManager().getUserStore().save(su);
                    ChocoApplication.mainHandler.post(() -> {
                        showStorySnackbar(su);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ChocoApplication.mainHandler.post(() -> {
                showUploadError(result);
            });
            AnalyticsTracker.logEventFrom(AnalyticsEvent.STORY_SEND_FAILED, AnalyticsCategory.MEDIA_UPLOAD);
        }

        if (photoFile != null) {
            photoFile.delete();
        }
    }

    /**
     * Codes 7 and 8 show the bad-data text, 21 the too-small text, -1 shows nothing, and any other
     * code shows the server's message. The failure callback is posted once more, so it runs after
     * the current main-thread message.
     */
    private static void handleUploadFailure(ApiResult result, MediaCallback callback) {
        switch (result.code) {
            case 7:
            case 8:
                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo_bad_data, Toast.LENGTH_LONG);
                break;
            case 21:
                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_image_too_small, Toast.LENGTH_LONG);
                break;
            case -1:
                break;
            default:
                // result.message must not be null here, since toString is called on it.
                ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), Toast.LENGTH_LONG);
                break;
        }
        if (callback != null) {
            ChocoApplication.mainHandler.post(() -> {
                completeCallback(callback);
            });
        }
    }

    /**
     * Uses the same mapping as handleUploadFailure except for code 21, which falls to the server
     * message here.
     */
    private static void showUploadError(ApiResult result) {
        switch (result.code) {
            case 7:
            case 8:
                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo_bad_data, Toast.LENGTH_LONG);
                break;
            case -1:
                break;
            default:
                ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Shown only while the home activity and its profile root exist. The placeholder icon is the
     * male one when sexId is "M" and the female one for any other value, including null.
     */
    private static void showStorySnackbar(final User user) {
        if ((UserHomeActivity.getInstance() != null) && (UserHomeActivity.getInstance().getProfileRoot() != null)) {
            int icon;
            String imageLink;
            if ("M".equals(user.sexId)) {
                icon = R.drawable.ic_male_profile_no_photo;
            } else {
                icon = R.drawable.ic_female_profile_no_photo;
            }

            imageLink = user.getSmallAvatarUrl();
            SpannableString message = new SpannableString(ChocoApplication.getInstance().getString(R.string.str_profile_story_uploaded));
            ChocoApplication.getInstance().showImageSnackbar(
                    UserHomeActivity.getInstance(),
                    UserHomeActivity.getInstance().getProfileRoot(),
                    R.layout.layout_snackbar,
                    icon, imageLink, message, null, null, 0, 0);
        }
    }

    private static void showPhotoAddError() {
        ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
    }

    private static void invokeFailureDeferred(MediaCallback callback) {
        callback.onUploadFailed();
    }

    private static void showPhotoAddErrorOnFailure() {
        ChocoApplication.getInstance().showResToastWithDuration(R.string.err_cant_add_photo, Toast.LENGTH_LONG);
    }

    /**
     * Same as showStorySnackbar except for the photo-uploaded message text.
     */
    private static void showProfilePhotoSnackbar(final User user) {
        if ((UserHomeActivity.getInstance() != null) && (UserHomeActivity.getInstance().getProfileRoot() != null)) {
            int icon;
            String imageLink;
            if ("M".equals(user.sexId)) {
                icon = R.drawable.ic_male_profile_no_photo;
            } else {
                icon = R.drawable.ic_female_profile_no_photo;
            }

            imageLink = user.getSmallAvatarUrl();
            SpannableString message = new SpannableString(ChocoApplication.getInstance().getString(R.string.str_profile_photo_uploaded));
            ChocoApplication.getInstance().showImageSnackbar(
                    UserHomeActivity.getInstance(),
                    UserHomeActivity.getInstance().getProfileRoot(),
                    R.layout.layout_snackbar,
                    icon,
                    imageLink, message, null, null, 0, 0);
        }
    }
}
