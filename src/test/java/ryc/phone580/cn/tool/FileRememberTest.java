package ryc.phone580.cn.tool;

import static org.junit.Assert.assertTrue;
import static ryc.phone580.cn.Fragment.ReportFixture.waitFor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.R;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.tools.ToolUtil;

/** The click log: taps go to the day's .Rem file; files of earlier days are uploaded with the pad's id. */
@RunWith(RobolectricTestRunner.class)
public class FileRememberTest extends ServerTest {

	@Test
	public void tapsAreLoggedByDayAndEarlierDaysUploadedWithThePadsId() throws Exception {
		Activitymain main = Robolectric.buildActivity(Activitymain.class).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals("游戏"))
				tabs.getChildAt(i).performClick();
		File dir = new File(ToolUtil.getDefaultRYCPath(main) + "/files");
		File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".Rem");
		String log = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("\"g\":1") && log.contains("\"a\":2,\"b\":\"精品\",\"c\":\"游戏\""));

		// once monitoring has stored the pad's id, the next upload sends the earlier day and marks it sent
		waitFor("the device id", () -> main.getSharedPreferences("devices_info", Context.MODE_PRIVATE)
				.getString("devices_id", null) != null);
		File earlier = new File(dir, "2000-01-01.Rem");
		Files.copy(today.toPath(), earlier.toPath());
		FileRemember.Sumbit();
		waitFor("the upload", () -> new File(dir, "2000-01-01.Rem.Send").exists());
		assertTrue(today.exists());
	}
}
