package ryc.phone580.cn;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** Base of the test classes that run against the stand-in servers: started before the class, stopped after it. */
public abstract class ServerTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServer.stop();
	}
}
