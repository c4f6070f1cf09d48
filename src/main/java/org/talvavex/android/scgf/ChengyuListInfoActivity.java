/*
 * Shows the saved history or bookmark list of chengyu, chosen by the "type" extra, fifty rows at a
 * time, with a footer button that loads more. onCreate picks a RecordsManager, finds the views,
 * wires the listeners and loads page one through toFind. The same list object is held in dataList
 * and by the adapter, so rows added by searchMoreData or removed through the adapter change both.
 * Deleting one row, clearing all and refreshing each go through the manager and then update the
 * empty label and the action bar with showRecordInfo. The manager is closed in both onStop and
 * onDestroy.
 */
package org.talvavex.android.scgf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.RecordsManager;

public class ChengyuListInfoActivity extends Activity {
	/**
	 * Rows per page; dealMoreButton takes a row count that is a positive multiple of this as a
	 * sign that more rows may exist.
	 */
	private final static int PAGE_SIZE = 50;
	private String type;
	private ListView listView;
	private TitleBar titleBar;
	private TextView lblResult;
	private Button btnClearAll;
	private Button btnRefresh;
	private ChengyuListInfoAdapter adapter;
	private RecordsManager manager;
	/**
	 * Same list instance the adapter shows, set in toFind; appending here and calling
	 * notifyDataSetChanged is how later pages appear.
	 */
	List<Chengyu> dataList;
	private ViewGroup actionBar;

	private View loadMoreView;
	private Button loadMoreButton;

	/**
	 * Set by onNewIntent and cleared in onRestart, which then rebuilds the manager and reloads
	 * from page one.
	 */
	boolean needReFind = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.list_info);

			// Parse arguments
			Intent intent = getIntent();
			// Any value other than "history", including a missing extra (null), selects bookmarks
			// here and in the title and dialog text.
			type = intent.getStringExtra("type");

			if ("history".equals(type))
				manager = RecordsManager.getHistoryManager(this, false);
			else
				manager = RecordsManager.getBookmarkManager(this, false);

			// setControls must run first, since addListeners and toFind both use the views it
			// finds.
			setControls();
			addListeners();
			toFind();
		} catch (Exception ex) {
			Log.e("ChengyuTong", ex.getMessage());
		}
	}

	private void toFind() {
		try {
			// Reads page one only; later pages come from searchMoreData.
			List<Chengyu> list = manager.getList(1, PAGE_SIZE);
			adapter = new ChengyuListInfoAdapter(this, list);
			adapter.setOnActionListener(onActionListener);
			listView.setAdapter(adapter);
			showRecordInfo();
			dataList = list;
			dealMoreButton();
		} catch (Exception ex) {
			Log.e("ChengyuTong", ex.getMessage());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that onRestart reads the type from this intent rather than from the one that
		// started the activity.
		setIntent(intent);
		needReFind = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Parse arguments
		Intent intent = getIntent();
		// The title follows the new type. After a new intent, the manager is chosen again and the
		// list reloaded, as in onCreate.
		type = intent.getStringExtra("type");
		setValues();
		if (needReFind) {
			needReFind = false;
			if ("history".equals(type))
				manager = RecordsManager.getHistoryManager(this, false);
			else
				manager = RecordsManager.getBookmarkManager(this, false);
			toFind();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Runs on every stop, while onRestart builds a new manager only when needReFind is set.
		if (manager != null)
			manager.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (manager != null)
			manager.close();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void clearAll() {
		String title = "";
		if ("history".equals(type))
			title = getResources().getString(R.string.delete_all_history);
		else
			title = getResources().getString(R.string.delete_all_bookmark);

		String positiveButtonText = getResources().getString(R.string.confirm);
		String negativeButtonText = getResources().getString(R.string.cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						manager.deleteAll();

						// adapter is still null if toFind threw during onCreate, so an empty
						// adapter is attached here instead of clearing.
						if (adapter == null) {
							adapter = new ChengyuListInfoAdapter(
									ChengyuListInfoActivity.this,
									new ArrayList<Chengyu>());
							adapter.setOnActionListener(onActionListener);
							listView.setAdapter(adapter);
						} else {
							// Empties the shared list, so dataList is emptied too.
							adapter.removeAll();
						}
						// Forced hide, because an empty list has no further pages.
						dealMoreButton(true);
						showRecordInfo();
					}
				});
		builder.setNegativeButton(negativeButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void addListeners() {
		btnClearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAll();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toFind();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Chengyu cy = (Chengyu) adapter.getItem(position);
				if (cy == null)
					return;
				Intent intent = new Intent(ChengyuListInfoActivity.this,
						DisplayActivity.class);
				// Brings an existing DisplayActivity to the front instead of stacking a new one;
				// the keyword extra is the chengyu name and source names this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("keyword", cy.getName());
				intent.putExtra("source", ChengyuListInfoActivity.class
						.getName());
				startActivity(intent);
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchMoreData();
			}
		});
	}

	private void setControls() {
		listView = findViewById(R.id.list_info_listview);
		lblResult = findViewById(R.id.list_info_resultlabel);
		btnClearAll = findViewById(R.id.list_info_clearall);
		btnRefresh = findViewById(R.id.list_info_refresh);
		titleBar = findViewById(R.id.list_info_titlebar);
		actionBar = findViewById(R.id.list_info_actionbar);

		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setTextColor(getResources().getColor(R.color.normal_color));
		loadMoreButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.general_btn_selector));
		// The footer is added before toFind sets the adapter, because ListView on older Android
		// releases only accepts footers added before setAdapter.
		listView.addFooterView(loadMoreView);

		setValues();
	}

	private void setValues() {
		String title = "";
		if ("history".equals(type))
			title = getResources().getString(R.string.title_history);
		else
			title = getResources().getString(R.string.title_bookmark);
		titleBar.setTitle(title);
	}

	private ChengyuListItemInfo.OnActionListener onActionListener = new ChengyuListItemInfo.OnActionListener() {
		public void onOpenClick(Chengyu cy) {

		}

		// Removes the row from storage by name and from the shared list; the footer is left as it
		// was.
		public void onDeleteClick(Chengyu cy) {
			manager.deleteItem(cy.getName());
			adapter.removeItem(cy);
			showRecordInfo();
		}
	};

	public void showToastMsg(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showRecordInfo() {
		// Needs adapter to be set; with no rows the result label shows and the action bar with
		// clear and refresh is hidden.
		if (adapter.getCount() == 0) {
			lblResult.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
		} else {
			lblResult.setVisibility(View.GONE);
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	private void searchMoreData() {
		try {
			loadMoreButton.setText(getResources().getString(R.string.item_busying_title));

			// Holds the count of rows shown so far.
			int currentPage = dataList.size();
			// With 50 rows shown, 49 / 50 + 2 = 2, so 100 rows are read and rows 50 to 99 are
			// kept; with 49 left after one delete it is still page 2, and the sublist starts at
			// 49.
			int nextPage = (currentPage - 1) / PAGE_SIZE + 2;
			// Pages 1 to nextPage are read again and only the rows past those shown are added, so
			// rows deleted here do not shift the next page.
			List<Chengyu> list = manager.getList(1, nextPage * PAGE_SIZE);
			// If fewer rows come back than are shown, subList throws and the catch below resets
			// the button and shows the error toast.
			list = list.subList(currentPage, list.size());
			if (list.size() != 0) {
				for (Chengyu cy : list)
					dataList.add(cy);
				adapter.notifyDataSetChanged();
				dealMoreButton();
			} else {
				// An empty tail means the last page was exactly full, so the footer is hidden.
				dealMoreButton(true);
			}
		} catch (Exception ex) {
			Log.e("ChengyuTong", ex.getMessage());
			dealMoreButton();
			showToastMsg(getResources().getString(R.string.search_error));
		}
	}

	private void dealMoreButton() {
		dealMoreButton(false);
	}

	private void dealMoreButton(boolean noMoreData) {
		try {
			// Restores the label that searchMoreData switched to its busy text.
			loadMoreButton.setText(getResources().getString(R.string.list_load_more));

			if (noMoreData)
				loadMoreView.setVisibility(View.GONE);
			else {
				int currentSize = dataList.size();
				// Example: 50 or 100 rows show the footer, while 37 or 0 rows hide it; a full last
				// page still shows it until a load returns nothing.
				int tempMod = currentSize % PAGE_SIZE;
				if (currentSize > 0 && tempMod == 0)
					loadMoreView.setVisibility(View.VISIBLE);
				else
					loadMoreView.setVisibility(View.GONE);
			}
		} catch (Resources.NotFoundException ex) {
			Log.e("ChengyuTong", ex.getMessage());
		}
	}
}
