/*
 * Keeps rows in the merchant table in step with a static map keyed by merchant id, which every
 * MerchantRepository instance shares. The first instance created while the map is empty loads
 * every row, with its category and outlets, into it. Reads try the map first and fall back to the
 * table. Inserts, updates and deletes write both. addAllMerchants and updateAllMerchants open the
 * database, work inside one transaction and close it. They call addMerchant, updateMerchant and
 * deleteRecord, which use _database without opening it themselves.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MerchantRepository extends Repository {
	private static final Logger logger = LoggerFactory.getLogger(MerchantRepository.class);

	/**
	 * cache is filled with all records when the first repository is created
	 */
	private static Map<String,Merchant> cache =  new HashMap<String,Merchant>();

	/**
	 * Each construction checks the shared cache, but only a construction made while the cache is
	 * empty reads the table.
	 */
	public MerchantRepository(Context context) {
		super(context);
		initializeCache();
	}

	private void initializeCache(){
		if(cache.size() == 0 ){
			String selectQuery = "select * from merchant order by merchantName COLLATE NOCASE";
			OutletsRepository outletRepository = new OutletsRepository(_context);
			CategoryRepository categoryRepository = new CategoryRepository(_context);
			Merchant merchant = null;

			open();
			Cursor c = _database.rawQuery(selectQuery,null);		//execute sql stmt
			c.moveToFirst();

			// prevent empty data list
			if(c.getCount()==0){
				// With an empty table the cache stays empty, so the next repository constructed
				// queries the table again.
				c.close();
				close();
				return;
			}else{
				for(int i=0;i<c.getCount();i++){
					merchant = new Merchant();
					// Columns are read by position: 15 holds the category id, which is resolved
					// through CategoryRepository; 16 holds the brief and 17 the rating count.
					merchant.setMerchantId(c.getString(0));
					merchant.setMerchantName(c.getString(1));
					merchant.setDescription(c.getString(2));
					merchant.setRates(c.getInt(3));
					merchant.setWebsite(c.getString(4));
					merchant.setPicture1(c.getString(5));
					merchant.setPicture2(c.getString(6));
					merchant.setPicture3(c.getString(7));
					merchant.setPicture4(c.getString(8));
					merchant.setPicture5(c.getString(9));
					merchant.setIcon(c.getString(10));
					merchant.setPreview(c.getString(11));
					merchant.setUpdateAt(c.getString(12));
					merchant.setIsAffiliation(c.getInt(13));
					merchant.setDiscount(c.getInt(14));
					merchant.setBrief(c.getString(16));
					merchant.setCategory(categoryRepository.getCategory(c.getString(15)));


					// The rating count is read as text: a value that StringHelpers.isNull reports
					// becomes 0, and non-numeric text makes Integer.parseInt throw
					// NumberFormatException.
					String numOfRate = c.getString(17);
					if(!StringHelpers.isNull(numOfRate)){
						merchant.setNumOfRate(Integer.parseInt(numOfRate));
					}else{
						merchant.setNumOfRate(0);
					}
					

					//Load all outlets within this merchant
					merchant.setOutlets(merchant.getIsAffiliation() == 0 ?  outletRepository.getAllMerchantOutlet(merchant.getMerchantId(), _database) : outletRepository.getAllMerchantOutletAffiliation(merchant.getMerchantId(), _database));
					// Outlets come from the affiliation query when is_Affiliation is non-zero and
					// from the plain merchant query otherwise. Each outlet gets a back-reference
					// to its merchant.
					if(merchant.getOutlets()!=null && merchant.getOutlets().size()>0){
						for(Outlet out : merchant.getOutlets()){
							out.setMerchant(merchant);
						}
					}
					cache.put(merchant.getMerchantId(), merchant);
					c.moveToNext();
				}
				c.close();
				close();
			}
		}
	}

	/**
	 * add all merchants to database
	 * @param merchantList
	 */
	public void addAllMerchants(ArrayList<Merchant> merchantList){
		// The table is emptied and refilled in one transaction. If any insert throws,
		// setTransactionSuccessful is never reached, so endTransaction rolls the table back and
		// the error is rethrown as a RuntimeException.
		try {
			open();
			_database.beginTransaction();

			// delete all from merchant - to avoid duplication
			_database.delete("merchant", null, null); 
			HashSet<String> ids = new HashSet<String>();
			for(int i=0;merchantList!=null&&i<merchantList.size();i++){//while merchantList has value, execute the following statements
				Merchant merchant = merchantList.get(i); 
				addMerchant(merchant);
				ids.add(merchant.getMerchantId());
			}
			// retainAll on the key-set view removes map entries whose ids are not in the new list.
			// For example, cache {A, B} with list [B, C] keeps B (refreshed by addMerchant) and C
			// and drops A. A null list deletes every row and empties the cache.
			cache.keySet().retainAll(ids);
			_database.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error("MerchantRepository", e);
			throw new RuntimeException(e);
		} finally{
			_database.endTransaction();
			close();
		}
	}

	/**
	 * update merchants in database: when merchantList[i].getDel()==1 delete the merchant, otherwise update it if it exists or add it
	 * @param merchantList
	 */
	public void updateAllMerchants(List<Merchant> merchantList){

		// Merchants absent from the list are left untouched. Each listed merchant is deleted,
		// updated or inserted on its own, all within one transaction.
		try {
			open();
			_database.beginTransaction();
			OutletsRepository outletRepo = new OutletsRepository();
			for(int i=0;merchantList!=null&&i<merchantList.size();i++){ 
				Merchant merchant = merchantList.get(i); 
				if(merchant.getDel()==1){	
					// delete merchant record from database and cache
					deleteRecord(merchant);				
				}else {
					Merchant dbMerchant;
					// Existence is decided by getMerchant, which consults the cache before the
					// table.
					dbMerchant = getMerchant(merchant.getMerchantId());
					if(dbMerchant!=null){
						updateMerchant(merchant);
						// Stored outlets are replaced only when the incoming merchant carries an
						// outlet list. They run on this _database, so they share the transaction.
						if(merchant.getOutlets()!=null)
							outletRepo.updateOutletsForMerchant(merchant.getMerchantId(), merchant.getOutlets(), _database);
					}else{
						addMerchant(merchant);
					}										
				}
			}

			_database.setTransactionSuccessful();
		} catch(Exception e){
			logger.error("Error updating merchants",e);
			throw new RuntimeException(e);
		}finally {
			_database.endTransaction();
			close();
		}

	}

	/**
	 * Inserts the row and updates the cache first. Then, for each outlet, it deletes any stored
	 * row with the same outlet id, deal id and merchant before re-inserting, so repeated sync data
	 * does not duplicate outlets.
	 */
	public void addMerchant(Merchant merchant) throws Exception{
		ContentValues newLogValues = createContentValues(merchant);
		_database.insert("merchant",null,newLogValues);

		updateCache(merchant);

		OutletsRepository outletRepository = new OutletsRepository(_context);
		if(merchant.getOutlets()!=null && merchant.getOutlets().size()>0){//if there is outlet in the merchant
			for(int j=0;j<merchant.getOutlets().size();j++)
			{
				Outlet tempOutlet=merchant.getOutlets().get(j);
				//check whether the outlet exist or not, if yes, delete before insert 
				outletRepository.deleteOutlet(tempOutlet.getId() , tempOutlet.GetDealID() , merchant.getMerchantId(), _database);

				//add all outlet related to the merchant inside the database
				long n = 0 ; //return -1 when error occur
				// Outlets flagged as deleted (GetDel() not 0) are only removed. n stays 0 for
				// them, so the failure check below does not fire.
				if(tempOutlet.GetDel()==0){
					n = outletRepository.addOutlet(tempOutlet, tempOutlet.GetDealID()==null? "-1":tempOutlet.GetDealID(),_database);
				} 

				// A result of -1 is treated as a failed insert. The exception lets a calling
				// transaction roll back.
				if(n == -1){
					throw new Exception("Failed insert outlet id:"+tempOutlet.getId()+", merchant name: "+tempOutlet.getMerchant().getMerchantName());  
				}
				// by the way, use default dealID=-1, if no dealID.
			}
		}
	}

	/**
	 * Copies the incoming fields into the cached object instead of replacing it, so Merchant
	 * references already handed out, including outlets' back-references, see the new values. The
	 * id is the map key and is not copied. An id not yet cached is stored as the given object
	 * itself.
	 */
	public void updateCache(Merchant merchant){
		Merchant cachedMerchant = cache.get(merchant.getMerchantId());
		if (cachedMerchant != null){//if record exist, update only
			cachedMerchant.setMerchantName(merchant.getMerchantName());
			cachedMerchant.setDescription(merchant.getDescription());
			cachedMerchant.setIcon(merchant.getIcon());
			cachedMerchant.setNumOfRate(merchant.getNumOfRate());
			cachedMerchant.setPicture1(merchant.getPicture1());
			cachedMerchant.setPicture2(merchant.getPicture2());
			cachedMerchant.setPicture3(merchant.getPicture3());
			cachedMerchant.setPicture4(merchant.getPicture4());
			cachedMerchant.setPicture5(merchant.getPicture5());
			cachedMerchant.setPreview(merchant.getPreview());
			cachedMerchant.setRates(merchant.getRates());
			cachedMerchant.setUpdateAt(merchant.getUpdateAt());
			cachedMerchant.setWebsite(merchant.getWebsite());
			// A null outlet list keeps the cached outlets.
			if(merchant.getOutlets()!=null)
				cachedMerchant.setOutlets(merchant.getOutlets());
			cachedMerchant.setIsAffiliation(merchant.getIsAffiliation());
			cachedMerchant.setDiscount(merchant.getDiscount());
			cachedMerchant.setCategory(merchant.getCategory());
			cachedMerchant.setBrief(merchant.getBrief());
		}
		else{ // otherwise insert
			cache.put(merchant.getMerchantId(), merchant);
		}
	}

	private ContentValues createContentValues(Merchant merchant){
		ContentValues updateValues = new ContentValues();
		updateValues.put("merchantID", merchant.getMerchantId());
		updateValues.put("is_Affiliation", merchant.getIsAffiliation());
		// store all the attributes inside the newLogValues array
		updateValues.put("merchantName", merchant.getMerchantName());
		// Each text column from description to updateat is put only when StringHelpers.isNull does
		// not report it, so an update leaves that stored column unchanged when the incoming value
		// is missing. merchantName and brief are always written.
		if(!StringHelpers.isNull(merchant.getDescription())){
			updateValues.put("description", merchant.getDescription());
		}
		if(!StringHelpers.isNull(merchant.getWebsite())){
			updateValues.put("website", merchant.getWebsite());
		}
		if(!StringHelpers.isNull(merchant.getPicture1())){
			updateValues.put("picture1", merchant.getPicture1());
		}
		if(!StringHelpers.isNull(merchant.getPicture2())){
			updateValues.put("picture2", merchant.getPicture2());
		}
		if(!StringHelpers.isNull(merchant.getPicture3())){
			updateValues.put("picture3", merchant.getPicture3());
		}
		if(!StringHelpers.isNull(merchant.getPicture4())){
			updateValues.put("picture4", merchant.getPicture4());
		}
		if(!StringHelpers.isNull(merchant.getPicture5())){
			updateValues.put("picture5", merchant.getPicture5());
		}
		if(!StringHelpers.isNull(merchant.getIcon())){
			updateValues.put("icon", merchant.getIcon());
		}
		if(!StringHelpers.isNull(merchant.getPreview())){
			updateValues.put("preview", merchant.getPreview());
		}
		if(!StringHelpers.isNull(merchant.getUpdateAt())){
			updateValues.put("updateat", merchant.getUpdateAt());
		}
		updateValues.put("rates", merchant.getRates());
		updateValues.put("numOfRates", merchant.getNumOfRate());
		updateValues.put("discount", merchant.getDiscount());
		// The category column holds the category id as text, or "0" when the merchant has no
		// category.
		updateValues.put("category", ""+( merchant.getCategory()!=null? merchant.getCategory().getCategoryId() : 0));
		updateValues.put("brief", merchant.getBrief());
		return updateValues;
	}

	public void updateMerchant(Merchant merchant){
		ContentValues updateValues = createContentValues(merchant);
		int row = _database.update("merchant", updateValues, "merchantID = ?", new String[]{merchant.getMerchantId()});
		// Zero rows means no row had this id. This is only logged, and the cache is still updated
		// below.
		if(row == 0){
			logger.error(String.format("Failed updating merchant id: %s name: %s", merchant.getMerchantId(), merchant.getMerchantName()));
		}

		updateCache(merchant);
	}

	/**
	 * Returns the stored Merchant objects, not the incoming ones, for merchants whose stored
	 * updateAt is empty or differs from the incoming value ignoring case. Ids that are not yet
	 * stored are left out.
	 */
	public HashSet<Merchant> checkMerchantImageUpdates( ArrayList<Merchant> merchantList){
		HashSet<Merchant> updatedImageMerchantList = new HashSet<Merchant>();
		open();

		Merchant oldMerchant = null;
		try {
			for(int i=0;merchantList!=null&&i<merchantList.size();i++){
				Merchant newMerchant = merchantList.get(i);

				oldMerchant = getMerchant(newMerchant.getMerchantId());
				if(oldMerchant!=null){
					//if the stored merchant has no update time, treat its images as updated
					if(StringHelpers.isNull(oldMerchant.getUpdateAt())){
						updatedImageMerchantList.add(oldMerchant);
					}else{
						if(!oldMerchant.getUpdateAt().equalsIgnoreCase(newMerchant.getUpdateAt())){//if it's been updated, add to the list
							updatedImageMerchantList.add(oldMerchant);
						}
					}		
				}		
			}
		} finally {
			close();
		}
		return updatedImageMerchantList;
	}

	public boolean checkMerchantExist(String id){
		String selectQuery = "select * from merchant where merchantID=?";
		Cursor c = _database.rawQuery(selectQuery,new String[]{String.valueOf(id)});
		// True when at least one row has the id.
		boolean result = (c.getCount()>0);
		c.close();
		return result;
	}

	/**
	 * retrieve all merchants
	 * @return
	 */
	public ArrayList<Merchant> getAllMerchant() {
		// Rows are ordered by name ignoring case. A cached object is reused when present;
		// otherwise a full one with category and outlets is built and cached.
		String selectQuery = "select * from merchant order by merchantName COLLATE NOCASE";
		OutletsRepository outletRepository = new OutletsRepository(_context);
		CategoryRepository categoryRepository = new CategoryRepository(_context);

		ArrayList<Merchant> merchantList= new ArrayList<Merchant>();
		Cursor cursor = _database.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		// prevent empty data list
		if(cursor.getCount()==0){
			cursor.close();
			// An empty table gives null, not an empty list.
			return null;
		}else{
			for (int i = 0; i<cursor.getCount(); i++) {
				Merchant m = cache.get(cursor.getString(0));
				if(m==null){
					m = new Merchant();
					m.setMerchantId(cursor.getString(0));
					m.setMerchantName(cursor.getString(1));
					m.setDescription(cursor.getString(2));
					m.setRates(cursor.getInt(3));
					m.setWebsite(cursor.getString(4));
					m.setPicture1(cursor.getString(5));
					m.setPicture2(cursor.getString(6));
					m.setPicture3(cursor.getString(7));
					m.setPicture4(cursor.getString(8));
					m.setPicture5(cursor.getString(9));
					m.setIcon(cursor.getString(10));
					m.setPreview(cursor.getString(11));
					m.setUpdateAt(cursor.getString(12));
					m.setIsAffiliation(cursor.getInt(13));
					m.setDiscount(cursor.getInt(14));
					m.setCategory(categoryRepository.getCategory(cursor.getString(15)));
					m.setBrief(cursor.getString(16));

					String numOfRate = cursor.getString(17);
					if(!StringHelpers.isNull(numOfRate)){
						m.setNumOfRate(Integer.parseInt(
								numOfRate));
					}else{
						m.setNumOfRate(0);
					}


					m.setOutlets(m.getIsAffiliation() == 0 ?  outletRepository.getAllMerchantOutlet(m.getMerchantId(), _database) : outletRepository.getAllMerchantOutletAffiliation(m.getMerchantId(), _database));
					if(m.getOutlets()!=null && m.getOutlets().size()>0){
						for(Outlet out : m.getOutlets()){
							out.setMerchant(m);
						}
					}
					cache.put(m.getMerchantId(), m);

				}
				merchantList.add(m);
				cursor.moveToNext();

			}

			cursor.close();
			return merchantList;
		}

	}

	public Merchant getMerchant(String merchantID){
		// The cache is checked first. On a miss the row is read and cached, but unlike
		// getAllMerchant this path does not fill in category or outlets.
		Merchant m = cache.get(merchantID);
		if(m==null){
			String selectQuery = "select * from merchant where merchantID=?";
			Cursor c = _database.rawQuery(selectQuery,new String[]{merchantID});
			c.moveToFirst();

			// prevent empty data list
			if(c.getCount()==0){
				c.close();
				// Null when no row has the id, and the cache is left unchanged.
				return null;
			}else{
				m = new Merchant();
				m.setMerchantId(c.getString(0));
				m.setMerchantName(c.getString(1));
				m.setDescription(c.getString(2));
				m.setRates(c.getInt(3));
				m.setWebsite(c.getString(4));
				m.setPicture1(c.getString(5));
				m.setPicture2(c.getString(6));
				m.setPicture3(c.getString(7));
				m.setPicture4(c.getString(8));
				m.setPicture5(c.getString(9));
				m.setIcon(c.getString(10));
				m.setPreview(c.getString(11));
				m.setUpdateAt(c.getString(12));
				m.setIsAffiliation(c.getInt(13));
				m.setDiscount(c.getInt(14));
				m.setBrief(c.getString(16));

				String numOfRate = c.getString(17);
				if(!StringHelpers.isNull(numOfRate)){
					m.setNumOfRate(Integer.parseInt(numOfRate));
				}else{
					m.setNumOfRate(0);
				}
				cache.put(m.getMerchantId(), m);
				c.close();
			}
		}
		return m;
	}

	@Override
	public void deleteTable(){
		// Clears the table and the static cache, so isEmptyData() becomes true.
		open();
		_database.delete("merchant", null, null); 
		cache.clear();
		close();
	}

	public void deleteRecord(Merchant merchant){
		// Works on _database without opening it, so it runs inside a caller that has opened it, as
		// updateAllMerchants does.
		_database.delete("merchant", "merchantID = ?", new String[]{merchant.getMerchantId()});
		cache.remove(merchant.getMerchantId());
	}

	public boolean isEmptyData(){		
		// Reports whether the shared cache has entries, not whether the table has rows.
		return cache.size()==0;
	}
}
