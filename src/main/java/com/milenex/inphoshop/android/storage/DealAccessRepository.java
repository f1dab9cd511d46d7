/*
 * Stores and reads DealAccess rows in the dealaccess_v1 SQLite table, mostly through the _database
 * handle inherited from Repository. The two-argument add writes through a SQLiteDatabase the
 * caller passes in instead. Rows are turned back into DealAccess objects by column position,
 * passing columns 0 to 4 in order to the constructor, so the table's column order must match that
 * constructor.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milenex.inphoshop.android.field.model.DealAccess;

import java.util.ArrayList;
import java.util.List;

public class DealAccessRepository extends Repository {
    public DealAccessRepository(Context context) {
        super(context);
    }

    /**
     * No dealaccess_id is put, so only the four content columns are written and the id column
     * takes whatever the table gives it.
     */
    public void addDealAccess(DealAccess _dealAccess) {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("dealaccess_type", _dealAccess.getDealaccess_type());
        newLogValues.put("dealaccess_createdat", _dealAccess.getDealaccess_createdat());
        newLogValues.put("dealaccess_status", _dealAccess.getDealaccess_status());
        newLogValues.put("dealaccess_content", _dealAccess.getDealaccess_content());
        _database.insert("dealaccess_v1", null, newLogValues);
    }

    /**
     * Same column mapping as the one-argument version, but it inserts through the given db, so it
     * does not use this repository's _database.
     */
    public void addDealAccess(DealAccess _dealAccess, SQLiteDatabase db) {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("dealaccess_type", _dealAccess.getDealaccess_type());
        newLogValues.put("dealaccess_createdat", _dealAccess.getDealaccess_createdat());
        newLogValues.put("dealaccess_status", _dealAccess.getDealaccess_status());
        newLogValues.put("dealaccess_content", _dealAccess.getDealaccess_content());
        db.insert("dealaccess_v1", null, newLogValues);
    }

    /**
     * The row is matched by dealaccess_id turned into text, and all four content columns are
     * overwritten, including createdat; if no row has that id, nothing changes and no error is
     * raised.
     */
    public void updateDealAccess(DealAccess dealAccess) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("dealaccess_type", dealAccess.getDealaccess_type());
        updateValues.put("dealaccess_createdat", dealAccess.getDealaccess_createdat());
        updateValues.put("dealaccess_status", dealAccess.getDealaccess_status());
        updateValues.put("dealaccess_content", dealAccess.getDealaccess_content());

        String strSQLWhere = "dealaccess_id=?";
        String[] strSQLArgs = {Integer.toString(dealAccess.getDealaccess_id())};

        _database.update("dealaccess_v1", updateValues, strSQLWhere, strSQLArgs);
    }

    /**
     * Loads every row only to count them; true means at least one row exists.
     */
    public boolean isNotEmpty(){
        boolean result = false;

        Cursor c = _database.rawQuery("select * from dealaccess_v1", null);
        int i = c.getCount();

        if (i > 0)
            result = true;

        c.close();

        return result;
    }

    @Override
    public void deleteTable() {
        _database.delete("dealaccess_v1", null, null);
    }

    /**
     * The id becomes text by concatenation, so a null id is bound as the string "null".
     */
    public void deleteDealAccess(Integer id) {
        String strFilter = "dealaccess_id=?";
        String[] strSQLArgs = {"" + id};
        _database.delete("dealaccess_v1", strFilter, strSQLArgs);
    }

    /**
     * Deletes every row whose dealaccess_type equals strtype, whatever that type is.
     */
    public void deleteDealAccessLocation(String strtype) {
        String strFilter = "dealaccess_type=?";
        String[] strSQLArgs = {strtype};

        _database.delete("dealaccess_v1", strFilter, strSQLArgs);
    }

    /**
     * The ORDER BY is appended after the bound type filter, so the row with the largest
     * dealaccess_createdat comes first; text values sort character by character. Returns null when
     * no "location" row exists.
     */
    public DealAccess getLatestDealAccessLocation(){
        DealAccess result = null;

        String strSQLFilter = "dealaccess_type=? order by dealaccess_createdat desc";
        String[] strSQLArgs = {"location"};

        Cursor c = _database.rawQuery("select * from dealaccess_v1 where " + strSQLFilter, strSQLArgs);

        if (c.moveToFirst()) {
            result = new DealAccess(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        }

        c.close();

        return result;
    }

    /**
     * Passing null for every query argument selects all columns of all rows; the loop runs
     * getCount times after moveToFirst, so an empty table yields an empty list.
     */
    public List<DealAccess> getAllDealAccess() {
        List<DealAccess> result = new ArrayList<DealAccess>();

        Cursor c = _database.query("dealaccess_v1", null, null, null, null, null, null);
        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
            DealAccess dealAccess = new DealAccess(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
            result.add(dealAccess);
            c.moveToNext();
        }
        c.close();

        return result;
    }
}
