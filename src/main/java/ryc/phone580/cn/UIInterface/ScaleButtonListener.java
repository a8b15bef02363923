package ryc.phone580.cn.UIInterface;

import android.view.View;

/**
 * Called by Button_scale once its press animation has ended.
 */
public interface ScaleButtonListener {
	public void Onscaled(View view);
}
