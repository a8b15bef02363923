package ryc.phone580.cn.login;

/**
 * One region (province or city) of the region lists, filled from the server's JSON.
 */
public class Region {

	private String regionId;
	private String regionName;
	public String getRegionId() {
		return regionId;
	}
	public String getRegionName() {
		return regionName;
	}
	
}
