/*
 * Maintains the deal_outlet_v1 link table, which pairs a deal id with an outlet id.
 * DealDetailRepository joins on this table to find an outlet's deals. Overloads that take a
 * SQLiteDatabase write or delete through the caller's handle instead of _database. The static
 * createContentValues builds an insert row without needing a repository instance.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DealOutletRepository extends Repository {

    public DealOutletRepository(Context context) {
        super(context);
    }

    /**
     * No check for an existing pair is made, so adding the same pair twice issues two inserts.
     */
    public void addDealOutlet(String id, String outletid) {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", id);
        newLogValues.put("outletid", outletid);

        _database.insert("deal_outlet_v1", null, newLogValues);
    }

    public void addDealOutlet(String id, String outletid, SQLiteDatabase db) {
        ContentValues newLogValues = createContentValues(id, outletid);

        db.insert("deal_outlet_v1", null, newLogValues);
    }

    /**
     * Static, so code holding only a SQLiteDatabase can build the same id and outletid row.
     */
    public static ContentValues createContentValues(String id, String outletid){
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", id);
        newLogValues.put("outletid", outletid);

        return newLogValues;
    }

    /**
     * Reads column 1 of each matching row as the outlet id; a deal with no links yields an empty
     * list.
     */
    public ArrayList<String> GetOutletIDs(String dealID) {
        ArrayList<String> arrayList = new ArrayList<String>();
        String strSQLFilter = "id=?";
        String[] strSQLArgs = {dealID};

        Cursor c = _database.rawQuery("select * from deal_outlet_v1 where " + strSQLFilter, strSQLArgs);
        if (c.moveToFirst()) {
            do{
                arrayList.add(c.getString(1));
            }while (c.moveToNext());
        }

        c.close();

        return arrayList;
    }
    /**
     * Parameters come outlet first, but whereArgs put DealID first to match the order of the
     * placeholders.
     */
    public void deleteDealOutlet(String OutletId,String DealID,SQLiteDatabase db){
        String where="id=? AND outletid=?";
        String[] whereArgs={DealID,OutletId};
        db.delete("deal_outlet_v1",where,whereArgs);
    }
    @Override
    public void deleteTable() {
        _database.delete("deal_outlet_v1", null, null);
    }
    /**
     * Empties the link table through the given db rather than _database.
     */
    public void deleteTable(SQLiteDatabase db) {
        db.delete("deal_outlet_v1", null, null);
    }
}
