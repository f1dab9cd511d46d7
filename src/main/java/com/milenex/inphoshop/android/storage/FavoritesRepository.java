/*
 * Stores favourite deals in table favorites_v1, keyed by login name, and reads them back as Deal
 * objects. addFavoriteDeals and updateAllDeals open and close the database themselves; the other
 * methods use _database as already opened. Inserted rows are tagged with AppProfile.LOGINID, and
 * the reader and the targeted deletes filter by login name. deleteTable and isnotEmpty cover every
 * login name.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

public class FavoritesRepository extends Repository {

	public FavoritesRepository(Context context) {
		super(context);
	}

	/**
	 * Replaces the whole table, across all login names, with the given list; a null list just
	 * empties it. There is no transaction, so a failure midway leaves the rows inserted so far.
	 */
	public void addFavoriteDeals(ArrayList<Deal> pDealList) {
		open();
		try {
			deleteTable();
			for (int i = 0; pDealList != null && i < pDealList.size(); i++) {
				Deal wDeal = pDealList.get(i);
				addFavorite(wDeal);
			}
		} finally {
			close();
		}
	}

	/**
	 * picture1name is put only when present, otherwise it is left out of the insert. The login
	 * name is read from AppProfile.LOGINID at call time.
	 */
	public void addFavorite(Deal pDeal) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("id", pDeal.getId());
		newLogValues.put("name", pDeal.getName());
		newLogValues.put("merchantname", pDeal.getMerchantname());
		newLogValues.put("coupon", pDeal.getCoupon());
		newLogValues.put("loginname", AppProfile.LOGINID);
		newLogValues.put("brief", pDeal.getBrief());
		if (!StringHelpers.isNull(pDeal.getPicture1name()))
			newLogValues.put("picture1name", pDeal.getPicture1name());
		newLogValues.put("rates", pDeal.getRates());
		newLogValues.put("isRedeemed", pDeal.getIsRedeemed());
		newLogValues.put("updateat", pDeal.getUpdateat());
		System.out.println(pDeal.getPicture1name());
		_database.insert("favorites_v1", null, newLogValues);
	}

	public void updatePicture(String id, String updateat, String picture1name) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("picture1name", picture1name);
		newLogValues.put("updateat", updateat);
		_database.update("favorites_v1", newLogValues, "id = ?", new String[] { id });
	}

	public void updateFavorite(String ID, String Redeem) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("isRedeemed", Redeem);
		_database.update("favorites_v1", newLogValues, "id=?", new String[] { ID });
	}

	/**
	 * Syncs favourites in one transaction: a deal whose del is "1" removes that id, and a stored
	 * id is rewritten. Unlike the deals cache, ids not yet stored are ignored. Failures are logged
	 * and the batch rolls back.
	 */
	public void updateAllDeals(ArrayList<Deal> pDealList) {
		try {
			open();
			_database.beginTransaction();

			for (int i = 0; pDealList != null && i < pDealList.size(); i++) {
				Deal wDeal = pDealList.get(i);
				if (wDeal.getDel().equals("1")) {
					deleteRecord(wDeal);
				} else {
					if (checkDealExist(wDeal.getId())) {
						updateDeal(wDeal);
					}
				}
			}
			_database.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error(e);
		} finally {
			_database.endTransaction();
			close();
		}
	}

	public boolean checkDealExist(String pID) {
		boolean wExist = false;
		String query = "select * from favorites_v1 where id=?";
		Cursor cursor = _database.rawQuery(query, new String[] { pID });
		if (cursor.getCount() > 0) {
			wExist = true;
		}
		cursor.close();
		return wExist;
	}

	public void deleteRecord(Deal pDeal) {
		_database.delete("favorites_v1", "id = ?", new String[] { pDeal.getId() });
	}

	/**
	 * Column mapping for updates. It leaves out loginname, so updateDeal keeps the row's owner.
	 */
	public static ContentValues createContentValues(Deal pDeal) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("id", pDeal.getId());
		newLogValues.put("name", pDeal.getName());
		newLogValues.put("brief", pDeal.getBrief());
		newLogValues.put("merchantname", pDeal.getMerchantname());
		newLogValues.put("coupon", pDeal.getCoupon());
		newLogValues.put("picture1name", pDeal.getPicture1name());
		newLogValues.put("updateat", pDeal.getUpdateat());
		newLogValues.put("rates", pDeal.getRates());
		newLogValues.put("isredeemed", pDeal.getIsRedeemed());
		return newLogValues;
	}

	public void updateDeal(Deal pDeal) {
		ContentValues updateValues = createContentValues(pDeal);
		_database.update("favorites_v1", updateValues, "id = ?", new String[] { pDeal.getId() });
	}

	/**
	 * Selects named columns in a fixed order and reads them with a running index c, so the setter
	 * calls must keep the SELECT list's order. Rows are sorted by merchantname ignoring case.
	 */
	public ArrayList<Deal> getAllFav(String pLoginname) {
		ArrayList<Deal> wMerchantList = new ArrayList<Deal>();
		String query = "select id,name,merchantname,coupon,brief,picture1name,rates, isredeemed, updateat from "
				+ "favorites_v1 where loginname=? order by merchantname COLLATE NOCASE asc";
		Cursor cursor = _database.rawQuery(query, new String[] { pLoginname });
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			Deal deal = new Deal();
			int c = 0;
			deal.setId(cursor.getString(c++));
			deal.setName(cursor.getString(c++));
			deal.setMerchantname(cursor.getString(c++));
			deal.setCoupon(cursor.getString(c++));
			deal.setBrief(cursor.getString(c++));
			deal.setPicture1name(cursor.getString(c++));
			deal.setRates(cursor.getInt(c++));
			deal.setIsRedeemed(cursor.getString(c++));
			deal.setUpdateat(cursor.getString(c++));
			wMerchantList.add(deal);
			cursor.moveToNext();
		}
		cursor.close();
		return wMerchantList;
	}

	/**
	 * Checks for rows across all login names; the caller must have the database open.
	 */
	public boolean isnotEmpty() {
		boolean wMore;
		String selectQuery = "select * from favorites_v1";
		Cursor cursor = _database.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0) {
			wMore = true;
		} else {
			wMore = false;
		}
		cursor.close();
		return wMore;
	}

	/**
	 * Deletes only the row with this id that belongs to this login name.
	 */
	public void deleteFavoritebyID(String pID, String pLoginname) {
		_database.delete("favorites_v1", "id=? and loginname=?", new String[] { pID,
				pLoginname });
	}

	public void deleteFavoriteByLoginname(String pLoginname) {
		_database.delete("favorites_v1", "loginname=?", new String[] { pLoginname });
	}

	/**
	 * Empties favorites_v1 for every login name without opening the database; addFavoriteDeals
	 * calls it after opening.
	 */
	@Override
	public void deleteTable() {
		_database.delete("favorites_v1", null, null);
	}
}
