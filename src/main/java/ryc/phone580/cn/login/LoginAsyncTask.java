package ryc.phone580.cn.login;

import android.os.AsyncTask;

import ryc.phone580.cn.model.LoginResult;

/**
 * Logs in off the UI thread: type 1 renews the login of the current or stored user, any other
 * type logs in the stored default user.
 */
public class LoginAsyncTask extends AsyncTask<Integer, Integer, LoginResult>
{
	@Override
	protected LoginResult doInBackground(Integer... params)
	{
		if(params.length > 0 && params[0] == 1)
			return LoginManager.GetInstance().getDataLogin();
		return LoginManager.GetInstance().DefaultLogin();
	}
}
