/*
 * Robolectric tests that drive DisplayActivity through MainActivity's search box and both WebView
 * clients, against a copied test database. Results arrive asynchronously, so searchAndWait polls
 * until the list has the expected rows and the count label has text. List counts subtract one for
 * the load-more footer that ListView adds. Rows are tapped after populateItems lays them out, and
 * Back is sent as a down/up key pair.
 */
package org.talvavex.android.scgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.RecordsManager;

@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The database is copied before MainActivity starts so every search runs against the test
		// data.
		TestSupport.copyDatabase();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the word into the main search box and presses search. */
	private Intent searchOnMain(String word) {
		((EditText) main.findViewById(R.id.txtInput)).setText(word);
		main.findViewById(R.id.btnSearch).performClick();
		// Null when the search only showed a message and started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private DisplayActivity searchAndWait(String word, int rows) {
		DisplayActivity display = TestSupport.open(DisplayActivity.class, searchOnMain(word));
		ListView list = display.findViewById(R.id.display_listview);
		// getCount includes the footer row, hence the -1; the label check also waits for
		// onGetCount, since the two replies can arrive in either order.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == rows
				&& ((TextView) display.findViewById(R.id.display_result)).length() > 0);
		return display;
	}

	private static String text(DisplayActivity display, int id) {
		return ((TextView) display.findViewById(id)).getText().toString();
	}

	private static void pressBack(DisplayActivity display) {
		display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void tapRow(DisplayActivity display, int position) {
		ListView list = display.findViewById(R.id.display_listview);
		// populateItems creates the child views so that getChildAt returns real rows.
		shadowOf(list).populateItems();
		// The position doubles as the id, matching ResultAdapter.getItemId.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void aSearchListsTheMatchingPoemsWithTheirAuthors() {
		DisplayActivity display = searchAndWait("庐山", 2);
		// The label shows the match count through msg_cy_count.
		assertEquals(display.getString(R.string.msg_cy_count, 2), text(display, R.id.display_result));
		ListView list = display.findViewById(R.id.display_listview);
		shadowOf(list).populateItems();
		ListItem first = (ListItem) list.getChildAt(0);
		assertEquals("望庐山瀑布", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
		// txtPinyin carries the author, because Chengyu's pinyin field holds the author.
		assertEquals("李白", ((TextView) first.findViewById(R.id.txtPinyin)).getText().toString());
		assertEquals("题西林壁", ((ListItem) list.getChildAt(1)).getChengyu().getName());
		// The page stays hidden until a row is tapped.
		assertEquals(View.GONE, display.findViewById(R.id.display_entity_box).getVisibility());

		EditText box = main.findViewById(R.id.txtInput);
		box.setText("春晓");
		// Enter in the search box also searches: a started activity and no toast show that it went
		// through.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertNotNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyAndOverlongSearchesShowTheirMessageAndOpenNothing() {
		// An empty search starts nothing and shows its message.
		assertNull(searchOnMain(""));
		assertEquals(main.getString(R.string.sm_empty), ShadowToast.getTextOfLatestToast());
		// Twenty-one characters are rejected as too long.
		assertNull(searchOnMain("一二三四五六七八九十一二三四五六七八九十一"));
		assertEquals(main.getString(R.string.sm_too_long), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedRowShowsThePoemInTheSetOrderAndGoesToHistory() {
		// A content-type setting is stored before the search; the assertions below check the
		// section order and the hidden section it produces on the page.
		main.getSharedPreferences(main.getPackageName() + "_preferences", 0).edit()
				.putString(Defined.CONTENT_TYPE_KEY, "ABCDEF,100000").commit();
		DisplayActivity display = searchAndWait("庐山", 2);
		tapRow(display, 1);

		String page = TestSupport.pageOf(display.findViewById(R.id.display_webview));
		assertTrue(page.contains("不识庐山真面目"));
		// The author and era appear joined by a dot.
		assertTrue(page.contains("苏轼.宋"));
		assertTrue(page.indexOf("div_meaning") < page.indexOf("div_origin"));
		assertTrue(page.contains("id=\"div_origin\" style=\"display:none;\""));
		assertEquals("题西林壁", text(display, R.id.title_bar_title));

		// A fresh MainActivity lists the tapped poem first in its history, as a chengyu/ link.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = again.findViewById(R.id.main_webview);
		TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(TestSupport.pageOf(webView).contains(
				"refresh.png\"></img></h4><ul id=\"listHistory\"><li><a href=\"chengyu/题西林壁\">"));
	}

	@Test
	public void bookmarkPrevNextAndBackWorkOnAPageFromTheList() {
		DisplayActivity display = searchAndWait("庐山", 2);
		// The first row is opened, so prev hits the first-record toast.
		tapRow(display, 0);
		RecordsManager bookmarks = RecordsManager.getBookmarkManager(display, true);
		View bookmark = display.findViewById(R.id.display_bookmark_btn);

		// Two clicks add the bookmark and then remove it, with the button state and the toast
		// following each change.
		bookmark.performClick();
		assertTrue(bookmarks.exist("望庐山瀑布"));
		assertTrue(bookmark.isSelected());
		assertEquals(display.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
		bookmark.performClick();
		assertFalse(bookmarks.exist("望庐山瀑布"));
		assertFalse(bookmark.isSelected());
		assertEquals(display.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());

		display.findViewById(R.id.display_prev_btn).performClick();
		assertEquals(display.getString(R.string.is_first_record), ShadowToast.getTextOfLatestToast());
		// next opens the second row; pressing it again there gives the last-record toast.
		display.findViewById(R.id.display_next_btn).performClick();
		assertEquals("题西林壁", text(display, R.id.title_bar_title));
		display.findViewById(R.id.display_next_btn).performClick();
		assertEquals(display.getString(R.string.is_last_record), ShadowToast.getTextOfLatestToast());

		// The page came from the list, so Back returns to the list and the activity stays open.
		pressBack(display);
		assertEquals(View.VISIBLE, display.findViewById(R.id.display_list_box).getVisibility());
		assertFalse(display.isFinishing());
	}

	@Test
	public void indexLinksOpenAPoemAndHanziLinksAskForTheDictionary() {
		WebView index = main.findViewById(R.id.main_webview);
		// The index's WebView client gets a percent-escaped chengyu/ link, and MainActivity starts
		// DisplayActivity for it.
		shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index,
				"file:///android_asset/chengyu/%E9%9D%99%E5%A4%9C%E6%80%9D");
		DisplayActivity display = TestSupport.open(DisplayActivity.class, shadowOf(main).getNextStartedActivity());
		WebView page = display.findViewById(R.id.display_webview);
		assertTrue(TestSupport.pageOf(page).contains("床前明月光"));
		// The page turns characters into hanzi/ links.
		assertTrue(TestSupport.pageOf(page).contains("<a href=\"talvavex://hanzi/静\">静</a>"));

		// A hanzi link, with no dictionary app installed, asks the user to install one.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "talvavex://hanzi/床");
		assertEquals(display.getString(R.string.request_zidian_install),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressBack(display);
		// This page was opened by keyword, not from the list, so Back finishes the activity.
		assertTrue(display.isFinishing());
	}

	@Test
	public void theFooterLoadsTheSecondPageAndThenHides() {
		// 55 extra rows named with the keyword push the match count past one page.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("scgf.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (int i = 0; i < 55; i++) {
			ContentValues row = new ContentValues();
			row.put("name", "庐山谣" + i);
			db.insert("poem", null, row);
		}
		db.close();
		DisplayActivity display = searchAndWait("庐山", Defined.PAGE_SIZE);
		View footer = display.findViewById(R.id.loadMoreButton);
		// A full first page makes the row count a multiple of PAGE_SIZE, so the footer shows.
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		footer.performClick();
		ListView list = display.findViewById(R.id.display_listview);
		// After the second page there are 57 rows, not a multiple of PAGE_SIZE, so the footer
		// hides.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 57);
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());
	}
}
