package ryc.phone580.cn.OrderSqlite;

public class WorkOrderIDInfo {
	public String WORK_ORDER_ID;//	订单号	是	
	public String ERROR_ID;//	错误码	是	
	public String ERROR_MESS;//	错误信息	是	
}
