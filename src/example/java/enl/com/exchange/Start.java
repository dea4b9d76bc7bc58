/*
 * Replays a scripted session of MainActivity inside one Robolectric test run, so the words given
 * to main become taps on the real layout. run reads the words twice: the first pass sets the
 * network and the HTTP proxy, and the second turns each word into one action, followed by settle
 * and a screen print from show. The fields carry state from word to word. app is null while the
 * app is closed, network keeps the device's own connection for a later open, and last keeps the
 * newest started intent.
 */
package enl.com.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test): Robolectric is the host here, and this does the host's part for
 * MainActivity and relays a user's taps given on the command line, printing the screen after each.
 * Words, in order: "offline" (first: start with no network), "proxy=PORT" (first: the app reaches
 * the stand-in site stubs/site/RateSite.java on 127.0.0.1:PORT), then any of key=N (keypad position),
 * gallery=N, from=N / to=N (the first / second spinner's item), touch=Done / touch=Done1,
 * click=ID (a view's id), dialog=positive / dialog=negative, close, open, open=offline.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private ActivityController<MainActivity> app;
	private ConnectivityManager cm;
	private NetworkInfo network;
	private Intent last;

	public static void main(String[] args) {
		// JUnitCore creates Start itself and passes it no arguments, so the words travel in a
		// system property. The exit code is 0 only when run returns without throwing.
		System.setProperty("start.words", String.join(" ", args));
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured before open can replace it with null, so a plain open after "offline" or
		// open=offline gets the connection back.
		network = cm.getActiveNetworkInfo();
		String[] words = System.getProperty("start.words").trim().split("\\s+");
		boolean offline = false;
		// This pass finishes before the first open, so the very first activity already starts
		// without network or with the proxy in place.
		for (String word : words) {
			if (word.equals("offline")) {
				offline = true;
			} else if (word.startsWith("proxy=")) {
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", word.substring(6));
			}
		}
		open(offline);
		for (String word : words) {
			// The limit of 2 splits only at the first '=': "open=offline" gives open and offline,
			// while "close" has one part and so an empty arg.
			String[] tap = word.split("=", 2);
			String arg = tap.length > 1 ? tap[1] : "";
			// Anything but plain digits gives 0, so "key=x" presses position 0 and a bare "from"
			// picks the first item.
			int n = arg.matches("\\d+") ? Integer.parseInt(arg) : 0;
			if (word.isEmpty() || word.equals("offline") || tap[0].equals("proxy")) {
				continue;
			} else if (tap[0].equals("open")) {
				open(arg.equals("offline"));
				continue;
			} else if (app == null) {
				System.out.println("? the app is closed: " + word);
				continue;
			}
			MainActivity activity = app.get();
			if (tap[0].equals("close")) {
				close();
			} else if (tap[0].equals("key")) {
				((GridView) activity.findViewById(R.id.my_grid)).performItemClick(null, n, n);
			} else if (tap[0].equals("gallery")) {
				((Gallery) activity.findViewById(R.id.gallery1)).performItemClick(null, n, n);
			} else if (tap[0].equals("from") || tap[0].equals("to")) {
				((Spinner) activity.findViewById(tap[0].equals("from") ? R.id.id_area : R.id.id_type)).setSelection(n);
			} else if (tap[0].equals("touch")) {
				view(activity, arg).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			} else if (tap[0].equals("click")) {
				view(activity, arg).performClick();
			} else if (tap[0].equals("dialog") && dialog() != null) {
				dialog().getButton(arg.equals("positive") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
			} else {
				System.out.println("? " + word);
				continue;
			}
			// 600 ms of real sleep and looper time lets background work finish and what it posts
			// to the main thread run before printing.
			settle(600);
			show(word);
		}
	}

	private void open(boolean offline) throws Exception {
		shadowOf(cm).setActiveNetworkInfo(offline ? null : network);
		app = Robolectric.buildActivity(MainActivity.class).setup();
		Spinner from = app.get().findViewById(R.id.id_area);
		// Waits at most 900 rounds of 50 ms, 45 seconds, while the first spinner has no adapter
		// and loading is still under way. Online that means a ProgressDialog is showing; it is an
		// AlertDialog, so dialog() returns it. Offline it means no alert has appeared yet.
		for (int i = 0; i < 900 && from.getAdapter() == null && (offline ? dialog() == null : dialog() instanceof ProgressDialog); i++) {
			settle(50);
		}
		settle(600);
		show(offline ? "open (no network)" : "open");
	}

	private void close() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		app.pause().stop().destroy();
		app = null;
	}

	private static View view(MainActivity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	private static void settle(long millis) throws InterruptedException {
		// Rounds up to whole 50 ms steps, so 600 gives 12 steps and 75 gives 2.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	private void show(String step) {
		System.out.println("== " + step);
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			// A chooser wraps its target in EXTRA_INTENT, so the share's ACTION_SEND is kept
			// instead of the chooser; of several started intents only the last survives.
			last = i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
		}
		// An activity finished by a dialog button is torn down here, so the following words see
		// the app as closed.
		if (app != null && app.get().isFinishing()) {
			System.out.println("app: finished");
			close();
		}
		if (app == null) {
			System.out.println("app: closed");
		} else {
			MainActivity a = app.get();
			Spinner from = a.findViewById(R.id.id_area);
			Spinner to = a.findViewById(R.id.id_type);
			System.out.println("record: " + ((TextView) a.findViewById(R.id.record)).getText());
			System.out.println("units: " + from.getSelectedItem() + " -> " + to.getSelectedItem());
			System.out.println("Done: " + ((TextView) a.findViewById(R.id.Done)).getText()
					+ "   Done1: " + ((TextView) a.findViewById(R.id.Done1)).getText());
			System.out.println("panel: " + (a.findViewById(R.id.share).getVisibility() == View.VISIBLE ? "share" : "unit"));
		}
		AlertDialog d = dialog();
		if (d != null) {
			ShadowAlertDialog s = Shadow.extract(d);
			StringBuilder buttons = new StringBuilder();
			for (int which = -1; which >= -3; which--) {
				Button b = d.getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE) {
					buttons.append(" [").append(b.getText()).append("]");
				}
			}
			System.out.println("dialog: " + s.getTitle() + " / " + s.getMessage() + buttons);
		}
		if (last != null) {
			// last is never reset, so the same intent is printed after every step until another
			// one starts.
			System.out.println("last started: " + last.toUri(0));
		}
	}
}
