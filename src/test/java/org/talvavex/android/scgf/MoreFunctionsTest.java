/*
 * Drives MoreFunctionActivity's list of functions the way a user would and checks what each row
 * leads to: history and bookmarks, font size, database location, the about and rating pages, more
 * apps, content types and feedback. Each test starts from a freshly copied poem database and a
 * set-up activity. row finds a row by its function constant, tap clicks that row and returns the
 * intent it started, and TestSupport.open turns that intent into the next activity. Poems enter
 * history only by being opened in DisplayActivity through viewPoems, so tests that read history
 * call it first.
 */
package org.talvavex.android.scgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.KeywordAnalysis;
import org.talvavex.android.scgf.lib.RecordsManager;

@RunWith(RobolectricTestRunner.class)
public class MoreFunctionsTest {
	/**
	 * Rebuilt by setUp before every test, and once more inside the font test, so row and tap
	 * always work on the newest instance.
	 */
	private MoreFunctionActivity more;

	@Before
	public void setUp() throws Exception {
		// The copy must come before the activity is built, since its list and the screens it opens
		// read the poem database.
		TestSupport.copyDatabase();
		more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
	}

	/** The row of the given MoreFunctionListAdapter constant, laid out in the list. */
	private View row(int function) {
		ListView list = more.findViewById(R.id.morefunction_listview);
		// populateItems lays the rows out as children, so child i is the view for adapter position
		// i; without it getChildAt would return null.
		shadowOf(list).populateItems();
		// Matches on getItemId rather than on position, so the row is found wherever the function
		// sits in the list; a constant with no row fails with the AssertionError below.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemId(i) == function)
				return list.getChildAt(i);
		throw new AssertionError("no row " + function);
	}

	private Intent tap(int function) {
		ListView list = more.findViewById(R.id.morefunction_listview);
		View row = row(function);
		// The function constant is passed as the item id, matching what the adapter reports in
		// row; the returned intent is null when the click starts no activity.
		list.performItemClick(row, list.indexOfChild(row), function);
		return shadowOf(more).getNextStartedActivity();
	}

	/** Views poems in DisplayActivity, as a user would, so that they stand in history. */
	private DisplayActivity viewPoems(String... names) {
		// Stays null when no names are given; otherwise it holds the page of the last name, since
		// each build replaces it.
		DisplayActivity display = null;
		for (String name : names) {
			Intent intent = new Intent(more, DisplayActivity.class).putExtra("keyword", name);
			// setup runs create, start and resume, which is what puts the poem into history here.
			display = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
		}
		return display;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsViewedPoemsNewestFirstAndRemovesAndClearsThem() throws Exception {
		// 静夜思 is viewed last, so it must head the list.
		viewPoems("春晓", "静夜思");
		ChengyuListInfoActivity history = TestSupport.open(ChengyuListInfoActivity.class, tap(MoreFunctionListAdapter.HISOTRY));
		ListView list = history.findViewById(R.id.list_info_listview);
		shadowOf(list).populateItems();
		// The adapter counts one row beyond the records, the load-more footer, so 3 rows mean 2
		// poems.
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals("静夜思", text(list.getChildAt(0), R.id.txtNameInfo));
		// The second line of a history row shows the author and dynasty, here 李白.唐.
		assertEquals("李白.唐", text(list.getChildAt(0), R.id.txtPinyinInfo));

		// The click opens the poem again, by its name in the keyword extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent show = shadowOf(history).getNextStartedActivity();
		assertEquals(DisplayActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("静夜思", show.getStringExtra("keyword"));

		// Row 1 is 春晓, the older entry; its remove button deletes the record from the store as
		// well as from the list.
		list.getChildAt(1).findViewById(R.id.btnRemoveInfo).performClick();
		assertFalse(RecordsManager.getHistoryManager(history, true).exist("春晓"));
		assertEquals(1, list.getAdapter().getCount() - 1);

		history.findViewById(R.id.list_info_clearall).performClick();
		// Clearing asks for confirmation first; only the positive button clears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog posts before the store and the views are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, RecordsManager.getHistoryManager(history, true).getList(1, 10).size());
		// With no records left, the empty label replaces the list's action bar.
		assertEquals(View.VISIBLE, history.findViewById(R.id.list_info_resultlabel).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.list_info_actionbar).getVisibility());
	}

	@Test
	public void bookmarksPastFiftyLoadAPageMoreAfterADeleteAndRefreshReloads() {
		RecordsManager bookmarks = RecordsManager.getBookmarkManager(more, true);
		// 52 records are two more than the first page of 50 holds, so the footer must show.
		for (int i = 0; i < 52; i++) {
			Chengyu item = new Chengyu(false);
			item.setName("诗" + i);
			bookmarks.createItem(item, false);
		}
		ChengyuListInfoActivity list = TestSupport.open(ChengyuListInfoActivity.class, tap(MoreFunctionListAdapter.BOOKMARK));
		ListView listView = list.findViewById(R.id.list_info_listview);
		View footer = list.findViewById(R.id.loadMoreButton);
		assertEquals(50, listView.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		shadowOf(listView).populateItems();
		// Deleting one of the 50 shown rows leaves 51 records, 49 of them listed.
		listView.getChildAt(0).findViewById(R.id.btnRemoveInfo).performClick();
		// The next page must start after the 49 still listed: an offset of 50 would skip one
		// record and give 50 rows, not the 51 checked below.
		footer.performClick();
		assertEquals(51, listView.getAdapter().getCount() - 1);
		// With every record listed, the footer hides.
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

		bookmarks.deleteAll();
		// Refresh reloads from the store, which deleteAll emptied without the list knowing, so 0
		// rows remain.
		list.findViewById(R.id.list_info_refresh).performClick();
		assertEquals(0, listView.getAdapter().getCount() - 1);
	}

	@Test
	public void theListReopenedForHistoryAfterBookmarksShowsAndDeletesHistory() {
		// The bookmark is there to prove that the reused list shows history only and leaves
		// bookmarks alone.
		Chengyu bookmark = new Chengyu(false);
		bookmark.setName("春晓");
		RecordsManager.getBookmarkManager(more, true).createItem(bookmark, false);
		viewPoems("静夜思");
		ActivityController<ChengyuListInfoActivity> controller = Robolectric
				.buildActivity(ChengyuListInfoActivity.class, tap(MoreFunctionListAdapter.BOOKMARK)).setup();
		// The same activity instance receives the history intent through newIntent and restarts,
		// so this checks that it reloads for the new intent instead of keeping the bookmark list.
		controller.pause().stop().newIntent(tap(MoreFunctionListAdapter.HISOTRY)).restart().resume();
		ListView list = controller.get().findViewById(R.id.list_info_listview);
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals("静夜思", text(list.getChildAt(0), R.id.txtNameInfo));
		list.getChildAt(0).findViewById(R.id.btnRemoveInfo).performClick();
		assertFalse(RecordsManager.getHistoryManager(more, true).exist("静夜思"));
		assertTrue(RecordsManager.getBookmarkManager(more, true).exist("春晓"));
	}

	@Test
	public void aChosenFontSizeIsStoredAndUsedByTheNextPoemPage() {
		// The size buttons sit inside the FONTSIZE row itself and save at once: large stores 24,
		// small stores 14.
		row(MoreFunctionListAdapter.FONTSIZE).findViewById(R.id.font_setting_large).performClick();
		assertEquals(24, MyApplication.getInstance().getPreferences().getInt("fontSize", 0));
		row(MoreFunctionListAdapter.FONTSIZE).findViewById(R.id.font_setting_small).performClick();
		assertEquals(14, MyApplication.getInstance().getPreferences().getInt("fontSize", 0));
		WebView page = viewPoems("春晓").findViewById(R.id.display_webview);
		// The poem page takes its default font size from the stored value, here 14.
		assertEquals(14, page.getSettings().getDefaultFontSize());
		row(MoreFunctionListAdapter.FONTSIZE).findViewById(R.id.font_setting_large).performClick();
		// A new activity must show the stored choice, large, as checked.
		more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		assertTrue(((RadioButton) row(MoreFunctionListAdapter.FONTSIZE).findViewById(R.id.font_setting_large)).isChecked());
	}

	@Test
	public void theDatabaseMovesToExternalStorageAndBack() {
		// With external storage unmounted the move is refused with a toast, and the flag stays
		// false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row(MoreFunctionListAdapter.DBLOCATION).findViewById(R.id.dblocation_button).performClick();
		assertEquals(more.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.getInstance().getDbInSdCard());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The database's file in app storage, and its place on external storage: the external
		// directory, then getSdCardDbPath and the database name joined as they stand.
		File mobile = more.getDatabasePath(AppConfig.getInstance().getDbName());
		File sdcard = new File(Environment.getExternalStorageDirectory(),
				AppConfig.getInstance().getSdCardDbPath() + AppConfig.getInstance().getDbName());
		View row = row(MoreFunctionListAdapter.DBLOCATION);
		row.findViewById(R.id.dblocation_button).performClick();
		// The move runs in the background, so the test polls the flag.
		TestSupport.waitFor(() -> MyApplication.getInstance().getDbInSdCard());
		// After a move only one copy of the file exists.
		assertTrue(sdcard.exists());
		assertFalse(mobile.exists());
		// The button label flips to offer the way back.
		assertEquals(more.getString(R.string.move_to_mobile), text(row, R.id.dblocation_button));
		// Two hits for 庐山 show the moved file is still opened and searched.
		assertEquals(2, searchCount("庐山"));

		row.findViewById(R.id.dblocation_button).performClick();
		// Moving back must restore the app-storage file and remove the external one.
		TestSupport.waitFor(() -> !MyApplication.getInstance().getDbInSdCard());
		assertTrue(mobile.exists());
		assertFalse(sdcard.exists());
		assertEquals(2, searchCount("庐山"));
	}

	private int searchCount(String word) {
		// Checked exceptions from the manager or the search are rethrown as AssertionError, so the
		// test fails with the cause attached.
		try {
			ChengyuManager manager = new ChengyuManager(more, true, false);
			// The word is run through KeywordAnalysis before counting, so the manager gets an
			// analysed keyword, not raw text.
			return manager.getKeywordCount(new KeywordAnalysis().analysis(1, word));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aboutProRatingAndMoreAppsOpenTheirPages() {
		// The about page address comes from AppConfig.
		HtmlActivity about = TestSupport.open(HtmlActivity.class, tap(MoreFunctionListAdapter.ABOUT));
		WebView aboutView = about.findViewById(R.id.html_webview);
		assertEquals(AppConfig.getInstance().getDefaultAboutWebPage(), shadowOf(aboutView).getLastLoadedUrl());
		// Finishing the page makes it load a script that sets the version shown, here 1.0.
		shadowOf(aboutView).getWebViewClient().onPageFinished(aboutView, shadowOf(aboutView).getLastLoadedUrl());
		assertEquals("javascript:setVersion('1.0');", shadowOf(aboutView).getLastLoadedUrl());

		// A market link to the pro package is intercepted and opens ToProActivity instead of the
		// store.
		shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView,
				"market://details?id=" + AppConfig.getInstance().getProPackageName());
		ToProActivity pro = TestSupport.open(ToProActivity.class, shadowOf(about).getNextStartedActivity());
		assertEquals(AppConfig.getInstance().getToproWebPage(),
				shadowOf((WebView) pro.findViewById(R.id.html_webview)).getLastLoadedUrl());
		// Any other market link is passed on as an intent whose data is the link itself.
		shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView, "market://details?id=other.app");
		assertEquals("market://details?id=other.app", shadowOf(about).getNextStartedActivity().getDataString());
		assertEquals(ToProActivity.class.getName(), tap(MoreFunctionListAdapter.PRO).getComponent().getClassName());

		// Rating opens the store page of the app's own package.
		assertEquals("market://details?id=" + more.getPackageName(),
				tap(MoreFunctionListAdapter.RATING).getDataString());

		MoreAppsActivity apps = TestSupport.open(MoreAppsActivity.class, tap(MoreFunctionListAdapter.MOREAPP));
		ListView appList = apps.findViewById(R.id.moreapps_listview);
		shadowOf(appList).populateItems();
		// Each more_apps entry is comma-separated, and its second field is the title shown in the
		// row.
		String[] entries = more.getResources().getStringArray(R.array.more_apps);
		assertEquals(entries.length, appList.getAdapter().getCount());
		assertEquals(entries[0].split(",")[1], text(appList.getChildAt(0), R.id.default_listitem_title));
		// With activity checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which the click must turn into the app_not_found toast.
		shadowOf(more.getApplication()).checkActivities(true);
		appList.performItemClick(appList.getChildAt(0), 0, 0);
		assertEquals(more.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contentTypesAreCheckedAndDraggedAndThePageFollows() {
		ContentTypeSettingsActivity settings = TestSupport.open(ContentTypeSettingsActivity.class,
				tap(MoreFunctionListAdapter.CONTENTTYPE));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.contenttype_nopro).getVisibility());
		DragListView list = settings.findViewById(R.id.contenttype_listview);
		shadowOf(list).populateItems();
		assertEquals(settings.getString(R.string.content_origin_title),
				text(list.getChildAt(0), R.id.content_listitem_title));

		((CheckBox) list.getChildAt(0).findViewById(R.id.content_listitem_check)).performClick();
		assertEquals("CABDEF,110000", contentTypeInfo());

		drag(list, 1, 0);
		// The drag swaps the first two letters and leaves the part after the comma as it was.
		assertEquals("ACBDEF,110000", contentTypeInfo());
		String page = TestSupport.pageOf(viewPoems("春晓").findViewById(R.id.display_webview));
		// The poem page follows the stored order and shows the checked origin block.
		assertTrue(page.indexOf("div_meaning") < page.indexOf("div_origin"));
		assertTrue(page.contains("id=\"div_origin\" style=\"display:block;\""));
	}

	private static String contentTypeInfo() {
		// Null when the key was never written.
		return MyApplication.getInstance().getPreferences().getString(Defined.CONTENT_TYPE_KEY, null);
	}

	/** Presses on one row, moves onto another and lets go there. */
	private static void drag(ListView list, int from, int to) {
		// All three events share one down time, so the list takes them as a single gesture.
		long now = SystemClock.uptimeMillis();
		// Points are at the horizontal middle of the list and the vertical middle of each row, so
		// the rows must be laid out first.
		float x = list.getWidth() / 2f;
		float fromY = list.getChildAt(from).getTop() + list.getChildAt(from).getHeight() / 2f;
		float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// The move and the up come 50 and 100 ms after the down.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void theFeedbackRowAsksTheFeedbackService() {
		// The stub's count is static and only grows, so the test compares against the value before
		// the click.
		int before = FeedbackAgent.requestCount;
		more.findViewById(R.id.feedback).performClick();
		assertEquals(before + 1, FeedbackAgent.requestCount);
	}
}
