/*
 * Repeats SQLiteOpenHelper's open-and-version flow for any file path. The first
 * getReadableDatabase call opens the file, runs the subclass's onCreate or onUpgrade, and keeps
 * the handle for later calls. Subclasses supply only the two callbacks.
 */
package org.talvavex.android.scgf.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * Open helper for a database at an absolute path (on external storage), where SQLiteOpenHelper only
 * serves the app's own database folder.
 * @category 数据管理
 * @type 通用
 *
 */
public abstract class SDCardSQLiteOpenHelper {
	private final String path;
	private final CursorFactory factory;
	private final int version;
	/**
	 * Cached handle; a closed one is replaced by reopening on the next call.
	 */
	private SQLiteDatabase database = null;

	public SDCardSQLiteOpenHelper(String path, CursorFactory factory, int version) {
		this.path = path;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Opens the file, creating it and its folder when missing. A new file gets onCreate, an older
	 * version onUpgrade, and either is stamped with this helper's version. The handle is kept until
	 * it is closed.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// synchronized keeps two threads from opening the file at the same time.
		if (database != null && database.isOpen()) {
			return database;
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int current = db.getVersion();
		// A file newer than version gets neither callback but is still stamped with this helper's
		// version.
		if (current != version) {
			// The transaction makes the callback and the version stamp land together; if the
			// callback throws, the stamp is rolled back and the handle is not cached, so the next
			// call tries again.
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				} else if (current < version) {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}
}
