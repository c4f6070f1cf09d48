/*
 * Helpers for work the app does off the main thread. waitFor alternates real sleeps with runs of
 * the paused main looper. open builds the activity an intent names and drains what its start
 * posts. pageOf reads back the HTML last given to a WebView.
 */
package org.talvavex.android.scgf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.talvavex.android.scgf.db.DBUpdateTask;

/** Shared steps of the tests: waiting for background work and the first-run database copy. */
final class TestSupport {
	private TestSupport() {
	}

	/** Lets background threads post back and runs the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// At most 200 rounds, each giving threads 20 ms of real time to post and the looper 100 ms
		// of its clock to run what is due: about 4 s before giving up.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more, so a condition met in the last round still passes.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not met in time");
	}

	/** Copies the poem database out of the assets, as the splash screen does on first run. */
	static void copyDatabase() throws Exception {
		if (!new DBUpdateTask(RuntimeEnvironment.getApplication(), false).checkAndCopyDB2())
			throw new AssertionError("database copy failed");
	}

	/** Starts the activity that the intent names, as the system would, and runs what it posts. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A null intent fails here with NullPointerException, as happens when the tapped row
		// started nothing.
		if (!type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The HTML a WebView was last given. */
	static String pageOf(WebView webView) {
		// Null before any loadDataWithBaseURL call, so callers wait for it first.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}
