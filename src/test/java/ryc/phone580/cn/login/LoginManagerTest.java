package ryc.phone580.cn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ryc.phone580.cn.UI.LoginPersonalTest.login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.ShellTest;
import ryc.phone580.cn.UI.LoginPersonalTest;
import ryc.phone580.cn.model.LoginResult;
import stubserver.StubServer;

/** LoginManager's outcomes and stored users, and the automatic login at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends ServerTest {

	@Before
	public void loggedOut() throws Exception {
		ShellTest.restartLogin();
	}

	@Test
	public void autoLoginAtStartRenewsTheStoredStaffUser() throws Exception {
		assertTrue(login("agent01", "staff01", "123456", true).isIsSuc());
		UserInfo stored = LoginPrivious.Getinstence().getLoginedUser();
		assertEquals("张三", stored.getmSattfName());
		final String oldToken = stored.getmAuthToken();

		ShellTest.restartLogin();
		Robolectric.buildActivity(Activitymain.class).setup(); // its start logs the stored user in again
		LoginPersonalTest.await(
				() -> !oldToken.equals(LoginPrivious.Getinstence().getLoginedUser().getmAuthToken()));
		UserInfo renewed = LoginManager.GetInstance().getUserInfo();
		assertEquals("staff01", renewed.getmSattfUser());
		assertEquals("123456", LoginPrivious.Getinstence().getLoginedUser().getPassword());
	}

	@Test
	public void outcomesOnlineAndOffline() throws Exception {
		LoginResult wrong = login("shop01", null, "654321", true);
		assertFalse(wrong.isIsSuc());
		assertEquals(200, wrong.getErrorCode());
		assertFalse(login("agent01", "staff02", "123456", true).isIsSuc()); // another staff member's password
		assertNull(LoginPrivious.Getinstence().getLoginedUser());

		StubServer.stop();
		try {
			assertEquals(-101, login("shop01", null, "123456", true).getErrorCode());
			StubServer.start();
			LoginResult ok = login("shop01", null, "123456", true);
			assertTrue(ok.isIsSuc());
			assertEquals("一号店", ok.getUserInfo().getAliasName());
			assertTrue(login("shop02", null, "abc123", true).isIsSuc());
			StubServer.stop();
			// Without the server, the stored users' remembered passwords decide, letter case included.
			assertTrue(login("shop01", null, "123456", true).isIsSuc());
			assertFalse(login("shop01", null, "abcdef", true).isIsSuc());
			assertFalse(login("shop02", null, "ABC123", true).isIsSuc());
			assertFalse(login("shop01", "staff01", "123456", true).isIsSuc()); // a common user has no staff
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void rememberPasswordDecidesWhoIsLoggedInNextTime() throws Exception {
		assertTrue(login("shop01", null, "123456", false).isIsSuc());
		ShellTest.restartLogin();
		assertNull(LoginManager.GetInstance().getUserInfo().getUserName());
		assertFalse(LoginManager.GetInstance().DefaultLogin().isIsSuc());
		assertEquals("shop01", LoginPrivious.Getinstence().getOtherComUser().get(0).getUserName());

		assertTrue(login("shop01", null, "123456", true).isIsSuc());
		ShellTest.restartLogin();
		assertEquals("一号店", LoginManager.GetInstance().getUserInfo().getAliasName());
		String token = LoginManager.GetInstance().getUserInfo().getmAuthToken();
		LoginResult again = LoginPersonalTest.offMain(() -> LoginManager.GetInstance().DefaultLogin());
		assertTrue(again.isIsSuc());
		assertNotEquals(token, again.getUserInfo().getmAuthToken());
	}
}
