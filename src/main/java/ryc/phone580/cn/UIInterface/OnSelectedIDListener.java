package ryc.phone580.cn.UIInterface;

/**
 * Called by LoginItem1 with the ID of the user picked from its drop-down.
 */
public interface OnSelectedIDListener {
	public void OnSelected(String id);
}
