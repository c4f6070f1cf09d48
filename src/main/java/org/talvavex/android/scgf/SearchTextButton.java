/*
 * A compound search bar that inflates an input field, a search button, a clear button and a hidden
 * search-type button into this LinearLayout. Search types come from three resource arrays read in
 * parallel by index. Pressing search or Enter runs beginSearch. That method either handles the
 * words "closead" or "openad" by setting the ad-closed flag in MyApplication, or passes the
 * current type and text to the registered OnSearchListener. The clear button is shown only while
 * the field has text.
 */
package org.talvavex.android.scgf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.talvavex.android.scgf.lib.SearchType;

public class SearchTextButton extends LinearLayout {
	private Context context;
	/**
	 * search_type_names, search_type_descs and search_types must be the same length, because one
	 * index is used for all three.
	 */
	private String[] search_type_names;
	private String[] search_type_descs;
	private int[] search_types;

	private Button btnSearch;
	private Button btnClear;
	private Button btnSearchType;
	private EditText txt;

	private int searchType;

	public SearchTextButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SearchTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		search_type_names = this.getResources().getStringArray(
				R.array.search_type_names);
		search_type_descs = this.getResources().getStringArray(
				R.array.search_type_descs);
		search_types = this.getResources().getIntArray(R.array.search_types);
		// Holds the first type until the ZIYIN lookup below replaces it, and requires the type
		// array to be non-empty.
		this.searchType = search_types[0];

		LayoutInflater infService = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infService.inflate(R.layout.searchtextbutton, this, true);

		btnSearchType = findViewById(R.id.btnSearchType);
		btnSearch = findViewById(R.id.btnSearch);
		btnClear = findViewById(R.id.btnClear);
		txt = findViewById(R.id.txtInput);
		btnClear.setVisibility(View.GONE);

		addListeners();

		// If ZIYIN is not in the array, getSearchTypeIndex falls back to index 0.
		this.changeSearchTypeByIndex(this.getSearchTypeIndex(SearchType.ZIYIN));

		// 关闭修改搜索类型功能
		btnSearchType.setVisibility(View.GONE);
	}

	/**
	 * A linear scan that returns the first matching index, or 0 when the type is absent, so an
	 * unknown type maps to the first entry.
	 */
	private int getSearchTypeIndex(int type) {
		int index = 0;

		for (int i = 0; i < this.search_types.length; i++) {
			if (type == search_types[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void changeSearchTypeByIndex(int index) {
		this.searchType = this.search_types[index];

		this.btnSearchType.setText(this.search_type_names[index]);
		this.txt.setHint(this.search_type_descs[index]);

	}

	/**
	 * When the user picks BUSHOU, only the field changes and gotoBushouList is called; the label,
	 * hint and text stay as they were. Any other choice clears the text, applies the type and
	 * reopens the keyboard.
	 */
	private void changeSearchTypeByIndex(int index, boolean isUser) {
		if (isUser) {
			this.searchType = this.search_types[index];
			if (this.searchType == SearchType.BUSHOU) {
				this.gotoBushouList();
			} else {
				txt.setText("");
				this.changeSearchTypeByIndex(index);
				this.openKeyboard();
			}
		} else {
			this.changeSearchTypeByIndex(index);
		}
	}

	private void gotoBushouList() {
	}

	/**
	 * Types not present in search_types are ignored, so the current type stays unchanged.
	 */
	public void setSearchType(int type) {
		boolean ok = false;

		for (int t : this.search_types) {
			if (t == type) {
				ok = true;
			}
		}

		if (ok) {
			this.changeSearchTypeByIndex(getSearchTypeIndex(type));
		}
	}

	public int getSearchType() {
		return this.searchType;
	}

	public void setDefaultSearchType() {
		int type = this.search_types[0];
		this.setSearchType(type);
	}

	private void onChangeSearchType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(this.getResources()
				.getString(R.string.select_search_type));

		// Preselects the current type in the single-choice list. Picking an item dismisses the
		// dialog and applies it as a user choice.
		int defaultIdx = getSearchTypeIndex(this.searchType);

		builder.setSingleChoiceItems(search_type_descs, defaultIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						changeSearchTypeByIndex(item, true);
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * The field gets focus first. The method returns false when the input method manager is
	 * inactive or anything throws.
	 */
	public boolean openKeyboard() {
		boolean flag = false;
		try {
			txt.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				flag = imm.showSoftInput(txt, 0);
			}

		} catch (Exception ex) {
		}
		return flag;
	}

	public boolean closeKeyboard() {
		boolean flag = false;
		try {
			InputMethodManager imm = (InputMethodManager) this.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				flag = imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
			}
		} catch (Exception ex) {
		}
		return flag;
	}

	private void addListeners() {
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				beginSearch();
			}
		});

		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt.setText("");
				openKeyboard();
			}
		});

		btnSearchType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onChangeSearchType();
			}
		});

		txt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Returning true consumes Enter, so it is not inserted into the field; only its
				// key-down searches.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						beginSearch();
					handled = true;
				} else {
					handled = false;
				}
				return handled;
			}
		});

		// Only afterTextChanged does work. It hides the clear button when the text is empty, for
		// example right after the clear button empties it, and shows it otherwise.
		txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String v = s.toString();
				if (v.length() == 0) {
					btnClear.setVisibility(View.GONE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	public interface OnSearchListener {
		// 开始搜索
		void onBeginSearch(int searchType, String word);
	}

	private OnSearchListener onSearchListener;

	public void beginSearch() {
		try {
			closeKeyboard();

			String word = txt.getText().toString();
			// The match ignores case, so "CloseAd" also closes ads. These two words never reach
			// the listener.
			if ("closead".equalsIgnoreCase(word)) {
				this.closeAd();
			} else if ("openad".equalsIgnoreCase(word)) {
				this.openAd();
			} else {
				boolean dbInSdcard = MyApplication.getInstance()
						.getDbInSdCard();

				// When the database is on external storage and that storage is in any state other
				// than mounted, the search is refused with a toast.
				if (dbInSdcard
						&& !Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					String dbmessage = getResources().getString(
							R.string.sdcard_db_not_reader);
					showToastMsg(dbmessage);
				} else {
					// An empty word is passed on as is. With no listener set, the call throws, and
					// the catch below shows the search-error toast.
					onSearchListener.onBeginSearch(searchType, word);
				}
			}
		} catch (Exception ex) {
			showToastMsg(getResources().getString(R.string.search_error));

			Log.e("ChengyuTong", ex.getMessage());
		}
	}

	/**
	 * Launches RequestAppListActivity with type "closead", which makes that screen show its
	 * ad-closed texts.
	 */
	private void closeAd() {
		MyApplication.getInstance().setAdClosed(true);
		Intent intent = new Intent(context, RequestAppListActivity.class);
		intent.putExtra("type", "closead");
		context.startActivity(intent);
	}

	private void openAd() {
		MyApplication.getInstance().setAdClosed(false);
	}

	public EditText getEditText() {
		return txt;
	}

	public String getSearchValue() {
		return txt.getText().toString();
	}

	/**
	 * Moves the cursor to the end of the new text; a null value skips that step.
	 */
	public void setSearchValue(String value) {
		txt.setText(value);
		if (value != null) {
			txt.setSelection(value.length());
		}
	}

	public void setOnSearchListener(OnSearchListener value) {
		onSearchListener = value;
	}

	public void setBtnEnabled(boolean value) {
		btnSearch.setEnabled(value);
	}

	private void showToastMsg(String msg) {
		this.showToastMsg(msg, true);
	}

	private void showToastMsg(String msg, boolean isshort) {
		int length = isshort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this.getContext(), msg, length);
		toast.show();
	}
}
