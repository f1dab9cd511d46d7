/*
 * Persists the app profile in the table appconfiguration_v1 and mirrors it in the static fields of
 * AppProfile. load copies the row with the lowest _id into AppProfile. The save and update methods
 * write one value, from AppProfile or from the argument, to every row. saveAppDID, load and
 * deleteTable use _database as it stands, so the caller must open it first; the other methods open
 * and close it themselves.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.constants.AppProfile;

public class AppProfileRepository extends Repository
{
    public AppProfileRepository(Context context)
    {
        super (context);
    }

    public void saveAppDID(String appDID)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("appdid", appDID);
        // loginname starts as an empty string, not null. fetchtime, ageverify and debugmode are
        // left unset by this insert.
        newLogValues.put("loginname", "");
        _database.insert ("appconfiguration_v1",null,newLogValues);
    }

    public void load()
    {
        // The columns are named in the projection, so the index walk below follows this list and
        // not the table's own layout.
        Cursor mCursor = _database.query("appconfiguration_v1", new String[]{"_id",
                        "appdid", "loginname", "fetchtime", "ageverify", "debugmode"},
                null, null, null, null, "_id ASC");

        if (mCursor != null)
        {
            // If there are no rows, AppProfile keeps whatever values it already held.
            if ((mCursor.moveToFirst()))
            {
                int index = 0;
                index ++; //_id is column zero; skip it.
                AppProfile.APPDID = mCursor.getString(index); index ++;
                AppProfile.LOGINID = mCursor.getString(index); index ++;
                AppProfile.FETCHTIME = mCursor.getString(index); index ++;
                // ageverify is the only field read as an int; the others are read as strings.
                AppProfile.AGE_VERIFY = mCursor.getInt(index); index ++;
                AppProfile.DEBUG_MODE = mCursor.getString(index); index ++;
            }
            mCursor.close();
        }
    }

    @Override
    public void deleteTable()
    {
        _database.delete ("appconfiguration_v1",null,null);
    }

    /**
     * Writes the current value of AppProfile.LOGINID, so set that field before calling. The update
     * has no where clause and so affects every row.
     */
    public void saveLoginID()
    {
        open();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("loginname", AppProfile.LOGINID);
            _database.update("appconfiguration_v1", updateValues, null, null);
        }
        finally
        {
            close();
        }
    }

    public void saveAgeVerification()
    {
        open();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("ageverify", AppProfile.AGE_VERIFY);
            _database.update("appconfiguration_v1", updateValues, null, null);
        }
        finally
        {
            close();
        }
    }

    public void updateFetchTime(final String fetchTimeString)
    {
        open();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("fetchtime", fetchTimeString);
            _database.update("appconfiguration_v1", updateValues, null, null);
        }
        finally
        {
            close();
        }
    }

    /**
     * Unlike the sibling update methods, this one logs and swallows any exception, so the caller
     * cannot tell that a write failed. close still runs in finally.
     */
    public void updateDebugModeStatus(final String status)
    {
        open();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("debugmode", status);
            _database.update("appconfiguration_v1", updateValues, null, null);
        }
        catch(Exception e)
        {
            logger.error(e);
        }
        finally
        {
            close();
        }
    }
}
