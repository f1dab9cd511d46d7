/*
 * Keeps a local copy of the deal, coupon and featured-deal lists in the newdeals_v1 table and
 * reads it back as Deal objects. addNewDealList replaces the whole table in one transaction, and
 * checkDealImageUpdates compares incoming deals with the stored rows by id and updateat. Both of
 * those call open() and close() around their work. addNewDeal, updatePicture, the getAllNewDeal
 * overloads, isnotEmpty and getNewDeal use _database without opening it, so callers must open the
 * repository first. All readers skip column 0 (_id) and map the remaining selected columns onto
 * Deal setters by position.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewDealsRepository extends Repository
{

    // //////////////////////////////////////
    // constructor region
    // /////////////////////////////////////

    /**
     * creates instances of repository
     * 
     * @param context
     */
    public NewDealsRepository(Context context)
    {
        super(context);
    }

    // //////////////////////////////////////
    // add types methods region
    // /////////////////////////////////////

    public void addNewDealList(ArrayList<Deal> dealList,
            ArrayList<Deal> couponList, ArrayList<Deal> featuredList)
    {
        try
        {
            // The table is cleared inside the same transaction as the inserts; if any insert
            // throws, endTransaction runs without success being set, so the delete is rolled back
            // as well and the old rows survive.
            open();
            _database.beginTransaction();
            _database.delete("newdeals_v1", null, null);
            
            // Each list may be null and is then skipped; every entry of the lists that are present
            // becomes its own row.
            if(dealList != null)
            {
                for(int i=0;i<dealList.size();i++)
                {
                    Deal deal = dealList.get(i);
                    addNewDeal(deal, false);
                }
            }
            
            if(couponList != null)
            {
                for(int i=0;i<couponList.size();i++)
                {
                    Deal deal = couponList.get(i);
                    addNewDeal(deal, false);
                }
            }
            
            // Only entries from featuredList are stored with flag_feature set to 1, which is what
            // getAllNewDeal(int, int) filters on when isfeature is 1.
            if(featuredList != null)
            {
                for(int i=0;i<featuredList.size();i++)
                {
                    Deal deal = featuredList.get(i);
                    addNewDeal(deal, true);
                }
            }
            
            // Without this call, endTransaction in the finally block would discard the delete and
            // all inserts.
            _database.setTransactionSuccessful();
        }
        finally
        {
            _database.endTransaction();
            close();
        }
    }
    /**
     * inserts a deal into the new deals table
     * 
     * @param deal
     * @param isFeature
     */
    public void addNewDeal(Deal deal, boolean isFeature)
    {
        // Needs an open database and usually runs inside addNewDealList's transaction; it does not
        // open, close or begin anything itself.
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", deal.getId());
        newLogValues.put("name", deal.getName());
        newLogValues.put("coupon", deal.getCoupon());
        newLogValues.put("brief", deal.getBrief());
        newLogValues.put("merchantname", deal.getMerchantname());
        newLogValues.put("picture1name", deal.getPicture1name());
        newLogValues.put("updateat", deal.getUpdateat());
        newLogValues.put("isredeemed", deal.getIsRedeemed());
        newLogValues.put("rate", deal.getRates());
        newLogValues.put("isfeature", deal.getIsfeature());
        
        // isFeature = true : if want to save deal item as isfeature
        if(isFeature)
        {
            // When isFeature is false the column is left out of the insert, so the row gets
            // whatever default the table defines for flag_feature.
            newLogValues.put("flag_feature", 1);
        }
        _database.insert("newdeals_v1", null, newLogValues);
    }
    
    /**
     * Overwrites the picture name and updateat of every row whose id matches; if no row matches,
     * nothing changes. The database must already be open.
     */
    public void updatePicture(String id, String updateAt, String pictureName)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("picture1name", pictureName);
        newLogValues.put("updateat", updateAt);
        
        _database.update("newdeals_v1", newLogValues, "id = ?",
                new String[] { id });
        System.out.println();
    }

    // //////////////////////////////////////
    // fetch methods region
    // /////////////////////////////////////

    /**
     * load all deals from table
     * 
     * @return
     */
    public List<Deal> getAllNewDeal()
    {
        Deal deal = null;
        List<Deal> result = new ArrayList<Deal>();

        // The selected column order must match the setter order below, because values are read by
        // index: _id is 0, id is 1, and so on up to rate at 10.
        String query =
                "select _id, id, name, brief, merchantname, coupon, picture1name, updateat, isredeemed, isfeature, rate from newdeals_v1";
        Cursor cursor = this._database.rawQuery(query, null);

        // move to first pointer
        cursor.moveToFirst();
        int pos = 0;
        // loop record
        for (int i = 0; i < cursor.getCount(); i++)
        {
            // Starts at 1 to skip _id, then advances once per setter so each getter reads the next
            // selected column.
            pos = 1;
            deal = new Deal();
            deal.setId(cursor.getString(pos++));
            deal.setName(cursor.getString(pos++));  
            deal.setBrief(cursor.getString(pos++));
            deal.setMerchantname(cursor.getString(pos++));
            deal.setCoupon(cursor.getString(pos++));
            deal.setPicture1name(cursor.getString(pos++));
            deal.setUpdateat(cursor.getString(pos++));
            deal.setIsRedeemed(cursor.getString(pos++));
            deal.setIsfeature(cursor.getString(pos++));
            String temp = cursor.getString(pos++);
            // rate is stored as text; when StringHelpers.isNull accepts it, the rate becomes 0,
            // otherwise the text is parsed as an integer.
            if (!StringHelpers.isNull(temp))
            {
                deal.setRates(Integer.parseInt(temp));
            }
            else
            {
                deal.setRates(0);
            }
            result.add(deal);

            // move to next pointer
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    /**
     * Counts every row of the table and reports true when there is at least one. The database must
     * already be open.
     */
    public boolean isnotEmpty()
    {
        boolean isExist = false;
        Cursor cursor = this._database.rawQuery("select * from newdeals_v1",
                null);
        
        if (cursor.getCount() > 0)
        {
            isExist = true;
        }
        
        cursor.close();
        return isExist;
    }

    /**
     * getAllNewDeal
     * @param isCoupon : 0 for deals only, otherwise coupons only
     * @param isfeature : 1 for featured deals only
     * @return
     */
    public ArrayList<Deal> getAllNewDeal(int isCoupon, int isfeature)
    {
        Deal deal = null;
        ArrayList<Deal> result = new ArrayList<Deal>();
        String query = "";
        // In SQLite, IS NOT compares NULL as a value, so rows whose coupon is NULL land in the
        // coupon branch, not in the deal branch.
        if(isCoupon==0)
        {
            // get only deal
            query =
                "select _id, id, name, brief, merchantname, coupon, picture1name, updateat, isredeemed, isfeature, rate from newdeals_v1 where coupon='0'";
        }
        else
        {
            // get only coupon
            query =
                "select _id, id, name, brief, merchantname, coupon, picture1name, updateat, isredeemed, isfeature, rate from newdeals_v1 where coupon is not '0'";
        }
        
        // This replaces the query built above, so isCoupon has no effect when isfeature is 1. For
        // example, (0, 1) and (1, 1) both return only the featured rows.
        if(isfeature == 1)
        {
            query =
                "select _id, id, name, brief, merchantname, coupon, picture1name, updateat, isredeemed, isfeature, rate from newdeals_v1 where flag_feature=1";
        }
        
        Cursor cursor = this._database.rawQuery(query, null);

        // move to first pointer
        cursor.moveToFirst();
        int pos = 0;
        // loop record
        for (int i = 0; i < cursor.getCount(); i++)
        {
            // Same positional mapping as getAllNewDeal(): the columns from id to isfeature go to
            // setters in order, and rate is column 10.
            pos = 1;
            deal = new Deal();
            deal.setId(cursor.getString(pos++));
            deal.setName(cursor.getString(pos++));  
            deal.setBrief(cursor.getString(pos++));
            deal.setMerchantname(cursor.getString(pos++));
            deal.setCoupon(cursor.getString(pos++));
            deal.setPicture1name(cursor.getString(pos++));
            deal.setUpdateat(cursor.getString(pos++));
            deal.setIsRedeemed(cursor.getString(pos++));
            deal.setIsfeature(cursor.getString(pos++));
            String temp = cursor.getString(pos++);
            if (!StringHelpers.isNull(temp))
            {
                deal.setRates(Integer.parseInt(temp));
            }
            else
            {
                deal.setRates(0);
            }
            result.add(deal);

            // move to next pointer
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    /** this function check if deal has updateatvalue difference:
     *  compare deallist with old db:
     *  find out same deals --> check if updateat value difference or not
     **/
    public HashSet<Deal> checkDealImageUpdates(ArrayList<Deal> dealList,
            ArrayList<Deal> couponList, ArrayList<Deal> featuredList)
    {
        // Holds the stored versions of changed deals, so callers get the old picture1name and
        // updateat. Repeated ids collapse only as far as Deal's equals and hashCode allow.
        HashSet<Deal> updatedImageDealList = new HashSet<Deal>();
        open();
        // Only reads happen inside this transaction, so ending it without setTransactionSuccessful
        // discards nothing.
        _database.beginTransaction();
        try
        {
            Deal deal, oldDeal;
            if(dealList != null)
            {
                for(int i=0;i<dealList.size();i++)
                {
                    deal = dealList.get(i);
                    // get deal from old db
                    oldDeal = getNewDeal(deal.getId());
                    // old db has this deal but with a different updateat -> add old deal into updated list
                    if(oldDeal != null)
                    {
                        // A deal counts as updated only when it already exists locally and its
                        // updateat text differs, ignoring case. A new id returns null and is not
                        // reported.
                        if(!oldDeal.getUpdateat().equalsIgnoreCase(deal.getUpdateat()))
                        {
                            updatedImageDealList.add(oldDeal);
                        }  
                    }
                } 
            }
            
            if(couponList != null)
            {
                for(int i=0;i<couponList.size();i++)
                {
                    deal = couponList.get(i);
                    // get deal from old db
                    oldDeal = getNewDeal(deal.getId());
                    // old db has this deal but with a different updateat -> add old deal into updated list
                    if(oldDeal != null)
                    {
                        if(!oldDeal.getUpdateat().equalsIgnoreCase(deal.getUpdateat()))
                        {
                            updatedImageDealList.add(oldDeal);
                        }  
                    }
                }
            }
            
            // Featured deals are checked the same way; a deal that also appears in dealList or
            // couponList is looked up again for each list.
            if(featuredList != null)
            {
                for(int i=0;i<featuredList.size();i++)
                {
                    deal = featuredList.get(i);
                    // get deal from old db
                    oldDeal = getNewDeal(deal.getId());
                    // old db has this deal but with a different updateat -> add old deal into updated list
                    if(oldDeal != null)
                    {
                        if(!oldDeal.getUpdateat().equalsIgnoreCase(deal.getUpdateat()))
                        {
                            updatedImageDealList.add(oldDeal);
                        }  
                    }
                }
            }
        }
        
        finally
        {
            _database.endTransaction();
            close();
        }
        return updatedImageDealList;
    }
    
    /** get newdeal from old db
     *  
     **/
    public Deal getNewDeal(String dealid)
    {
        Deal deal = null;

        // Unlike the other readers, this query does not select isfeature, so rate sits at column 9
        // and the returned Deal's isfeature is never set.
        String query =
                "select _id, id, name, brief, merchantname, coupon, picture1name, updateat, isredeemed, rate from newdeals_v1 where id=?";
        Cursor cursor = this._database.rawQuery(query, new String[] {dealid});

        // move to first pointer
        cursor.moveToFirst();
        int pos = 0;
        // loop record
        for (int i = 0; i < cursor.getCount(); i++)
        {
            pos = 1;
            deal = new Deal();
            deal.setId(cursor.getString(pos++));
            deal.setName(cursor.getString(pos++));  
            deal.setBrief(cursor.getString(pos++));
            deal.setMerchantname(cursor.getString(pos++));
            deal.setCoupon(cursor.getString(pos++));
            deal.setPicture1name(cursor.getString(pos++));
            deal.setUpdateat(cursor.getString(pos++));
            deal.setIsRedeemed(cursor.getString(pos++));
            String temp = cursor.getString(pos++);
            if (!StringHelpers.isNull(temp))
            {
                deal.setRates(Integer.parseInt(temp));
            }
            else
            {
                deal.setRates(0);
            }

            // move to next pointer
            cursor.moveToNext();
        }
        cursor.close();
        return deal;
    }

    @Override
    public void deleteTable()
    {
        // Opens and closes the connection itself, unlike the per-row methods, so it can be called
        // on its own.
        open();
        try
        {
            _database.delete("newdeals_v1", null, null);
        }
        finally
        {
            close();
        }
    }
}
