/*
 * Calls LetvPay's public queries the way a host app would, against a PayServer set up by
 * PayTestHost. Every listener callback becomes one text line in Rec, so a test can wait for an
 * answer and compare it exactly. setUp runs before each test, confirms the SDK is ready and adds
 * product gem. Answers come back asynchronously, so tests either wait on Rec or idle the main
 * looper before asserting.
 */
package com.letv.tvos.paysdk;

import static com.letv.tvos.paysdk.PayTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.letv.tvos.paysdk.application.activity.BaseActivity;
import com.letv.tvos.paysdk.application.network.UrlSet;
import com.letv.tvos.paysdk.application.util.AppUtil;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.PayServer;

/** The order queries through LetvPay as a host app calls it, and their error paths. */
@RunWith(HttpClientTestRunner.class)
public class LetvPayQueriesTest {

	private Application app;
	private PayServer server;

	/** Records every listener call as one line. */
	static class Rec implements LetvOnGetHistoryOrderByOrderStatusListener, LetvOnCheckProductHasBuyListener {
		/**
		 * All listener kinds write to this one list, so awaitCall's index counts answers across
		 * every check made with the same Rec.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void onCheckSuccess(List<LetvHistoryOrder> orders, String user) {
			// The line is the user followed by one number=status pair per order, e.g. u8 A=CG B=N,
			// or just u8 when there are no orders.
			StringBuilder line = new StringBuilder(user);
			for (LetvHistoryOrder order : orders) {
				line.append(' ').append(order.orderNumber).append('=').append(order.status);
			}
			calls.add(line.toString());
		}

		/** The same record for the unfinished-order check, whose listener asks to complete the orders. */
		LetvOnCheckUnfinishedOrderListener unfinished() {
			return new LetvOnCheckUnfinishedOrderListener() {
				@Override
				public boolean onCheckSuccess(List<LetvHistoryOrder> orders, String user) {
					Rec.this.onCheckSuccess(orders, user);
					// Returning true is the request to complete the orders, which the first test's
					// OC assertion depends on.
					return true;
				}

				@Override
				public void onCheckFailed(int code) {
					Rec.this.onCheckFailed(code);
				}
			};
		}

		@Override
		public void onCheckFailed(int code) {
			calls.add("failed " + code);
		}

		@Override
		public void onCheckHasBuySuccess(boolean hadBuy, String orderNo, String productId, String user) {
			// The order number prints as null when absent, e.g. false null gem u9.
			calls.add(hadBuy + " " + orderNo + " " + productId + " " + user);
		}

		@Override
		public void onCheckHasBuyFailed(int code) {
			calls.add("failed " + code);
		}

		String awaitCall(int index) {
			// Waits for index + 1 entries, so awaitCall(1) needs a second answer.
			await(() -> calls.size() > index);
			return calls.get(index);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = PayTestHost.host();
		assertTrue(PayTestHost.ready());
		server.addProduct("gem", "Gem", 6);
	}

	private String order(String user, boolean paid) {
		// A paid order is flipped on the server right away; any other keeps its initial status N.
		String number = PayTestHost.placeOrder(new LetvOrder(user, "gem", 1));
		if (paid) {
			server.markPaid(number);
		}
		return number;
	}

	@Test
	public void unfinishedOrdersAreHandedOnCompletedAndQueued() {
		String paid = order("u7", true), unpaid = order("u7", false);
		Rec rec = new Rec();
		LetvPay.checkUnFinishedOrder(app, "u7", rec.unfinished());
		// Made while the first is still running, this call is parked in needRequestList rather
		// than sent.
		LetvPay.checkUnFinishedOrder(app, "u7", rec.unfinished());
		assertEquals(1, LetvPay.needRequestList.size());
		// Only the paid order, status CG, is listed as unfinished; the unpaid N order is left out.
		assertEquals("u7 " + paid + "=CG", rec.awaitCall(0));
		// the queued check runs only after the listed order was completed on the server
		assertEquals("u7", rec.awaitCall(1));
		// The paid order now reads OC, which is why the queued check found nothing to list and
		// printed only the user.
		assertEquals("OC", server.status(paid));
		assertEquals("N", server.status(unpaid));
		assertTrue(LetvPay.requestingList.isEmpty());
	}

	@Test
	public void historyOrdersOfOneStatusOrAll() {
		String paid = order("u8", true), unpaid = order("u8", false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Rec illegal = new Rec(), charged = new Rec(), all = new Rec();
		// XX is no order status, so this listener is expected to stay silent.
		LetvPay.getHistoryOrderByOrderStatus(activity, "u8", "XX", illegal);
		LetvPay.getHistoryOrderByOrderStatus(activity, "u8", LetvPay.LETVPAY_ORDERSTATUS_CHARGED, charged);
		LetvPay.getHistoryOrderByOrderStatus(activity, "u8", LetvPay.LETVPAY_ORDERSTATUS_ALL, all);
		assertEquals("u8 " + paid + "=CG", charged.awaitCall(0));
		// ALL lists both orders in the order they were placed: the paid one as CG, the unpaid one
		// as N.
		assertEquals("u8 " + paid + "=CG " + unpaid + "=N", all.awaitCall(0));
		assertTrue(illegal.calls.isEmpty());
	}

	@Test
	public void productHasBuyOnceTheOrderIsPaid() {
		String number = order("u9", false);
		Rec rec = new Rec();
		LetvPay.checkProductHasBuy(app, "gem", "u9", "token", rec);
		// Unpaid: the answer's content is empty, so hadBuy is false and the order number null.
		assertEquals("false null gem u9", rec.awaitCall(0));
		server.markPaid(number);
		LetvPay.checkProductHasBuy(app, "gem", "u9", "token", rec);
		// After markPaid the same question returns the order number; the index is 1 because both
		// answers share one Rec.
		assertEquals("true " + number + " gem u9", rec.awaitCall(1));
	}

	@Test
	public void uniqueIdIsTheMacWithoutColons() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("00:11:22:aa:bb:cc");
		// The shadow WifiManager now returns this info from getConnectionInfo.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Colons are dropped and LetvDev_ is prefixed: 00:11:22:aa:bb:cc gives
		// LetvDev_001122aabbcc.
		assertEquals("LetvDev_001122aabbcc", LetvPay.getUniqueId(app));
	}

	@Test
	public void quitFinishesTheSdkActivities() {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Set by hand so the test can see quit clear it.
		LetvPay.isPaying = true;
		LetvPay.quit();
		assertTrue(activity.isFinishing());
		assertTrue(BaseActivity.activityList.isEmpty());
		assertFalse(LetvPay.isPaying());
	}

	@Test
	public void requestsAreSignedWithTheSecretKey() throws Exception {
		Rec rec = new Rec();
		LetvPay.checkProductHasBuy(app, "gem", "u10", "token", rec);
		rec.awaitCall(0);
		Map<String, String> params = new HashMap<>(server.lastParams("/consumer/hasbuy"));
		// sign is not part of the text it signs, so it is taken out before that text is rebuilt.
		String sign = params.remove("sign");
		assertEquals(PayTestHost.APP_KEY, params.get("appKey"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(PayTestHost.SECRET.getBytes("UTF-8"), "HmacSHA1"));
		String source = AppUtil.getSign("POST", UrlSet.URL_CHECK_CONSUMER_HAS_BUY, params);
		// HexFormat writes lowercase two-digit hex, the same form CryptoUtil.encrypt produces, so
		// the strings compare exactly.
		assertEquals(HexFormat.of().formatHex(mac.doFinal(source.getBytes("UTF-8"))), sign);
	}

	@Test
	public void emptyTokenOrArgumentsShowAToast() {
		Rec rec = new Rec();
		// An empty token is rejected with a toast and no request.
		LetvPay.checkUnFinishedOrderWithLetvUser(app, "u11", "", rec.unfinished());
		// Running pending main-thread work lets ShadowToast see a toast shown from there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("letv用户检查未完成的订单token不能为空!", ShadowToast.getTextOfLatestToast());
		LetvPay.getHistoryOrderByOrderStatusWithLetvUser(app, "u11", null, null, rec);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("letv用户检查历史订单token不能为空!", ShadowToast.getTextOfLatestToast());
		LetvPay.checkProductHasBuy(app, "", "u11", "token", rec);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("检测用户是否购买过该商品传入的参数不符合规范", ShadowToast.getTextOfLatestToast());
		assertTrue(rec.calls.isEmpty());
	}

	@Test
	public void missingKeysLeaveTheListenerUncalled() {
		// A null middle key alone already makes ready() false.
		PayTestHost.host(PayTestHost.APP_KEY, null, PayTestHost.CALLBACK);
		assertFalse(PayTestHost.ready());
		// With all three keys null, the queries below must neither call back nor be tracked as in
		// flight.
		PayTestHost.host(null, null, null);
		Rec rec = new Rec();
		LetvPay.checkUnFinishedOrder(app, "u12", rec.unfinished());
		LetvPay.checkProductHasBuy(app, "gem", "u12", "token", rec);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rec.calls.isEmpty() && LetvPay.requestingList.isEmpty());
	}

	@Test
	public void failuresReachTheListenersWithTheirCodes() throws Exception {
		// Port 0 asks for a free port; closing it leaves a port with no listener, so connections
		// to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		PayTestHost.proxyTo(closed.getLocalPort());
		Rec unfinished = new Rec(), history = new Rec(), hasBuy = new Rec();
		LetvPay.checkUnFinishedOrder(app, "u13", unfinished.unfinished());
		LetvPay.getHistoryOrderByOrderStatusWithLetvUser(app, "u13", null, "token3rdUser", history);
		// A refused connection reaches each listener as code 0.
		assertEquals("failed 0", unfinished.awaitCall(0));
		assertEquals("failed 0", history.awaitCall(0));
		assertTrue(LetvPay.requestingList.isEmpty());
		PayTestHost.server();
		LetvPay.checkProductHasBuy(app, "no-such-sku", "u13", "token", hasBuy);
		// An unknown product comes back as the server's invalid-SKU error, with its code passed on
		// unchanged.
		assertEquals("failed " + AppConfig.ErrorInfo.STATE_CODE400_INVALID_SKU.getErrorCode(), hasBuy.awaitCall(0));
	}

	@Test
	public void initDuringTheCopyWaitsForIt() throws Exception {
		PayTestHost.host();
		List<Boolean> answers = new ArrayList<>();
		// The first call starts the copy and sets writing; the second, made at once, finds it set
		// and waits rather than copying again.
		LetvPay.initSDK(app, answers::add);
		LetvPay.initSDK(app, answers::add);
		// Up to 100 rounds, each advancing the main looper by 200 ms of simulated time and
		// sleeping 5 ms of real time so the copy thread can run; the loop stops once both answers
		// are in.
		for (int i = 0; i < 100 && answers.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(5);
		}
		assertEquals(List.of(true, true), answers);
		assertTrue(new File(AppConfig.soFilePath).isFile());
	}

	@Test
	public void failedSoCopyAnswersFalseOnce() throws Exception {
		PayTestHost.host();
		// The so file and its directory are removed and a plain file takes the directory's name,
		// so the copy cannot create the directory.
		new File(app.getFilesDir(), "armeabi/libchecktime.so").delete();
		File blocker = new File(app.getFilesDir(), "armeabi");
		blocker.delete();
		assertTrue(blocker.createNewFile());
		List<Boolean> answers = new ArrayList<>();
		LetvPay.initSDK(app, answers::add);
		// After the first answer, the sleep and the second idle give any duplicate answer a chance
		// to show up.
		await(() -> !answers.isEmpty());
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), answers);
		// writing is cleared despite the failure, so a later initSDK does not wait on it.
		assertFalse(LetvPay.writing);
	}
}
