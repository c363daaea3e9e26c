package com.example.tvhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.appmodule.PayActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.PayServer;
import standin.StatsServer;

/**
 * Runs the example host under Robolectric against the stand-ins in stubs/: the host buys one SKU
 * (the launcher chooses the first payment type and, as the buyer scanning the QR code, has the pay
 * stand-in mark the order paid), asks for unfinished orders, and is paused; then it prints what
 * the pay listener heard and the events the statistics stand-in received.
 */
@RunWith(HttpClientTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		PayServer pay = PayServer.start();
		StatsServer stats = new StatsServer(60);
		pay.addProduct("movie-hd", "HD movie", 5.0);
		// Both libraries' HTTP clients follow the JVM's proxy selector: the statistics host goes to
		// its stand-in, every other host to the pay stand-in.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				int port = uri.getHost().endsWith("tvsdk.example") ? stats.getPort() : pay.port();
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		host.buy("movie-hd", 2);
		// Robolectric records the started activity instead of launching it, so the pay screen is
		// built from its intent on the next lines.
		await(() -> shadowOf(host).peekNextStartedActivity() != null, 10);
		Intent intent = shadowOf(host).getNextStartedActivity();
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.psv_payment);
		await(() -> grid.getChildCount() > 0, 10);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		await(() -> screen.findViewById(R.id.pay_tv_order) != null && text(screen, R.id.pay_tv_order).length() > 0, 10);
		// The greedy .* keeps only the text after the last full-width colon, so "label：123"
		// becomes "123", the order number.
		String order = text(screen, R.id.pay_tv_order).replaceAll(".*：", "");
		System.out.println("order screen: " + text(screen, R.id.pay_tv_order) + ", " + text(screen, R.id.pay_tv_sumprice));
		pay.markPaid(order);
		// the next poll, every 15 s
		await(() -> !host.results.isEmpty(), 30);
		host.checkUnfinishedOrders();
		await(() -> host.results.size() > 1, 10);

		// Calling onPause directly reports the pause to the agent, which ends the session's open
		// page.
		host.onPause();
		// the scheduler stores queued events every 20 s, then flush uploads them
		await(() -> !stats.received("cevents").isEmpty() || flush(host), 45);
		for (String result : host.results) {
			System.out.println("pay listener: " + result);
		}
		for (String list : StatsServer.LISTS) {
			for (Map<String, Object> event : stats.received(list)) {
				System.out.println("statistics stand-in received " + list + ": " + event);
			}
		}
		pay.stop();
		stats.stop();
	}

	/**
	 * Uploads the stored events and returns false, so it can sit inside an || in a wait condition
	 * without ending the wait.
	 */
	private static boolean flush(HostActivity host) {
		com.letv.tvos.statistics.LetvEventAgent.flush(host);
		return false;
	}

	private static String text(PayActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the example did not get its answer in " + seconds + " s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
