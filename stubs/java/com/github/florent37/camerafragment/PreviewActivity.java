// Stand-in for the florent37 camerafragment library (com.github.florent37.camerafragment, not served):
// shows a captured photo or video with confirm and cancel buttons. Confirm returns RESULT_OK with
// "response_code_arg" 900 and "file_path_arg" the file; cancel returns RESULT_CANCELED.
package com.github.florent37.camerafragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;

public class PreviewActivity extends Activity {
    private static final String FILE_PATH_ARG = "file_path_arg";
    private static final String RESPONSE_CODE_ARG = "response_code_arg";
    private static final String MEDIA_TYPE_ARG = "media_type_arg";
    private static final int ACTION_CONFIRM = 900;
    private static final int MEDIA_PHOTO = 0;
    private static final int MEDIA_VIDEO = 1;

    private String filePath;

    public static Intent newIntentPhoto(Context context, String filePath, int action) {
        return newIntent(context, filePath, MEDIA_PHOTO);
    }

    public static Intent newIntentVideo(Context context, String filePath, int action) {
        return newIntent(context, filePath, MEDIA_VIDEO);
    }

    private static Intent newIntent(Context context, String filePath, int mediaType) {
        Intent intent = new Intent(context, PreviewActivity.class)
                .putExtra(FILE_PATH_ARG, filePath)
                .putExtra(MEDIA_TYPE_ARG, mediaType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(FILE_PATH_ARG);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        View media;
        if (getIntent().getIntExtra(MEDIA_TYPE_ARG, MEDIA_PHOTO) == MEDIA_VIDEO) {
            VideoView video = new VideoView(this);
            if (filePath != null) {
                video.setVideoURI(Uri.fromFile(new File(filePath)));
            }
            media = video;
        } else {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (filePath != null) {
                image.setImageDrawable(Drawable.createFromPath(filePath));
            }
            media = image;
        }
        root.addView(media, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, 0));
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> finishWith(RESULT_OK, ACTION_CONFIRM));
        panel.addView(cancel);
        panel.addView(confirm);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void finishWith(int resultCode, int responseCode) {
        Intent data = new Intent()
                .putExtra(RESPONSE_CODE_ARG, responseCode)
                .putExtra(FILE_PATH_ARG, filePath);
        setResult(resultCode, data);
        finish();
    }
}
