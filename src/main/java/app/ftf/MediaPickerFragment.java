/*
 * Base for screens that let the user capture or pick a photo or video and upload it. Launch
 * methods record a pending request and mode, check runtime permissions, and then start a camera
 * intent, a chooser or the story camera screen. onRequestPermissionsResult re-runs the matching
 * launch once a grant arrives. onActivityResult turns each result into mediaFile: photos are
 * decoded, rotated by EXIF and sent to PhotoUploadHelper.saveBitmapAndUpload with this fragment as
 * MediaCallback, and videos go to uploadStoryAsync. fileName survives recreation so a camera
 * result finds its file.
 */
package app.ftf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewbinding.ViewBinding;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.core.PhotoUploadHelper;
import app.story.StoryCameraFragment;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;

import mime.MimeUtils;
import callbacks.MediaCallback;
import media.MediaSettings;

import java.io.File;

public abstract class MediaPickerFragment<F extends ViewBinding> extends BindingFragment<F> implements MediaCallback {

    /**
     * Passed through to saveBitmapAndUpload for every photo result.
     */
    public int mediaMode = 0;
    public boolean isCropEnabled = false;

    /**
     * File for the current capture or pick. The camera writes into it through a FileProvider URI,
     * and onActivityCreated rebuilds it from fileName after recreation.
     */
    protected File mediaFile;
    protected String fileName;
    public boolean uploadPending;
    protected Bitmap pickedBitmap;
    protected MediaSettings mediaSettings;
    /**
     * Records which launch waits on permissions. launchCamera sets 1000, launchVideoRecorder 1004
     * and launchGalleryPicker 1001; onRequestPermissionsResult reads it to resume.
     */
    private int pendingRequest = 0;
    /**
     * True only for the video recorder, which also needs RECORD_AUDIO; it is passed to
     * hasCameraPermissions when re-requesting.
     */
    public boolean isVideoMode = false;
    protected AbstractUser currentUser;

    /**
     * Runs on Application.executorService. It copies the picked video into a new file, reads the
     * duration from the intent's URI, and uploads only when the duration is at most 10 whole
     * seconds, posting onUploadStarted back to ChocoApplication.mainHandler. Example: 10900 ms
     * becomes 10 after integer division and is accepted, while 11000 ms becomes 11 and shows the
     * too-long toast. A missing duration makes parseLong throw, and the empty catch ends the
     * method.
     */
    private void processVideo(Uri uri, Intent data) {
        try {
            String numFile = PhotoUploadHelper.copyUriToPictures(uri, "mp4");
            mediaFile = new File(numFile);
            Uri targetUri = data.getData();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ChocoApplication.getInstance(), targetUri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInSeconds = Long.parseLong(time) / 1000;
            retriever.release();
            if (timeInSeconds > 10) {
                ChocoApplication.getInstance().showResToastWithDuration(com.video18.dating.R.string.str_err_too_long_video, 1);
            } else {
                PhotoUploadHelper.uploadStoryAsync(mediaFile, mediaSettings);
                ChocoApplication.mainHandler.post(() -> onUploadStarted());
            }

        } catch (Exception e) {

        }

    }


    /**
     * After recreation, mediaFile is rebuilt in the app's external Pictures directory from the
     * saved name, so a pending camera result reads the file the camera wrote. Without a saved
     * name, a fresh name from ChocoApplication.md5 of the current time is used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String key = savedInstanceState.getString("filename");
            if (key != null) {
                fileName = key;
            }
            android.content.Context context = getContext();
            File parent = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // With a null parent, new File(null, name) resolves the name as a relative path.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (fileName == null) {
                fileName = ChocoApplication.md5(String.valueOf(System.currentTimeMillis()));
            }
            mediaFile = new File(parent, fileName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Requests a collection before the full-size bitmap decoding below.
        System.gc();

        switch (requestCode) {
            // Camera result: the image is already in mediaFile via EXTRA_OUTPUT, so the returned
            // intent is not read.
            case 1000: {
                Bitmap bitmap = PhotoUploadHelper.rotateByExif(
                        PhotoUploadHelper.decodeScaledBitmap(mediaFile), mediaFile);
                pickedBitmap = bitmap;
                PhotoUploadHelper.saveBitmapAndUpload(bitmap, mediaFile, mediaMode, this, mediaSettings);
                break;
            }
            case 1001: {
                if (data == null) return;
                String numFile = PhotoUploadHelper.createPhotoFilePath();
                Uri sourceUri = data.getData();
                Bitmap bitmap = PhotoUploadHelper.rotateByExif(
                        PhotoUploadHelper.copyUriAndDecode(sourceUri, numFile), mediaFile);
                pickedBitmap = bitmap;
                PhotoUploadHelper.saveBitmapAndUpload(bitmap, mediaFile, mediaMode, this, mediaSettings);
                break;
            }
            // Both chooser methods use this code. The content resolver's MIME type picks the path,
            // and a missing intent, URI or type drops the result. Videos are handled off the main
            // thread by processVideo. Images are copied to a new path that becomes mediaFile, then
            // decoded, rotated and uploaded on this thread.
            case 1002: {
                if (data == null) return;
                Uri uri = data.getData();
                if (uri == null) return;
                String mimeType = ChocoApplication.getInstance().getContentResolver().getType(uri);
                if (mimeType == null) return;
                if (mimeType.contains("video")) {
                    Application.executorService.execute(() -> processVideo(uri, data));
                } else if (mimeType.contains("image")) {
                    String numFile = PhotoUploadHelper.createPhotoFilePath();
                    if (numFile == null) return;
                    mediaFile = new File(numFile);
                    Bitmap bitmap = PhotoUploadHelper.rotateByExif(PhotoUploadHelper.copyUriAndDecode(uri, numFile), mediaFile);
                    pickedBitmap = bitmap;
                    PhotoUploadHelper.saveBitmapAndUpload(bitmap, mediaFile, mediaMode, this, mediaSettings);
                }
                break;
            }
            // Same 10-second check as processVideo, but run inline. The URI's path is uploaded
            // directly without copying, and a null intent or missing duration lands in the ignored
            // catch.
            case 1003: {
                try {
                    Uri targetUri = data.getData();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(ChocoApplication.getInstance(), targetUri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long timeInSeconds = Long.parseLong(time) / 1000;
                    retriever.release();
                    if (timeInSeconds > 10) {
                        ChocoApplication.getInstance().showResToastWithDuration(com.video18.dating.R.string.str_err_too_long_video, 1);
                        return;
                    }
                    mediaFile = new File(data.getData().getPath());
                    PhotoUploadHelper.uploadStoryAsync(new File(data.getData().getPath()), mediaSettings);
                    onUploadStarted();
                } catch (Exception ignored) {

                }
                break;
            }
            // Acts only when the extras carry response code 900. The MIME type of the path extra,
            // from MimeUtils, chooses between a video uploaded as is, with no duration check, and
            // an image copied, decoded, rotated and uploaded like the gallery path.
            case 1010: {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    int code = extras.getInt("response_code_arg");
                    if (code == 900) {
                        String absolutePath = extras.getString("file_path_arg");
                        String mimeType = MimeUtils.getMimeType(absolutePath);
                        if (mimeType.contains("video")) {
                            mediaFile = new File(absolutePath);
                            PhotoUploadHelper.uploadStoryAsync(new File(absolutePath), mediaSettings);
                            onUploadStarted();
                        } else if (mimeType.contains("image")) {
                            String numFile = PhotoUploadHelper.createPhotoFilePath();
                            mediaFile = new File(numFile);
                            Uri sourceUri = Uri.parse(absolutePath);
                            Bitmap bitmap = PhotoUploadHelper.rotateByExif(PhotoUploadHelper.copyUriAndDecode(sourceUri, numFile), mediaFile);
                            pickedBitmap = bitmap;
                            PhotoUploadHelper.saveBitmapAndUpload(bitmap, mediaFile, mediaMode, this, mediaSettings);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Because of short-circuiting, at most one permission request is made per call: CAMERA with
     * code 3 if missing, otherwise RECORD_AUDIO with code 2 when requestAudio is set and audio is
     * missing. It returns true only when every needed permission is already granted.
     */
    public boolean hasCameraPermissions(boolean requestAudio) {
        boolean hasCamera = requestPermission(Manifest.permission.CAMERA, 3);
        return hasCamera
                && (!requestAudio
                || (requestAudio && requestPermission(Manifest.permission.RECORD_AUDIO, 2)));

    }

    /**
     * Checks against the application context but requests through the fragment, so the answer
     * arrives in this fragment's onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), permission)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * pendingRequest is recorded before the permission check, so a later grant can call this
     * method again.
     */
    protected void launchCamera() {
        this.pendingRequest = 1000;
        this.isVideoMode = false;
        if (!hasCameraPermissions(false)) return;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String str;
        File parent;
        Context context = getContext();

        parent = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // The name is kept in fileName, so onSaveInstanceState preserves it while the camera
            // app is in front.
            str = ChocoApplication.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
            fileName = str;
            this.mediaFile = new File(parent, str);
            // getUriForFile throws if the provider is not configured for this authority or
            // directory; the empty catch then drops the launch.
            Uri fileProviderUri = androidx.core.content.FileProvider.getUriForFile(
                    ChocoApplication.getInstance(),
                    "com.video18.dating.provider",
                    this.mediaFile
            );
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
            startActivityForResult(cameraIntent, 1000);
        } catch (Exception e) {

        }

    }

    /**
     * Image types only. The result arrives under request code 1002, shared with the mixed chooser,
     * and is routed by MIME type.
     */
    protected void launchGalleryPicker() {
        this.pendingRequest = 1001;
        this.isVideoMode = false;

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ChocoApplication.getInstance().getString(com.video18.dating.R.string.str_select_photo)), 1002);

    }

    protected void launchGalleryPickerWithVideo() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ChocoApplication.getInstance().getString(com.video18.dating.R.string.str_select_photo_or_video)), 1002);
    }

    /**
     * Needs both camera and microphone. Once they are granted, recording happens in
     * StoryCameraFragment, opened through FragmentNavigator rather than a system intent.
     */
    protected void launchVideoRecorder() {
        this.pendingRequest = 1004;
        this.isVideoMode = true;
        if (!hasCameraPermissions(true)) return;

        StoryCameraFragment fragment = StoryCameraFragment.newInstance();
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.VIDEO_RECORD_TAG, false);
    }


    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is read, since requestPermission asks for one permission at a time;
        // a denial stops here.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // For code 3 and code 4, a grant resumes the launch named by pendingRequest; code 4 also
        // resumes the gallery picker. Otherwise hasCameraPermissions asks for whatever is still
        // missing. Example: for the recorder, a camera grant (3) with audio missing calls
        // hasCameraPermissions(true), which requests audio. That grant (2) then reaches the check
        // below and launches the recorder.
        if (requestCode != 2) {
            if (requestCode == 3) {
                if (this.pendingRequest == 1000) {
                    launchCamera();
                    return;
                } else if (this.pendingRequest == 1004 && ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    launchVideoRecorder();
                    return;
                } else {
                    hasCameraPermissions(this.isVideoMode);
                    return;
                }
            } else if (requestCode != 4) {
                return;
            } else {
                if (this.pendingRequest == 1002) {
                    launchGalleryPicker();
                    return;
                } else if (this.pendingRequest == 1000) {
                    launchCamera();
                    return;
                } else if (this.pendingRequest == 1004 && ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    launchVideoRecorder();
                    return;
                } else {
                    hasCameraPermissions(this.isVideoMode);
                    return;
                }
            }
        }
        // Reached only for code 2: the recorder launches if camera is also granted, otherwise
        // camera is requested.
        if (this.pendingRequest == 1004
                && ContextCompat.checkSelfPermission(ChocoApplication.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchVideoRecorder();
        } else {
            hasCameraPermissions(this.isVideoMode);
        }
    }

    /**
     * Paired with the restore in onActivityCreated under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("filename", this.fileName);
    }

    /**
     * The MediaCallback methods keep uploadPending true from start until failure or completion.
     */
    @Override
    public void onUploadStarted() {
        this.uploadPending = true;
    }

    @Override
    public void onUploadFailed() {
        this.uploadPending = false;
    }

    @Override
    public void onUploadComplete(Photo photo) {
        this.uploadPending = false;
    }

}
