/*
 * Gives SDCardSQLiteOpenHelper an empty onCreate and onUpgrade for a file at a given path, so
 * opening the file only stamps its version and never builds or changes tables.
 */
package org.talvavex.android.scgf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The poem database when it has been moved to external storage; DBBuilder copies it there.
 * @category 数据管理
 * @type 通用
 *
 */
public class KingsaSDSQLiteHelper extends SDCardSQLiteOpenHelper {

	/**
	 * The context is not used; filename is passed on as the full path.
	 */
	public KingsaSDSQLiteHelper(Context context, String filename, int version) {
		super(filename, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
