/*
 * Parses an order-check JSON reply with Gson into LetvCheckOrder and wraps it in an IResponse
 * entity. Each past order's param1 string is parsed a second time into its customMap.
 */
package com.letv.tvos.paysdk.appmodule.pay.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.letv.tvos.paysdk.application.network.IResponse;
import com.letv.tvos.paysdk.application.parser.BaseParser;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvCheckOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;

import java.util.Map;

public final class CheckOrderParser implements BaseParser<IResponse<LetvCheckOrder>> {

	@Override
	public final IResponse<LetvCheckOrder> parse(String orderJson) {
		LetvCheckOrder order = new Gson().fromJson(orderJson, new TypeToken<LetvCheckOrder>() {
		}.getType());
		// The reply must contain an orders array; the loop walks it without a null check.
		for (LetvHistoryOrder historyOrder : order.orders) {
			// Orders with a null or empty param1 keep a null customMap.
			if (historyOrder.param1 != null && historyOrder.param1.length() > 0) {
				// param1 must itself be a JSON object whose values are strings.
				historyOrder.customMap = new Gson().fromJson(historyOrder.param1, new TypeToken<Map<String, String>>() {
				}.getType());
			}
		}
		IResponse<LetvCheckOrder> response = new IResponse<LetvCheckOrder>();
		response.setEntity(order);
		return response;
	}

}
