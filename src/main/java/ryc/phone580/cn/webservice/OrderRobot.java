/*
 * Background thread that uploads locally stored orders to the web service one at a time. Each pass
 * waits for an active network and then takes the next pending order from OrderSQLiteOperater. When
 * the order has no work order id, it fetches one from WebService and stores it locally before the
 * commit. The order is marked complete only after CommitOrder succeeds. Any failure leaves the
 * order pending for a later pass, and Stop clears the running flag the loop tests.
 */
package ryc.phone580.cn.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;

import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.tools.Shell_Log;
import ryc.phone580.cn.tools.ToolUtil;

public class OrderRobot extends Thread {
	private WebService webService = new WebService();
	private Context context;
	public OrderRobot(Context context) {
		this.context = context;
	}

	/**
	 * Set true when run begins and cleared by Stop; the loop exits at its next check once it is
	 * false.
	 */
	private boolean running = false;

	@Override
	public void run() {
		running = true;

		boolean isEmpty = false;
		int count = 0;
		while (running) {
			Shell_Log.d("OrderRobot", "run.....");
			// Without an active network, the pass sleeps 60 s and rechecks without touching the
			// queue.
			if (!CheckNetWork(context)) {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			try {
				Thread.sleep(100);
				// 队列为空时最多等待10次后再查询
				while (isEmpty && running) {
					count++;
					Thread.sleep(500);
					if (count >= 10) {
						count = 0;
						break;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt restarts the pass without querying the queue.
				continue;
			}

			LocalOrder cLocalOrder = OrderSQLiteOperater.GetInstance()
					.GetNext();
			if (null != cLocalOrder) {
				String json = (new Gson()).toJson(cLocalOrder);
				Log.d("kkk", json);
				// The new id is persisted through UpdateWorkOrderId before the commit. If that
				// update fails, nothing is sent and the order remains pending.
				if (null == cLocalOrder.getWORK_ORDER_ID()) {
					String workOrderId = webService.GetOrderId();
					if (null == workOrderId) {
						isEmpty = false;
						continue;
					}
					cLocalOrder.setWORK_ORDER_ID(workOrderId);
					if (!OrderSQLiteOperater.GetInstance().UpdateWorkOrderId(
							cLocalOrder, workOrderId)) {
						isEmpty = false;
						continue;
					}
					// A null operator id, or "fbspad" in any letter case, is replaced by "116298"
					// before submitting; both branches apply this rule.
					if (null == cLocalOrder.getOPER_USER_ID()
							|| cLocalOrder.getOPER_USER_ID().equalsIgnoreCase(
									"fbspad"))
						cLocalOrder.setOPER_USER_ID("116298");
					// Empty MAC and IP are filled from the device only on the branch that just
					// obtained a new id.
					if (cLocalOrder.getCLIENT_MAC() == null
							|| cLocalOrder.getCLIENT_MAC().equals("")) {
						cLocalOrder.setCLIENT_MAC(ToolUtil
								.getLocalMacAddress(context));
					}
					if (cLocalOrder.getCLIENT_IP() == null
							|| cLocalOrder.getCLIENT_IP().equals("")) {
						cLocalOrder.setCLIENT_IP(ToolUtil.getLocalIpAddress());
					}
					if (!webService.CommitOrder(cLocalOrder)) {
						isEmpty = false;
						continue;
					}
					OrderSQLiteOperater.GetInstance().UpdateComplete(
							cLocalOrder);
				} else {
					if (null == cLocalOrder.getOPER_USER_ID()
							|| cLocalOrder.getOPER_USER_ID().equalsIgnoreCase(
									"fbspad"))
						cLocalOrder.setOPER_USER_ID("116298");
					if (!webService.CommitOrder(cLocalOrder)) {
						isEmpty = false;
						continue;
					}
					OrderSQLiteOperater.GetInstance().UpdateComplete(
							cLocalOrder);
				}
				isEmpty = false;
			} else {
				// Only a null from GetNext marks the queue empty. Every failure path sets false,
				// so the next pass skips the idle wait.
				isEmpty = true;
			}
		}
	}

	/**
	 * Waits up to 50 × 100 ms = 5 s for run to set running to true, so a Stop issued just after
	 * start is not overwritten by run's own assignment. It does not wait for the thread to finish.
	 */
	public void Stop() {
		for (int i = 0; !running && i < 50; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		running = false;
	}

	@Override
	public void start() {
		// A thread that has already run to completion is also not alive, and calling super.start
		// on it throws IllegalThreadStateException.
		if (!isAlive()) {
			super.start();
		}
	}

	public boolean IsAlive() {
		return isAlive();
	}

	/**
	 * Returns false when there is no active network at all, otherwise the network's availability
	 * flag.
	 */
	public boolean CheckNetWork(Context context) {
		// 创建网络管理器
		ConnectivityManager manager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = manager.getActiveNetworkInfo(); // 获取活动网络连接信息
		if (info == null) {
			return false;
		} else
			return info.isAvailable(); // 判断网络是否可用

	}

}
