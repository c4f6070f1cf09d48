/*
 * Opens the poem database by the name and version held in AppConfig, through SQLiteOpenHelper.
 * Because create and upgrade are empty, a missing file yields an empty database and a version
 * change only restamps the file.
 */
package org.talvavex.android.scgf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.talvavex.android.scgf.lib.AppConfig;

/**
 * Open helper for the poem database in the app's database folder, where DBBuilder copies it from
 * the assets; there is nothing to create or upgrade here.
 * @category 数据管理
 * @type 通用
 *
 */
public class KingsaSQLiteHelper extends SQLiteOpenHelper {

	public KingsaSQLiteHelper(Context context) {
		super(context, AppConfig.getInstance().getDbName(), null, AppConfig.getInstance().getDbVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closing cursors and databases goes through the same helpers as the user-data database.
	 */
	public static void closeCursor(Cursor cursor) {
		UserDataDbHelper.closeCursor(cursor);
	}

	public static void closeDb(SQLiteDatabase db) {
		UserDataDbHelper.closeDb(db);
	}
}
