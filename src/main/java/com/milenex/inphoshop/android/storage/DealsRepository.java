/*
 * Keeps a local SQLite copy of deals and coupons in table alldeals_v1, with each deal's category
 * links in category_deal_merchant_v1, and turns rows back into Deal objects. The bulk methods
 * addAllDeals, updateAllDeals, checkDealImageUpdates, isnotEmpty and deleteTable open and close
 * the database themselves. The per-row helpers and the other readers use _database as already
 * opened by the caller. Every deal write goes through createContentValues and then adds or
 * replaces that deal's category rows, so the two tables change together. Readers take columns by
 * position, so they depend on the column order of alldeals_v1, and they fill each deal's
 * categories with a second query.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DealsRepository extends Repository {
	protected static final Logger logger = LoggerFactory.getLogger(DealsRepository.class);

	public DealsRepository(Context pContext) {
		super(pContext);
	}

	/**
	 * Replaces the whole cache: both tables are emptied, then every deal and then every coupon is
	 * inserted, all in one transaction. Any exception is logged and swallowed;
	 * setTransactionSuccessful is then skipped, so endTransaction rolls everything back and the
	 * old rows survive. A null list counts as empty, so passing two nulls simply clears both
	 * tables.
	 */
	public void addAllDeals(ArrayList<Deal> pDealList, ArrayList<Deal> pCouponList) {
		try {
			open();
			_database.beginTransaction();
			_database.delete("alldeals_v1", null, null);
			_database.delete("category_deal_merchant_v1", null, null);
			for (int i = 0; pDealList != null && i < pDealList.size(); i++) {
				Deal wDeal = pDealList.get(i);
				addDeal(wDeal);
			}
			for (int i = 0; pCouponList != null && i < pCouponList.size(); i++) {
				Deal wDeal = pCouponList.get(i);
				addDeal(wDeal);
			}
			_database.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error(e);
		} finally {
			// endTransaction and close sit in finally so the database is released even when an
			// insert fails.
			_database.endTransaction();
			close();
		}
	}

	/**
	 * Returns the updateat of the row that sorts last by updateat, or an empty string when the
	 * table is empty. It uses _database without opening it, so the caller must have opened the
	 * repository.
	 */
	public String getLastUpdateAt() {
		String wLastUpdate = "";
		String sql = "Select updateat From alldeals_v1 Order by updateat desc Limit 1";
		Cursor cursor = _database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				wLastUpdate = cursor.getString(0);
			}
			cursor.close();
		}
		return wLastUpdate;
	}

	/**
	 * Applies an incremental sync in one transaction: a deal whose getDel() is "1" is removed, a
	 * stored id is rewritten, and an unknown id is inserted. For example, ids A (del "1"), B
	 * (already stored) and C (new) give one delete, one update and one insert. Any failure is
	 * logged and the whole batch rolls back.
	 */
	public void updateAllDeals(ArrayList<Deal> pDealList) {
		try {
			open();
			_database.beginTransaction();

			for (int i = 0; pDealList != null && i < pDealList.size(); i++) {
				Deal wDeal = pDealList.get(i);
				// getDel() must be non-null for every deal; a null throws here, which aborts and
				// rolls back the batch.
				if (wDeal.getDel().equals("1")) {
					deleteRecord(wDeal);
				} else if (checkDealExist(wDeal.getId())) {
					updateDeal(wDeal);
				} else {
					addDeal(wDeal);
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

	/**
	 * Inserts one deal row plus one mapping row per category, without opening the database or
	 * starting a transaction, so the caller does both. A deal with null categories gets no mapping
	 * rows.
	 */
	public void addDeal(Deal pDeal) {
		ContentValues newLogValues = createContentValues(pDeal);
		_database.insert("alldeals_v1", null, newLogValues);
		for (int i = 0; pDeal.getCategories() != null && i < pDeal.getCategories().size(); i++) {
			ContentValues DealCategoryValues = CreateDealCategoryValues(pDeal.getId(), pDeal.getCategories().get(i)
					.getCategoryId());
			_database.insert("category_deal_merchant_v1", null, DealCategoryValues);
		}

	}

	/**
	 * Changes only picture1name and updateat of the row with this id; nothing changes when no row
	 * has that id.
	 */
	public void updatePicture(String id, String updateat, String picture1name) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("picture1name", picture1name);
		newLogValues.put("updateat", updateat);
		_database.update("alldeals_v1", newLogValues, "id = ?", new String[] { id });
	}

	/**
	 * Builds one mapping row that links a deal id to a category id, always with type "1".
	 */
	public ContentValues CreateDealCategoryValues(String dealID, String categoryID) {
		ContentValues newLogValues = new ContentValues();
		newLogValues.put("deal_merchant_id", dealID);
		newLogValues.put("category_id", categoryID);
		newLogValues.put("type", "1");
		return newLogValues;

	}

	/**
	 * Maps a Deal to the alldeals_v1 columns. floorid is included only for the floor-carrying app
	 * type and only when the deal has a floor; otherwise it is left out, so an update keeps the
	 * stored floorid.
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

		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE) && pDeal.getFloor() != null) {
			newLogValues.put("floorid", pDeal.getFloor().getFloorId());
		}
		newLogValues.put("isredeemed", pDeal.getIsRedeemed());
		return newLogValues;
	}

	/**
	 * Rewrites the deal row, drops all of its mapping rows and inserts fresh ones. Afterward its
	 * categories match getCategories() exactly, and null categories leave it with none.
	 */
	public void updateDeal(Deal pDeal) {
		ContentValues updateValues = createContentValues(pDeal);
		_database.update("alldeals_v1", updateValues, "id = ?", new String[] { pDeal.getId() });

		// Remove current mapping with category
		_database.delete("category_deal_merchant_v1", "deal_merchant_id = ?", new String[] { pDeal.getId() });

		for (int i = 0; pDeal.getCategories() != null && i < pDeal.getCategories().size(); i++) {
			ContentValues DealCategoryValues = CreateDealCategoryValues(pDeal.getId(), pDeal.getCategories().get(i)
					.getCategoryId());
			_database.insert("category_deal_merchant_v1", null, DealCategoryValues);
		}
	}

	/**
	 * True when at least one row has this id; the caller must have the database open.
	 */
	public boolean checkDealExist(String dealId) {
		boolean wExist = false;
		String query = "select * from alldeals_v1 where id=?";
		Cursor cursor = _database.rawQuery(query, new String[] { dealId });

		if (cursor.getCount() > 0) {
			wExist = true;
		}
		cursor.close();
		return wExist;
	}

	/**
	 * Reads every deal sorted by merchantname. Columns 1 to 8 feed the Deal constructor, which
	 * gets an empty string in its fifth slot; column 9 is the redeemed flag and column 11 the
	 * floor id. For the floor-carrying app type, one FloorRepository is opened for the whole loop,
	 * supplies each deal's floor, and is closed after it.
	 */
	public ArrayList<Deal> getAllDeal() {
		ArrayList<Deal> wMerchantList = new ArrayList<Deal>();
		String selectQuery = "select * from alldeals_v1 order by merchantname asc";
		Cursor cursor = this._database.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		// FloorRepository stays null for other app types; the same app-type test guards every
		// later use of it.
		FloorRepository wFloorRepository = null;
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			wFloorRepository = new FloorRepository();
			wFloorRepository.open();
		}

		// Rows are walked by count after moveToFirst, so an empty result skips the loop.
		for (int i = 0; i < cursor.getCount(); i++) {
			Deal deal = new Deal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					"", cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			deal.setIsRedeemed(cursor.getString(9));

			// Adding categories
			String categoryQuery = "Select c._id, c.category_message"
					+ " From category c, category_deal_merchant_v1 cdm"
					+ " Where c._id = cdm.category_id And cdm.deal_merchant_id like ?";

			// The category join runs once per deal; the list stays null, not empty, when the deal
			// has no mapping rows.
			Cursor categoryCursor = this._database.rawQuery(categoryQuery, new String[] { deal.getId() });
			categoryCursor.moveToFirst();

			ArrayList<Category> arrCategory = null;
			for (int j = 0; j < categoryCursor.getCount(); j++) {
				if (arrCategory == null) {
					arrCategory = new ArrayList<Category>();
				}
				Category wCategory = new Category();
				wCategory.setCategoryId(categoryCursor.getString(0));
				wCategory.setCategoryName(categoryCursor.getString(1));
				arrCategory.add(wCategory);

				categoryCursor.moveToNext();
			}

			deal.setCategories(arrCategory);
			categoryCursor.close();

			// Add floor
			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				deal.setFloor(wFloorRepository.getFloor(cursor.getString(11)));
			}

			wMerchantList.add(deal);
			cursor.moveToNext();

		}
		if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
			wFloorRepository.close();
		}
		cursor.close();
		return wMerchantList;
	}

	/**
	 * Same row mapping as getAllDeal(), but filtered by coupon and sorted by merchantname ignoring
	 * case. pCoupon "0" keeps rows whose coupon is '0'. Any other value, say "1", keeps rows whose
	 * coupon is not '0', and SQLite's IS NOT also lets NULL coupons through. pCoupon must not be
	 * null.
	 */
	public ArrayList<Deal> getAllDeal(String pCoupon) {
		ArrayList<Deal> wMerchantList = new ArrayList<Deal>();
		String selectQuery;
		if (pCoupon.equals("0")) {
			selectQuery = "select * from alldeals_v1 where coupon"
					+ " = '0' order by merchantname COLLATE NOCASE asc";
		} else {
			selectQuery = "select * from alldeals_v1 where coupon"
					+ " is not '0' order by merchantname COLLATE NOCASE asc";
		}

		Cursor cursor = this._database.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			Deal deal = new Deal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					"", cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			deal.setIsRedeemed(cursor.getString(9));

			// Adding categories
			String categoryQuery = "Select c._id, c.category_message"
					+ " From category c, category_deal_merchant_v1 cdm"
					+ " Where c._id = cdm.category_id And cdm.deal_merchant_id like ?";
			Cursor categoryCursor = this._database.rawQuery(categoryQuery, new String[] { deal.getId() });
			categoryCursor.moveToFirst();

			ArrayList<Category> arrCategory = null;
			for (int j = 0; j < categoryCursor.getCount(); j++) {
				if (arrCategory == null) {
					arrCategory = new ArrayList<Category>();
				}
				Category wCategory = new Category();
				wCategory.setCategoryId(categoryCursor.getString(0));
				wCategory.setCategoryName(categoryCursor.getString(1));
				arrCategory.add(wCategory);

				categoryCursor.moveToNext();
			}

			deal.setCategories(arrCategory);
			categoryCursor.close();

			// Add floor
			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				// No floor lookup here: a Floor is built with only its id, and a value that
				// StringHelpers.isNull reports becomes floor 0.
				Floor wFloor = new Floor();
				String temp = cursor.getString(11);
				if (StringHelpers.isNull(temp)) {
					temp = "0";
				}
				wFloor.setFloorId(Integer.valueOf(temp));
				deal.setFloor(wFloor);
			}
			wMerchantList.add(deal);
			cursor.moveToNext();

		}
		cursor.close();
		return wMerchantList;
	}

	/**
	 * Same as getAllDeal(String) except the order: rates, highest first.
	 */
	public ArrayList<Deal> getAllDealByRating(String pCoupon) {
		ArrayList<Deal> wMerchantList = new ArrayList<Deal>();
		String selectQuery;
		if (pCoupon.equals("0")) {
			selectQuery = "select * from alldeals_v1 where coupon"
					+ " = '0' order by rates desc";
		} else {
			selectQuery = "select * from alldeals_v1 where coupon"
					+ " is not '0' order by rates desc";
		}

		Cursor cursor = this._database.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			Deal deal = new Deal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					"", cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			deal.setIsRedeemed(cursor.getString(9));

			// Adding categories
			String categoryQuery = "Select c._id, c.category_message"
					+ " From category c, category_deal_merchant_v1 cdm"
					+ " Where c._id = cdm.category_id And cdm.deal_merchant_id like ?";
			Cursor categoryCursor = this._database.rawQuery(categoryQuery, new String[] { deal.getId() });
			categoryCursor.moveToFirst();

			ArrayList<Category> arrCategory = null;
			for (int j = 0; j < categoryCursor.getCount(); j++) {
				if (arrCategory == null) {
					arrCategory = new ArrayList<Category>();
				}
				Category wCategory = new Category();
				wCategory.setCategoryId(categoryCursor.getString(0));
				wCategory.setCategoryName(categoryCursor.getString(1));
				arrCategory.add(wCategory);

				categoryCursor.moveToNext();
			}

			deal.setCategories(arrCategory);
			categoryCursor.close();

			// Add floor
			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				// A floor id that is not an integer is logged, and the deal is kept without a
				// floor. A null column counts too, because Integer.valueOf throws
				// NumberFormatException for null.
				try {
					Floor wFloor = new Floor();
					wFloor.setFloorId(Integer.valueOf(cursor.getString(11)));
					deal.setFloor(wFloor);
				} catch (NumberFormatException e) {
					logger.error("Failed converting floor in deal " + deal.getId() + " - " + deal.getName(), e);
				}
			}
			wMerchantList.add(deal);
			cursor.moveToNext();

		}
		cursor.close();
		return wMerchantList;
	}

	/**
	 * Opens the database itself, checks whether alldeals_v1 has any row and closes again, so it
	 * works while the repository is closed.
	 */
	public boolean isnotEmpty() {
		boolean wMore;
		open();
		String selectQuery = "select * from alldeals_v1";
		Cursor cursor = this._database.rawQuery(selectQuery, null);
		if (cursor.getCount() > 0) {
			wMore = true;
		} else {
			wMore = false;
		}
		cursor.close();
		close();
		return wMore;
	}

	/**
	 * Matches pFilter anywhere in the deal name, e.g. "pizza" becomes the pattern "%pizza%". pType
	 * is compared ignoring case: "All" ignores the coupon, "With Coupon" keeps coupon '1' and
	 * "Without Coupon" keeps coupon '0'. Unlike the other readers it returns null when nothing
	 * matches and does not set the redeemed flag. It also sets a floor whenever column 11 has a
	 * value, whatever the app type.
	 */
	public List<Deal> getAllDeal(String pFilter, String pType) {
		String selectQuery = "";
		if (pType.equalsIgnoreCase("All")) {
			selectQuery = "select * from alldeals_v1 where name like ?";
		} else if (pType.equalsIgnoreCase("With Coupon")) {
			selectQuery = "select * from alldeals_v1 where name"
					+ " like ? and coupon='1'";
		}
		if (pType.equalsIgnoreCase("Without Coupon")) {
			selectQuery = "select * from alldeals_v1 where name"
					+ " like ? and coupon='0'";
		}

		List<Deal> wMerchantList = new ArrayList<Deal>();
		Cursor cursor = this._database.rawQuery(selectQuery, new String[] { "%" + pFilter + "%" });
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			wMerchantList = null;
		} else {
			for (int i = 0; i < cursor.getCount(); i++) {

				Deal deal = new Deal(cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), "", cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getInt(8));

				// Adding categories
				String categoryQuery = "Select c._id, c.category_message"
						+ " From category c, category_deal_merchant_v1 cdm"
						+ " Where c._id = cdm.category_id And cdm.deal_merchant_id like ?";
				Cursor categoryCursor = this._database.rawQuery(categoryQuery, new String[] { deal.getId() });
				categoryCursor.moveToFirst();

				ArrayList<Category> arrCategory = null;
				for (int j = 0; j < categoryCursor.getCount(); j++) {
					if (arrCategory == null) {
						arrCategory = new ArrayList<Category>();
					}
					Category wCategory = new Category();
					wCategory.setCategoryId(categoryCursor.getString(0));
					wCategory.setCategoryName(categoryCursor.getString(1));
					arrCategory.add(wCategory);

					categoryCursor.moveToNext();
				}

				deal.setCategories(arrCategory);
				categoryCursor.close();

				if (!StringHelpers.isNull(cursor.getString(11))) {
					Floor wFloor = new Floor();
					wFloor.setFloorId(Integer.valueOf(cursor.getString(11)));
					deal.setFloor(wFloor);
				}

				wMerchantList.add(deal);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return wMerchantList;
	}

	/**
	 * Compares incoming deals and coupons with the stored rows and collects the stored Deal for
	 * each id whose image needs refreshing. A stored entry qualifies when its updateat is missing
	 * or differs, ignoring case, from the incoming one. A coupon also qualifies when the incoming
	 * picture1name is missing. Ids not yet stored are skipped. The method opens and closes the
	 * database itself.
	 */
	public HashSet<Deal> checkDealImageUpdates(ArrayList<Deal> pDealList, ArrayList<Deal> pCouponList) {
		HashSet<Deal> updatedImageDealList = new HashSet<Deal>();
		open();
		_database.beginTransaction();
		try {
			for (int i = 0; pDealList != null && i < pDealList.size(); i++) {
				Deal wDeal = pDealList.get(i);
				Deal wOldDeal = getDeal(wDeal.getId());
				if (wOldDeal != null) {
					if (StringHelpers.isNull(wOldDeal.getUpdateat())) {
						updatedImageDealList.add(wOldDeal);
					} else if (!wOldDeal.getUpdateat().equalsIgnoreCase(wDeal.getUpdateat())) {
						updatedImageDealList.add(wOldDeal);
					}
				}
			}
			for (int i = 0; pCouponList != null && i < pCouponList.size(); i++) {
				Deal newDeal = pCouponList.get(i);
				Deal oldDeal = getDeal(newDeal.getId());
				if (oldDeal != null) {
					if (StringHelpers.isNull(oldDeal.getUpdateat())) {
						updatedImageDealList.add(oldDeal);
					} else if (StringHelpers.isNull(newDeal.getPicture1name())) {
						updatedImageDealList.add(oldDeal);
					} else if (!oldDeal.getUpdateat().equalsIgnoreCase(newDeal.getUpdateat())) {
						updatedImageDealList.add(oldDeal);
					}
				}
			}

		} finally {
			_database.endTransaction();
			close();
		}
		return updatedImageDealList;
	}

	/**
	 * Loads one deal by exact id, or returns null when no row matches. Categories are attached,
	 * and for the floor-carrying app type so is a floor built from column 11. If several rows
	 * shared the id, the last one read would win. The caller must have the database open.
	 */
	public Deal getDeal(String pDealID) {

		Deal deal = null;
		String selectQuery = "select * from alldeals_v1 where id=?";
		Cursor cursor = this._database.rawQuery(selectQuery, new String[] { pDealID });
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			deal = new Deal(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), "",
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8));

			// Adding categories
			String categoryQuery = "Select c._id, c.category_message"
					+ " From category c, category_deal_merchant_v1 cdm"
					+ " Where c._id = cdm.category_id And cdm.deal_merchant_id like ?";
			Cursor categoryCursor = this._database.rawQuery(categoryQuery, new String[] { pDealID });
			categoryCursor.moveToFirst();

			ArrayList<Category> arrCategory = null;
			for (int j = 0; j < categoryCursor.getCount(); j++) {
				if (arrCategory == null) {
					arrCategory = new ArrayList<Category>();
				}
				Category wCategory = new Category();
				wCategory.setCategoryId(categoryCursor.getString(0));
				wCategory.setCategoryName(categoryCursor.getString(1));
				arrCategory.add(wCategory);

				categoryCursor.moveToNext();
			}
			deal.setCategories(arrCategory);
			categoryCursor.close();
			if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
				if (!StringHelpers.isNull(cursor.getString(11))) {
					Floor wFloor = new Floor();
					wFloor.setFloorId(Integer.valueOf(cursor.getString(11)));
					deal.setFloor(wFloor);
				}
			}

			cursor.moveToNext();
		}
		cursor.close();
		return deal;
	}

	/**
	 * Removes the deal row plus the mapping rows only for categories listed on the passed Deal;
	 * mappings to categories it does not list remain.
	 */
	public void deleteRecord(Deal pDeal) {
		_database.delete("alldeals_v1", "id = ?", new String[] { pDeal.getId() });

		// Delete the deal's category mappings
		for (int i = 0; pDeal.getCategories() != null && i < pDeal.getCategories().size(); i++) {
			_database.delete("category_deal_merchant_v1", "category_id=? And "
					+ "deal_merchant_id=?", new String[] { pDeal.getCategories().get(i).getCategoryId(),
					pDeal.getId() });
		}
	}

	/**
	 * Empties both tables, opening and closing the database around the deletes, with no
	 * transaction.
	 */
	@Override
	public void deleteTable() {
		open();
		_database.delete("alldeals_v1", null, null);
		_database.delete("category_deal_merchant_v1", null, null);
		close();
	}
}
