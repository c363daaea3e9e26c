/*
 * Makes a Robolectric test run act as the SDK's host app. It resets the static state held by
 * LetvPay and AppConfig, writes the app keys into the shadowed package's manifest meta-data, and
 * points the JVM's HTTP proxy properties at a PayServer that is started once per JVM. A test calls
 * host() in setup, then ready() to run initSDK, then placeOrder or its own flow. Each step waits
 * through await, which drives the main looper while it polls a condition. All state here is
 * static, so every test must call host() first to clear what earlier tests left behind.
 */
package com.letv.tvos.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.SignedOrderModel;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.PayServer;

/** Stands in for the host app of the SDK in 001 tests: its manifest keys, the pay server, waiting. */
public final class PayTestHost {
	/**
	 * Defaults that the no-argument host() writes into the manifest meta-data.
	 */
	public static final String APP_KEY = "hostAppKey", SECRET = "hostSecret", CALLBACK = "http://host.example/cb";

	/**
	 * Shared by every test in the JVM; server() creates it on first use and nothing here stops it.
	 */
	private static PayServer server;

	/** The pay stand-in (started once), with http.proxyHost/Port pointing at it. */
	public static synchronized PayServer server() {
		try {
			// The method is synchronized, so two callers can never start two servers.
			if (server == null) {
				server = PayServer.start();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// The proxy is set again on every call, so a test that pointed proxyTo at another port is
		// sent back to the shared server simply by calling server().
		proxyTo(server.port());
		return server;
	}

	public static void proxyTo(int port) {
		// Only the plain http.* properties are set; a port where nothing listens makes requests
		// sent through them fail to connect, which is how the reload-dialog test breaks the
		// network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** host(APP_KEY, SECRET, CALLBACK). */
	public static PayServer host() {
		return host(APP_KEY, SECRET, CALLBACK);
	}

	/**
	 * A fresh host app: clears LetvPay's static state left by earlier tests and puts the keys into
	 * the app's manifest meta-data (a null key is left out; all null: no meta-data at all).
	 */
	public static PayServer host(String appKey, String secretKey, String callbackUrl) {
		// These fields are private to LetvPay, so they are cleared by reflection; each name must
		// match a declared static field exactly, or set throws IllegalStateException.
		for (String name : new String[] { "appKey", "secretKey", "callbackUrl", "letvPaycontext", "onPayListener",
				"checkSoFileHandler", "showToastHandler" }) {
			set(name, null);
		}
		set("inited", false);
		set("writing", false);
		LetvPay.isPaying = false;
		LetvPay.requestingList.clear();
		LetvPay.needRequestList.clear();
		AppConfig.soFileExists = false;
		AppConfig.isStvPlatform = false;
		Application app = RuntimeEnvironment.getApplication();
		// The mutable PackageInfo is the one the app itself reads, so changing its metaData
		// changes what the SDK finds in the manifest.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		Bundle meta = null;
		// With all three keys null, metaData stays null rather than an empty Bundle, so a test can
		// model an app with no meta-data at all.
		if (appKey != null || secretKey != null || callbackUrl != null) {
			meta = new Bundle();
			put(meta, "LetvSDKAppKey", appKey);
			put(meta, "LetvSDKSecretKey", secretKey);
			put(meta, "LetvSDKCallbackUrl", callbackUrl);
		}
		info.applicationInfo.metaData = meta;
		return server();
	}

	/** Runs initSDK as the SDK's calls do (keys, libchecktime.so copy); its answer, null if none came. */
	public static Boolean ready() {
		// Stays null until the listener fires, which tells "no answer yet" apart from false.
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		LetvPay.initSDK(RuntimeEnvironment.getApplication(), new SdkReadyListener() {
			@Override
			public void onSdkReady(boolean success) {
				result.set(success);
			}
		});
		// await gives up after 5 s, so the returned Boolean is null if initSDK never answered.
		await(() -> result.get() != null);
		return result.get();
	}

	/**
	 * Creates an order on the pay server through the SDK's own request, with the callback URL set
	 * as PayStartCallback sets it (call ready() first); its number, null on failure.
	 */
	public static String placeOrder(LetvOrder order) {
		// An empty callback URL counts as missing, just like null.
		order.setCallbackIsNull(LetvPay.callbackUrl == null || LetvPay.callbackUrl.length() == 0);
		order.setCallback(LetvPay.callbackUrl);
		final AtomicReference<String> number = new AtomicReference<String>();
		// A one-element array because the lambda below can only capture effectively final locals.
		// It is set on both outcomes, so await returns as soon as a failure arrives instead of
		// running out the 5 s.
		final boolean[] done = { false };
		IRequest<SignedOrderModel> request = RequestMaker.getInstance().getOrderInfoRequest(order);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<SignedOrderModel>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<SignedOrderModel> r, String data) {
				// The number is set only on success; on failure or timeout placeOrder returns
				// null.
				number.set(r.getResponseObject().orderNumber);
				done[0] = true;
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<SignedOrderModel> r, String data, int errorCode) {
				done[0] = true;
			}
		});
		request.start();
		await(() -> done[0]);
		return number.get();
	}

	/** Runs the main looper (without moving its clock) until the condition holds or 5 s pass. */
	public static boolean await(BooleanSupplier condition) {
		// The deadline uses wall-clock time. idle() runs only tasks that are already due and never
		// advances the looper clock, so delayed posts are left to the tests' own idleFor.
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked again after the deadline, so the return value reflects the
			// last state seen rather than just the timeout.
			if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) {
				return condition.getAsBoolean();
			}
			try {
				// The short sleep gives network threads time to post their results between idles.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void put(Bundle meta, String key, String value) {
		// A null value leaves the key out of the Bundle entirely, so it is absent rather than
		// present with no value.
		if (value != null) {
			meta.putString(key, value);
		}
	}

	private static void set(String field, Object value) {
		try {
			Field f = LetvPay.class.getDeclaredField(field);
			f.setAccessible(true);
			// The null receiver means only static fields of LetvPay can be set here.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
