package ryc.phone580.cn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Fragment.ReportFixture.waitFor;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.ServerTest;
import stubserver.StubServer;

/** Device monitoring: registration and heartbeat started by Activitymain, the daily status report by its alarm. */
@RunWith(RobolectricTestRunner.class)
public class ControlPadTest extends ServerTest {

	@Test
	public void mainScreenRegistersThePadAndItsDailyAlarmReportsTheStatus() throws Exception {
		Activitymain main = Robolectric.buildActivity(Activitymain.class).setup().get();
		SharedPreferences prefs = main.getSharedPreferences("devices_info", Context.MODE_PRIVATE);
		waitFor("the device id", () -> prefs.getString("devices_id", null) != null);
		assertTrue(prefs.getString("devices_id", null).startsWith("PAD"));

		ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		alarm.operation.send();
		waitFor("the status report", () -> prefs.getLong("sendMessageDate", 0) != 0);

		// a day later the server has forgotten the pad: asked to, it registers again and the report goes through
		StubServer.stop();
		StubServer.start();
		final long yesterday = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
		prefs.edit().putLong("sendMessageDate", yesterday).commit();
		alarm.operation.send();
		waitFor("the next status report", () -> prefs.getLong("sendMessageDate", 0) > yesterday);
	}
}
