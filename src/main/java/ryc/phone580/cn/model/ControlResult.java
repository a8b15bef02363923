/*
 * Holds the outcome of one control request: a success flag, the server's interval in milliseconds
 * (0 when absent or on failure), and the device id returned by registration.
 */
package ryc.phone580.cn.model;

public class ControlResult {

	private int interval;
	private boolean success;
	private String devicesId;
	
	public ControlResult(boolean success,int interval){
		this.success = success;
		this.interval = interval;
	}
	
	public boolean isIsSuc() {
		return success;
	}
	public void setIsSuc(boolean isSuc) {
		this.success = isSuc;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getDevices_id() {
		return devicesId;
	}

	public void setDevices_id(String devices_id) {
		this.devicesId = devices_id;
	}
	
}
