package ryc.phone580.cn.UIInterface;

/**
 * Called by HomeButton once its press animation has ended.
 */
public interface HomeClickListener {
	public void onclick();
}
