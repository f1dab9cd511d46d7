/*
 * Stores banner settings per extid (image count and delay) in the table ads_img_v1 and reads them
 * back as BannerImage objects. None of the methods opens or closes the connection, so the caller
 * must do both around these calls.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.field.model.BannerImage;

public class BannerImageRepository extends Repository {
    public BannerImageRepository(Context context) {
        super(context);
    }

    /**
     * Nothing here prevents a second row with the same extid. Call checkBannerImageExist first
     * when duplicates must be avoided.
     */
    public void addBannerImage(final BannerImage bannerImage)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("extid", bannerImage.getExtid());
        newLogValues.put("numofimage", bannerImage.getNumOfImage());
        newLogValues.put("delay", bannerImage.getDelay());

        _database.insert ("ads_img_v1",null,newLogValues);
    }

    public BannerImage getBannerImage(String extid)
    {
        BannerImage bannerImage = null;
        Cursor mCursor = _database.query ("ads_img_v1"
                ,null
                ,"extid=?"
                ,new String[]{extid}
                ,null, null, null);

        boolean isFirstRecord = mCursor.moveToFirst();
        if (isFirstRecord)
        {
            int index = 0;
            // Java evaluates arguments left to right, so the pre-increments read columns 0, 1 and
            // 2 in turn. With a null projection, the table's first three columns must line up with
            // the constructor's parameters. When several rows match, only the first is used.
            bannerImage = new BannerImage(mCursor.getString(index), mCursor.getString(++index),
                    mCursor.getString(++index));
        }
        mCursor.close();

        return bannerImage;
    }

    public boolean checkBannerImageExist(String extid)
    {
        boolean exist = false;

        Cursor mCursor = _database.query ("ads_img_v1"
                ,new String[]{"extid"}
                ,"extid=?"
                ,new String []{extid}
                ,null, null, null);

        // Only extid is selected, because only the row count is needed.
        int rows = mCursor.getCount();
        if (rows > 0)
            exist = true;

        mCursor.close();
        return (exist);
    }

    public void deleteTable()
    {
        _database.delete ("ads_img_v1",null,null);
    }
}
