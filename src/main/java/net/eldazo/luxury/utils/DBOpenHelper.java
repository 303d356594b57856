/*
 * Opens the local shoppingbag.db database at version 1 and, on first creation, makes the
 * shopping_bag table for bag entries. Each entry holds product, image, prices as text, color, size
 * and count; an upgrade runs no statements.
 */
package net.eldazo.luxury.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建或连接数据库 数据库名称是shoppingbag.db 数据库中表的名称是 shopping_bag
 * */

public class DBOpenHelper extends SQLiteOpenHelper {
	public DBOpenHelper(Context context) {
		super(context, "shoppingbag.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is only declared not null, not as a key, so the table itself does not reject rows
		// with the same _id.
		db.execSQL("create table if not exists shopping_bag(_id integer not null," +
				"product_name text not null," +
				"imgurl text," +
				"initialPrice text," +
				"currentPrice text," +
				"color_name text," +
				"color_id integer," +
				"size_name text," +
				"size_id integer," +
				"num integer)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
