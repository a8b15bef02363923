package ryc.phone580.cn.UIInterface;

/**
 * Called by a drop-down row when it is picked, with the row's text and ID.
 */
public interface OnSpinnerCilckListener {
	public void OnClick(String str, String ID);
}
