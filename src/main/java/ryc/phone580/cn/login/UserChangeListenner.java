package ryc.phone580.cn.login;

/**
 * Told by LoginManager when another user has logged in.
 */
public interface UserChangeListenner {
	public void OnUserChange(UserInfo info);
}
