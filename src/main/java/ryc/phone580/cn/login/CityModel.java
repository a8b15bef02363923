/*
 * Holds a list of Region entries together with a list size kept as a string, which is set apart
 * from the list.
 */
package ryc.phone580.cn.login;

import java.util.List;

public class CityModel {

	private List<Region> list;
	private String listSize;
	public List<Region> getList() {
		return list;
	}
	public void setList(List<Region> list) {
		this.list = list;
	}
	public String getListSize() {
		return listSize;
	}
	public void setListSize(String listSize) {
		this.listSize = listSize;
	}
	
}
