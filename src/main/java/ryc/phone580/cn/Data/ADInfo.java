/*
 * Holds one advertisement's fields with plain accessors, along with its FBSSoftInfo and the href,
 * hrefType and type strings that ViewPagerAdapter reads on a tap.
 */
package ryc.phone580.cn.Data;

public class ADInfo {
	private int Id;

	public final int getId() {
		return Id;
	}

	public final void setId(int value) {
		Id = value;
	}

	private String Title;

	public final String getTitle() {
		return Title;
	}

	public final void setTitle(String value) {
		Title = value;
	}

	private String Content_URL;

	public final String getContent_URL() {
		return Content_URL;
	}

	public final void setContent_URL(String value) {
		Content_URL = value;
	}

	private String GgAppTemplateId;

	public final String getGgAppTemplateId() {
		return GgAppTemplateId;
	}

	public final void setGgAppTemplateId(String value) {
		GgAppTemplateId = value;
	}

	private String CreatTime;

	public final String getCreatTime() {
		return CreatTime;
	}

	public final void setCreatTime(String value) {
		CreatTime = value;
	}

	private FBSSoftInfo SoftInfo;

	public FBSSoftInfo getSoftInfo() {
		return SoftInfo;
	}

	public void setSoftInfo(FBSSoftInfo softInfo) {
		SoftInfo = softInfo;
	}

	private  String hrefType;

	public String getHrefType() {
		return hrefType;
	}

	 /**
	  * Null is ignored and the previous value is kept; hrefType has no initial value, so it stays
	  * null until a non-null value is set.
	  */
	 public void setHrefType(String hrefType) {
		 if(hrefType != null)
			this.hrefType = hrefType;
	}

	private  String href;
	private  String type = "";
	public  String getHref() {
		return href;
	}
	 public void setHref(String href) {
		this.href = href;
	}
	public String getType() {
		return type;
	}

	 /**
	  * type starts as the empty string and null is ignored here, so getType never returns null.
	  */
	 public void setType(String type) {
			 if(type != null)
			 {
				 this.type = type;
			 }
	}
}
