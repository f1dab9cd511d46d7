/*
 * Records the installed app version and when it was written in the table app_info_v1. Every method
 * except deleteTable opens and closes the connection itself. saveDeviceInfo inserts a new row,
 * updateDeviceInfo overwrites every row, and getDeviceCurrentVersion reads the version from the
 * row with the lowest _id.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppInfoRepository extends Repository
{
    public AppInfoRepository(Context context)
    {
        super (context);
    }

    /**
     * Unlike the other methods here, this one does not open the database, so the caller must do
     * that first.
     */
    public void deleteTable()
    {
        _database.delete("app_info_v1", null, null);
    }

    public void saveDeviceInfo(String currentVersion)
    {
        try
        {
            open();
            // The timestamp uses the device's local time zone and is 8 digits, a space, then 6
            // digits, so values of equal length sort in time order as text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
            ContentValues newLogValues = new ContentValues();
            newLogValues.put("currentversion", currentVersion);
            newLogValues.put("updateat", simpleDateFormat.format(new Date()));
            _database.insert ("app_info_v1",null,newLogValues);
        }
        finally
        {
            close();
        }
    }

    public void updateDeviceInfo(final String currentVersion)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
        final SimpleDateFormat finalSimpleDateFormat = simpleDateFormat;

        open();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("currentversion", currentVersion);
            updateValues.put("updateat", finalSimpleDateFormat.format(new Date()));
            // A null where clause updates every row, so all rows written by saveDeviceInfo end up
            // with the same version and time.
            _database.update("app_info_v1", updateValues, null, null);
        }
        finally
        {
            close();
        }
    }

    public String getDeviceCurrentVersion()
    {
        String currentVersion = "";
        open();
        try
        {
            // Sorting by _id ascending makes moveToFirst land on the lowest _id. If the table is
            // empty, the method returns the empty string it started with.
            Cursor mCursor = _database.query("app_info_v1", new String[]{"_id", "currentversion"},
                    null, null, null, null, "_id ASC");

            if (mCursor != null)
            {
                if ((mCursor.moveToFirst()))
                {
                    int index = 0;
                    index ++; //_id is column zero; skip it.

                    currentVersion = mCursor.getString(index);
                    index ++;
                }
                mCursor.close();
            }
        }
        finally
        {
            close();
        }
        return (currentVersion);
    }
}
