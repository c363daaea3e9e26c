/*
 * A serializable description of one purchase, as handed to the payment screens. PayWayFragment
 * reads it from its arguments, and ItemClickListener writes the chosen channel, type code and pay
 * name into it. The constructor used fixes the pay type and the order source. A no-SKU order
 * carries its own product id, name, price and image. A SKU order carries a SKU and, in one
 * variant, the user's access token.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

import java.io.Serializable;
import java.util.Map;

public class LetvOrder implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2356374785171795353L;

	/** 支付类型：SKU支付 **/
	public static final int PAY_TYPE_SKU = 100011;

	/** 支付类型：NO SKU支付 **/
	public static final int PAY_TYPE_NO_SKU = 100012;

	/** SKU支付 master **/
	public static final String MASTER_TYPE_LETV = "letv.uc";

	/** NO SKU支付 master **/
	public static final String MASTER_TYPE_THIRD = "3rdUser";

	/** 第三方 token 类型 **/
	public static final String TOKEN_TYPE_THIRD = "token3rdUser";

	/** 外部系统产品标识 **/
	private String externalProductId;

	/** 产品名称 **/
	private String marketName;

	/** 价格，NO SKU支付 **/
	private String price;

	/** 产品图片，NO SKU支付 **/
	private String productImg;

	/**
	 * client 号
	 * */
	protected String client;

	/**
	 * It has a getter but no setter here, so only this package or subclasses can assign it.
	 */
	protected String referringSource;

	/**
	 * 点击路径名称
	 */
	protected String clickPath;

	/**
	 * 支付方式
	 */
	protected String paymentChannelCode;

	/**
	 * 支付类型
	 */
	protected String paymentTypeCode;

	/**
	 * 支付方式名称
	 */
	protected String payName;

	/**
	 * 支付类型：SKU支付、NO SKU支付： 100011，100012
	 */
	protected int payType = PAY_TYPE_SKU;

	/**
	 * 登陆用户名
	 */
	protected String username;

	/**
	 * 用户 access token
	 */
	protected String accessToken;

	/**
	 * sku号
	 */
	protected String sku;

	/**
	 * 定义订单来源
	 */
	protected String master;

	/**
	 * 产品数量,默认为1 ;
	 */
	protected int quantity = 1;

	/**
	 * 支付回调信息是否为空
	 * **/
	protected boolean callbackIsNull;

	/**
	 * 支付回调信息 ;
	 */
	protected String callback;

	/**
	 * 服务回调消息
	 * **/
	protected String serverMessage;

	/**
	 * 订单号
	 */
	protected String orderNumber;

	/** Custom parameter map **/
	protected Map<String, String> customParams;

	/**
	 * This constructor makes a no-SKU order: payType becomes PAY_TYPE_NO_SKU and master becomes
	 * MASTER_TYPE_THIRD, while sku and accessToken stay null.
	 */
	public LetvOrder(String username, String externalProductId, String marketName, String price, int quantity,
			String productImg) {
		this.username = username;
		this.quantity = quantity;
		this.externalProductId = externalProductId;
		this.marketName = marketName;
		this.price = price;
		this.productImg = productImg;
		this.payType = PAY_TYPE_NO_SKU;
		this.master = MASTER_TYPE_THIRD;
	}

	public LetvOrder(String username, String sku, int quantity) {
		// This chains to the no-SKU constructor and then switches payType to SKU. master stays
		// MASTER_TYPE_THIRD. For example, new LetvOrder("u", "s1", 2) ends with payType 100011,
		// master "3rdUser", quantity 2 and accessToken null.
		this(username, null, null, null, quantity, null);
		this.payType = PAY_TYPE_SKU;
		this.sku = sku;
	}

	public LetvOrder(String username, String accessToken, String sku, int quantity) {

		// This is the same chain, but master is switched to MASTER_TYPE_LETV and the access token
		// is kept. The product id, name, price and image all stay null.
		this(username, null, null, null, quantity, null);
		this.payType = PAY_TYPE_SKU;
		this.master = MASTER_TYPE_LETV;
		this.accessToken = accessToken;
		this.sku = sku;

	}

	public int getPayType() {
		return payType;
	}

	public String getUsername() {
		return username;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Returns the quantity passed to the constructor; every constructor overwrites the field's
	 * default of 1.
	 */
	public int getQuality() {
		return quantity;
	}

	public String getMaster() {
		return master;
	}

	public String getPaymentTypeCode() {
		return paymentTypeCode;
	}

	public String getPaymentChannelCode() {
		return paymentChannelCode;
	}

	public String getClickPath() {
		return clickPath;
	}

	public String getClient() {
		return client;
	}

	public String getReferringSource() {
		return referringSource;
	}

	public String getPayName() {
		return payName;
	}

	public void setClickPath(String clickPath) {
		this.clickPath = clickPath;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	/**
	 * This can overwrite the master that the constructor chose.
	 */
	public void setMaster(String master) {
		this.master = master;
	}

	public void setPaymentTypeCode(String paymentTypeCode) {
		this.paymentTypeCode = paymentTypeCode;
	}

	public void setPaymentChannelCode(String paymentChannelCode) {
		this.paymentChannelCode = paymentChannelCode;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	/**
	 * This flag is stored apart from callback; setCallback does not update it.
	 */
	public boolean isCallbackIsNull() {
		return callbackIsNull;
	}

	public void setCallbackIsNull(boolean callbackIsNull) {
		this.callbackIsNull = callbackIsNull;
	}

	public String getExternalProductId() {
		return externalProductId;
	}

	public String getMarketName() {
		return marketName;
	}

	public String getPrice() {
		return price;
	}

	public String getProductImg() {
		return productImg;
	}

	@Override
	public String toString() {
		// The text lists every field, with customParams labelled customMap.
		return "LetvOrder [externalProductId=" + externalProductId + ", marketName=" + marketName + ", price=" + price
				+ ", productImg=" + productImg + ", username=" + username + ", accessToken=" + accessToken + ", sku="
				+ sku + ", quantity=" + quantity + ", master=" + master + ", paymentTypeCode=" + paymentTypeCode
				+ ", paymentChannelCode=" + paymentChannelCode + ", clickPath=" + clickPath + ", client=" + client
				+ ", referringSource=" + referringSource + ", payName=" + payName + ", callback=" + callback
				+ ", serverMessage=" + serverMessage + ", callbackIsNull=" + callbackIsNull + ", payType=" + payType
				+ ", customMap=" + customParams + "]";
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	/**
	 * The map reference is stored as given.
	 */
	public void setCustomParams(Map<String, String> customParams) {
		this.customParams = customParams;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

}
