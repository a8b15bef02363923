package ryc.phone580.cn.UIInterface;

/**
 * Called by Imageview_scale once its press animation has ended, with the view's integer tag and
 * its R.id field name.
 */
public interface ScaleImageViewListener {
	public void OnScaled(int tag, String widgetName);
}
