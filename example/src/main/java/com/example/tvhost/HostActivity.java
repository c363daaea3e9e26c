/*
 * Wires the statistics agent into the activity lifecycle: onCreate queues an event, and onResume
 * and onPause report the session. buy logs a "buy" event with the SKU as its label, then hands
 * LetvPay a LetvOrder for USER; checkUnfinishedOrders asks LetvPay about USER's orders. Both
 * listeners only append one line to results, which a caller reads to learn the answers.
 */
package com.example.tvhost;

import android.app.Activity;
import android.os.Bundle;

import com.letv.tvos.paysdk.LetvOnCheckUnfinishedOrderListener;
import com.letv.tvos.paysdk.LetvOnPayListener;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.statistics.LetvEventAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host: reports its lifecycle and one event to the statistics library, buys one SKU
 * and asks for orders that were charged but not completed. What the libraries answer is kept in
 * results.
 */
public class HostActivity extends Activity {

	public static final String USER = "tv-user-1";

	public final List<String> results = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent before onResume reports the session; the agent accepts events before any session
		// has started.
		LetvEventAgent.onEvent(this, "host_start");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LetvEventAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LetvEventAgent.onPause(this);
	}

	public void buy(String sku, int quantity) {
		// The SKU is the label, so it reaches the server inside the event's ep map under the key
		// LetvEventAgent.
		LetvEventAgent.onEvent(this, "buy", sku);
		LetvPay.pay(this, new LetvOrder(USER, sku, quantity), new LetvOnPayListener() {
			@Override
			public void onPaySuccess(LetvOrder order) {
				results.add("paid: order " + order.getOrderNumber());
			}

			@Override
			public void onPayFailed(LetvOrder order, int errorCode) {
				results.add("pay failed: " + errorCode);
			}
		});
	}

	public void checkUnfinishedOrders() {
		LetvPay.checkUnFinishedOrder(this, USER, new LetvOnCheckUnfinishedOrderListener() {
			@Override
			public boolean onCheckSuccess(List<LetvHistoryOrder> orderList, String userName) {
				results.add("unfinished orders of " + userName + ": " + orderList.size());
				return true;
			}

			@Override
			public void onCheckFailed(int errorCode) {
				results.add("check failed: " + errorCode);
			}
		});
	}
}
