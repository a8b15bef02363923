package ryc.phone580.cn.UIInterface;

import android.graphics.drawable.Drawable;

/**
 * Result of LoadImageThread: the icon read from an apk, with the caller's tag.
 */
public interface OnLoadImageListener {
	public void OnImageLoaded(Drawable drawable, int tag);
}
