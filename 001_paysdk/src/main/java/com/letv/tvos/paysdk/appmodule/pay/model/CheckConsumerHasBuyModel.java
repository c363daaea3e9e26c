/*
 * A server reply with a status code, a message and a content string.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

public class CheckConsumerHasBuyModel{
	
	/**
     * 状态码
     */
    public String result;
    
    /**
     * 响应信息描述
     */
    public String msg;
    
    /**
     * 包含响应结果详细数据
     */
    public String content;
}
