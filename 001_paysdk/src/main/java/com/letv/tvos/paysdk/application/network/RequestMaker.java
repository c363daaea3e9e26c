/*
 * Builds a ready-to-send IRequest for each pay-service endpoint. Each method fills a string map of
 * form fields, picks the endpoint URL from UrlSet and a model type for Gson, and sets POST with
 * one retry. All of them enable custom rules, so HttpRequestAsyncTask adds timestamp, appKey and
 * sign before sending. Callers pass the result to HttpRequestManager. The maker holds no state and
 * is reached through a lazily created singleton.
 */
package com.letv.tvos.paysdk.application.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.application.network.IRequest.RequestMethod;
import com.letv.tvos.paysdk.application.network.IRequest.RequestProtocol;
import com.letv.tvos.paysdk.application.util.StringUtil;
import com.letv.tvos.paysdk.appmodule.pay.parser.CheckOrderParser;
import com.letv.tvos.paysdk.appmodule.pay.model.CheckConsumerHasBuyModel;
import com.letv.tvos.paysdk.appmodule.pay.model.CheckedOrdersStateModel;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvCheckOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.SignedOrderModel;
import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMaker {
    private static RequestMaker requestMaker = null;

    public synchronized static RequestMaker getInstance() {
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
        }

        return requestMaker;
    }

    private RequestMaker() {

    }

    /**
     * Optional order fields are added only when StringUtil.isNotNull accepts them, so the map
     * carries just what the order supplies. Custom parameters are serialized to one JSON string
     * under param1.
     */
    public IRequest<SignedOrderModel> getOrderInfoRequest(LetvOrder letvOrder) {
        Map<String, String> map = new HashMap<String, String>();

        if (letvOrder.getCustomParams() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(letvOrder.getCustomParams());
            map.put("param1", json);
        }

        if (StringUtil.isNotNull(letvOrder.getUsername())) {
            map.put("username", letvOrder.getUsername());
        }

        if (StringUtil.isNotNull(letvOrder.getAccessToken())) {
            map.put("accessToken", letvOrder.getAccessToken());
        }

        if (StringUtil.isNotNull(letvOrder.getMaster())) {
            // A master equal to MASTER_TYPE_THIRD, ignoring case, is replaced by the app key; any
            // other master is sent as given.
            if(letvOrder.getMaster().equalsIgnoreCase(LetvOrder.MASTER_TYPE_THIRD)) {
                map.put("master", LetvPay.getAppKey());
            } else {
                map.put("master", letvOrder.getMaster());
            }
        }

        if (StringUtil.isNotNull(letvOrder.getSku())) {
            map.put("sku", letvOrder.getSku());
        }

        // quantity always has a value, defaulting to 1 for zero or negative input. Example: 3
        // gives "3" and -2 gives "1".
        if (letvOrder.getQuality() <= 0) {
            map.put("quantity", "1");
        } else {
            map.put("quantity", String.valueOf(letvOrder.getQuality()));
        }

        if (StringUtil.isNotNull(letvOrder.getPaymentTypeCode())) {
            map.put("paymentTypeCode", letvOrder.getPaymentTypeCode());
        }

        if (StringUtil.isNotNull(letvOrder.getPaymentChannelCode())) {
            map.put("paymentChannelCode", letvOrder.getPaymentChannelCode());
        }

        if (StringUtil.isNotNull(letvOrder.getClickPath())) {
            map.put("clickPath", letvOrder.getClickPath());
        }

        if (StringUtil.isNotNull(letvOrder.getClient())) {
            map.put("client", letvOrder.getClient());
        }

        if (StringUtil.isNotNull(letvOrder.getReferringSource())) {
            map.put("referringSource", letvOrder.getReferringSource());
        }

		// The callback URL, with the server message appended as ?params=, is decoded and
		// re-encoded so it becomes one parameter value. Example: h?x=%2F decodes to h?x=/ and
		// encodes to h%3Fx%3D%2F. The form body later encodes this value again. If encoding fails,
		// callbackUrl is left out.
		if (!letvOrder.isCallbackIsNull()) {
			String callbackUrl = letvOrder.getCallback();
			if (StringUtil.isNotNull(letvOrder.getServerMessage())) {
				callbackUrl += "?params=" + letvOrder.getServerMessage();
			}
			String encodeUrl = null;
			try {
				encodeUrl = URLEncoder.encode(URLDecoder.decode(callbackUrl, "utf-8"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (encodeUrl != null) {
				map.put("callbackUrl", encodeUrl);
			}
		}

        // Product details are added only when master differs from MASTER_TYPE_LETV and the pay
        // type is PAY_TYPE_NO_SKU and not PAY_TYPE_SKU. The three fixed fields are put even when
        // null, while productImg needs a non-null value.
        if(!LetvOrder.MASTER_TYPE_LETV.equals(letvOrder.getMaster()) && letvOrder.getPayType() != LetvOrder.PAY_TYPE_SKU && letvOrder.getPayType() == LetvOrder.PAY_TYPE_NO_SKU) {
            map.put("externalProductId", letvOrder.getExternalProductId());
            map.put("marketName", letvOrder.getMarketName());
            map.put("price", letvOrder.getPrice());
            if(StringUtil.isNotNull(letvOrder.getProductImg())) {
                map.put("productImg", letvOrder.getProductImg());
            }
        }

        // The anonymous TypeToken subclass keeps the generic model type at runtime so Gson can
        // build the response object.
        return new IRequest.Builder<SignedOrderModel>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_GET_ORDER_INFO).setRetryNumber(1).setParamsMap(map)
                .setModelType(new TypeToken<SignedOrderModel>() {
                }.getType()).setUseCustomRules(true).create();
    }

    /**
     * Order numbers are joined with commas, and the last comma is removed only when something was
     * appended. Example: ["A","B"] gives "A,B", and an empty list gives an empty string. username
     * and master are put unconditionally, accessToken only when non-null.
     */
    public IRequest<CheckedOrdersStateModel> checkPayStateRequest(List<String> orderNumbers, String username, String accessToken, String master) {
        Map<String, String> map = new HashMap<String, String>();
        StringBuilder orderNumbersSb = new StringBuilder();
        for (String item : orderNumbers) {
            orderNumbersSb.append(item).append(",");
        }

        if (orderNumbersSb.length() > 0) {
            orderNumbersSb.deleteCharAt(orderNumbersSb.length() - 1);
        }

        map.put("username", username);

        if (accessToken != null) {
            map.put("accessToken", accessToken);
        }

        map.put("master", master);

        map.put("orderNumbers", orderNumbersSb.toString());

        return new IRequest.Builder<CheckedOrdersStateModel>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_CHECK_ORDERS_STATE).setRetryNumber(1)
                .setParamsMap(map).setModelType(new TypeToken<CheckedOrdersStateModel>() {
                }.getType()).setUseCustomRules(true).create();
    }

    /**
     * The model type is a list, so the TypeToken preserves the PaymentTypeModel element type for
     * Gson.
     */
    public IRequest<List<PaymentTypeModel>> getPaymentType() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("partnerCode", "StoreSDK");
        return new IRequest.Builder<List<PaymentTypeModel>>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_PAYMENT).setRetryNumber(1).setParamsMap(map)
                .setModelType(new TypeToken<List<PaymentTypeModel>>() {
                }.getType()).setUseCustomRules(true).create();
    }

    /**
     * A token equal to TOKEN_TYPE_THIRD, ignoring case, sends the app key as master and no token
     * field. Any other token sends MASTER_TYPE_LETV and adds the token only when non-empty. The
     * request asks for the first page of 20 orders with the charged status.
     */
    public IRequest<LetvCheckOrder> getCheckUnFinishedOrders(String username,String token) {
        Map<String, String> map = new HashMap<String, String>();
        if(LetvOrder.TOKEN_TYPE_THIRD.equalsIgnoreCase(token)) {
            map.put("master", LetvPay.getAppKey());
        } else {
            map.put("master", LetvOrder.MASTER_TYPE_LETV);
            if(token != null && token.length() > 0) {
                map.put("token", token);
            }
        }
        map.put("orderStatus", LetvPay.LETVPAY_ORDERSTATUS_CHARGED);
        map.put("username", username);
        map.put("accessToken", "");
        map.put("page", "1");
        map.put("pageNum", "20");
        return new IRequest.Builder<LetvCheckOrder>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_CHECK_UNFINISHED_ORDERS_LIST).setRetryNumber(1).setParamsMap(
                map).setModelType(new TypeToken<LetvCheckOrder>() {
        }.getType()).setUseCustomRules(true).create();
    }

    /**
     * Shares the order-list endpoint and master/token rules with getCheckUnFinishedOrders. The
     * status filter is optional and the page size is 200. CheckOrderParser replaces Gson, so the
     * parser's entity becomes the response object.
     */
    public IRequest<LetvCheckOrder> getAllOrdersByOrderStatus(String username, String orderStatus, String token) {
        Map<String, String> map = new HashMap<String, String>();
        if(orderStatus != null && orderStatus.length() > 0) {
            map.put("orderStatus", orderStatus);
        }

        if(LetvOrder.TOKEN_TYPE_THIRD.equalsIgnoreCase(token)) {
            map.put("master", LetvPay.getAppKey());
        } else {
            map.put("master", LetvOrder.MASTER_TYPE_LETV);
            if(token != null && token.length() > 0) {
                map.put("token", token);
            }
        }
        map.put("username", username);
        map.put("accessToken", "");
        map.put("page", "1");
        map.put("pageNum", "200");
        return new IRequest.Builder<LetvCheckOrder>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_CHECK_UNFINISHED_ORDERS_LIST).setRetryNumber(1).setParamsMap(
                map).setModelType(new TypeToken<LetvCheckOrder>() {
        }.getType()).setUseCustomRules(true).setParser(new CheckOrderParser()).create();
    }

    public IRequest<String> getCompleteOrder(String orderNo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNumber", orderNo);
        return new IRequest.Builder<String>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_SET_ORDER_COMPLETION).setRetryNumber(1).setParamsMap(map)
                .setModelType(new TypeToken<String>() {
                }.getType()).setUseCustomRules(true).create();
    }

    /**
     * appKey put here is overwritten before signing by the same getAppKey value that custom rules
     * add.
     */
    public IRequest<CheckConsumerHasBuyModel> getConsumerHasBuy(String productId,String userName,String accessToken) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sku", productId);
        map.put("username", userName);
        map.put("accessToken", accessToken);
        map.put("appKey", LetvPay.getAppKey());
        map.put("master", LetvOrder.MASTER_TYPE_LETV);
        return new IRequest.Builder<CheckConsumerHasBuyModel>().setRequestMethod(RequestMethod.POST).setRequestProtocol(RequestProtocol.HTTP).setUrlString(UrlSet.URL_CHECK_CONSUMER_HAS_BUY).setRetryNumber(1).setParamsMap(map)
                .setModelType(new TypeToken<CheckConsumerHasBuyModel>() {
                }.getType()).setUseCustomRules(true).create();
    }
}
