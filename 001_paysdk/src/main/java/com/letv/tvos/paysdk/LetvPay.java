/*
 * Static entry point for paying and order queries: pay, checkUnFinishedOrder,
 * getHistoryOrderByOrderStatus and checkProductHasBuy wrap their work in a SdkReadyListener and
 * hand it to initSDK. initSDK reads the app key, secret key and callback URL from manifest
 * meta-data until they load. It then checks that libchecktime.so in the files dir matches the
 * asset's size before calling the listener, re-polling through SdkInitHandler every 200 ms while a
 * copy runs. Static fields carry state across calls: the inited and isPaying flags, the pay
 * listener, and two lists that queue unfinished-order requests. Empty tokens or product-check
 * arguments show a toast instead of calling the listener.
 */
package com.letv.tvos.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.letv.tvos.paysdk.application.activity.BaseActivity;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.util.AppUtil;
import com.letv.tvos.paysdk.application.util.DeviceUtil;
import com.letv.tvos.paysdk.application.util.Logger;
import com.letv.tvos.paysdk.application.util.StringUtil;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LetvPay {

    private final static String SDK_TAG = "LetvPay";

    /**
     * Null means no status filter. isQueryOrderStatusLegal compares it by reference.
     */
    public static final String LETVPAY_ORDERSTATUS_ALL = null; // 全部订单

    /**
     * Status codes accepted by isQueryOrderStatusLegal. UnfinishedOrderChecker always queries with
     * CG.
     */
    public static final String LETVPAY_ORDERSTATUS_ORDER_COMPLETE = "OC";// 已完成订单

    public static final String LETVPAY_ORDERSTATUS_CHARGED = "CG"; // 已扣款

    public static final String LETVPAY_ORDERSTATUS_NEW_ORDER = "N"; // 新订单

    public static final String LETVPAY_ORDERSTATUS_CHARGE_FAILURE = "CF"; // 扣款失败

    public static final String LETVPAY_ORDERSTATUS_GENERAL_FAILURE = "GF"; // 普通失败

    public static final String LETVPAY_ORDERSTATUS_REFUND = "R"; // 已退款

    public static final String LETVPAY_ORDERSTATUS_CANCELLED = "C"; // 已取消

    public static final String LETVPAY_ORDERSTATUS_SKIP_CHARGE = "SKPCG"; // 跳过扣款

    public static final String LETVPAY_ORDERSTATUS_CHARGE_IN_PROCESS = "AUTH"; // 扣款中

    /**
     * 拷贝SO文件的标识
     */
    static final int MSG_WHAT_COPY_SO_FILE = 0;

    /**
     * 显示taost的值
     */
    static final int MSG_WHAT_SHOW_TOAST_STRING = 1;
    // 以下常量为获取AppKey和回调地址所必须的，不用修改
    private static final String LETV_SDK_APPKEY = "LetvSDKAppKey";

    /**
     * Meta-data names read by initKeys. The Stv variants replace these when
     * AppConfig.isStvPlatform is set.
     */
    private static final String LETV_SDK_SECRET_KEY = "LetvSDKSecretKey";

    private static final String LETV_SDK_CALLBACK_URL = "LetvSDKCallbackUrl";

    private static final String STV_SDK_APPKEY = "StvSDKAppKey";

    private static final String STV_SDK_SECRET_KEY = "StvSDKSecretKey";

    private static final String STV_SDK_CALLBACK_URL = "StvSDKCallbackUrl";

    /**
     * Application context set by initKeys, not the caller's activity. PayStartCallback builds its
     * intent with it, and SdkInitHandler passes it back into initSDK.
     */
    public static Context letvPaycontext;

    // key和回调地址读取自AndroidManifest.xml

    static String appKey;

    private static String secretKey;

    /**
     * Left empty when the manifest lacks it; PayStartCallback then flags the order before copying
     * the URL in.
     */
    static String callbackUrl;

    // 初始化标识
    private static boolean inited = false;

    // 是否正在写SO文件
    static boolean writing = false;

    // 是否正在支付
    static boolean isPaying;

    // 支付结果监听
    static LetvOnPayListener onPayListener;

    // 网络访问相关
    static List<IRequest> needRequestList = new ArrayList<IRequest>();

    /**
     * requestingList holds the unfinished-order request now running, at most one, and
     * needRequestList holds the waiting ones in arrival order. UnfinishedOrderChecker fills them
     * and UnfinishedOrderResponseListener.removeAndStartNext advances them.
     */
    static List<IRequest> requestingList = new ArrayList<IRequest>();

    /**
     * Created by initKeys on the main looper. It carries the 200 ms re-poll messages while the
     * library copy is being written.
     */
    private static Handler checkSoFileHandler;

    private static Handler showToastHandler;

    public static LetvOnPayListener getOnPayListener() {
        return onPayListener;
    }

    public static boolean isPaying() {
        return isPaying;
    }

    /**
     * 调用支付接口
     */
    public static void pay(final Activity activity, final LetvOrder order,
            final LetvOnPayListener listener) {
        // A null order returns with no callback at all.
        if (order == null) {
            return;
        }
        // Payment itself starts in PayStartCallback once initSDK reports ready.
        initSDK(activity, new PayStartCallback(order, listener, activity));
    }

    /**
     * 获取来自Manifest的必须参数
     */
    private static boolean initKeys(Context context) {
        Logger.e(SDK_TAG, "initKeys");
        // A null context fails before any static state changes.
        if (context == null) {
            Logger.e(SDK_TAG, "Please set context not null!!");
            return false;
        }
        // Stored before the key lookups so the meta-data reads and the handler use the application
        // context and its main looper.
        letvPaycontext = context.getApplicationContext();// 取得全局的ApplicationContext
        // Recreated on each initKeys call, which only runs while inited is false.
        checkSoFileHandler = new SdkInitHandler(
                letvPaycontext.getMainLooper());
        // Keys already set are kept; only empty values are read from the manifest, using the Stv
        // names when the platform flag is set. The callback URL is read together with the app key
        // and may stay empty.
        if (StringUtil.isEmptyString(appKey)) {
        	if(AppConfig.isStvPlatform){
        		appKey = AppUtil.getMetaData(letvPaycontext, STV_SDK_APPKEY);
            	callbackUrl = AppUtil.getMetaData(letvPaycontext, STV_SDK_CALLBACK_URL);
        	} else {
        		appKey = AppUtil.getMetaData(letvPaycontext, LETV_SDK_APPKEY);
        		callbackUrl = AppUtil.getMetaData(letvPaycontext, LETV_SDK_CALLBACK_URL);
        	}
        }
        if (StringUtil.isEmptyString(appKey)) {
            Logger.e(SDK_TAG, "Please set appKey!!");
            return false;
        }
        // The secret key is loaded on its own, so an app key found on an earlier failed attempt is
        // kept while the secret key is retried.
        if (StringUtil.isEmptyString(secretKey)) {
        	if(AppConfig.isStvPlatform){
        		secretKey = AppUtil.getMetaData(letvPaycontext, STV_SDK_SECRET_KEY);
        	} else {
        		secretKey = AppUtil.getMetaData(letvPaycontext, LETV_SDK_SECRET_KEY);
        	}
        }
        if (StringUtil.isEmptyString(secretKey)) {
            Logger.e(SDK_TAG, "Please set secretKey!!");
            return false;
        }
        // Returns true only when both keys are non-empty; callbackUrl is not required.
        return true;
    }

    public static Context getContext() {
        return letvPaycontext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * 退出SDK
     */
    public static void quit() {
        // Finishes every tracked SDK activity with a fade, then clears the list and isPaying so a
        // later pay call is accepted.
        for (Activity activity : BaseActivity.activityList) {
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }
        BaseActivity.activityList.clear();
        isPaying = false;
    }

    /**
     * 检查未完成的订单
     */
    public static void checkUnFinishedOrder(Context context,String userName,
    		LetvOnCheckUnfinishedOrderListener listener) {
    	// The fixed token TOKEN_TYPE_THIRD passes the non-empty token check.
    	checkUnFinishedOrderWithLetvUser(context,userName,LetvOrder.TOKEN_TYPE_THIRD, listener);
    }

    /**
     * 检查未完成的订单
     */
    public static void checkUnFinishedOrderWithLetvUser(Context context,
    		String userName,String userToken,
            LetvOnCheckUnfinishedOrderListener listener) {
    	// A null or empty token never reaches initSDK, so the listener is not called.
    	if (null != userToken && userToken.length() !=0){
    		initSDK(context, new UnfinishedOrderChecker(userName,userToken,listener));
    	} else {
    		// With a null context the request is dropped with no toast and no callback.
    		if (null != context) {
    			// This handler is shared with the other query methods: the first one to create it
    			// keeps its context for all later toasts.
    			if (null == showToastHandler) {
    				showToastHandler = new ToastHandler(context.getMainLooper(),context);
    			}
    			Message msg = new Message();
    			msg.obj = "letv用户检查未完成的订单token不能为空!";
    			msg.what = MSG_WHAT_SHOW_TOAST_STRING;
    			showToastHandler.sendMessage(msg);
    		} 
    	}
    }
    
    
    /**
     * 检查SO文件是否存在
     */
    private static boolean checkSoFileIsExist(Context context){
    	 // The asset comparison runs only until a match is cached in AppConfig.soFileExists.
    	 if(!AppConfig.soFileExists){
    		 AssetManager assetManager = context.getAssets(); 
    		 InputStream inputStream = null;
        	 try {
	    		 inputStream = assetManager.open("libchecktime.so"); 
	 			 File file = new File(context.getFilesDir(),"armeabi/libchecktime.so");
	 			 // A file counts as present only when its length equals the asset's available()
	 			 // count, for example 1000 vs 1000. At 900 vs 1000 the partial file is deleted and
	 			 // initSDK starts a new copy.
	 			 if(file.exists() && file.length() == inputStream.available()){
	 				 AppConfig.soFileExists = true;
	 			 }else{
	 				 if(file.exists()){
	 					 file.delete();
	 				 }
	 				 AppConfig.soFileExists = false;
	 			 }
 			} catch (IOException e) {
 				// A missing asset leaves soFileExists false, so initSDK goes on to its copy
 				// branch.
 				Logger.e(SDK_TAG, "assets 文件夹下没有libchecktime.so文件");
	 		}finally{
	 			// The asset stream is closed whichever branch ran.
	 			if(inputStream !=null){
	 				try {
	 				inputStream.close();
	 				}catch(IOException e){
	 					e.printStackTrace();
	 				}
	 			}
	 		}
    	 }
 		return AppConfig.soFileExists;
    }
    /**
     * 初始化sdk,该方法会获取到所需的key值，并拷贝SO文件
     */
    static void initSDK(Context context, SdkReadyListener listener) {
    	// The platform flag is recomputed on every call, but the keys are read only while inited
    	// is false.
    	if(DeviceUtil.LetvPayORStvPay(context, "com.stv.tvos.gamecenter")){
    		AppConfig.isStvPlatform = true;
    	} else {
    		AppConfig.isStvPlatform = false;
    	}
        Logger.e(SDK_TAG, "initSDK");
        // A null context returns without calling the listener.
        if (context == null) {
            return;
        }
        // Keys load once. After a success, later calls skip straight to the library check.
        if (!inited) {
            if (initKeys(context)) {
                inited = true;
                File file = new File(letvPaycontext.getFilesDir(),
                        "armeabi/libchecktime.so");
                AppConfig.soFilePath = file.getAbsolutePath();
            } else {
                inited = false;
                // Failed key loading reports false at once and leaves inited false, so the next
                // call retries.
                listener.onSdkReady(false);
            }
        }
        if (inited) {
            // There are three outcomes. If the library is in place, the listener runs now. If a
            // copy is already writing, the same listener is reposted to SdkInitHandler after 200
            // ms, which calls initSDK again. Otherwise a SoFileCopyThread is started with the
            // listener.
            if (checkSoFileIsExist(letvPaycontext)) {
                Logger.e(SDK_TAG, "SO exist");
                listener.onSdkReady(true);
            } else if (writing) {
                Logger.e(SDK_TAG, "SO copying,wait");
                Message msg = new Message();
                msg.what = MSG_WHAT_COPY_SO_FILE;
                msg.obj = listener;
                checkSoFileHandler.sendMessageDelayed(msg, 200);
            } else {
                Logger.e(SDK_TAG, "SO start copy");
                new SoFileCopyThread(listener).start();
            }
        }
    }
    
    private static boolean isQueryOrderStatusLegal(String orderStatus){
    	// A null status stops the chain before any equals call. Otherwise the value must equal one
    	// of the nine codes exactly, so "CG" is accepted and "cg" rejected.
    	if (orderStatus != LETVPAY_ORDERSTATUS_ALL &&
    		!orderStatus.equals(LETVPAY_ORDERSTATUS_ORDER_COMPLETE) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_CHARGED) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_NEW_ORDER) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_CHARGE_FAILURE) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_GENERAL_FAILURE) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_REFUND) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_CANCELLED) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_SKIP_CHARGE) &&
			!orderStatus.equals(LETVPAY_ORDERSTATUS_CHARGE_IN_PROCESS)){
    		return false;
    	} else {
    		return true;
    	}
    }

    /**
     * 查询历史订单
     */
    public static void getHistoryOrderByOrderStatus(Activity activity,
            String userName, String orderStatus,
            LetvOnGetHistoryOrderByOrderStatusListener listener) {
    	// Same as the WithLetvUser variant, with TOKEN_TYPE_THIRD as the token.
    	getHistoryOrderByOrderStatusWithLetvUser(activity, userName, orderStatus, LetvOrder.TOKEN_TYPE_THIRD,listener);
    }
    
    public static void getHistoryOrderByOrderStatusWithLetvUser(Context context,String userName,
            String orderStatus, String userToken,
            LetvOnGetHistoryOrderByOrderStatusListener listener) {
    	if (null != userToken && userToken.length() !=0){
    		// An unknown status is only logged; neither the listener nor a toast is triggered.
    		if(isQueryOrderStatusLegal(orderStatus)){
    		initSDK(context, new HistoryOrderChecker(userName, orderStatus,userToken,listener));
    		}else{
    			Logger.e(SDK_TAG, "传入的订单状态不符合规定！");
    		}
    	} else {
			// A null or empty token skips the listener and posts a toast instead.
			if (null == showToastHandler) {
				showToastHandler = new ToastHandler(context.getMainLooper(),context);
			}
			Message msg = new Message();
			msg.obj = "letv用户检查历史订单token不能为空!";
			msg.what = MSG_WHAT_SHOW_TOAST_STRING;
			showToastHandler.sendMessage(msg);
		} 
    }

    /**
     * 检查某用户是否已购买了某商品
     */
    public static void checkProductHasBuy(Context context,
    		String productId, String userName,
    		String userToken,
            LetvOnCheckProductHasBuyListener listener) {
    	// All three strings must be non-null and non-empty. Otherwise the listener is skipped and
    	// a toast explains the rejection.
    	if (null != productId && productId.length() > 0 && null != userName && userName.length() > 0 && null != userToken && userToken.length() > 0){
    		initSDK(context,new ProductHasBuyChecker(userToken, productId, userName,listener));
    	}else{
    		if (null == showToastHandler) {
				showToastHandler = new ToastHandler(context.getMainLooper(),context);
			}
			Message msg = new Message();
			msg.obj = "检测用户是否购买过该商品传入的参数不符合规范";
			msg.what = MSG_WHAT_SHOW_TOAST_STRING;
			showToastHandler.sendMessage(msg);
    	}
        	 
    }
    
   
    /**
     * 获取唯一识别Id
     */
    public static String getUniqueId(Context context) {
    	// Prefers DeviceUtil.getMacAddress and falls back to the eth0 address when that is null or
    	// empty.
    	String macAddress = DeviceUtil.getMacAddress(context);
    	if(null == macAddress || macAddress.length() == 0){
    		macAddress = DeviceUtil.getEth0MacAddress(context);
    	}
    	if(null != macAddress && macAddress.length() != 0){
    		StringBuilder stringBuilder = new StringBuilder();
    		// Only a colon-separated value is rewritten: colons are dropped and "LetvDev_" is
    		// prefixed, so "ab:cd" becomes "LetvDev_abcd". A value without colons, or null, is
    		// returned unchanged.
    		if (macAddress.contains(":")) {
    			String[] macAddressSplits = macAddress.split(":");
    			stringBuilder.append("LetvDev_");
    			for (int i = 0; i < macAddressSplits.length; i++) {
    				stringBuilder.append(macAddressSplits[i]);
    			}
    			macAddress = stringBuilder.toString();
    		}
    	}
    	return macAddress;
    }
}
