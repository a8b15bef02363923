/*
 * Pairs an integer number with a ReportMonth item. The constructor sets both, and either can be
 * replaced later through its setter.
 */
package ryc.phone580.cn.Data;

import ryc.phone580.cn.model.ReportMonth;

public class MonthReportItem {
	private int number;
	private ReportMonth monthItem;

	public MonthReportItem(int number, ReportMonth monthItem){
		this.number = number;
		this.monthItem = monthItem;
	}
	
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public ReportMonth getMonthItem() {
		return monthItem;
	}

	public void setMonthItem(ReportMonth monthItem) {
		this.monthItem = monthItem;
	}	

}
