/*
 * Shows the about screen in a window sized from the display, with a fixed version label.
 */
package ryc.phone580.cn.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import ryc.phone580.cn.R;

public class UI_About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		// On a 1080x1920 display this gives 972 wide by 1280 high, truncated by integer division,
		// applied once setAttributes runs.
		param.width = display.getWidth() * 9 / 10;
		param.height = display.getHeight() * 2 / 3;
		getWindow().setAttributes(param);
		TextView versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText("版本:" + "1.0.1");
	}

}
