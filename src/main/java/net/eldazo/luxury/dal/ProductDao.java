/*
 * Stores shopping bag lines in the shopping_bag SQLite table through DBOpenHelper. Each method
 * opens a database from the helper, runs one query or change, and closes it before returning, so
 * no connection is held between calls. A bag line is identified by product id, color id and size
 * id together, and hasTheSameProduct reports the quantity stored under that key or -1 when there
 * is none. Prices are written as text and parsed back to float when read.
 */
package net.eldazo.luxury.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.utils.DBOpenHelper;

/**
 * 购物车数据
 */
public class ProductDao {
	private DBOpenHelper helper;
	public ProductDao(Context context){
		helper=new DBOpenHelper(context);
	}
	/**
	 * 获得购物车中商品列表
	 * @return 商品列表
	 */
	public ArrayList<Product> getProducts(){
		// Stays null only if rawQuery returns null; with no rows the result is an empty list.
		ArrayList<Product> pros=null;
		SQLiteDatabase db =helper.getReadableDatabase();
		Cursor c=db.rawQuery("select * from shopping_bag", null);
		if(c!=null){
			pros=new ArrayList<Product>();
			while(c.moveToNext()){
				Product pro=new Product();
				pro.setId(c.getInt(c.getColumnIndex("_id")));
				pro.setProductName(c.getString(c.getColumnIndex("product_name")));
				// Prices are stored as text by addProduct and parsed back here, e.g. stored "12.5"
				// gives 12.5f; a non-numeric value throws NumberFormatException.
				pro.setInitialPrice(Float.parseFloat(c.getString(c.getColumnIndex("initialPrice"))));
				pro.setCurrentPrice(Float.parseFloat(c.getString(c.getColumnIndex("currentPrice"))));
				pro.setColor(c.getString(c.getColumnIndex("color_name")));
				pro.setColor_id(c.getInt(c.getColumnIndex("color_id")));
				pro.setSize(c.getString(c.getColumnIndex("size_name")));
				pro.setSize_id(c.getInt(c.getColumnIndex("size_id")));
				pro.setNum(c.getInt(c.getColumnIndex("num")));
				pro.setImgurl(c.getString(c.getColumnIndex("imgurl")));
				pros.add(pro);
			}
			c.close();
		}
		db.close();
		return pros;
	}
	/**
	 * 往购物车中增加商品
	 * @param pro Product
	 * @return long
	 */
	public long addProduct(Product pro){
		SQLiteDatabase db =helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The product's own id is written as _id instead of letting SQLite assign one; color_id
		// and size_id complete the key used by the update and delete methods.
		values.put("_id", pro.getId());
		values.put("product_name", pro.getProductName());
		values.put("imgurl", pro.getImgurl());
		// The float becomes text by string concatenation, e.g. 12.5f is stored as "12.5", which
		// getProducts parses back.
		values.put("initialPrice", pro.getInitialPrice()+"");
		values.put("currentPrice", pro.getCurrentPrice()+"");
		values.put("color_name", pro.getColor());
		values.put("color_id", pro.getColor_id());
		values.put("size_name", pro.getSize());
		values.put("size_id", pro.getSize_id());
		values.put("num", pro.getNum());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		long rowId=db.insert("shopping_bag", null, values);
		db.close();
		return rowId;
	}
	/**
	 * 依据产品id，颜色id，尺寸id 更新某商品，主要是数量
	 * @param pro 商品
	 * @return int 影响的行数
	 */
	public int updateProductNum(Product pro){
		SQLiteDatabase db =helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("num", pro.getNum());
		// Only num changes; every row matching all three ids is updated, and the returned count is
		// 0 when no line matches.
		int count=db.update("shopping_bag", values, "_id=? and color_id=? and size_id=?", new String[]{pro.getId()+"",pro.getColor_id()+"",pro.getSize_id()+""});
		db.close();
		return count;
	}
	/**
	 * 依据产品id，颜色id，尺寸id 删除某商品
	 * 
	 * @param pro
	 * @return int 影响的行数
	 */
	public int removeProduct(Product pro){
		SQLiteDatabase db =helper.getWritableDatabase();
		// Uses the same three-id key as updateProductNum and returns the number of rows removed, 0
		// if none matched.
		int count=db.delete("shopping_bag","_id=? and color_id=? and size_id=?", new String[]{pro.getId()+"",pro.getColor_id()+"",pro.getSize_id()+""});
		db.close();
		return count;
	}
	/**
	 * 清空购物车
	 */
	public void removeAll() {
		SQLiteDatabase db =helper.getWritableDatabase();
		// With no where clause this removes every row in the table.
		db.execSQL("delete from shopping_bag");
		db.close();
	}
	/**
	 * 在购物车中是否存在同一个商品，同款颜色，同一个尺码
	 * @param id 商品id
	 * @param colorid 颜色id
	 * @param sizeid 尺码id
	 * @return int 存在返回购物车中商品数量 不存在返回-1
	 */
	public int hasTheSameProduct(int id,int colorid,int sizeid) {
		// -1 means not found; a found line returns its stored num instead.
		int i=-1;
		SQLiteDatabase db =helper.getReadableDatabase();
		Cursor c=db.query("shopping_bag", new String[]{"num"}, "_id=? and color_id=? and size_id=?", 
				new String[]{id+"",colorid+"",sizeid+""}, null, null, null);
		// Only the first matching row is read; the cursor is closed with the database.
		if(c!=null&&c.moveToNext()){
			i=c.getInt(c.getColumnIndex("num"));
			db.close();
		}else{
			db.close();
		}
		if(c!=null){
			c.close();
		}
		return i;
	}
}
