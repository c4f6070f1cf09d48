/*
 * Checks the first launch end to end, then the database check on its own. On a fresh install the
 * splash shows its first-run text while the database is copied from assets, then starts
 * MainActivity, whose page lists poems and shows no records. The second test keeps no reference to
 * the DBChecker it starts and checks that its result still arrives on the main looper.
 */
package org.talvavex.android.scgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.talvavex.android.scgf.lib.DBChecker;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallCopiesTheDatabaseAndOpensTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash text is read only once it becomes visible, and on a fresh install it must be
		// the first-run message.
		TestSupport.waitFor(() -> splash.findViewById(R.id.splashText).getVisibility() == View.VISIBLE);
		assertEquals(splash.getString(R.string.init_for_first),
				((TextView) splash.findViewById(R.id.splashText)).getText().toString());

		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		File db = splash.getDatabasePath(splash.getString(R.string.config_db_name));
		// Opening read-only checks the copied file as it stands: its version must match
		// config_db_version and its poem table must hold 6 rows.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = database.rawQuery("select count(1) from poem", null)) {
			assertEquals(splash.getResources().getInteger(R.integer.config_db_version), database.getVersion());
			assertTrue(cursor.moveToFirst());
			assertEquals(6, cursor.getInt(0));
		} finally {
			database.close();
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView webView = main.findViewById(R.id.main_webview);
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		String page = TestSupport.pageOf(webView);
		assertTrue(page.contains("<a href=\"chengyu/静夜思\">静夜思</a>"));
		// There is no history yet, so the page shows the no-record text.
		assertTrue(page.contains(main.getString(R.string.no_any_record)));
		assertNotNull(main.findViewById(R.id.main_searchtextbutton));
	}

	@Test
	public void aCheckerThatNoOneHoldsStillReportsTheFinishedCopy() throws Exception {
		// A one-element array, so the anonymous listener can store the result.
		boolean[] ready = {false};
		shadowOf(Looper.getMainLooper()).idle();
		new DBChecker(RuntimeEnvironment.getApplication(), false, new DBChecker.OnCheckDBListener() {
			public void onStartCheck(boolean showProgressDialog) {
			}

			public void onDBReady(boolean dbReady) {
				ready[0] = dbReady;
			}

			public void onHasProContext(boolean hasProContext) {
			}
		}).checkDb();
		// Waits for the copy thread's message, lets the thread end, and collects what no one holds.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		Thread.sleep(100);
		System.gc();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ready[0]);
	}
}
