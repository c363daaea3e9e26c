/*
 * Drives the pay screens end to end under Robolectric. A plain Activity calls LetvPay.pay, the
 * test builds the PayActivity from the Intent that call started, and it then checks the
 * payment-type grid, the order step's texts and QR code, the result dialogs, and the listener
 * reports collected in results. Every test starts from PayTestHost.host() with one product priced
 * 6.0, so the order of 2 made by open() totals 12.0. Network answers come in on other threads and
 * are waited for with PayTestHost.await. Timed steps, such as the 2-minute poll timeout and the 3
 * s close after a result, are reached by moving the main looper clock with advance.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.letv.tvos.paysdk.HttpClientTestRunner;
import com.letv.tvos.paysdk.LetvOnPayListener;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.PayTestHost;
import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.application.activity.BaseActivity;
import com.letv.tvos.paysdk.appmodule.PayActivity;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.payway.PayWayFragment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PayServer;

/** The pay screens, opened by a host Activity through LetvPay.pay, against the pay stand-in. */
@RunWith(HttpClientTestRunner.class)
public class PayFlowTest {

	/**
	 * Normally the shared server; payFromGridToSuccess replaces it with one of its own, which
	 * tearDown then stops.
	 */
	private PayServer server;
	/**
	 * The listener appends "paid <number>" or "failed <code>" in arrival order; the tests compare
	 * its toString(), for example "[failed 6000]".
	 */
	private final List<String> results = new ArrayList<String>();
	private ActivityController<PayActivity> controller;
	private PayActivity pay;

	@Before
	public void setUp() {
		server = PayTestHost.host();
		server.addProduct("sku-gold", "Gold", 6.0);
	}

	@After
	public void tearDown() {
		PayFragment fragment = payFragment();
		// A timer still running would go on polling after the test ends, so it is cancelled here.
		if (fragment != null && fragment.pollTimer != null) {
			fragment.pollTimer.cancel();
		}
		// Only a server the test started itself is stopped. The call to PayTestHost.server() also
		// points the proxy back at the shared server for the tests that follow.
		if (server != PayTestHost.server()) {
			server.stop();
		}
	}

	/** The host buys 2 x sku-gold; the pay screen opens on the payment-way step. */
	private void open() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LetvPay.pay(host, new LetvOrder("tv-user", "sku-gold", 2), new LetvOnPayListener() {
			@Override
			public void onPaySuccess(LetvOrder order) {
				results.add("paid " + order.getOrderNumber());
			}

			@Override
			public void onPayFailed(LetvOrder order, int errorCode) {
				results.add("failed " + errorCode);
			}
		});
		// LetvPay.pay may start the screen only after background work, so the test waits until the
		// start is recorded; getNextStartedActivity then takes it off the queue.
		assertTrue(PayTestHost.await(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Robolectric does not launch started activities by itself, so PayActivity is built by
		// hand from the recorded Intent and taken through its lifecycle with setup().
		controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
		pay = controller.get();
	}

	private ViewGroup grid() {
		return (ViewGroup) pay.findViewById(R.id.psv_payment);
	}

	private PayFragment payFragment() {
		if (pay == null) {
			return null;
		}
		Object step = pay.getSupportFragmentManager().findFragmentById(R.id.pay_container);
		// Returns null while the container holds another step, such as the payment-way grid.
		return step instanceof PayFragment ? (PayFragment) step : null;
	}

	/** Opens the screen, waits for the grid and chooses its first type (QR Pay). */
	private PayFragment choose() {
		open();
		// The grid holds rows, and each row holds items; child 0 of row 0 is the first payment
		// type.
		assertTrue(PayTestHost.await(() -> grid() != null && grid().getChildCount() > 0));
		((ViewGroup) grid().getChildAt(0)).getChildAt(0).performClick();
		// A non-null pollTimer marks the pay step as having its order and polling for it.
		assertTrue(PayTestHost.await(() -> payFragment() != null && payFragment().pollTimer != null));
		return payFragment();
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Looks only at the latest dialog and returns null once it is dismissed, so a dialog
		// closed earlier never answers.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
	}

	private static void advance(long seconds) {
		// Unlike PayTestHost.await, this moves the looper clock forward and runs every task that
		// falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** As the window does for a D-pad key: the next focusable that way takes focus. */
	private void press(int direction) {
		// Throws NullPointerException if nothing in the grid holds focus. The one second after the
		// move lets the focus frame and any scroll settle before the next check.
		View focused = grid().findFocus();
		assertTrue(focused.focusSearch(direction).requestFocus(direction));
		advance(1);
	}

	private static Rect inWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates let views under different parents, such as the frame and an item, be
		// compared directly.
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The focused item's row is in sight and the frame lies over the item's logo and name. */
	private void assertFrameOnFocusedItem() {
		View item = grid().findFocus();
		Rect frame = inWindow(pay.findViewById(R.id.vw_focus_move));
		Rect shown = inWindow(item.findViewById(R.id.aiv_logo));
		shown.union(inWindow(item.findViewById(R.id.tv_desc)));
		// The frame must cover the logo and name together, and its left edge and its last column
		// on the right, taken at the name's vertical centre, must both lie inside the item, so the
		// frame never spills out sideways.
		assertTrue(frame + " " + shown, frame.contains(shown) && inWindow(item).contains(frame.left, shown.centerY())
				&& inWindow(item).contains(frame.right - 1, shown.centerY()));
		// The item's whole row must lie inside the grid's window rectangle, meaning it has been
		// scrolled into view.
		assertTrue(inWindow(grid()).contains(inWindow((View) item.getParent())));
	}

	@Test
	public void payFromGridToSuccess() throws Exception {
		// seven payment types, on a pay stand-in of this test's own
		server = PayServer.start();
		// Until tearDown, requests go to this test's own server, so the three extra types never
		// reach other tests.
		PayTestHost.proxyTo(server.port());
		server.addProduct("sku-gold", "Gold", 6.0);
		// Together with the server's own types these make the seven the grid is checked for. With
		// three to a row that gives rows of 3, 3 and 1, whereas the shared server's types fill
		// just two rows.
		server.addPaymentType("Points", "POINT", "POINT_SCAN");
		server.addPaymentType("Voucher", "VOUCHER", "VOUCHER_SCAN");
		server.addPaymentType("Gift Code", "GIFT", "GIFT_SCAN");
		for (String screen : new String[] { "w1280dp-h720dp-land-mdpi", "w960dp-h540dp-land-tvdpi" }) {
			// The qualifiers apply to activities built afterwards, so each pass opens a fresh
			// screen at that size.
			RuntimeEnvironment.setQualifiers(screen);
			if (pay != null) {
				// In the second pass, the first pass's pay session is ended before pay is called
				// again.
				LetvPay.quit();
			}
			synchronized (server) {
				// As on a TV, the types come after the screen is laid out: the stand-in answers
				// once this block ends.
				open();
				// Moving the clock while the answer is still held back lets the screen lay out
				// before any types arrive.
				advance(1);
			}
			// The stand-in's seven types, three to a row, each logo and name at full size.
			assertTrue(PayTestHost.await(() -> grid().getChildCount() > 0));
			advance(1);
			assertEquals(3, grid().getChildCount());
			int[] rowSizes = { 3, 3, 1 };
			for (int row = 0; row < 3; row++) {
				ViewGroup items = (ViewGroup) grid().getChildAt(row);
				assertEquals(rowSizes[row], items.getChildCount());
				for (int column = 0; column < rowSizes[row]; column++) {
					View item = items.getChildAt(column);
					View logo = item.findViewById(R.id.aiv_logo);
					TextView name = (TextView) item.findViewById(R.id.tv_desc);
					assertEquals(logo.getLayoutParams().height, logo.getHeight());
					assertEquals(name.getLayout().getHeight(), name.getHeight());
					// An ellipsis count of 0 on the first line means the name is not cut short.
					assertEquals(0, name.getLayout().getEllipsisCount(0));
				}
			}
			// Gift Code was added last, so it is the seventh type and sits alone on the third row.
			assertEquals("Gift Code", ((TextView) ((ViewGroup) grid().getChildAt(2)).getChildAt(0).findViewById(R.id.tv_desc))
					.getText().toString());
			// The first item is focused and the frame, shown, lies over it and follows focus; the
			// D-pad reaches the third row, which scrolls into sight, and back up to the first.
			ViewGroup firstRow = (ViewGroup) grid().getChildAt(0);
			assertTrue(firstRow.getChildAt(0).isFocused());
			assertEquals(View.VISIBLE, pay.findViewById(R.id.vw_focus_move).getVisibility());
			assertFrameOnFocusedItem();
			press(View.FOCUS_RIGHT);
			assertTrue(firstRow.getChildAt(1).isFocused());
			assertFrameOnFocusedItem();
			// Two presses go from row 0 to row 2; the second row-2 check shows that focus moves
			// from column 1 onto that row's only item.
			press(View.FOCUS_DOWN);
			press(View.FOCUS_DOWN);
			assertTrue(((ViewGroup) grid().getChildAt(2)).getChildAt(0).isFocused());
			assertFrameOnFocusedItem();
			press(View.FOCUS_UP);
			press(View.FOCUS_UP);
			assertEquals(firstRow, grid().findFocus().getParent());
			assertFrameOnFocusedItem();
		}
		// Once the loop ends, the grid is the one built for the last screen size.
		ViewGroup firstRow = (ViewGroup) grid().getChildAt(0);

		// Choosing it asks for the signed order and shows it with its QR code.
		firstRow.getChildAt(0).performClick();
		assertTrue(PayTestHost.await(() -> payFragment() != null && payFragment().pollTimer != null));
		// The first item's type is sent to the server as paymentTypeCode QRPAY.
		assertEquals("QRPAY", server.lastParams("/order/product").get("paymentTypeCode"));
		// Strips the label prefix to get the bare order number; before payment the server reports
		// its status as N.
		String number = text(R.id.pay_tv_order).replace("订单号：", "");
		assertEquals("N", server.status(number));
		assertTrue(text(R.id.pay_tv_subject).endsWith("：Gold"));
		assertEquals("单价：6.0元", text(R.id.pay_tv_price));
		assertEquals("数量：2", text(R.id.pay_tv_quality));
		// The unit price 6.0 times the quantity 2 gives 12.0.
		assertEquals("总价：12.0元", text(R.id.pay_tv_sumprice));
		assertEquals("用户：tv-user", text(R.id.pay_tv_username));
		assertEquals("请使用QR Pay扫描二维码完成支付", text(R.id.tv_start_scan));
		assertEquals("QR Pay", text(R.id.tv_auto_pay));
		Bitmap qr = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.pay_iv_show2dCode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// as shown: the transparent background over the view's white
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i];
		}
		// PURE_BARCODE tells ZXing the image holds only the code, so it reads the modules directly
		// without searching for finder patterns.
		assertEquals("http://api.paysdk.example/hades/pay?orderNumber=" + number, new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

		// The first poll (at once, on the Timer) is answered unpaid; then the order is paid and
		// the next tick's task runs here instead of 15 s later on the Timer.
		PayFragment fragment = payFragment();
		// Waits until the server has received a status query for this order number, which is the
		// unpaid first poll.
		assertTrue(PayTestHost.await(() -> server.lastParams("/order/status") != null
				&& number.equals(server.lastParams("/order/status").get("orderNumbers"))));
		fragment.pollTimer.cancel();
		assertTrue(results.isEmpty());
		// The order is marked paid only after that first poll, and results is still empty, so the
		// success seen next comes from the hand-run task.
		server.markPaid(number);
		new OrderPollTask(fragment, fragment.order).run();
		assertTrue(PayTestHost.await(() -> !results.isEmpty()));
		assertEquals("[paid " + number + "]", results.toString());
		assertEquals("支付成功", dialogText(R.id.tv_pay_status));
		// After reporting success, the test waits until the server shows the order's status as OC.
		assertTrue(PayTestHost.await(() -> "OC".equals(server.status(number))));
		// The screen closes 3 s after the result dialog appears.
		advance(3);
		assertTrue(pay.isFinishing());
		assertFalse(LetvPay.isPaying());
	}

	@Test
	public void resultDialogKeepsItsStatusWhenRecreated() {
		PayFragment fragment = choose();
		String number = text(R.id.pay_tv_order).replace("订单号：", "");
		assertTrue(PayTestHost.await(() -> server.lastParams("/order/status") != null
				&& number.equals(server.lastParams("/order/status").get("orderNumbers"))));
		fragment.pollTimer.cancel();
		server.markPaid(number);
		new OrderPollTask(fragment, fragment.order).run();
		assertTrue(PayTestHost.await(() -> "支付成功".equals(dialogText(R.id.tv_pay_status))));
		// the system restores the shown dialog with the recreated activity
		controller.recreate();
		// After recreate(), the controller holds a new instance, and pay must point at it; the old
		// one is destroyed.
		pay = controller.get();
		assertEquals("支付成功", dialogText(R.id.tv_pay_status));
	}

	@Test
	public void timeoutDialogButtons() {
		PayFragment fragment = choose();
		// No payment in 2 min: polling stops and the dialog asks.
		advance(120);
		// The timeout sets pollTimer back to null.
		assertNull(fragment.pollTimer);
		assertEquals("还没有收到您的付款，是否继续支付？", dialogText(R.id.autopay_textView1));
		// Continue: polling resumes and the timeout is armed again.
		fragment.retryDialog.getView().findViewById(R.id.button_poll).performClick();
		// Continue builds a new pollTimer.
		assertNotNull(fragment.pollTimer);
		assertNull(dialogText(R.id.autopay_textView1));
		// After 119 s the dialog has not yet returned, and one more second brings it back at 120
		// s, so the timeout restarts in full from the click.
		advance(119);
		assertNull(dialogText(R.id.autopay_textView1));
		advance(1);
		assertNotNull(dialogText(R.id.autopay_textView1));
		// Check: one query; still unpaid, so the failure dialog, 6000 and quit after 3 s.
		fragment.retryDialog.getView().findViewById(R.id.button_retry).performClick();
		assertTrue(PayTestHost.await(() -> !results.isEmpty()));
		assertEquals("[failed 6000]", results.toString());
		assertEquals("支付失败", dialogText(R.id.tv_pay_status));
		// The failure is reported at once, but the screen stays until 3 s have passed.
		assertFalse(pay.isFinishing());
		advance(3);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void backFromEachStep() {
		choose();
		// Back on the pay step returns to the grid (from the kept types), reporting nothing.
		pay.onBackPressed();
		// The grid returns with the shared server's two rows, without asking the server again.
		assertTrue(PayTestHost.await(() -> payFragment() == null && grid() != null && grid().getChildCount() == 2));
		assertTrue(results.isEmpty());
		assertFalse(pay.isFinishing());
		// Back on the grid gives up: 6000 and the SDK quits.
		pay.onBackPressed();
		assertEquals("[failed 6000]", results.toString());
		assertTrue(pay.isFinishing());
		// The SDK's list of open activities is empty, so the pay session has fully closed.
		assertTrue(BaseActivity.activityList.isEmpty());
		assertFalse(LetvPay.isPaying());
	}

	@Test
	public void reloadAndErrorDialogs() throws Exception {
		// Payment types over a dead network: the reload dialog; reload asks again.
		int closedPort;
		// Binding to port 0 picks a free port. Closing the socket leaves nothing listening there,
		// so every request through the proxy fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		PayTestHost.proxyTo(closedPort);
		open();
		assertTrue(PayTestHost.await(() -> "数据加载失败，请检查网络后重试".equals(dialogText(R.id.tv_load_desc))));
		// Points the proxy back at the shared server, so the reload that follows succeeds.
		PayTestHost.server();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_reload).performClick();
		assertTrue(PayTestHost.await(() -> grid().getChildCount() == 2));

		// Signed order answers HTTP 500: the reload dialog; cancelling it leaves for the grid.
		server.failNext("/order/product", 500, "server.error");
		((ViewGroup) grid().getChildAt(0)).getChildAt(1).performClick();
		assertTrue(PayTestHost.await(() -> "重新加载".equals(dialogText(R.id.bt_reload))));
		// Cancelling the dialog leaves the pay step and goes back to the grid, with nothing
		// reported.
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(PayTestHost.await(() -> payFragment() == null && grid() != null && grid().getChildCount() == 2));

		// Again, and reload this time: the order is asked for again and shown.
		server.failNext("/order/product", 500, "server.error");
		((ViewGroup) grid().getChildAt(0)).getChildAt(1).performClick();
		assertTrue(PayTestHost.await(() -> "重新加载".equals(dialogText(R.id.bt_reload))));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_reload).performClick();
		assertTrue(PayTestHost.await(() -> payFragment() != null && payFragment().pollTimer != null));
		assertEquals("WALLET", server.lastParams("/order/product").get("paymentTypeCode"));
		assertTrue(results.isEmpty());

		// Any other server error: its ErrorInfo text, and OK reports the code and quits.
		pay.onBackPressed();
		assertTrue(PayTestHost.await(() -> payFragment() == null && grid() != null && grid().getChildCount() == 2));
		// A 400 with this error code is shown as its message text, with a single confirm button in
		// place of reload.
		server.failNext("/order/product", 400, "invalid.sku");
		((ViewGroup) grid().getChildAt(0)).getChildAt(0).performClick();
		assertTrue(PayTestHost.await(() -> "sku不符合规范".equals(dialogText(R.id.tv_load_desc))));
		assertEquals("确定", dialogText(R.id.bt_reload));
		// Pressing back does not dismiss this dialog; only its button closes it, reports 4003 and
		// finishes the screen.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertNotNull(dialogText(R.id.bt_reload));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_reload).performClick();
		assertEquals("[failed 4003]", results.toString());
		assertNull(dialogText(R.id.bt_reload));
		assertTrue(pay.isFinishing());
	}
}
