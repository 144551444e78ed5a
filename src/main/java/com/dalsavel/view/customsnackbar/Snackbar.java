package com.dalsavel.view.customsnackbar;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.video18.dating.R;

/**
 * The app's own snackbar: a layout with an icon and a text, shown at the top of the anchor's
 * view group for a short (duration 0) or a long time, then removed.
 */
public class Snackbar {
    private static final long SHORT_MILLIS = 2000;
    private static final long LONG_MILLIS = 3500;

    private final ViewGroup parent;
    private final View view;
    private final ImageView image;
    private final long showMillis;

    private Snackbar(ViewGroup parent, View view, long showMillis) {
        this.parent = parent;
        this.view = view;
        this.image = view.findViewById(R.id.snackbar_image);
        this.showMillis = showMillis;
    }

    /**
     * Inflates layoutRes into the anchor (or the anchor's parent when the anchor is no view
     * group), with iconRes as the image and text as the message.
     */
    public static Snackbar make(AppCompatActivity activity, View anchor, int layoutRes, int iconRes, CharSequence text, int duration) {
        // An anchor with no parent leaves parent null, and show then does nothing.
        ViewGroup parent = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        // The view is inflated with the parent's layout params but is not attached until show.
        View view = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        // Only a duration of 0 is short, at 2000 ms; any other value shows for 3500 ms.
        Snackbar snackbar = new Snackbar(parent, view, duration == 0 ? SHORT_MILLIS : LONG_MILLIS);
        // An icon of 0 keeps the image set in the layout.
        if (snackbar.image != null && iconRes != 0) {
            snackbar.image.setImageResource(iconRes);
        }
        TextView textView = view.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setText(text);
        }
        return snackbar;
    }

    public View getView() {
        return view;
    }

    public void setImage(Bitmap bitmap) {
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * A tap on the snackbar calls the listener and closes it.
     */
    public void setPrimaryClickListener(View.OnClickListener listener) {
        view.setOnClickListener(v -> {
            // The listener runs before the snackbar is removed, so the view is still attached
            // while it runs.
            listener.onClick(v);
            dismiss();
        });
    }

    /**
     * A tap on the image calls the listener and closes the snackbar.
     */
    public void setSecondaryClickListener(View.OnClickListener listener) {
        if (image != null) {
            image.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
    }

    public void show() {
        if (parent == null) {
            return;
        }
        // Params from inflation are kept; without them the snackbar takes the full width and wraps
        // its height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The view is appended as the last child, so it is drawn above its siblings.
        parent.addView(view, lp);
        // If a tap already dismissed the snackbar, this timed call finds it detached and does
        // nothing.
        view.postDelayed(this::dismiss, showMillis);
    }

    private void dismiss() {
        // This check lets dismiss run more than once without removing anything twice.
        if (view.getParent() == parent) {
            parent.removeView(view);
        }
    }
}
