/*
 * Pairs a ReportDay with an int number; both are set in the constructor and can be replaced
 * through setters.
 */
package ryc.phone580.cn.Data;

import ryc.phone580.cn.model.ReportDay;

public class DayReportItem {
    //index
    private int number;
    private ReportDay dayItem;

    public DayReportItem(int number, ReportDay dayItem) {
        this.number = number;
        this.dayItem = dayItem;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public ReportDay getDayItem() {
        return dayItem;
    }

    public void setDayItem(ReportDay dayItem) {
        this.dayItem = dayItem;
    }
}
