/*
 * Pairs a success flag with a reason code; the static values NETDISABLE, NODATA and
 * NO_USER_LOGINED give codes 1, 2 and 3 for why an attempt failed.
 */
package ryc.phone580.cn.model;

public class OpenResult {
	private int reasonType;
	public static int NETDISABLE = 1;
	public static int NODATA = 2;
	public static int NO_USER_LOGINED = 3;
	
	private boolean success;

	public OpenResult(boolean isSuc, int type) {
		this.success = isSuc;
		this.reasonType = type;
	}

	public boolean isSucess() {
		return success;
	}

	public void setSucess(boolean success) {
		this.success = success;
	}

	public int getReasonType() {
		return reasonType;
	}

	public void setReasonType(int reasonType) {
		this.reasonType = reasonType;
	}

}
