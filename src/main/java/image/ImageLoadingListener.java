package image;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Callbacks for the start, completion and cancellation of an image load; no callback is declared
 * for failure.
 */
public interface ImageLoadingListener {
	/**
	 * Is called when image loading task was started
	 *
	 * @param imageUri Image URI
	 * @param view     View for image
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * Is called when image loading is complete
	 *
	 * @param imageUri    Image URI
	 * @param view        View for image
	 * @param loadedImage Drawable to display
	 */
	void onLoadingComplete(String imageUri, View view, Drawable loadedImage);

	/**
	 * Is called when image loading task was cancelled
	 *
	 * @param imageUri Image URI
	 * @param view     View for image
	 */
	void onLoadingCancelled(String imageUri, View view);
}
