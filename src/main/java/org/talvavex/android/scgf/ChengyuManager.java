/*
 * Reads chengyu entries from a SQLite dictionary opened with getReadableDatabase. The database
 * sits either on internal storage or under the external storage directory, as MyApplication
 * reports. Keyword queries first pass through KeywordAnalysis: its result type picks a
 * KeywordSearcher from KeywordSearcherFactory, and its result keyword is what that searcher
 * queries. Single-entry lookups go through a ChengyuDAO and pass each text field through
 * ChengyuFunction.function_2, keyed by an entry id; isPro decides whether the book, recognize and
 * grammar fields are kept or set to null. autoClose decides whether each call opens its own
 * database or all calls share one cached in db until close().
 */
package org.talvavex.android.scgf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.talvavex.android.scgf.db.ChengyuDAO;
import org.talvavex.android.scgf.db.KeywordSearcher;
import org.talvavex.android.scgf.db.KeywordSearcherFactory;
import org.talvavex.android.scgf.db.KingsaSDSQLiteHelper;
import org.talvavex.android.scgf.db.KingsaSQLiteHelper;
import org.talvavex.android.scgf.lib.AnalysisResult;
import org.talvavex.android.scgf.lib.AppConfig;
import org.talvavex.android.scgf.lib.Chengyu;
import org.talvavex.android.scgf.lib.ChengyuFunction;
import org.talvavex.android.scgf.lib.KeywordAnalysis;
import org.talvavex.android.scgf.lib.OnKeywordSearchListener;

public class ChengyuManager {
	private Context context;
	private KeywordAnalysis analysis = null;
	private SQLiteDatabase db = null;
	private SQLiteDatabase prodb = null;
	private boolean autoClose = true;
	private boolean isPro;
	private ChengyuDAO dao = null;
	private ChengyuDAO prodao = null;
	/**
	 * Both helpers are built lazily on first use and kept for the life of this manager.
	 */
	private KingsaSQLiteHelper _dbhelper = null;
	private KingsaSDSQLiteHelper _sdcarddbhelper = null;

	public ChengyuManager(Context ctx, boolean autoClose, boolean isPro)
			throws Exception {
		this.autoClose = autoClose;
		context = ctx;
		this.isPro = isPro;
	}

	public AnalysisResult analysisKeyword(int listType, String keyword) {
		return getKeywordAnalysis().analysis(listType, keyword);
	}

	/**
	 * Analysis picks the searcher type, and the analysed keyword, not the raw one, is what gets
	 * searched; the overloads taking an AnalysisResult skip this step, so one result can serve
	 * both list and count queries.
	 */
	public List<Chengyu> getKeywordList(int listType, String keyword,
			int pageIndex, int pageSize) {
		AnalysisResult ar = analysisKeyword(listType, keyword);
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		return ks.getList(ar.getResultKeyword(), pageIndex, pageSize);
	}

	public List<Chengyu> getKeywordList(AnalysisResult ar, int pageIndex,
			int pageSize) {
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		return ks.getList(ar.getResultKeyword(), pageIndex, pageSize);
	}

	public void getKeywordListAsync(OnKeywordSearchListener listener,
			int token, int listType, String keyword, int pageIndex, int pageSize) {
		AnalysisResult ar = analysisKeyword(listType, keyword);
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		ks.setOnKeywordSearchListener(listener);
		ks.getListAsync(token, ar.getResultKeyword(), pageIndex, pageSize);
	}

	public void getKeywordListAsync(OnKeywordSearchListener listener,
			long token, AnalysisResult ar, int pageIndex, int pageSize) {
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		ks.setOnKeywordSearchListener(listener);
		ks.getListAsync(token, ar.getResultKeyword(), pageIndex, pageSize);
	}

	public int getKeywordCount(int listType, String keyword) {
		AnalysisResult ar = analysisKeyword(listType, keyword);
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		return ks.getCount(ar.getResultKeyword());
	}

	public int getKeywordCount(AnalysisResult ar) {
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		return ks.getCount(ar.getResultKeyword());
	}

	public void getKeywordCountAsync(OnKeywordSearchListener listener,
			long token, int listType, String keyword) {
		AnalysisResult ar = analysisKeyword(listType, keyword);
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		ks.setOnKeywordSearchListener(listener);
		ks.getCountAsync(token, ar.getResultKeyword());
	}

	public void getKeywordCountAsync(OnKeywordSearchListener listener,
			long token, AnalysisResult ar) {
		KeywordSearcher ks = getKeywordSearcher(ar.getType());
		ks.setOnKeywordSearchListener(listener);
		ks.getCountAsync(token, ar.getResultKeyword());
	}

	public Chengyu getItemByName(String name) throws Exception {
		Chengyu item = getDAO().getItemByName(name);
		if (item != null) {
			// A variant name points at a main entry, whose id then keys the text transform; for
			// example, an entry with id 120 and mainNameId 45 uses 45, and one with mainNameId 0
			// uses 120.
			int deid = item.getId();
			if (item.getMainNameId() > 0)
				deid = item.getMainNameId();

			String meaning = item.getMeaning();
			meaning = ChengyuFunction.getInstance(context).function_2(deid,
					meaning);
			item.setMeaning(meaning);

			String origin = item.getOrigin();
			origin = ChengyuFunction.getInstance(context).function_2(deid,
					origin);
			item.setOrigin(origin);

			String origindesc = item.getOrigindesc();
			origindesc = ChengyuFunction.getInstance(context).function_2(deid,
					origindesc);
			item.setOrigindesc(origindesc);

			// 如果是Pro版
			if (isPro) {
				String book = item.getBook();
				book = ChengyuFunction.getInstance(context).function_2(deid,
						book);
				item.setBook(book);

				String rec = item.getRecognize();
				rec = ChengyuFunction.getInstance(context).function_2(deid, rec);
				item.setRecognize(rec);

				String grammar = item.getGrammar();
				grammar= ChengyuFunction.getInstance(context).function_2(deid, grammar);
				item.setGrammar(grammar);
			} else {
				// Outside Pro mode these fields are cleared even when the database has values, so
				// callers see null.
				item.setBook(null);
				item.setRecognize(null);
				item.setGrammar(null);
			}
		}

		return item;
	}
	
	public Chengyu getRandomItem() throws Exception {
		Chengyu item = null;
		
		// At most six draws: count runs from 0 to 5 before each call, and the loop breaks once
		// count exceeds 5, so six null results give null.
		int count = 0;
		while (item == null) {
			if (count > 5) {
				break;
			}
			
			item = getRandomItem0();
			count = count + 1;
		}
		
		return item;
	}

	private Chengyu getRandomItem0() throws Exception {
		Chengyu item = getDAO().getRandomItem();
		if (item != null) {
			// Unlike getItemByName, the entry's own id keys the transform, and mainNameId is not
			// checked.
			int deid = item.getId();

			String meaning = item.getMeaning();
			meaning = ChengyuFunction.getInstance(context).function_2(deid,
					meaning);
			item.setMeaning(meaning);

			String origin = item.getOrigin();
			origin = ChengyuFunction.getInstance(context).function_2(deid,
					origin);
			item.setOrigin(origin);

			String origindesc = item.getOrigindesc();
			origindesc = ChengyuFunction.getInstance(context).function_2(deid,
					origindesc);
			item.setOrigindesc(origindesc);

			// 如果是Pro版
			if (isPro) {
				String book = item.getBook();
				book = ChengyuFunction.getInstance(context).function_2(deid,
						book);
				item.setBook(book);

				String rec = item.getRecognize();
				rec = ChengyuFunction.getInstance(context).function_2(deid, rec);
				item.setRecognize(rec);

				String grammar = item.getGrammar();
				grammar= ChengyuFunction.getInstance(context).function_2(deid, grammar);
				item.setGrammar(grammar);
			} else {
				item.setBook(null);
				item.setRecognize(null);
				item.setGrammar(null);
			}
		}

		return item;
	}

	public void close() {
		// Any exception while closing is swallowed; once db is closed and nulled, the next getDb
		// call opens a new handle.
		try {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
					db = null;
				}
			}

			if (prodb != null) {
				if (prodb.isOpen()) {
					prodb.close();
					prodao = null;
				}
			}
		} catch (Exception ex) {

		}
	}

	// 提供ChengyuDAO的对象
	private ChengyuDAO getDAO() throws Exception {
		// Either way a new DAO is made on each call; with autoClose off it is also kept in dao and
		// built over the cached database.
		if (autoClose)
			return new ChengyuDAO(getDb(), autoClose);
		else {
			dao = new ChengyuDAO(getDb(), autoClose);
			return dao;
		}
	}

	private SQLiteDatabase getDb() {
		SQLiteDatabase maindb = null;

		try {
			// The storage choice is read on every call; in autoClose mode each call asks the
			// helper for a readable database.
			if (dbInSdCard()) {
				if (autoClose)
					maindb = getSDCardDbhelper().getReadableDatabase();
				else {
					if (db == null) {
						db = getSDCardDbhelper().getReadableDatabase();
					}
					// Covers a cached handle that was closed elsewhere while db still refers to
					// it.
					if (!db.isOpen()) {
						db = getSDCardDbhelper().getReadableDatabase();
					}
					maindb = db;
				}
			} else {
				if (autoClose)
					maindb = getMobileDbhelper().getReadableDatabase();
				else {
					if (db == null) {
						db = getMobileDbhelper().getReadableDatabase();
					}
					if (!db.isOpen()) {
						db = getMobileDbhelper().getReadableDatabase();
					}
					maindb = db;
				}
			}
		} catch (Exception e) {
			// On failure this logs and returns null, which callers pass on as the database.
			Log.w("ChengyuTong", e.getMessage());
			maindb = null;
		}

		return maindb;
	}

	private KingsaSQLiteHelper getMobileDbhelper() throws Exception {
		if (_dbhelper == null) {
			_dbhelper = new KingsaSQLiteHelper(context);
		}

		return _dbhelper;
	}

	private KingsaSDSQLiteHelper getSDCardDbhelper() throws Exception {
		if (_sdcarddbhelper == null) {
			String dbName = AppConfig.getInstance().getDbName();
			int dbVersion = AppConfig.getInstance().getDbVersion();
			String partPath = AppConfig.getInstance().getSdCardDbPath();
			File dir = Environment.getExternalStorageDirectory();
			String path = dir.getAbsolutePath();
			// The parts are joined with no separator added, so the configured path and name must
			// carry their own slashes; the helper is built only once, so later config changes are
			// not picked up.
			String filename = path + partPath + dbName;

			_sdcarddbhelper = new KingsaSDSQLiteHelper(context, filename,
					dbVersion);
		}

		return _sdcarddbhelper;
	}

	private boolean dbInSdCard() {
		return MyApplication.getInstance().getDbInSdCard();
	}

	private KeywordAnalysis getKeywordAnalysis() {
		if (analysis == null) {
			analysis = new KeywordAnalysis();
		}

		return analysis;
	}

	private KeywordSearcher getKeywordSearcher(int keywordType) {
		// A searcher is requested from the factory on every call, with the current database handle
		// and the autoClose flag.
		if (autoClose) {
			return KeywordSearcherFactory.build(keywordType, getDb(), autoClose);
		} else {
			return KeywordSearcherFactory.build(keywordType, getDb(), autoClose);
		}
	}
}
