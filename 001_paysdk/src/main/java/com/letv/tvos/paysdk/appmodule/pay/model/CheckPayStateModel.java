/*
 * A pay-state reply holding a status code, a message and error details.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

public class CheckPayStateModel{

    /**
     * 状态码
     */
    public String result;
    
    /**
     * 响应信息描述
     */
    public String msg;
    
    public String errorCode;
    
    public String errorMsg;

}
