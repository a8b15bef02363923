package ryc.phone580.cn.Data;

/**
 * Orders of one customer that are not committed yet: date of the first one and their count.
 */
public class OfflineOrder
{
    private String mDate;            // 日期
    private String mName;            // 客户名称
    private int mNotcommitOrder;     // 未提交订单数

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmName() {
        return mName;
    }

    public void setmNotcommitOrder(int mNotcommitOrder) {
        this.mNotcommitOrder = mNotcommitOrder;
    }

    public int getmNotcommitOrder() {
        return mNotcommitOrder;
    }
}
