/*
 * Keeps ad records in fullads_v1, where updates are matched by extid, and picks the active ad of a
 * given type to show. addFullAds(List) syncs the table with a new list. It first sets every stored
 * ad to block_status 1. Then, for each incoming ad, it either updates the stored row with the same
 * extid to status 0 or inserts the ad with status 0, so ads absent from the list stay blocked.
 * builtFullAds turns each row into an object by column position and fills defaults for url and
 * type. getFullAdsActive returns the status-0 ad of a type with the lowest counter.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.FullAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FullAdsRepository extends Repository {
    public FullAdsRepository(Context context) {
        super(context);
    }

    public void addFullAds(FullAds fullAds) {
        final ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", fullAds.getId());
        newLogValues.put("url", fullAds.getUrl());
        newLogValues.put("img", fullAds.getImg());
        newLogValues.put("extid", fullAds.getExtid());
        newLogValues.put("promotionid", fullAds.getPromotionid());
        newLogValues.put("filetype", fullAds.getFiletype());
        newLogValues.put("merchantid", fullAds.getMerchantID());
        newLogValues.put("imageurl", fullAds.getImageURL());
        newLogValues.put("block_status", fullAds.getBlockStatus());
        newLogValues.put("counter", fullAds.getCounter());
        newLogValues.put("ads_type", fullAds.getType());

        _database.insert("fullads_v1", null, newLogValues);
    }

    /**
     * Any exception is logged and swallowed, so the sync in addFullAds goes on even if marking
     * stops partway.
     */
    public void updateAllFullAdsBlockType(final int blockType) {
        try {
            List<FullAds> fullAds = getAllAds();
            for (FullAds aFullAds : fullAds) {
                if (aFullAds != null) {
                    aFullAds.setBlockStatus(blockType);
                    updateFullAds(aFullAds);
                }
            }
        } catch (Exception e) {
            logger.error("Exception ", e);
        }
    }

    public void addFullAds(List<FullAds> fullAds) {
        // One connection serves the whole sync, including the nested reads and writes. No
        // transaction wraps it, so a failure midway leaves some ads updated and others not.
        this.open();
        try {
            //Block all stored ads; the ones in the new list are unblocked below
            updateAllFullAdsBlockType(1);

            for (FullAds aFullAds : fullAds) {
                if (aFullAds != null) {
                    // If several rows share the extid, the first row supplies id and counter, but
                    // updateFullAds then writes every row with that extid.
                    FullAds temp = getFullAdsByExtId(aFullAds.getExtid());
                    if (temp != null) {
                        temp.setFiletype(aFullAds.getFiletype());
                        temp.setPromotionid(aFullAds.getPromotionid());
                        temp.setImageURL(aFullAds.getImageURL());
                        temp.setImg(aFullAds.getImg());
                        temp.setMerchantID(aFullAds.getMerchantID());
                        // The stored row keeps its own id and counter. Defaults for type and url
                        // are applied only on this path; a newly inserted ad keeps null fields,
                        // which builtFullAds fills in on read.
                        temp.setType(aFullAds.getType() == null ? "Cover" : aFullAds.getType());
                        temp.setUrl(aFullAds.getUrl() == null ? Config.FACEBOOK_PAGE : aFullAds.getUrl());
                        temp.setBlockStatus(0);
                        updateFullAds(temp);
                    } else {
                        aFullAds.setBlockStatus(0);
                        addFullAds(aFullAds);
                    }
                }
            }
        } finally {
            this.close();
        }
    }

    public void updateFullAds(FullAds fullAds) {
        final ContentValues updateValues = new ContentValues();
        updateValues.put("id", fullAds.getId());
        updateValues.put("imageurl", fullAds.getImageURL());
        updateValues.put("url", fullAds.getUrl());
        updateValues.put("img", fullAds.getImg());
        updateValues.put("extid", fullAds.getExtid());
        updateValues.put("promotionid", fullAds.getPromotionid());
        updateValues.put("filetype", fullAds.getFiletype());
        updateValues.put("merchantid", fullAds.getMerchantID());
        updateValues.put("block_status", fullAds.getBlockStatus());
        updateValues.put("counter", fullAds.getCounter());
        updateValues.put("ads_type", fullAds.getType());

        // Every row with this extid gets the same values, including id.
        _database.update("fullads_v1", updateValues, "extid=?", new String[]{fullAds.getExtid()});
    }

    public FullAds getFullAdsByExtId(final String extId) {
        final String query = "select * from fullads_v1 where extid=?";
        final String[] params = {extId};
        final Cursor cursor = _database.rawQuery(query, params);
        FullAds fullAds = null;

        if (cursor.moveToFirst()) {
            fullAds = builtFullAds(cursor);
        }
        cursor.close();

        return fullAds;
    }

    public FullAds getFullAdsActive(final String type) {
        final String query = "select * from fullads_v1 where block_status=? and ads_type=? order by counter asc";
        final String[] params = {Integer.toString(0), type};
        final Cursor cursor = _database.rawQuery(query, params);
        FullAds fullAds = null;

        cursor.moveToFirst();
        // The query already orders by counter ascending, and Collections.sort is stable, so with
        // ties the first row still wins. With no rows the loop never runs, the list stays empty
        // and null is returned.
        if (cursor.getCount() == 1) {
            fullAds = builtFullAds(cursor);
            cursor.close();
        } else {
            List<FullAds> listFullAds = new ArrayList<>();
            for (int i = 0; i < cursor.getCount(); i++) {
                fullAds = builtFullAds(cursor);
                listFullAds.add(fullAds);
                cursor.moveToNext();
            }

            Collections.sort(listFullAds, new CounterSorting());
            if (listFullAds.size() > 0) {
                fullAds = listFullAds.get(0);
            }
            cursor.close();
        }
        return fullAds;
    }

    private FullAds builtFullAds(Cursor cursor) {
        // Values are read by position from column 1 to column 11, column 0 is not read, and the
        // argument order must follow the table's column order.
        FullAds fullAds = new FullAds(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getInt(9), cursor.getInt(10), cursor.getString(11));
        //fill in defaults for missing url and type
        if (fullAds.getUrl() == null) {
            fullAds.setUrl(Config.FACEBOOK_PAGE);
        }
        if (fullAds.getType() == null) {
            fullAds.setType("Cover");
        }

        return fullAds;
    }

    public List<FullAds> getAllAds() {
        List<FullAds> result = new ArrayList<FullAds>();
        final Cursor cursor = _database.query("fullads_v1", null, null, null, null, null, null);

        FullAds fullAds = null;
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {

            fullAds = builtFullAds(cursor);

            result.add(fullAds);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public FullAds getFullAds(String id) {
        final String query = "select * from fullads_v1 where id=?";
        final String[] params = {id};
        final Cursor cursor = _database.rawQuery(query, params);
        FullAds fullAds = null;

        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            fullAds = null;
            cursor.close();
        } else {
            // If several rows share the id, the last one read is returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                fullAds = builtFullAds(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fullAds;
    }

    @Override
    public void deleteTable() {
        // Unlike addFullAds(List), this does not open the connection itself, so the caller must
        // have it open.
        _database.delete("fullads_v1", null, null);
    }

    private static class CounterSorting implements Comparator<FullAds> {
        @Override
        public int compare(FullAds o1, FullAds o2) {
            // Compares explicitly instead of subtracting, so lower counters sort first: counters 5
            // and 2 give 1, which puts the ad with counter 2 ahead.
            return o1.getCounter() > o2.getCounter() ? 1
                    : o1.getCounter() < o2.getCounter() ? -1 : 0;
        }
    }

}
