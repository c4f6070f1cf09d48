/*
 * Runs a screen with two modes: a paged list of search results and a WebView page for one poem.
 * handleIntent picks the mode from the extras, both on create and on every new intent, and the
 * list box and entity box are toggled so only one shows. Each new search increments token, and
 * onGetCount and onGetList drop any reply whose time differs from it. A slow reply from an earlier
 * search therefore never mixes into the new list. dataList feeds both the adapter and the
 * previous/next buttons, and currentItem is what the bookmark button acts on.
 */
package org.talvavex.android.scgf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.talvavex.android.scgf.lib.AdRotation;
import org.talvavex.android.scgf.lib.AdditionalHtmlProcessor;
import org.talvavex.android.scgf.lib.AnalysisResult;
import org.talvavex.android.scgf.lib.AnalysisResultMessageBuilder;
import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.ChengyuHtmlBuilder;
import org.talvavex.android.scgf.lib.CnChengyuHtmlBuilder;
import org.talvavex.android.scgf.lib.Defined;
import org.talvavex.android.scgf.lib.Helper;
import org.talvavex.android.scgf.lib.KeywordAnalysis;
import org.talvavex.android.scgf.lib.OnKeywordSearchListener;
import org.talvavex.android.scgf.lib.RecordsManager;
import org.talvavex.android.scgf.lib.TwChengyuHtmlBuilder;

/**
 * Shows a search's result list ("analysis_result" extra) or one poem's page ("keyword" extra). A
 * running screen gets later searches and links through onNewIntent.
 */
public class DisplayActivity extends Activity implements SearchTextButton.OnSearchListener,
		OnKeywordSearchListener {

	private TitleBar titleBar;
	private SearchTextButton searchTextButton;
	private View listBox;
	private View entityBox;
	private TextView lblResult;
	private ListView listView;
	private WebView webView;
	private Button btnBookmark;
	private View loadMoreView;
	private Button loadMoreButton;

	private Helper helper;
	private ChengyuManager manager;
	private RecordsManager historyManager;
	private RecordsManager bookmarkManager;
	private AdditionalHtmlProcessor additionalHtmlProcessor;
	private AdRotation adRotation;

	/**
	 * The search that filled dataList; loadMore reuses it to ask for the following pages.
	 */
	private AnalysisResult analysisResult;
	/**
	 * Message for the current search, put back as the title each time showListBox brings the list
	 * back.
	 */
	private String listTitle = "";
	/**
	 * Rows loaded so far, in page order; pages are appended and the list is cleared only when a
	 * new search starts.
	 */
	private final List<Chengyu> dataList = new ArrayList<Chengyu>();
	private ResultAdapter adapter;
	/** Identifies the current search; replies carrying another token are stale. */
	private long token = 0;
	/**
	 * Poem on the page; null until showEntity succeeds, which is why showRelated and
	 * toggleBookmark check it.
	 */
	private Chengyu currentItem;
	/** Whether the shown page was opened from the result list, so Back returns to it. */
	private boolean entityFromList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_activity);
		helper = new Helper(this);
		historyManager = RecordsManager.getHistoryManager(this, true);
		bookmarkManager = RecordsManager.getBookmarkManager(this, true);
		// A failed manager construction is only logged, so the screen still opens.
		try {
			manager = new ChengyuManager(this, false, MyApplication.getInstance().hasProContext());
		} catch (Exception e) {
			Log.e(Defined.DEBUG_CAT, "" + e.getMessage());
		}
		// Views are looked up before listeners are attached and before handleIntent writes into
		// them.
		setControls();
		addListeners();
		showAd();
		// The launching intent is handled last, once the manager, views and ad are in place.
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent instead of the one that created
		// the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page takes the stored font size here, so a size chosen in More functions shows on
		// return.
		MyApplication.getInstance().resetPreferencesValue();
		// Applied on every resume, so a font size changed on another screen takes effect when the
		// user comes back here.
		webView.getSettings().setDefaultFontSize(MyApplication.getInstance().getFontSize());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adRotation exists only when showAd passed all its checks.
		if (adRotation != null)
			adRotation.destroy();
		if (manager != null)
			manager.close();
	}

	private void handleIntent(Intent intent) {
		// A result extra wins when both extras are present; with neither, the screen keeps what it
		// already shows.
		AnalysisResult result = (AnalysisResult) intent.getSerializableExtra("analysis_result");
		String keyword = intent.getStringExtra("keyword");
		if (result != null) {
			showList(result);
		} else if (keyword != null) {
			// A page opened directly is not tied to the list, so Back leaves the activity instead
			// of returning to a list.
			entityFromList = false;
			showEntity(keyword);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setControls() {
		titleBar = findViewById(R.id.display_titlebar);
		searchTextButton = findViewById(R.id.display_searchtextbutton);
		listBox = findViewById(R.id.display_list_box);
		entityBox = findViewById(R.id.display_entity_box);
		lblResult = findViewById(R.id.display_result);
		listView = findViewById(R.id.display_listview);
		webView = findViewById(R.id.display_webview);
		btnBookmark = findViewById(R.id.display_bookmark_btn);

		// The footer is added before setAdapter, which older platform versions require, and starts
		// hidden; onGetList shows it only when another page may exist.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = loadMoreView.findViewById(R.id.loadMoreButton);
		listView.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		adapter = new ResultAdapter();
		listView.setAdapter(adapter);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Every link click on the page goes to MyWebClient.
		webView.setWebViewClient(new MyWebClient());
	}

	private void addListeners() {
		searchTextButton.setOnSearchListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer row sits at position dataList.size(), so a click on it opens nothing
				// here; its button does the loading.
				if (position < dataList.size()) {
					entityFromList = true;
					showEntity(dataList.get(position).getName());
				}
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		findViewById(R.id.display_prev_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRelated(-1);
			}
		});
		findViewById(R.id.display_next_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRelated(1);
			}
		});
		btnBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleBookmark();
			}
		});
	}

	/**
	 * Same checks as MainActivity's search: an invalid keyword only shows its message.
	 */
	@Override
	public void onBeginSearch(int searchType, String value) {
		AnalysisResult result = new KeywordAnalysis().analysis(searchType, value);
		AnalysisResultMessageBuilder messageBuilder = new AnalysisResultMessageBuilder(this, result);
		if (messageBuilder.hasError()) {
			helper.showToastMsg(messageBuilder.getMessage());
		} else {
			// The box is cleared only for a search that goes ahead, so an invalid entry stays for
			// editing.
			searchTextButton.setSearchValue("");
			showList(result);
		}
	}

	private void showList(AnalysisResult result) {
		analysisResult = result;
		// Incrementing token before the requests makes any reply still in flight for the previous
		// search stale.
		token++;
		listTitle = new AnalysisResultMessageBuilder(this, result).getMessage();
		// Old rows, count label and footer are cleared at once, so nothing from the earlier search
		// stays visible while the replies are pending.
		dataList.clear();
		adapter.notifyDataSetChanged();
		lblResult.setText("");
		loadMoreView.setVisibility(View.GONE);
		showListBox();
		// Count and first page go out with the same token; either can arrive first, and each one
		// updates only its own view.
		manager.getKeywordCountAsync(this, token, result);
		manager.getKeywordListAsync(this, token, result, 1, Defined.PAGE_SIZE);
	}

	private void loadMore() {
		// The busy text stays until a reply with the current token arrives in onGetList.
		loadMoreButton.setText(getResources().getString(R.string.item_busying_title));
		// Pages are 1-based and the footer shows only when the row count is a multiple of
		// PAGE_SIZE. With PAGE_SIZE rows loaded, (PAGE_SIZE-1)/PAGE_SIZE is 0, giving page 2; with
		// twice PAGE_SIZE rows it gives page 3.
		int nextPage = (dataList.size() - 1) / Defined.PAGE_SIZE + 2;
		manager.getKeywordListAsync(this, token, analysisResult, nextPage, Defined.PAGE_SIZE);
	}

	@Override
	public void onGetCount(long time, int listSize) {
		if (time != token)
			return;
		// Zero matches shows the not-found message instead of a count.
		if (listSize == 0)
			lblResult.setText(getResources().getString(R.string.search_not_found));
		else
			lblResult.setText(getResources().getString(R.string.msg_cy_count, listSize));
	}

	@Override
	public void onGetList(long time, List<Chengyu> searchValues) {
		if (time != token)
			return;
		// The label is reset before the empty check, so a page that comes back empty still clears
		// the busy text.
		loadMoreButton.setText(getResources().getString(R.string.list_load_more));
		// An empty page means the previous page was the last full one, so the footer hides and no
		// rows change.
		if (searchValues.size() == 0) {
			loadMoreView.setVisibility(View.GONE);
			return;
		}
		// With a full first page the footer shows; when a later page returns fewer rows, the total
		// is no longer a multiple and the footer hides.
		dataList.addAll(searchValues);
		adapter.notifyDataSetChanged();
		// The footer shows for a non-empty multiple of the page size, as in ChengyuListInfoActivity.
		boolean mayHaveMore = dataList.size() % Defined.PAGE_SIZE == 0;
		loadMoreView.setVisibility(mayHaveMore ? View.VISIBLE : View.GONE);
	}

	private void showEntity(String name) {
		Chengyu item = null;
		try {
			// A lookup failure is logged and then handled the same way as a name that is not
			// found.
			item = manager.getItemByName(name);
		} catch (Exception e) {
			Log.e(Defined.DEBUG_CAT, "" + e.getMessage());
		}
		// The toast leaves whatever was showing, list or page, unchanged.
		if (item == null) {
			helper.showToastMsg(getResources().getString(R.string.entity_not_found));
			return;
		}
		ChengyuHtmlBuilder builder;
		// The edition in AppConfig decides which builder makes the page.
		if (AppConfig.getInstance().isTwContent())
			builder = new TwChengyuHtmlBuilder();
		else
			builder = new CnChengyuHtmlBuilder();
		builder.setAddHtml(MyApplication.getInstance().getAddHtml(this));
		builder.setContentInfoString(MyApplication.getInstance().getPreferences()
				.getString(Defined.CONTENT_TYPE_KEY, Defined.DEFAULT_CONTENT_TYPE_INFO));
		// genernate fills the item's HTML, which the next line reads back through getHtml.
		builder.genernate(item);
		// The base URL lets relative links and assets in the page resolve; clicks on those links
		// come back through MyWebClient.
		webView.loadDataWithBaseURL(AppConfig.getInstance().getBaseUrl(), item.getHtml(),
				"text/html", "utf-8", null);

		currentItem = item;
		titleBar.setTitle(item.getName());
		// Every page shown is recorded in history, including pages reached through prev/next and
		// through links.
		historyManager.createItem(item, false);
		// The button state is read from the bookmark store for the new poem.
		btnBookmark.setSelected(bookmarkManager.exist(item.getName()));
		listBox.setVisibility(View.GONE);
		entityBox.setVisibility(View.VISIBLE);
	}

	private void showListBox() {
		titleBar.setTitle(listTitle);
		entityBox.setVisibility(View.GONE);
		listBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the row before (-1) or after (1) the shown poem in the loaded result list.
	 */
	private void showRelated(int step) {
		// index stays -1 when no poem is shown or the shown poem, such as one opened from a link,
		// is not among the loaded rows.
		int index = -1;
		for (int i = 0; currentItem != null && i < dataList.size(); i++) {
			if (dataList.get(i).getName().equals(currentItem.getName())) {
				index = i;
				break;
			}
		}
		int target = index + step;
		// Example with two rows and the first one shown: step -1 gives target -1 and the
		// first-record toast, while step 1 gives 1 and opens the second row. A poem not in the
		// list gets the toast for whichever direction was pressed.
		if (index < 0 || target < 0 || target >= dataList.size()) {
			helper.showToastMsg(getResources().getString(
					step < 0 ? R.string.is_first_record : R.string.is_last_record));
		} else {
			// Set before showEntity so that Back from the new page still returns to the list.
			entityFromList = true;
			showEntity(dataList.get(target).getName());
		}
	}

	private void toggleBookmark() {
		if (currentItem == null)
			return;
		String name = currentItem.getName();
		if (bookmarkManager.exist(name)) {
			bookmarkManager.deleteItem(name);
			helper.showToastMsg(getResources().getString(R.string.bookmark_removed));
		} else {
			bookmarkManager.createItem(currentItem, false);
			helper.showToastMsg(getResources().getString(R.string.bookmark_added));
		}
		// The selected state is read back from the store after the change instead of being
		// flipped.
		btnBookmark.setSelected(bookmarkManager.exist(name));
	}

	private void showAd() {
		// No banner is made when the config has a no-ad context, ads were closed, or the banner
		// setting is off; adRotation then stays null.
		if (AppConfig.getInstance().isNoAdContext() || MyApplication.getInstance().getAdClosed()
				|| !MyApplication.getInstance().isShowUmengBannerAd(this))
			return;
		ViewGroup adBox = findViewById(R.id.display_ad);
		adRotation = new AdRotation(this, adBox,
				MyApplication.getInstance().getAdRotationJsonString(this));
		adRotation.loadAd();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a page reached from the list only swaps back to the list and consumes the key;
		// in every other case the default Back behaviour finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && entityFromList
				&& entityBox.getVisibility() == View.VISIBLE) {
			entityFromList = false;
			showListBox();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Poem links show here, hanzi links go to the dictionary app, web and market links leave the app.
	 */
	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// A null URL becomes empty and falls through to the else branch, where it matches
				// neither path and is ignored.
				if (url == null)
					url = "";
				String lower = url.toLowerCase();
				// http, https and market links are counted, then leave the app: a link naming the
				// pro package, compared case-insensitively, opens ToProActivity, and any other
				// link becomes an ACTION_VIEW.
				if (lower.startsWith("http") || lower.startsWith("market")) {
					if (additionalHtmlProcessor == null)
						additionalHtmlProcessor = new AdditionalHtmlProcessor(DisplayActivity.this);
					additionalHtmlProcessor.addUrlClickTimes(url);
					String pro = AppConfig.getInstance().getProPackageName();
					if (pro != null && lower.indexOf(pro.toLowerCase()) >= 0) {
						startActivity(new Intent(DisplayActivity.this, ToProActivity.class));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} else {
					String[] arr = URLDecoder.decode(url, "utf-8").split("[/]+");
					String keyword = arr[arr.length - 1];
					// The path words are matched in the lower-cased, undecoded URL; a link with
					// neither word does nothing.
					if (lower.indexOf("chengyu/") >= 0) {
						showEntity(keyword);
					} else if (lower.indexOf("hanzi/") >= 0) {
						helper.openZidianActivity(keyword);
					}
				}
			} catch (Exception e) {
				// Any failure, such as no activity for the view intent or a bad escape, is logged
				// and the click is dropped.
				Log.e(Defined.DEBUG_CAT, "shouldOverrideUrlLoading!" + e.getMessage());
			}
			// Always true, so the WebView never navigates by itself; every link is handled here or
			// ignored.
			return true;
		}
	}

	/**
	 * Rows of the result list, one ListItem each.
	 */
	private class ResultAdapter extends BaseAdapter {
		public int getCount() {
			// ListView wraps this adapter to add the footer, so this count covers poems only.
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled row is reused when it is a ListItem; otherwise a new one is made.
			ListItem item = convertView instanceof ListItem ? (ListItem) convertView
					: new ListItem(DisplayActivity.this);
			item.setChengyu(dataList.get(position));
			return item;
		}
	}
}
