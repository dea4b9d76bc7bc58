/*
 * Checks MainActivity end to end under Robolectric: its fields and spinners, the saved "RATE" and
 * "RECORD" preferences, its dialogs and the intents it starts. Every test goes through start,
 * which sets the network, can seed the "userInfo" preferences, builds the activity and waits out
 * its loading. After each input, settle lets worker threads post and runs those posts before
 * anything is asserted. Online tests first call site, which routes the JVM's HTTP through a local
 * port and starts RateSite there only when given a version.
 */
package enl.com.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Each unit's road list holds its rate to every unit in list order, so 1 美元 is 32.5 台幣 and 1
	 * 台幣 is 0.03 美元; the keypad tests rest on these two numbers.
	 */
	private static final String RATE = "{\"markers\":[{\"Unit\":美元,\"road\":[{\"road\":\"1\"},{\"road\":\"32.5\"}]},"
			+ "{\"Unit\":台幣,\"road\":[{\"road\":\"0.03\"},{\"road\":\"1\"}]}]}";
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private MainActivity activity;
	private NetworkInfo offlineNetwork;

	/** Starts the app as Android does, with offlineNetwork (none or not connected) and the given saved RATE, or online. */
	private void start(String rate, boolean online) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			shadowOf(cm).setActiveNetworkInfo(offlineNetwork);
		}
		if (rate != null) {
			// The RECORD text is what offlineStartShowsTheSavedRates expects to see after the 最後更新
			// label.
			prefs().edit().putString("RATE", rate).putString("RECORD", "2026-12-01 08:00:00").commit();
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 100 settles, about 40 seconds, while the first spinner has no adapter and loading
		// is still under way. Online that means the ProgressDialog is still showing; it is an
		// AlertDialog, so dialog() can return it. Offline it means no alert has appeared yet.
		for (int i = 0; i < 100 && spinner(R.id.id_area).getAdapter() == null
				&& (online ? dialog() instanceof ProgressDialog : dialog() == null); i++) {
			settle();
		}
		settle();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Lets the app's worker threads (100 ms sleeps) post, and runs what they post. */
	private static void settle() throws InterruptedException {
		// Eight rounds of 50 ms give 400 ms of real and looper time, enough for several of those
		// sleeps.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void keys(int... positions) throws InterruptedException {
		for (int p : positions) {
			((GridView) activity.findViewById(R.id.my_grid)).performItemClick(null, p, p);
			settle();
		}
	}

	private void choose(int spinner, int item) throws InterruptedException {
		spinner(spinner).setSelection(item);
		settle();
	}

	private Spinner spinner(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Presses a button of the showing dialog; its listener runs through the main looper. */
	private static void press(int which) throws InterruptedException {
		dialog().getButton(which).performClick();
		settle();
	}

	private static String title() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
	}

	private static void site(String version) throws Exception {
		int port;
		// The port is free once this socket closes; with no version nothing listens on it, so
		// every request through the proxy fails as if the site were unreachable.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		if (version != null) {
			Class.forName("RateSite").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + port, version});
		}
		// These JVM properties send the app's plain-http requests to the local port while the
		// requests keep their own addresses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@Test
	public void onlineStartLoadsTheSiteRatesAndItsCancelEndsTheApp() throws Exception {
		site(null);
		start(null, true);
		// An unreachable site with nothing saved ends in the same prompt as having no network.
		assertEquals("無網路連線！", shadowOf(dialog()).getMessage().toString());

		site("1.0.2");
		start(null, true);
		Spinner from = spinner(R.id.id_area);
		assertEquals(10, from.getAdapter().getCount());
		assertEquals("人民幣", from.getAdapter().getItem(9));
		assertEquals(10, spinner(R.id.id_type).getAdapter().getCount());
		assertTrue(prefs().getString("RATE", "").contains("\"road\":\"151.163\""));
		assertFalse(prefs().getString("RECORD", "").isEmpty());
		assertNull(dialog());
		// To item 4 with the first unit as from: 100 × 151.163, the saved rate, gives 15116.3.
		choose(R.id.id_type, 4);
		keys(8, 13, 13);
		assertEquals("15116.3", text(R.id.Done1));

		String saved = prefs().getString("RATE", "");
		site(null);
		start(null, true);
		// A failed fetch leaves the saved rates untouched, and the spinners still show the ten
		// saved units.
		assertEquals(saved, prefs().getString("RATE", ""));
		assertEquals(10, spinner(R.id.id_area).getAdapter().getCount());

		site("1.0.2");
		// The paused executor holds AsyncTask work until runAll, so the task runs only after the
		// activity has been paused and resumed, and it must still fill the spinner.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		tasks.runAll();
		for (int i = 0; i < 100 && spinner(R.id.id_area).getAdapter() == null; i++) {
			settle();
		}
		assertEquals(10, spinner(R.id.id_area).getAdapter().getCount());

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() throws Exception {
		site("1.0.9");
		start(null, true);
		assertEquals("有新版本", title());
		// 1.0.9 brings "有新版本", whose positive button opens the store page; 1.0.2 and a missing
		// document bring no dialog.
		press(Dialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=enl.com.exchange", app.getNextStartedActivity().getDataString());

		site("1.0.2");
		start(null, true);
		assertNull(title());

		site(null);
		start(null, true);
		assertNull(title());
	}

	@Test
	public void offlineStartShowsTheSavedRates() throws Exception {
		start(RATE, false);
		assertEquals("最後更新： 2026-12-01 08:00:00", text(R.id.record));
		assertEquals(2, spinner(R.id.id_area).getAdapter().getCount());
		assertEquals("台幣", spinner(R.id.id_type).getAdapter().getItem(1));

		offlineNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		start(RATE, false);
		assertEquals(2, spinner(R.id.id_area).getAdapter().getCount());
	}

	@Test
	public void offlineStartWithNothingSavedPromptsForTheNetwork() throws Exception {
		start(null, false);
		assertEquals("無網路連線！", shadowOf(dialog()).getMessage().toString());
		// Positive opens the wireless settings and finishes; negative only finishes and starts
		// nothing.
		press(Dialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, app.getNextStartedActivity().getAction());

		start(null, false);
		press(Dialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void keypadConvertsForward() throws Exception {
		start(RATE, false);
		choose(R.id.id_type, 1);
		// Positions 8 and 13 type 1 and 0, so 100 美元 to 台幣 gives 100 × 32.5 = 3250.
		keys(8, 13, 13);
		assertEquals("3250", text(R.id.Done1));

		start("{\"markers\":[{\"Unit\":美元,\"road\":[{\"road\":\"1\"},{\"road\":\"--\"}]},"
				+ "{\"Unit\":馬克,\"road\":[{\"road\":\"-\"},{\"road\":\"1\"}]}]}", false);
		choose(R.id.id_type, 1);
		keys(8);
		// The cells "--" and "-" aren't numbers, so the other field stays empty in both
		// directions.
		assertEquals("", text(R.id.Done1));
		activity.findViewById(R.id.Done1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		keys(8);
		assertEquals("", text(R.id.Done));
	}

	@Test
	public void touchingTheSecondFieldConvertsBack() throws Exception {
		start(RATE, false);
		choose(R.id.id_type, 1);
		activity.findViewById(R.id.Done1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// After the touch, keys 10, 13, 13, 14 and 4 type 3, 0, 0, the point and 4 into Done1.
		// Done then gets 300.4 × 0.03 = 9.012, the 台幣 row's rate to 美元.
		keys(10, 13, 13, 14, 4);
		assertEquals("300.4", text(R.id.Done1));
		assertEquals("9.012", text(R.id.Done));
	}

	@Test
	public void changingEitherUnitRecomputesTheOtherField() throws Exception {
		start(RATE, false);
		// Position 9 types 2. 2 美元 to 台幣 is 65, then 台幣 to 台幣 at rate 1 gives 2.
		keys(9);
		choose(R.id.id_type, 1);
		assertEquals("65", text(R.id.Done1));
		choose(R.id.id_area, 1);
		assertEquals("2", text(R.id.Done1));
	}

	@Test
	public void keypadEditsTheField() throws Exception {
		start(RATE, false);
		// Traced: 14 types a point and 11 removes the last character, so together they leave the
		// field empty. In 1, point, point, 2 the second point is dropped. 12 flips the sign,
		// carried to Done1 at rate 1, and 3 empties both fields.
		keys(14, 11);
		assertEquals("", text(R.id.Done));
		keys(8, 14, 14, 9);
		assertEquals("1.2", text(R.id.Done));
		keys(12);
		assertEquals("-1.2", text(R.id.Done));
		assertEquals("-1.2", text(R.id.Done1));
		keys(11);
		assertEquals("-1.", text(R.id.Done));
		keys(3);
		assertEquals("", text(R.id.Done));
		assertEquals("", text(R.id.Done1));
	}

	@Test
	public void aLabelCellConvertsTheTemperature() throws Exception {
		start("{\"markers\":[{\"Unit\":攝氏,\"road\":[{\"road\":\"1\"},{\"road\":\"攝氏轉華氏\"}]},"
				+ "{\"Unit\":華氏,\"road\":[{\"road\":\"華氏轉攝氏\"},{\"road\":\"1\"}]}]}", false);
		choose(R.id.id_type, 1);
		// The label cell converts instead of multiplying: 100 攝氏 gives 100 × 9 / 5 + 32 = 212.
		keys(8, 13, 13);
		assertEquals("212", text(R.id.Done1));
	}

	@Test
	public void galleryItemsSwitchBetweenRatesAndSharing() throws Exception {
		start(RATE, false);
		keys(9);
		Gallery gallery = activity.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getCount());
		gallery.performItemClick(null, 1, 1);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.unit).getVisibility());
		gallery.performItemClick(null, 0, 0);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.unit).getVisibility());
		assertEquals("", text(R.id.Done));
		assertEquals("", text(R.id.Done1));
	}

	@Test
	public void shareSendsTheStoreLink() throws Exception {
		start(RATE, false);
		for (int id : new int[] {R.id.tvNum, R.id.btnShare}) {
			activity.findViewById(id).performClick();
			// Both views start a chooser that wraps the ACTION_SEND, which is why the test reads
			// EXTRA_INTENT.
			Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals("https://play.google.com/store/apps/details?id=enl.com.exchange", send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void storePageOpensInTheStoreAppAndNothingHappensWithoutOne() throws Exception {
		start(RATE, false);
		for (int id : new int[] {R.id.tvInfo, R.id.btnInfo}) {
			activity.findViewById(id).performClick();
			Intent view = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("market://details?id=enl.com.exchange", view.getDataString());
		}
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// handles the intent, as on a device without a store app, so the click then starts
		// nothing.
		app.checkActivities(true);
		activity.findViewById(R.id.btnInfo).performClick();
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void updateManagerPromptsForLocationSettings() throws Exception {
		start(RATE, false);
		// Both checks run on the live activity, and either button of their prompts finishes it.
		new UpdateManager(activity).checkUpdateInfo(activity);
		assertEquals("GPS 定位未開啟！", shadowOf(dialog()).getMessage().toString());
		press(Dialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());

		start(RATE, false);
		new UpdateManager(activity).checkUpdateInfo2(activity);
		assertEquals("定位未開啟！", shadowOf(dialog()).getMessage().toString());
		press(Dialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}
}
