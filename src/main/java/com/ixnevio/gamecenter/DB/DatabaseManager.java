/*
 * Stores one row per resource file name, with its hash and a v flag, in a single SQLite table
 * reached through one shared helper. insert replaces any row with the same file name. SelectHash
 * reads one hash back, and SelectAll returns the whole table as a JSON array.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源文件记录：文件名、hash、来源（v 0 内置，v 1 下载）
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "ixnevio_res.db";
	private static final String TABLE = "res_file";

	private static DatabaseManager instance;
	private static Context appContext;

	private DatabaseManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Callers may pass any Context, because only a different application context builds a new
		// helper.
		if (instance == null || appContext != app) {
			instance = new DatabaseManager(app);
			appContext = app;
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// file as PRIMARY KEY makes each name unique, which the replace in insert relies on.
		db.execSQL("CREATE TABLE " + TABLE + " (file TEXT PRIMARY KEY, hash TEXT, v INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String SelectHash(String file) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "hash" }, "file = ?", new String[] { file },
				null, null, null);
		try {
			// null when the file has no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void delete(String file) {
		getWritableDatabase().delete(TABLE, "file = ?", new String[] { file });
	}

	public void insert(ContentValues values) {
		// INSERT OR REPLACE: values should hold file, hash and v, and an existing row with the
		// same file is removed before the new one is written.
		getWritableDatabase().replace(TABLE, null, values);
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public JSONArray SelectAll() {
		JSONArray arr = new JSONArray();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "file", "hash", "v" }, null, null, null, null,
				null);
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				row.put("file", c.getString(0));
				row.put("hash", c.getString(1));
				row.put("v", c.getInt(2));
				arr.put(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return arr;
	}
}
