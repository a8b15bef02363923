package ryc.phone580.cn.login;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.model.LoginResult;

/**
 * Users who logged in on this device, kept in a file: the last one (the default user) and the
 * history of all of them, each with its password when it was remembered.
 */
public class LoginPrivious {
	private static LoginPrivious mInstance = null;
	private static final String FILE_NAME = "login_users";
	private File mFile;
	private UserInfo mLoginedUser;
	private ArrayList<UserInfo> mOtherUsers = new ArrayList<UserInfo>();

	public static synchronized LoginPrivious Getinstence()
	{
		if(mInstance == null)
		{
			mInstance = new LoginPrivious();
		}
		return mInstance;
	}

	@SuppressWarnings("unchecked")
	public synchronized void Init(Context context)
	{
		mFile = new File(context.getFilesDir(), FILE_NAME);
		mLoginedUser = null;
		mOtherUsers = new ArrayList<UserInfo>();
		if(!mFile.exists())
			return;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile));
			try {
				mLoginedUser = (UserInfo) in.readObject();
				mOtherUsers = (ArrayList<UserInfo>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLoginedUser = null;
			mOtherUsers = new ArrayList<UserInfo>();
		}
	}

	/**
	 * The last user who logged in, or null.
	 */
	public UserInfo getLoginedUser()
	{
		return mLoginedUser;
	}

	/**
	 * Every user who logged in, the latest first.
	 */
	public List<UserInfo> getOtherUsers()
	{
		return mOtherUsers;
	}

	/**
	 * The users of the history who logged in as common users (not as staff).
	 */
	public List<UserInfo> getOtherComUser()
	{
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (UserInfo user : mOtherUsers)
		{
			if(user.getmSattfUser() == null || user.getmSattfUser().length() == 0)
				list.add(user);
		}
		return list;
	}

	/**
	 * Makes the user the default user, with the password (null when it is not remembered), puts
	 * it first in the history and writes both to the file.
	 */
	public synchronized void saveDaufalltUser(UserInfo user, String password) throws IOException
	{
		user.setPassword(password);
		for (int i = mOtherUsers.size() - 1; i >= 0; i--)
		{
			UserInfo old = mOtherUsers.get(i);
			if(same(old.getUserName(), user.getUserName()) && same(old.getmSattfUser(), user.getmSattfUser()))
				mOtherUsers.remove(i);
		}
		mOtherUsers.add(0, user);
		mLoginedUser = user;
		if(mFile == null)
			throw new IOException("LoginPrivious not initialised");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile));
		try {
			out.writeObject(mLoginedUser);
			out.writeObject(mOtherUsers);
		} finally {
			out.close();
		}
	}

	private static boolean same(String a, String b)
	{
		return (a == null ? "" : a).equalsIgnoreCase(b == null ? "" : b);
	}

	/**
	 * Logs in the default user again with its remembered password.
	 */
	public LoginResult DefaultLogin()
	{
		UserInfo user = mLoginedUser;
		if(user == null || user.getPassword() == null || user.getPassword().length() == 0)
		{
			LoginResult result = new LoginResult(false, null, 0);
			result.setErrorString("没有用户登录信息");
			return result;
		}
		if(user.getmSattfUser() != null && user.getmSattfUser().length() > 0)
			return LoginManager.GetInstance().StaffLogin(user.getUserName(), user.getmSattfUser(), user.getPassword(), 5000, true);
		return LoginManager.GetInstance().CommonLogin(user.getUserName(), user.getPassword(), 5000, true);
	}
}
