/*
 * Stores ad records in the SQLite table ads_v1 through the inherited _database handle and reads
 * them back as Ads objects. addAdsList opens the connection itself, empties the table and
 * re-inserts the given list. The other methods use _database as it stands, so the caller must have
 * opened it. Every read builds Ads from columns 1 to 6 and never passes column 0.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdsRepository extends Repository
{
    public AdsRepository(Context context)
    {
        super (context);
    }

    /**
     * Replaces the table's contents with the list. deleteTable runs first, so a null or empty list
     * leaves ads_v1 empty, and close runs in finally even if an insert throws.
     */
    public void addAdsList(ArrayList<Ads> adsList)
    {
        open();
        try
        {
            deleteTable();
            for (int i =0; adsList!= null && i< adsList.size(); i++)
            {
                Ads ads = adsList.get(i);
                addAds(ads);
            }
        }
        finally
        {
            close();
        }
    }

    /**
     * Expects _database to be open already. Values are put by column name, so their order here
     * does not matter, unlike the positional reads below.
     */
    public void addAds(Ads ads)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", ads.getId());
        newLogValues.put("url", ads.getUrl());
        newLogValues.put("img", ads.getImg());
        newLogValues.put("extid", ads.getExtid());
        newLogValues.put("promotionid", ads.getPromotionid());
        newLogValues.put("filetype", ads.getFiletype());

        _database.insert("ads_v1",null,newLogValues);
    }

    public List<Ads> getAllAds()
    {
        List<Ads> adsList = new ArrayList<Ads>();

        // A null column list selects every column. The reads then go by position 1 to 6, so the
        // table's column order must match the argument order of the Ads constructor.
        Cursor cursor = _database.query("ads_v1",null, null,null,null,null,null);
        cursor.moveToFirst();
        for (int i=0; i< cursor.getCount(); i++)
        {
            Ads ads = new Ads(cursor.getString(1)
                    ,cursor.getString(2)
                    ,cursor.getString(3)
                    ,cursor.getString(4)
                    ,cursor.getString(5)
                    ,cursor.getString(6));

            // The fallback to Config.FACEBOOK_PAGE changes only the returned object; the stored
            // row keeps its null url.
            if (ads.getUrl() == null)
                ads.setUrl(Config.FACEBOOK_PAGE);

            adsList.add(ads);
            cursor.moveToNext();
        }
        cursor.close();

        return adsList;
    }

    public boolean isnotEmpty()
    {
        boolean exist = false;
        int rows = 0;

        String selectQuery = "select * from ads_v1";

        // Counts the rows by loading all of them, and returns true once at least one ad is stored.
        Cursor cursor = _database.rawQuery(selectQuery, null);
        rows = cursor.getCount();
        if (rows > 0)
            exist = true;

        cursor.close();
        return (exist);
    }

    public int getAdsCount()
    {
        int result = 0;

        String selectQuery = "select * from ads_v1";

        Cursor cursor = _database.rawQuery(selectQuery, null);
        result = cursor.getCount();

        cursor.close();

        return result;
    }

    public Ads getAds(String id)
    {
        Ads ads = null;

        String selectQuery = "select * from ads_v1 where id=?";

        // If several rows share the id, each pass overwrites ads, so the last row the cursor
        // returns is the one returned. Unlike getAllAds, a null url is not replaced here.
        Cursor cursor = _database.rawQuery(selectQuery, new String[] {id});
        cursor.moveToFirst();
        // When nothing matches, the method returns null rather than an empty Ads.
        if (cursor.getCount()==0)
        {
            cursor.close();
            return null;
        }

        for (int i=0; i< cursor.getCount(); i++)
        {
            ads = new Ads(cursor.getString(1)
                    ,cursor.getString(2)
                    ,cursor.getString(3)
                    ,cursor.getString(4)
                    ,cursor.getString(5)
                    ,cursor.getString(6));
            cursor.moveToNext();
        }

        cursor.close();

        return ads;
    }

    public void deleteTable()
    {
        _database.delete ("ads_v1",null,null);
    }
}
