/*
 * Checks how PayWayFragment handles a payment-type answer that arrives after its screen is
 * destroyed, or while it sits in a plain FragmentActivity instead of PayActivity. setUp prepares a
 * fresh host and requires initSDK to succeed. The first test holds the server's monitor so the
 * answer comes only after the screen is gone, then checks that the types were received but no grid
 * was built. The second attaches the fragment by hand with its order passed as an argument and
 * waits for grid children to appear.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.letv.tvos.paysdk.HttpClientTestRunner;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.PayTestHost;
import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.appmodule.PayActivity;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.PayServer;

/** Payment types that reach the payment-way step after its screen is gone, or in another host. */
@RunWith(HttpClientTestRunner.class)
public class PaymentTypeArrivalTest {

	private PayServer server;

	@Before
	public void setUp() {
		server = PayTestHost.host();
		// assertTrue unboxes the Boolean, so a missing answer from initSDK (null) fails here with
		// a NullPointerException.
		assertTrue(PayTestHost.ready());
	}

	@Test
	public void typesAfterTheUserLeftAreDropped() {
		final PayWayFragment step;
		synchronized (server) {
			// the stand-in answers the types once this block ends
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			// The null listener means this test only watches the fragment's state, not pay
			// results.
			LetvPay.pay(host, new LetvOrder("tv-user", "sku-gold", 1), null);
			assertTrue(PayTestHost.await(() -> shadowOf(host).peekNextStartedActivity() != null));
			ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class,
					shadowOf(host).getNextStartedActivity()).setup();
			step = (PayWayFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.pay_container);
			// Back, then pause, stop and destroy: the screen is fully gone while the types are
			// still held back.
			screen.get().onBackPressed();
			screen.pause().stop().destroy();
		}
		assertTrue(PayTestHost.await(() -> step.paymentTypes != null));
		// paymentTypes is filled in, yet scrollView has no children, so the late answer is stored
		// but never laid out.
		assertEquals(0, step.scrollView.getChildCount());
	}

	@Test
	public void hostWithoutTypeCacheStillGetsTheGrid() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PayWayFragment step = new PayWayFragment();
		Bundle arguments = new Bundle();
		// The fragment reads its order from this argument key, so the key must match exactly.
		arguments.putSerializable("LetvOrderImpl", new LetvOrder("tv-user", "sku-gold", 1));
		step.setArguments(arguments);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commit();
		assertTrue(PayTestHost.await(() -> step.scrollView != null && step.scrollView.getChildCount() > 0));
	}
}
