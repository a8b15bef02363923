// Stand-in for the project's customised Universal Image Loader listener (com.nostra13.universalimageloader): completion carries the caller's position.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** position is the value given to displayImage. */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, int position);

	void onLoadingCancelled(String imageUri, View view);
}
