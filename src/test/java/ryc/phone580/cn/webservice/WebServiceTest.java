package ryc.phone580.cn.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.InstallBusiness;
import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.ModelIdSqlOperater;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.Phone;
import stubserver.StubServer;

/** The SOAP work-order service: order upload by OrderService, and the phone-model data set. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest extends ServerTest {

	@Before
	public void fresh() throws Exception {
		Phone.freshStart();
	}

	static void order(String appId) {
		FBSSoftInfo app = new FBSSoftInfo();
		app.setAppId(appId);
		InstallBusiness business = new InstallBusiness(new ArrayList<String>());
		business.AddInstalledInfo(app, true);
		business.SubmitOrderToSql();
	}

	@Test
	public void orderServiceSubmitsEachOrderUnderItsOwnWorkOrderId() throws Exception {
		order("org.example.chat");
		order("org.example.maps");
		assertEquals(2, OrderSQLiteOperater.GetInstance().GetNotCommitOrders().size());
		ServiceController<OrderService> service = Robolectric.buildService(OrderService.class).create().startCommand(0, 1);
		try {
			Phone.waitFor(() -> OrderSQLiteOperater.GetInstance().GetNotCommitOrders().isEmpty());
		} finally {
			service.destroy();
		}
		FinalDb db = (FinalDb) Phone.field(OrderSQLiteOperater.class, "finalDb").get(OrderSQLiteOperater.GetInstance());
		List<LocalOrder> sent = db.findAllByWhere(LocalOrder.class, "COMMIT_LOCAL_DATE is not null");
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).getWORK_ORDER_ID().startsWith("WO"));
		assertTrue(sent.get(1).getWORK_ORDER_ID().startsWith("WO"));
		assertNotEquals(sent.get(0).getWORK_ORDER_ID(), sent.get(1).getWORK_ORDER_ID());
		assertEquals("org.example.chat", sent.get(0).getSUCCEE_APPS());
	}

	/** A refusal ("校验码错误", no "成功") is no work-order id. */
	@Test
	public void refusedWorkOrderIdRequestGivesNoId() throws Exception {
		Path data = Files.createTempDirectory("refusing");
		for (File f : new File("stubs/data").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), data.resolve(f.getName()));
		Path settings = data.resolve("server.properties");
		Files.write(settings, new String(Files.readAllBytes(settings), StandardCharsets.ISO_8859_1)
				.replace("verifyCode=YOUR_VERIFY_CODE", "verifyCode=OTHER").getBytes(StandardCharsets.ISO_8859_1));
		StubServer.stop();
		System.setProperty("stubserver.data", data.toString());
		StubServer.start();
		try {
			assertNull(new WebService().GetOrderId());
		} finally {
			StubServer.stop();
			System.clearProperty("stubserver.data");
			StubServer.start();
		}
		assertTrue(new WebService().GetOrderId().startsWith("WO"));
	}

	@Test
	public void nullOrderFieldsAreSentEmpty() {
		LocalOrder order = new LocalOrder();
		new WebService().ReplaceNull(order);
		assertEquals("", order.getMOBILE_NUM());
		assertTrue(XMLTool.LocalOrderToXml(order).contains("<MOBILE_NUM></MOBILE_NUM>"));
	}

	@Test
	public void modelDataSetIsFetchedStoredAndSearched() throws Exception {
		Context context = Phone.app();
		assertTrue(new WebService().getModelSql(context));
		assertTrue(new File(context.getFilesDir(), "datebase.txt").isFile());
		assertEquals("203", ModelIdSqlOperater.GetInstance().GetModid("Mi 2"));
		assertEquals("187", ModelIdSqlOperater.GetInstance().GetModid("Galaxy S3"));
		assertNull(ModelIdSqlOperater.GetInstance().GetModid("Lumia"));

		// A truncated data file is refused whole: the models stay.
		Path data = new File(context.getFilesDir(), "datebase.txt").toPath();
		byte[] bytes = Files.readAllBytes(data);
		Files.write(data, Arrays.copyOf(bytes, bytes.length - 5));
		Savedatabase.Save(data.toString(), context);
		assertEquals("203", ModelIdSqlOperater.GetInstance().GetModid("Mi 2"));
	}
}
