/*
 * Stores and reads Mall records in the mall_v1 table through the inherited _database.
 * createContentValues maps each Mall field to a named column for both insert and update. getMall
 * rebuilds a Mall from a row by column position. update, getMall and delete all select rows by
 * mallCode.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.field.model.Mall;

public class MallRepository extends Repository {
	
	public MallRepository(Context context) {
		super(context);
	}

	@Override
	public void deleteTable(){
		// A null where clause and null arguments remove every row of mall_v1.
		_database.delete("mall_v1", null, null);
	}
	
	public void insert(Mall mall){
		ContentValues values = createContentValues(mall);
		_database.insert("mall_v1", null, values);
	}
	
	protected ContentValues createContentValues(Mall mall) {
		ContentValues values = new ContentValues();
		values.put("mallid", mall.getMallID());
		values.put("mallname", mall.getMallName());
		values.put("address", mall.getMallAddress());
		values.put("mallimage", mall.getMallImage());
		values.put("latitude", mall.getLatitude());
		values.put("longitude", mall.getLongitude());
		values.put("phone", mall.getPhone());
		values.put("opentime", mall.getOpenTime());
		values.put("website", mall.getWebSite());
		values.put("updateat", mall.getUpdateat());
		values.put("mallCode", mall.getMallCode());
		return values;
	}
	
	public void update(Mall mall){
		ContentValues values = createContentValues(mall);
		// Rows are matched on mallCode, not mallid. Every column, mallCode included, is rewritten
		// from the given Mall.
		_database.update("mall_v1", values, "mallCode=?",new String[]{""+mall.getMallCode()});
	}
	
	public Mall getMall(String mallCode){
		Cursor cursor = _database.rawQuery("select * from mall_v1 where mallCode=?",new String[]{""+mallCode});
		Mall mall = null;
		if(cursor.moveToFirst()){
			mall = new Mall();
			
			// Columns are read by position 0 to 10, so this relies on mall_v1 declaring them in
			// the same order that createContentValues names them.
			mall.setMallID(cursor.getString(0));
			mall.setMallName(cursor.getString(1));
			mall.setMallAddress(cursor.getString(2));
			mall.setMallImage(cursor.getString(3));
			mall.setLatitude(cursor.getString(4));
			mall.setLongitude(cursor.getString(5));
			mall.setPhone(cursor.getString(6));
			mall.setOpenTime(cursor.getString(7));
			mall.setWebSite(cursor.getString(8));
			mall.setUpdateat(cursor.getString(9));
			mall.setMallCode(cursor.getString(10));
			
		}
		cursor.close();
		// This is null when no row has the given mallCode.
		return mall;
	}
	
	public void delete(int mallCode){
		_database.delete("mall_v1", "mallCode=?", new String[]{""+mallCode});
	}
}
