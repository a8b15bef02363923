package ryc.phone580.cn.tool;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;

import ryc.phone580.cn.Data.ProvincesModel;
import ryc.phone580.cn.Data.RegisteredModel;
import ryc.phone580.cn.login.CityModel;
import ryc.phone580.cn.model.CrashHandler;

/**
 * Sign-up and region list requests of the registration page. They block, so they run on worker
 * threads; each returns null when the server gives no readable answer.
 */
public class RegisteredUtil {

	/**
	 * Signs up a common user in the city regionId.
	 */
	public RegisteredModel registeredResult(String userName, String aliasName, String password,
			String mobile, String regionId, String url) {
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).type(String.class);
		cb.param("userName", userName);
		cb.param("aliasName", aliasName);
		cb.param("password", password);
		cb.param("mobile", mobile);
		cb.param("regionId", regionId);
		return request(cb, RegisteredModel.class);
	}

	public ProvincesModel getProvincesResult(String url) {
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).type(String.class);
		return request(cb, ProvincesModel.class);
	}

	public CityModel getCityResult(String url) {
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).type(String.class);
		return request(cb, CityModel.class);
	}

	private <T> T request(AjaxCallback<String> cb, Class<T> type) {
		cb.header("accept", "application/json; charset=utf-8");
		cb.timeout(5 * 1000);
		new AQuery(CrashHandler.getInstance().getApplicationContext()).sync(cb);
		String json = cb.getResult();
		if (json == null)
			return null;
		try {
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
