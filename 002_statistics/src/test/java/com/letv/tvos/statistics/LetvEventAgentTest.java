package com.letv.tvos.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.letv.tvos.statistics.application.database.EventDatabase;
import com.letv.tvos.statistics.exception.LetvSdkAppkeyNotFoundException;
import com.letv.tvos.statistics.exception.LetvSdkIllageArgumentException;
import com.letv.tvos.statistics.model.CustomEvent;
import com.letv.tvos.statistics.model.Event;
import com.letv.tvos.statistics.scheduler.Ticks;
import com.letv.tvos.statistics.util.TimeSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StatsServer;

/**
 * The statistics jobs through LetvEventAgent, as a host app calls it, against the statistics stand-in.
 * Ticks stands in for the scheduler's 20 s timer.
 */
@RunWith(HttpClientTestRunner.class)
public class LetvEventAgentTest {
	private StatsServer server;
	private Application app;
	private Activity host;
	/**
	 * Saved in setUp and restored in tearDown: the crash test installs its own handler, and the
	 * agent then wraps whatever handler is current.
	 */
	private Thread.UncaughtExceptionHandler runtimeHandler;

	@Before
	public void setUp() throws Exception {
		runtimeHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The argument 120 matches the online-config test's expected interval of 120000 ms, which
		// is seconds times 1000.
		server = new StatsServer(120);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = RuntimeEnvironment.getApplication();
		// Cancels the scheduler's timer before the activity is built, so only Ticks.tick runs
		// periodic jobs.
		Ticks.takeOver();
		// A plain Activity, so building and resuming it makes no agent call; each test reports its
		// lifecycle explicitly.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts with a key in the manifest; the tests about keys replace it first.
		metaData("LetvSDKAppKey", "appkey1");
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(runtimeHandler);
		server.stop();
	}

	/**
	 * Replaces the whole application meta-data bundle, so any earlier entry is dropped; a null
	 * value leaves the bundle empty, like a manifest without the entry.
	 */
	private void metaData(String key, String value) {
		Bundle bundle = new Bundle();
		if (value != null) {
			bundle.putString(key, value);
		}
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
	}

	/**
	 * Runs the work posted to the main looper, then sleeps 5 ms so background threads can post
	 * more; rounds bounds the total wait.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Polls up to 1000 rounds, at least 5 s of sleep, and then asserts, so a condition that is
	 * never met fails the test instead of hanging it.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Pulls one field from every entry the server holds for a list, in the order the server lists
	 * them; the order matters to the assertions that compare lists.
	 */
	private List<String> received(String list, String key) {
		List<String> values = new ArrayList<String>();
		for (Map<String, Object> entry : server.received(list)) {
			values.add((String) entry.get(key));
		}
		return values;
	}

	private EventDatabase db() {
		return EventDatabase.getInstance(app);
	}

	/**
	 * Treats a null query result as empty, since queries are compared only by count.
	 */
	private static int size(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/** Rows in all five tables. */
	private int stored() {
		// The limit 500 is above any count a test reaches, so the sum counts every row.
		EventDatabase db = db();
		return size(db.queryStartupEvents(500)) + size(db.queryStartupDurEvents("", 500)) + size(db.queryCustomEvents(500, null))
				+ size(db.queryRedirectEvents(500, null)) + size(db.queryCrashEvents(500, null));
	}

	/**
	 * Waits until the startup has reached the server and no row is left, which means the resume's
	 * store-and-upload finished.
	 */
	private void resumeAndAwaitStartup() throws InterruptedException {
		LetvEventAgent.onResume(host);
		await(() -> server.received("startups").size() == 1 && stored() == 0);
	}

	/** Queue -> database: a scheduler tick stores what is queued. */
	private void tickAndAwaitStored(int rows) throws InterruptedException {
		// Ticks once, then waits for an exact total across all five tables, so each test states
		// how many rows the tick should leave.
		Ticks.tick();
		await(() -> stored() == rows);
	}

	/**
	 * One session from start to upload: each agent call queues an event, a tick stores them, and
	 * flush uploads them; the session's duration leaves only with the next session.
	 */
	@Test
	public void hostSessionReachesServerAndLeavesDatabase() throws Exception {
		resumeAndAwaitStartup();
		// The session id the startup carried; later events and the delayed duration must carry the
		// same id.
		String session = (String) server.received("startups").get(0).get("sid");
		LetvEventAgent.onEvent(host, "play");
		LetvEventAgent.onPageStart("detail");
		LetvEventAgent.onPageEnd("detail");
		LetvEventAgent.reportError(host, "boom");
		LetvEventAgent.onPause(host);
		// custom, crash, 4 redirects, and the session duration
		tickAndAwaitStored(7);
		LetvEventAgent.flush(host);
		// The open session's duration stays until a later session sends it.
		await(() -> server.received("pjumps").size() == 4 && stored() == 1);
		assertEquals(Arrays.asList("play"), received("cevents", "eid"));
		assertEquals(Arrays.asList("boom"), received("crashs", "es"));
		assertEquals(Arrays.asList(host.getClass().getName(), "detail", "detail", host.getClass().getName()), received("pjumps", "pgn"));
		assertEquals(Arrays.asList(session), received("cevents", "sid"));
		assertTrue(server.received("durs").isEmpty());

		// A negative continuation time makes the next resume start a new session even right after
		// the pause.
		new LetvEventAgent().setSessionContinueMillis(-1);
		LetvEventAgent.onResume(host);
		// The new session's start uploads the old session's duration, which empties the database.
		await(() -> server.received("durs").size() == 1 && stored() == 0);
		assertEquals(session, server.received("durs").get(0).get("sid"));
		assertEquals(2, server.received("startups").size());
		assertNotEquals(session, server.received("startups").get(1).get("sid"));
	}

	/**
	 * Pause and resume within the continuation time keep one session, with no second startup; each
	 * resume and pause still records the activity page as shown and then left.
	 */
	@Test
	public void resumeWithinContinuationKeepsSessionAndTracksActivities() throws Exception {
		resumeAndAwaitStartup();
		LetvEventAgent.onPause(host);
		LetvEventAgent.onResume(host);
		LetvEventAgent.onPause(host);
		// a new session would have stored a startup event at once
		assertEquals(0, size(db().queryStartupEvents(500)));
		// Five rows: four activity redirects and the session's duration.
		tickAndAwaitStored(5);
		LetvEventAgent.flush(host);
		await(() -> server.received("pjumps").size() == 4);
		// The types alternate shown (0) and left (1), one pair for each resume.
		assertEquals(Arrays.asList("0", "1", "0", "1"), received("pjumps", "pgt"));

		// With activity tracking off, resume and pause record no page, so only the duration row
		// follows the tick.
		LetvEventAgent.openActivityDurationTrack(false);
		new LetvEventAgent().setSessionContinueMillis(-1);
		LetvEventAgent.onResume(host);
		LetvEventAgent.onPause(host);
		await(() -> server.received("startups").size() == 2 && stored() == 0);
		// only the new session's duration was queued: no activity page
		tickAndAwaitStored(1);
		assertEquals(1, size(db().queryStartupDurEvents("", 500)));
	}

	@Test
	public void pagesCarryReferrerAndStayTime() throws Exception {
		// Page calls made before any session throw IllegalStateException.
		try {
			LetvEventAgent.onPageStart("home");
			fail();
		} catch (IllegalStateException expected) {
		}
		// Turned off so the activity's own page events do not mix with the named pages.
		LetvEventAgent.openActivityDurationTrack(false);
		resumeAndAwaitStartup();
		LetvEventAgent.onPageStart("home");
		// A start while home is open, then an end for list; the end for "nowhere", which is not
		// open, and the null start add no event.
		LetvEventAgent.onPageStart("list");
		LetvEventAgent.onPageEnd("list");
		LetvEventAgent.onPageEnd("nowhere");
		LetvEventAgent.onPageStart(null);
		// three redirects, and the open session's duration the tick updates
		tickAndAwaitStored(4);
		LetvEventAgent.flush(host);
		await(() -> server.received("pjumps").size() == 3);
		assertEquals(Arrays.asList("home", "list", "list"), received("pjumps", "pgn"));
		// The first page's referrer is "root"; the later events carry "home", the page that was
		// open when list started.
		assertEquals(Arrays.asList("root", "home", "home"), received("pjumps", "ppn"));
		assertEquals(Arrays.asList("0", "0", "1"), received("pjumps", "pgt"));
		// The leave event's stay time depends on the clock, so only its sign is checked.
		assertTrue(Long.parseLong(received("pjumps", "st").get(2)) >= 0);
	}

	/**
	 * Every custom-event overload. Label overloads put the label into the map under the key
	 * LetvEventAgent, duration overloads send their number as edur, and begin/end pairs measure
	 * their own time.
	 */
	@Test
	public void customEventsOfEveryOverload() throws Exception {
		Map<String, String> params = Collections.singletonMap("k", "v");
		LetvEventAgent.onEvent(app, "a");
		LetvEventAgent.onEvent(app, "b", "lab");
		LetvEventAgent.onEvent(app, "c", params);
		LetvEventAgent.onEvent(app, "d", 2);
		LetvEventAgent.onEvent(app, "e", "lab", 3);
		LetvEventAgent.onEventDuration(app, "f", 40);
		LetvEventAgent.onEventDuration(app, "g", "lab", 50);
		LetvEventAgent.onEventDuration(app, "h", params, 60);
		LetvEventAgent.onEventBegin(app, "i");
		LetvEventAgent.onEventEnd(app, "i");
		LetvEventAgent.onEventBegin(app, "j", "lab");
		// The end's label, lab2, not the begin's, reaches the server as ep.
		LetvEventAgent.onEventEnd(app, "j", "lab2");
		LetvEventAgent.onKVEventBegin(app, "k", params);
		// A null map at the end keeps the map given at the begin, so k still sends {"k":"v"}.
		LetvEventAgent.onKVEventEnd(app, "k", null);
		// ignored: no begin, empty ids
		LetvEventAgent.onEventEnd(app, "never");
		LetvEventAgent.onEvent(app, "");
		LetvEventAgent.onEventBegin(app, null);
		// Eleven ids, a to k; the three ignored calls add no row.
		tickAndAwaitStored(11);
		LetvEventAgent.flush(app);
		await(() -> server.received("cevents").size() == 11 && stored() == 0);
		Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> event : server.received("cevents")) {
			// Keyed by eid, since the upload order is not asserted here.
			byId.put((String) event.get("eid"), event);
		}
		assertEquals(new java.util.HashSet<String>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k")), byId.keySet());
		assertEquals(null, byId.get("a").get("ep"));
		assertEquals("{\"LetvEventAgent\":\"lab\"}", byId.get("b").get("ep"));
		assertEquals("{\"k\":\"v\"}", byId.get("c").get("ep"));
		assertEquals("{\"LetvEventAgent\":\"lab\"}", byId.get("e").get("ep"));
		assertEquals("{\"LetvEventAgent\":\"lab2\"}", byId.get("j").get("ep"));
		assertEquals("{\"k\":\"v\"}", byId.get("k").get("ep"));
		assertEquals("40", byId.get("f").get("edur"));
		assertEquals("50", byId.get("g").get("edur"));
		assertEquals("60", byId.get("h").get("edur"));
		// An event sent with a count but no duration has edur 0.
		assertEquals("0", byId.get("e").get("edur"));
		// i measured its own time between begin and end, so only its sign is checked.
		assertTrue(Long.parseLong((String) byId.get("i").get("edur")) >= 0);
	}

	@Test
	public void reportedAndUncaughtErrorsBecomeCrashEvents() throws Exception {
		List<Throwable> delegated = new ArrayList<Throwable>();
		// Installed before the agent starts, so the agent's handler wraps this one and passes the
		// crash on, as the next assertion checks.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> delegated.add(e));
		// A text report has no exception; its name becomes unknowException and the text itself
		// becomes the stack.
		LetvEventAgent.reportError(app, "bad state");
		LetvEventAgent.reportError(app, new IllegalStateException("oops"));
		RuntimeException crash = new RuntimeException("crashed");
		// Calls the current default handler, now the agent's, directly, as the runtime would on an
		// uncaught crash.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList(crash), delegated);
		// The uncaught crash is stored at once, while the two reports wait in the queue until the
		// tick.
		assertEquals(1, stored());
		tickAndAwaitStored(3);
		LetvEventAgent.flush(app);
		// Expected names: the fixed one for a text report, the class name for a reported
		// exception, and toString for the uncaught one.
		List<String> names = Arrays.asList("unknowException", IllegalStateException.class.getName(), crash.toString());
		await(() -> received("crashs", "en").containsAll(names) && stored() == 0);
		for (Map<String, Object> event : server.received("crashs")) {
			String stack = (String) event.get("es");
			// Each exception stack starts with that exception's toString line; the text report
			// carries its text unchanged.
			assertTrue(stack, stack.equals("bad state") || stack.startsWith(event.get("en").equals(crash.toString()) ? crash.toString() : "java.lang.IllegalStateException: oops"));
		}
	}

	/**
	 * The queue holds fifty events without storing them; the fifty-first stores all 51 with no
	 * tick.
	 */
	@Test
	public void fiftyQueuedEventsStayInMemoryTheFiftyFirstStoresThem() throws Exception {
		for (int i = 0; i < 50; i++) {
			LetvEventAgent.onEvent(app, "e" + i);
		}
		// Gives any pending store enough looper rounds to run, so 0 rows means none was triggered.
		idle(20);
		assertEquals(0, stored());
		LetvEventAgent.onEvent(app, "e50");
		await(() -> stored() == 51);
	}

	/**
	 * Under the real-time policy the second dispatch uploads the row the tick stored; b itself is
	 * still queued, so only a is received.
	 */
	@Test
	public void realTimePolicyUploadsOnEveryDispatch() throws Exception {
		LetvEventAgent.setDefaultReportPolicy(app, LetvEventAgent.REPORT_POLICY_REAL_TIME);
		LetvEventAgent.onEvent(app, "a");
		tickAndAwaitStored(1);
		LetvEventAgent.onEvent(app, "b");
		await(() -> received("cevents", "eid").equals(Arrays.asList("a")) && stored() == 0);
	}

	@Test
	public void intervalPolicyUploadsOnItsTick() throws Exception {
		LetvEventAgent.setReportTimeInterval(app, 20000);
		LetvEventAgent.onEvent(app, "a");
		tickAndAwaitStored(1);
		Ticks.tick();
		await(() -> received("cevents", "eid").equals(Arrays.asList("a")) && stored() == 0);
	}

	@Test
	public void failedUploadKeepsRowsAndLaunchPolicyRetriesTwice() throws Exception {
		// Every batch answers 503 until failBatches(0) is called.
		server.failBatches(503);
		LetvEventAgent.setDefaultReportPolicy(app, LetvEventAgent.REPORT_POLICY_LAUNCH);
		LetvEventAgent.onResume(host);
		// the resume's flush and the launch upload fail; two retries follow, then no more
		await(() -> server.batchRequests() == 4);
		// Sixty more rounds, at least 300 ms, show that no fifth request comes.
		idle(60);
		assertEquals(4, server.batchRequests());
		// The startup row survives all four failed uploads.
		assertEquals(1, stored());

		server.failBatches(0);
		// With batches succeeding again, flush uploads the row that was kept.
		LetvEventAgent.flush(host);
		await(() -> server.received("startups").size() >= 1 && stored() == 0);
	}

	/**
	 * The default policy makes one failed request, no retry, and keeps the row.
	 */
	@Test
	public void intervalPolicyDoesNotRetryAFailedUpload() throws Exception {
		server.failBatches(500);
		LetvEventAgent.onResume(host);
		await(() -> server.batchRequests() == 1);
		idle(60);
		assertEquals(1, server.batchRequests());
		assertEquals(1, stored());
	}

	/**
	 * The server's interval replaces the local 40000, and the launch policy stays.
	 */
	@Test
	public void onlineConfigIntervalBeatsLocalOneAndPolicyIsApplied() throws Exception {
		LetvEventAgent.setReportTimeInterval(app, 40000);
		LetvEventAgent.setDefaultReportPolicy(app, LetvEventAgent.REPORT_POLICY_LAUNCH);
		LetvEventAgent.updateOnlineConfig(app);
		await(() -> ReportConfig.reportTimeInterval == 120000);
		// Overwritten directly; dispatching an event then puts the online value back, as the next
		// assertion shows.
		ReportConfig.reportTimeInterval = 1;
		LetvEventAgent.onEvent(app, "a");
		assertEquals(120000, ReportConfig.reportTimeInterval);
		assertEquals(LetvEventAgent.REPORT_POLICY_LAUNCH, ReportConfig.reportPolicy);
	}

	/**
	 * ACTION_TIME_CHANGED starts a sync with a server clock one hour ahead; events not yet stored
	 * get a proof time of device time plus the offset.
	 */
	@Test
	public void timeChangeSyncsWithServerClock() throws Exception {
		long hour = 3600000;
		server.setClockOffset(hour);
		// stored before the sync: keeps proof time 0; queued or begun before it: adjusted
		LetvEventAgent.onEvent(app, "stored");
		tickAndAwaitStored(1);
		LetvEventAgent.onEvent(app, "before");
		LetvEventAgent.onEventBegin(app, "begun");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		await(() -> TimeSync.syncState == 2);
		// Allows 60 s of slack around the one-hour offset the server was given.
		assertTrue(Math.abs(TimeSync.timeOffset - hour) < 60000);
		LetvEventAgent.onEventEnd(app, "begun");
		LetvEventAgent.onEvent(app, "after");
		tickAndAwaitStored(4);
		LetvEventAgent.flush(app);
		await(() -> server.received("cevents").size() == 4);
		for (Map<String, Object> event : server.received("cevents")) {
			long proofTime = Long.parseLong((String) event.get("pvt"));
			if (event.get("eid").equals("stored")) {
				assertEquals(0, proofTime);
			} else {
				// Proof time minus device time equals the offset; for example, dvt t and pvt
				// t+3600000 give 3600000.
				assertEquals(TimeSync.timeOffset, proofTime - Long.parseLong((String) event.get("dvt")));
			}
		}

		// With a server clock only 60 s ahead, a date change ends with timeOffset 0.
		server.setClockOffset(60000);
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		await(() -> TimeSync.timeOffset == 0);
	}

	/**
	 * Batches fail, so nothing is uploaded; the new session's start deletes the row made 49 hours
	 * ago and keeps the one made 47 hours ago.
	 */
	@Test
	public void sessionStartPurgesRowsOlderThan48Hours() throws Exception {
		server.failBatches(500);
		CustomEvent old = new CustomEvent(0, "earlier", "old", 0, null, null);
		old.setDeviceTime(System.currentTimeMillis() - 49L * 3600000);
		CustomEvent recent = new CustomEvent(0, "earlier", "recent", 0, null, null);
		recent.setDeviceTime(System.currentTimeMillis() - 47L * 3600000);
		// Inserted straight into the database, without going through the queue.
		db().insertEvents(Arrays.<Event>asList(old, recent));
		LetvEventAgent.onResume(host);
		await(() -> size(db().queryCustomEvents(500, null)) == 1);
		idle(20);
		assertEquals("recent", db().queryCustomEvents(500, null).get(0).getEventID());
	}

	/**
	 * The key comes from setAppKey when the manifest has none; EventManager logs only after
	 * setDebugMode(true); getConfigParams returns an empty string for an unknown key.
	 */
	@Test
	public void appKeyFromCodeDebugLogAndConfigParams() throws Exception {
		metaData("LetvSDKAppKey", null);
		LetvEventAgent.setAppKey("fromCode");
		resumeAndAwaitStartup();
		assertTrue(ShadowLog.getLogsForTag("EventManager").isEmpty());
		LetvEventAgent.setDebugMode(true);
		LetvEventAgent.onEvent(host, "a");
		assertFalse(ShadowLog.getLogsForTag("EventManager").isEmpty());
		assertEquals("", LetvEventAgent.getConfigParams(app, "any"));
	}

	/**
	 * With no key anywhere, the first call throws LetvSdkAppkeyNotFoundException; a null context
	 * throws LetvSdkIllageArgumentException.
	 */
	@Test
	public void setupErrors() throws Exception {
		metaData("LetvSDKAppKey", null);
		try {
			LetvEventAgent.onResume(host);
			fail();
		} catch (LetvSdkAppkeyNotFoundException expected) {
		}
		try {
			LetvEventAgent.onPause(null);
			fail();
		} catch (LetvSdkIllageArgumentException expected) {
		}
	}

	/**
	 * A channel containing a space and "!" is rejected with IllegalArgumentException on the first
	 * agent call.
	 */
	@Test
	public void badChannelIsRejected() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("LetvSDKAppKey", "appkey1");
		bundle.putString("LetvSDKChannel", "bad channel!");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
		try {
			LetvEventAgent.onEvent(app, "a");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
