/*
 * Keeps deal records in the deal_v1 table keyed by a string id. It offers full inserts and
 * updates, partial updates that touch only the rating, claimed-coupon or coupon-limit columns, and
 * existence and single-field lookups. It also reads the deals linked to an outlet through a join
 * with deal_outlet_v1. For each deal found that way, it opens an OutletsRepository with the stored
 * Context to attach the deal's outlets. Reads map cursor columns to fields by index, so any change
 * to deal_v1's column order has to be mirrored in both getDeal and getDealDetailListByOutletId.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

public class DealDetailRepository extends Repository {
    /**
     * Held only so getDealDetailListByOutletId can build an OutletsRepository for each deal it
     * reads.
     */
    private Context context;

    public DealDetailRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes all 21 named columns, including the deal's own id; getPicture2 feeds the picture2name
     * column.
     */
    public void addDealDetail(DealDetail _dealDetail) {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", _dealDetail.getId());
        newLogValues.put("name", _dealDetail.getName());
        newLogValues.put("coupon", _dealDetail.getCoupon());
        newLogValues.put("brief", _dealDetail.getBrief());
        newLogValues.put("detail", _dealDetail.getDetail());
        newLogValues.put("picture1name", _dealDetail.getPicture1name());
        newLogValues.put("picture2name", _dealDetail.getPicture2());
        newLogValues.put("fromdate", _dealDetail.getFromdate());
        newLogValues.put("todate", _dealDetail.getTodate());
        newLogValues.put("merchantname", _dealDetail.getMerchantname());
        newLogValues.put("merchantid", _dealDetail.getMerchantId());
        newLogValues.put("merchantdescription", _dealDetail.getMerchantdescription());
        newLogValues.put("website", _dealDetail.getWebsite());
        newLogValues.put("rate", _dealDetail.getRate());
        newLogValues.put("numofrate", _dealDetail.getNumofrate());
        newLogValues.put("terms", _dealDetail.getTerms());
        newLogValues.put("updateat", _dealDetail.getUpdateat());
        newLogValues.put("isredeemed",_dealDetail.getIsRedeemed());
        newLogValues.put("shareurl",_dealDetail.getShareUrl());
        newLogValues.put("claimedcoupon",_dealDetail.getClaimedcoupon());
        newLogValues.put("couponLimit",_dealDetail.getCouponLimit());

        _database.insert("deal_v1", null, newLogValues);
    }

    /**
     * Same 21-column mapping, inserted through the caller's db instead of _database.
     */
    public void addDealDetail(DealDetail _dealDetail, SQLiteDatabase db) {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", _dealDetail.getId());
        newLogValues.put("name", _dealDetail.getName());
        newLogValues.put("coupon", _dealDetail.getCoupon());
        newLogValues.put("brief", _dealDetail.getBrief());
        newLogValues.put("detail", _dealDetail.getDetail());
        newLogValues.put("picture1name", _dealDetail.getPicture1name());
        newLogValues.put("picture2name", _dealDetail.getPicture2());
        newLogValues.put("fromdate", _dealDetail.getFromdate());
        newLogValues.put("todate", _dealDetail.getTodate());
        newLogValues.put("merchantname", _dealDetail.getMerchantname());
        newLogValues.put("merchantid", _dealDetail.getMerchantId());
        newLogValues.put("merchantdescription", _dealDetail.getMerchantdescription());
        newLogValues.put("website", _dealDetail.getWebsite());
        newLogValues.put("rate", _dealDetail.getRate());
        newLogValues.put("numofrate", _dealDetail.getNumofrate());
        newLogValues.put("terms", _dealDetail.getTerms());
        newLogValues.put("updateat", _dealDetail.getUpdateat());
        newLogValues.put("isredeemed",_dealDetail.getIsRedeemed());
        newLogValues.put("shareurl",_dealDetail.getShareUrl());
        newLogValues.put("claimedcoupon",_dealDetail.getClaimedcoupon());
        newLogValues.put("couponLimit",_dealDetail.getCouponLimit());

        db.insert("deal_v1", null, newLogValues);
    }

    /**
     * Matches on id and rewrites every column; id is also in the values, so it is rewritten to the
     * same value.
     */
    public void updateDealDetail(DealDetail dealDetail) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("id", dealDetail.getId());
        updateValues.put("name", dealDetail.getName());
        updateValues.put("coupon", dealDetail.getCoupon());
        updateValues.put("brief", dealDetail.getBrief());
        updateValues.put("detail", dealDetail.getDetail());
        updateValues.put("picture1name", dealDetail.getPicture1name());
        updateValues.put("picture2name", dealDetail.getPicture2());
        updateValues.put("fromdate", dealDetail.getFromdate());
        updateValues.put("todate", dealDetail.getTodate());
        updateValues.put("merchantname", dealDetail.getMerchantname());
        updateValues.put("merchantid", dealDetail.getMerchantId());
        updateValues.put("merchantdescription", dealDetail.getMerchantdescription());
        updateValues.put("website", dealDetail.getWebsite());
        updateValues.put("rate", dealDetail.getRate());
        updateValues.put("numofrate", dealDetail.getNumofrate());
        updateValues.put("terms", dealDetail.getTerms());
        updateValues.put("updateat", dealDetail.getUpdateat());
        updateValues.put("isredeemed",dealDetail.getIsRedeemed());
        updateValues.put("shareurl",dealDetail.getShareUrl());
        updateValues.put("claimedcoupon",dealDetail.getClaimedcoupon());
        updateValues.put("couponLimit",dealDetail.getCouponLimit());

        String strSQLWhere = "id=?";
        String[] strSQLArgs = {dealDetail.getId()};

        _database.update("deal_v1", updateValues, strSQLWhere, strSQLArgs);
    }
    /**
     * Only rate and numofrate change, so a DealDetail with just the id and rating filled in can be
     * used without blanking the other columns.
     */
    public void updateRate(DealDetail dealDetail) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("rate", dealDetail.getRate());
        updateValues.put("numofrate", dealDetail.getNumofrate());
        String strSQLWhere = "id=?";
        String[] strSQLArgs = {dealDetail.getId()};

        _database.update("deal_v1", updateValues, strSQLWhere, strSQLArgs);
    }

    /**
     * Touches only claimedcoupon on the row with the deal's id.
     */
    public void updateClaimedCoupon(DealDetail dealDetail) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("claimedcoupon", dealDetail.getClaimedcoupon());
        String strSQLWhere = "id=?";
        String[] strSQLArgs = {dealDetail.getId()};

        _database.update("deal_v1", updateValues, strSQLWhere, strSQLArgs);
    }

    /**
     * Touches only couponLimit on the row with the deal's id.
     */
    public void updateCouponLimit(DealDetail dealDetail) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("couponLimit", dealDetail.getCouponLimit());
        String strSQLWhere = "id=?";
        String[] strSQLArgs = {dealDetail.getId()};

        _database.update("deal_v1", updateValues, strSQLWhere, strSQLArgs);
    }

    /**
     * True when at least one row has this id.
     */
    public boolean checkDealExist(String id){
        boolean result = false;

        String strSQLFilter = "id=?";
        String[] strSQLArgs = {id};
        Cursor c = _database.rawQuery("select * from deal_v1 where " + strSQLFilter, strSQLArgs);
        int i = c.getCount();

        if (i > 0)
            result = true;

        c.close();

        return result;
    }

    /**
     * Returns null when no row matches.
     */
    public DealDetail getDeal(String id){
        DealDetail result = null;
        String strSQLFilter = "id=?";
        String[] strSQLArgs = {id};
        Cursor c = _database.rawQuery("select * from deal_v1 where " + strSQLFilter, strSQLArgs);
        if (c.moveToFirst()) {

            // Column indices are listed in the constructor's argument order, not the table's: for
            // example, the fifth and sixth arguments are columns 6 and 7, and the tenth is column
            // 5. Column 0 is never read.
            result = new DealDetail(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(6), c.getString(7), c.getString(10), c.getString(11),
                    c.getString(14), c.getString(5), c.getString(12), c.getString(13),
                    c.getString(8), c.getString(9), c.getString(16), c.getString(15),
                    c.getString(17), c.getString(18), c.getString(19), c.getString(20),c.getString(21));
        }
        c.close();
        return result;
    }
    /**
     * Returns "" when StringHelpers.isNull reports dealid or when no row matches.
     */
    public String getMerchantName(String dealid){
        String merchantName="";
        if(!StringHelpers.isNull(dealid)){
            // LIMIT is appended to the bound filter, so at most one row comes back and the loop
            // reads at most one merchantname.
            String strSQLFilter = "id=? LIMIT 1";
            String[] strSQLArgs = {dealid};
            String query="select merchantname from deal_v1 where " + strSQLFilter;
            Cursor c = _database.rawQuery(query, strSQLArgs);
            c.moveToFirst();
            String merchantNameId = "";
            for (int i = 0; i < c.getCount(); i++) {
                merchantNameId = c.getString(0);
                c.moveToNext();
            }

            c.close();
            merchantName=merchantNameId;
        }

        return merchantName;
    }


    /**
     * Loads every deal row only to count them; true means at least one exists.
     */
    public boolean isnotEmpty(){
        boolean result = false;

        Cursor c = _database.rawQuery("select * from deal_v1", null);
        int i = c.getCount();

        if (i > 0)
            result = true;

        c.close();

        return result;
    }

    /**
     * Concatenation turns a null id into the text "null" before binding.
     */
    public void deleteDealDetail(String id) {
        String strFilter = "id=?";
        String[] strSQLArgs = {"" + id};
        _database.delete("deal_v1", strFilter, strSQLArgs);
    }

    @Override
    public void deleteTable() {
        _database.delete("deal_v1", null, null);
    }

    /**
     * Returns null rather than an empty list when the outlet has no deals, because the list is
     * only created when the first row is read.
     */
    public ArrayList<DealDetail> getDealDetailListByOutletId(String outletid) {
        ArrayList<DealDetail> list = null;

        // d.* keeps the cursor's columns in deal_v1's order, so the indices below match the
        // table's own layout.
        String query="select d.* from deal_outlet_v1 do join deal_v1 d on d.id=do.id where do.outletid=?";
        String[] strSQLArgs = {outletid};
        Cursor c = _database.rawQuery(query, strSQLArgs);

        // Get all deals of this outlet
        if (c.moveToFirst()) {
            // Columns 1 to 18 are read in table order. rate is read as an int through setRates,
            // and columns after 18 are not read here.
            do {
                DealDetail dealDetail = new DealDetail();
                dealDetail.setId(c.getString(1));
                dealDetail.setName(c.getString(2));
                dealDetail.setCoupon(c.getString(3));
                dealDetail.setBrief(c.getString(4));
                dealDetail.setDetail(c.getString(5));
                dealDetail.setPicture1name(c.getString(6));
                dealDetail.setPicture2(c.getString(7));
                dealDetail.setFromdate(c.getString(8));
                dealDetail.setTodate(c.getString(9));
                dealDetail.setMerchantname(c.getString(10));
                dealDetail.setMerchantId(c.getString(11));
                dealDetail.setMerchantdescription(c.getString(12));
                dealDetail.setWebsite(c.getString(13));
                dealDetail.setRates(c.getInt(14));
                dealDetail.setNumofrate(c.getString(15));
                dealDetail.setTerms(c.getString(16));
                dealDetail.setUpdateat(c.getString(17));
                dealDetail.setIsRedeemed(c.getString(18));

                //get all outlet of this deal
                OutletsRepository outletsRepository = new OutletsRepository(context);
                // open must come before getAllDealOutlet and close after it; one OutletsRepository
                // is opened and closed for each deal row.
                outletsRepository.open();
                dealDetail.setOutletList(outletsRepository.getAllDealOutlet(dealDetail.getId()));
                outletsRepository.close();

                // Lazy creation keeps the null result for an outlet with no deals.
                if (list == null)
                    list = new ArrayList<DealDetail>();

                list.add(dealDetail);
            } while (c.moveToNext());
        }

        // Closed only after the loop, since the cursor is read across all iterations.
        c.close();

        return list;
    }
}
