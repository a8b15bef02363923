/*
 * Holds one click record that FileRemember writes out with Gson. Each constructor fills one group
 * of fields and stamps today's date as yyyy-MM-dd, and the other fields keep their defaults.
 */
package ryc.phone580.cn.tool;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 点击控制笔的数据
 */

public class clickRemember {

	// Serialized keys are kept as the uploaded JSON uses them
	@SerializedName("a")
	int type=0;
	@SerializedName("b")
	String name="";
	@SerializedName("c")
	String value="";
	@SerializedName("d")
	String startTime="0";
	@SerializedName("e")
	String endTime="0";
	@SerializedName("f")
	String date="";
	@SerializedName("g")
	int index=0;
	
	public clickRemember(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dte = new Date();
		this.date= df.format(dte);
	}
	
	public clickRemember(String start,String end){
		this.startTime=start;
		this.endTime=end;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dte = new Date();
		this.date= df.format(dte);
	}
	
	/**
	 * Example: new clickRemember(3) serializes as g=3 with a=0, b and c empty, d and e "0", and
	 * today's date under f.
	 */
	public clickRemember(int index){
		this.index=index;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dte = new Date();
		this.date= df.format(dte);
	}
	
}
