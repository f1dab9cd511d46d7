/*
 * Stores outlets in the outlet_v1 SQLite table and reads them back as Outlet objects, looked up by
 * outlet id, deal id or merchant id. Writers build rows with createContentValues, add a dealid
 * column, and some also keep deal_outlet_v1 links in step. Methods without a database parameter
 * use the inherited _database and need open() first, except addDealOutlets, getOutletByMerchantID
 * and createOutlet, which open and close for themselves. Methods taking an SQLiteDatabase work on
 * the caller's handle so they can share its transaction. When Config.APP_TYPE is InphoMall,
 * several readers also attach Floor data, floor unit fields or merchants.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.List;

public class OutletsRepository extends Repository{
	
	/**
	 * Maintains deal_outlet_v1 links; every call here hands it the database handle to write
	 * through.
	 */
	private DealOutletRepository dealOutletRepositoy;
	private Context ctx;
    public OutletsRepository(Context context) {
        super(context);
        ctx = context;
        dealOutletRepositoy = new DealOutletRepository(ctx);
    }
    
    /**
     * Uses the application context from InphoshopApplication, so callers need no Context of their
     * own.
     */
    public OutletsRepository(){
    	this(InphoshopApplication.getContext());
    }
    


    /**
     * Replaces the given outlets in one transaction. Each id is deleted, which removes the row and
     * its link to this deal. Only entries whose GetDel() is 0 are then reinserted with this dealid
     * and a new link. Example: A with GetDel() 0 and B with GetDel() 1 leave A re-added and B
     * gone. A null list commits an empty transaction. An exception is logged, and because
     * setTransactionSuccessful is then skipped, endTransaction rolls back all changes of the call.
     */
    public void addDealOutlets(String dealid, ArrayList<Outlet> outletList) {
    	open();
        try {
        	_database.beginTransaction();
            for (int i = 0; outletList != null && i < outletList.size(); i++) {
              // The delete matches on id alone, so any stored row for this outlet is dropped
              // whatever deal it was saved under.
              deleteOutlet(outletList.get(i).getId(), dealid);
              if (outletList.get(i).GetDel() == 0){
                  addOutlet(outletList.get(i), dealid);
              }
            }
            _database.setTransactionSuccessful();  
        } catch (Exception e) {
			logger.error("Error inserting outlets", e); 
		}finally {
			_database.endTransaction();
			close();
		}
    }
    
    /**
     * Inserts into the caller's database and returns insert's row id, which is -1 on failure.
     * Unlike the two-argument overload, it writes no deal_outlet_v1 link.
     */
    public long addOutlet(Outlet outlet, String dealid, SQLiteDatabase database) {   
        ContentValues newLogValues = createContentValues(outlet);
        // The concatenation stores the id as text; a null dealid becomes the text "null".
        newLogValues.put("dealid", "" + dealid);
        long n = database.insert("outlet_v1", null, newLogValues);

        return n;
    }

    
    /**
     * Needs open() first. The row and its deal link both go through _database, so inside
     * addDealOutlets they share that transaction.
     */
    public void addOutlet(Outlet outlet, String dealid) {   
        ContentValues newLogValues = createContentValues(outlet);
        newLogValues.put("dealid", "" + dealid);
        _database.insert("outlet_v1", null, newLogValues);
        dealOutletRepositoy.addDealOutlet(dealid, outlet.getId(), _database);
    }
    
    /**
     * Maps an Outlet to column values without dealid, which callers add when they need it. id,
     * name, latitude, longitude and floorid are always put. Other keys are put only when non-null,
     * so on insert an absent column takes its table default.
     */
    public static ContentValues createContentValues(Outlet outlet) { 
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("id", outlet.getId());
        newLogValues.put("name", outlet.getOutletname());

        newLogValues.put("latitude", outlet.getLatitude());
        newLogValues.put("longitude", outlet.getLongtitude());
        newLogValues.put("floorid", outlet.getFloorId());
        if(outlet.getFloorUnitId() != null)
        	newLogValues.put("floorUnitId", outlet.getFloorUnitId());
        
        if(outlet.getFloorUnitName() != null)
        	newLogValues.put("floorUnitName", outlet.getFloorUnitName());
        
        if (outlet.getPhone() != null) {
            newLogValues.put("phone", outlet.getPhone());
        }
        if (outlet.getPhone2() != null) {
            newLogValues.put("phone2", outlet.getPhone2());
        }
        if (outlet.getPhone3() != null) {
            newLogValues.put("phone3", outlet.getPhone3());
        }
        if (outlet.getExt1() != null) {
            newLogValues.put("Ext1", outlet.getExt1());
        }
        if (outlet.getExt2() != null) {
            newLogValues.put("Ext2", outlet.getExt2());
        }
        if (outlet.getExt3() != null) {
            newLogValues.put("Ext3", outlet.getExt3());
        }
        if (outlet.getLevel() != null) {
            newLogValues.put("level", outlet.getLevel());
        }
        if (outlet.getUnit() != null) {
            newLogValues.put("unit", outlet.getUnit());
        }
        if (outlet.getLocation() != null) {
            newLogValues.put("location", outlet.getLocation());
        }
        if (outlet.getOpentime() != null) {
            newLogValues.put("opentime", outlet.getOpentime());
        }
        if (outlet.getZipcode() != null) {
            newLogValues.put("zipcode", outlet.getZipcode());
        }

        // Only the merchant id is stored; getAllOutletsByID and getOutletByID rebuild the Merchant
        // on read.
        if (outlet.getMerchant() != null) {
            newLogValues.put("merchantID", outlet.getMerchant().getMerchantId());
        }

        return newLogValues;
    }

    /**
     * Needs open() first. Because it uses select * with positional indexes, it depends on the
     * physical column order of outlet_v1. Columns 8 and 7 go through Double.parseDouble, which
     * throws on a null or non-numeric value.
     */
    public ArrayList<Outlet> getAllDealOutlet(String dealid) {
        ArrayList<Outlet> result = new ArrayList<Outlet>();
        String query = "select * from outlet_v1 where dealid=?";

        Cursor cursor = _database.rawQuery(query, new String[] {dealid });
        cursor.moveToFirst();
        // Iterates by count, so an empty cursor yields an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            Outlet outlet = new Outlet(cursor.getString(1), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(9),
                    Double.parseDouble(cursor.getString(8)),
                    Double.parseDouble(cursor.getString(7)),
                    cursor.getString(10), cursor.getString(11),
                    cursor.getString(13), cursor.getString(14),
                    cursor.getString(15), cursor.getString(16),
                    cursor.getString(17)
                    );
            // In InphoMall mode, a FloorRepository is opened and closed for each row to attach the
            // floor whose id is in column 18.
            if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
            	FloorRepository floorRepo = new FloorRepository();
            	floorRepo.open();
            	outlet.setFloor(floorRepo.getFloor(cursor.getString(18)));
            	floorRepo.close();
            }
            
            result.add(outlet);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
    
    /**
     * Needs open() first. Looks up ids in input order and skips ids with no row, so the list can
     * be shorter than the input. The list is created inside the loop: an empty input returns null,
     * while unmatched ids give an empty list.
     */
    public ArrayList<Outlet> getAllOutletsByID(ArrayList<String> outlets) {
        ArrayList<Outlet> result = null;
        if("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
        {
        	MerchantRepository merchantRepo = new MerchantRepository(_context);
        	merchantRepo.open();
	        for(int i = 0; i<outlets.size();i++)
	        {
	        	if (result == null) {
	                result = new ArrayList<Outlet>();
	            }
	            // The inner join leaves out outlets whose floorid has no floor_v1 row; such ids
	            // fall through to the query without the join below.
	            String query = "select id, name, phone, level, unit, location, longitude, latitude, opentime, zipcode, phone2, phone3, Ext1, Ext2, Ext3, floorUnitId, floorUnitName, f.floorid, f.floorname, merchantID from outlet_v1 o Join floor_v1 f On o.floorid = f.floorid Where id=? LIMIT 1";
	            Cursor cursor = _database.rawQuery(query, new String[] {outlets.get(i) });
	            if(cursor.getCount() > 0){
	            	cursor.moveToFirst();
	            	Outlet outlet = new Outlet(cursor.getString(0), cursor.getString(1), cursor.getString(2),
	                		cursor.getString(3), cursor.getString(4),
	                		cursor.getString(5), Double.parseDouble(cursor.getString(6)),
	                		Double.parseDouble(cursor.getString(7)), cursor.getString(8),
	                		cursor.getString(9),
	                		cursor.getString(10), 
	                		cursor.getString(11), 
	                		cursor.getString(12), cursor.getString(13),
	                		cursor.getString(14));
	            	outlet.setFloorUnitId(cursor.getString(15));
	            	outlet.setFloorUnitName(cursor.getString(16));
	            	// A null floor unit name falls back to the unit id; for example, id "B12" with
	            	// no name shows "B12".
	            	if(outlet.getFloorUnitName()==null){
	            		outlet.setFloorUnitName(outlet.getFloorUnitId());
	            	}
	            	Floor floor = null;
	            	if(cursor.getString(17) != null){
	            		floor = new Floor();
	            		floor.setFloorId(Integer.valueOf(cursor.getString(17)));
	            		floor.setFloorName(cursor.getString(18));
	            		outlet.setFloorId(floor.getFloorId());
	            	}
	            	outlet.setFloor(floor);
	            	// Without a merchant id, the outlet keeps no Merchant.
	            	if(!StringHelpers.isNull(cursor.getString(19))) {
	            		outlet.setMerchant(merchantRepo.getMerchant(cursor.getString(19)));
	            	}
	            	result.add(outlet);
	            } else {
	            	// No floor match: look the outlet up without the floor join
	            	cursor.close();
	            	// The same columns without the floor join, so this outlet gets no Floor, and
	            	// merchantID is at index 17 here instead of 19.
	            	query = "select id, name, phone, level, unit, location, longitude, latitude, opentime, zipcode, phone2, phone3, Ext1, Ext2, Ext3, floorUnitId, floorUnitName,merchantID from outlet_v1 Where id=? LIMIT 1";
	                cursor = _database.rawQuery(query, new String[] {outlets.get(i) });
	                if(cursor.getCount() > 0){
	                	cursor.moveToFirst();
	                	Outlet outlet = new Outlet(cursor.getString(0), cursor.getString(1), cursor.getString(2),
	    	            		cursor.getString(3), cursor.getString(4),
	    	            		cursor.getString(5), Double.parseDouble(cursor.getString(6)),
	    	            		Double.parseDouble(cursor.getString(7)), cursor.getString(8),
	    	            		cursor.getString(9),
	    	            		cursor.getString(10), 
	    	            		cursor.getString(11), 
	    	            		cursor.getString(12), cursor.getString(13),
	    	            		cursor.getString(14));
	                	outlet.setFloorUnitId(cursor.getString(15));
		            	outlet.setFloorUnitName(cursor.getString(16));
		            	if(outlet.getFloorUnitName()==null){
		            		outlet.setFloorUnitName(outlet.getFloorUnitId());
		            	}
		            	if(!StringHelpers.isNull(cursor.getString(17))) {
		            		outlet.setMerchant(merchantRepo.getMerchant(cursor.getString(17)));
		            	}
		            	result.add(outlet);
	                }
	            }
	            
	            // Closes whichever cursor is current: the join cursor, or the fallback cursor,
	            // since the join cursor was already closed before the retry.
	            cursor.close();
	        }
	        
	        merchantRepo.close();
        }
        else
        {
        	// Other app types read only the base columns, so no floor unit fields, Floor or
        	// Merchant are set.
        	for(int i = 0; i<outlets.size();i++)
	        {
	        	if (result == null) {
	                result = new ArrayList<Outlet>();
	            }
	            String query = "select id, name, phone, level, unit, location, longitude, latitude, opentime, zipcode, phone2, phone3, Ext1, Ext2, Ext3 from outlet_v1 Where id=? LIMIT 1";
	            Cursor cursor = _database.rawQuery(query, new String[] {outlets.get(i) });
	            if(cursor.getCount() > 0){
	            	cursor.moveToFirst();
	            	Outlet outlet = new Outlet(cursor.getString(0), cursor.getString(1), cursor.getString(2),
	                		cursor.getString(3), cursor.getString(4),
	                		cursor.getString(5), Double.parseDouble(cursor.getString(6)),
	                		Double.parseDouble(cursor.getString(7)), cursor.getString(8),
	                		cursor.getString(9),
	                		cursor.getString(10), 
	                		cursor.getString(11), 
	                		cursor.getString(12), cursor.getString(13),
	                		cursor.getString(14));
	
	                result.add(outlet);
	            }
	            
	            cursor.close();
	        }
        }
        
        return result;
    }
    
    
    /**
     * Needs open() first and returns null when no row matches. The Merchant is read straight from
     * the merchant table and carries only its id and name.
     */
    public Outlet getOutletByID(String ID) {
        Outlet result = null;
        String query = "select id, name, phone, level, unit, location, longitude, latitude, opentime, zipcode, phone2, phone3, Ext1, Ext2, Ext3, floorUnitId, floorUnitName, merchantID from outlet_v1 where id=? LIMIT 1";
        Cursor cursor = _database.rawQuery(query, new String[] {ID });
        String merchantId = null;
        if(cursor.getCount() > 0){
        	cursor.moveToFirst();
          	result = new Outlet(cursor.getString(0), cursor.getString(1), cursor.getString(2),
              		cursor.getString(3), cursor.getString(4), cursor.getString(5), Double.parseDouble(cursor.getString(6)),
              		Double.parseDouble(cursor.getString(7)), cursor.getString(8),cursor.getString(9),
              		cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
              		cursor.getString(14));
          	
          	// merchantId is set only when a row was found, so result is non-null whenever the
          	// merchant query below runs.
          	merchantId = cursor.getString(17);
        }
        
        cursor.close();
        
        if(merchantId != null) {
      	  cursor = _database.rawQuery("select merchantId, merchantName from merchant " +
          		"where merchantId=?",new String[]{merchantId});
          	if(cursor.getCount() > 0){
          		cursor.moveToFirst();
          		Merchant merchant = new Merchant();
          		merchant.setMerchantId(cursor.getString(0));
          		merchant.setMerchantName(cursor.getString(1));
          		result.setMerchant(merchant);
          		
          	}
          	
          	cursor.close();
        }
        
        return result;
    }
    
    /**
     * Opens and closes for itself and uses only the first matching row. If the merchant has no
     * match, it returns an empty Outlet, not null. Because of the inner join on floor_v1, outlets
     * whose floorid has no floor row are not found.
     */
    public Outlet getOutletByMerchantID(String merchantID) {
        Outlet outlet = new Outlet();
        try {
			open();
			// Here latitude is selected before longitude, and indexes 5 and 6 follow that order.
			String query = "select id, name, phone, level, unit, latitude, longitude, location, opentime, zipcode, o.floorid, floorUnitId, floorUnitName, f.floorname from outlet_v1 o, floor_v1 f where o.floorid = f.floorid AND merchantID=?";
			Cursor cursor = _database.rawQuery(query, new String[] {merchantID});
			cursor.moveToFirst();
			FloorRepository floorRepo = null;
			// floorRepo is opened only in InphoMall mode, and the matching check below closes it,
			// so the two checks must stay in step.
			if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
		    	floorRepo = new FloorRepository();
		    	floorRepo.open();
		    }
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				outlet.setId(cursor.getString(0));
				outlet.setOutletname(cursor.getString(1));
				outlet.setPhone(cursor.getString(2));
				outlet.setLevel(cursor.getString(3));
				outlet.setUnit(cursor.getString(4));
				outlet.setLatitude(Double.valueOf(cursor.getString(5)));
				outlet.setLongtitude(Double.valueOf(cursor.getString(6)));
				outlet.setLocation(cursor.getString(7));
				outlet.setOpentime(cursor.getString(8));
				outlet.setZipcode(cursor.getString(9));
				String floorId = cursor.getString(10);
				// floorid cannot be null here, because a join condition never matches NULL.
				outlet.setFloorId(Integer.valueOf(floorId));

				// InphoMall mode loads the full Floor and the floor unit fields. Otherwise a Floor
				// is assembled from the joined id and floorname, and the unit fields stay unset.
				if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
					Floor floor = floorRepo.getFloor(floorId);
					outlet.setFloor(floor);
					
					outlet.setFloorUnitId(cursor.getString(11));
					outlet.setFloorUnitName(cursor.getString(12));
				}
				else{
					Floor tempFloor = new Floor();
					tempFloor.setFloorId(Integer.valueOf(cursor.getString(10)));
					tempFloor.setFloorName(cursor.getString(13));
					
					outlet.setFloor(tempFloor);
				}
			}
			cursor.close();
			
			if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
				floorRepo.close(); 
		    }
			
		}finally{
			close();
		}
		
		
		
        return outlet;
    }
    
    /**
     * Same row mapping as getOutletByMerchantID, but it returns every match in cursor order. It
     * runs on the caller's database and neither opens nor closes it. In InphoMall mode, it opens
     * its own FloorRepository for the floors.
     */
    public ArrayList<Outlet> getAllMerchantOutlet(String merchantID, SQLiteDatabase database) {
        ArrayList<Outlet> result = new ArrayList<Outlet>();
        String query = "select id, name, phone, level, unit, latitude, longitude, location, opentime, zipcode, o.floorid, floorUnitId, floorUnitName, f.floorname from outlet_v1 o, floor_v1 f where o.floorid = f.floorid AND merchantID=?";

        Cursor cursor = database.rawQuery(query, new String[] {merchantID });
        cursor.moveToFirst();
        FloorRepository floorRepo = null;
        if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
	    	floorRepo = new FloorRepository();
	    	floorRepo.open();
	    }
        for (int i = 0; i < cursor.getCount(); i++) {
        	Outlet tempOutlet = new Outlet();
        	tempOutlet.setId(cursor.getString(0));
        	tempOutlet.setOutletname(cursor.getString(1));
        	tempOutlet.setPhone(cursor.getString(2));
        	tempOutlet.setLevel(cursor.getString(3));
        	tempOutlet.setUnit(cursor.getString(4));
        	tempOutlet.setLatitude(Double.valueOf(cursor.getString(5)));
        	tempOutlet.setLongtitude(Double.valueOf(cursor.getString(6)));
        	tempOutlet.setLocation(cursor.getString(7));
        	tempOutlet.setOpentime(cursor.getString(8));
        	tempOutlet.setZipcode(cursor.getString(9));
        	
        	String floorId = cursor.getString(10);
			tempOutlet.setFloorId(Integer.valueOf(floorId));

			if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
				Floor floor = floorRepo.getFloor(floorId);
				tempOutlet.setFloor(floor);
				
				tempOutlet.setFloorUnitId(cursor.getString(11));
				tempOutlet.setFloorUnitName(cursor.getString(12));
			}
			else{
				Floor tempFloor = new Floor();
				tempFloor.setFloorId(Integer.valueOf(cursor.getString(10)));
				tempFloor.setFloorName(cursor.getString(13));
				
				tempOutlet.setFloor(tempFloor);
			}

        	result.add(tempOutlet);
            cursor.moveToNext();
        }
        cursor.close();
        
        if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
	    	floorRepo.close();
	    }
        
        return result;
    }
    
    /**
     * Lists a merchant's outlets without the floor join, so outlets that lack a floor row are
     * included. Only floorId is set; no Floor or floor unit fields are set in any mode. Each row
     * needs a numeric floorid for Integer.valueOf.
     */
    public ArrayList<Outlet> getAllMerchantOutletAffiliation(String merchantID, SQLiteDatabase database) {
        ArrayList<Outlet> result = new ArrayList<Outlet>();
        String query = "select id, name, phone, level, unit, latitude, longitude, location, opentime, zipcode, floorid, floorUnitId, floorUnitName from outlet_v1 WHERE merchantID=?";

        Cursor cursor = database.rawQuery(query, new String[] {merchantID });
        cursor.moveToFirst();
        FloorRepository floorRepo = null;
        if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
	    	floorRepo = new FloorRepository();
	    	floorRepo.open();
	    }
        for (int i = 0; i < cursor.getCount(); i++) {
        	Outlet tempOutlet = new Outlet();
        	tempOutlet.setId(cursor.getString(0));
        	tempOutlet.setOutletname(cursor.getString(1));
        	tempOutlet.setPhone(cursor.getString(2));
        	tempOutlet.setLevel(cursor.getString(3));
        	tempOutlet.setUnit(cursor.getString(4));
        	tempOutlet.setLatitude(Double.valueOf(cursor.getString(5)));
        	tempOutlet.setLongtitude(Double.valueOf(cursor.getString(6)));
        	tempOutlet.setLocation(cursor.getString(7));
        	tempOutlet.setOpentime(cursor.getString(8));
        	tempOutlet.setZipcode(cursor.getString(9));
        	
        	String floorId = cursor.getString(10);
			tempOutlet.setFloorId(Integer.valueOf(floorId));

        	result.add(tempOutlet);
            cursor.moveToNext();
        }
        cursor.close();
        
        if("InphoMall".equalsIgnoreCase(Config.APP_TYPE) ){
	    	floorRepo.close();
	    }
        
        return result;
    }
    
    public boolean isnotEmpty() {
        String query = "select * from outlet_v1";
        boolean result = false;        
        Cursor cursor = _database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }
    
    /**
     * Removes the outlet row by id alone and, when a deal id is given, only that deal's link.
     */
    private void deleteOutlet(String outletID, String dealID) {
        _database.delete("outlet_v1", "id=?", new String[] { outletID });
        if(dealID != null){
            dealOutletRepositoy.deleteDealOutlet(outletID, dealID, _database);    	
        }
    }
    
    /**
     * Runs on the caller's database. The row goes only if both id and merchantID match, but the
     * deal link is removed whenever dealID is non-null, even if no row matched.
     */
    public void deleteOutlet(String outletID, String dealID, String merchantID, SQLiteDatabase database) {
        database.delete("outlet_v1", "id=? AND merchantID=?", new String[] { outletID, merchantID });
        if(dealID != null){
            dealOutletRepositoy.deleteDealOutlet(outletID, dealID, database);    	
        }
    }

    @Override
    public void deleteTable() {
    	_database.delete("outlet_v1", null, null);
    }
    
    public void deleteTable(SQLiteDatabase database) {
    	database.delete("outlet_v1", null, null);
    }
    
    
    /**
     * Needs open() and a non-null deals list, and runs without a transaction. For each deal, it
     * drops the link, deletes the deal and reinserts it through DealDetailRepository, then
     * reinserts the link. The outlet row is replaced last and stores the first deal's id; for
     * example, deals [D1, D2] give dealid D1, and an empty list leaves dealid unset.
     */
    public void updateOutletAndDeals(Outlet outlet, ArrayList<DealDetail> deals){
    	//delete link between outlet and deal
    	for(DealDetail deal: deals){
    		_database.delete("deal_outlet_v1", "id=? and outletid=?", new String[]{deal.getId(), outlet.getId()});
    		
    		//delete deal
    		_database.delete("deal_v1", "id=?", new String[]{deal.getId()});
    		
    		//insert deal
    		DealDetailRepository dealDetailRepo = new DealDetailRepository(ctx);
    		dealDetailRepo.open();
    		dealDetailRepo.addDealDetail(deal, _database);
    		dealDetailRepo.close();
    		
    		//add relationship between outlet and the deal
    		_database.insert("deal_outlet_v1", null, DealOutletRepository.createContentValues(deal.getId(), outlet.getId()));
    	}
    	
    	//delete outlet
    	_database.delete("outlet_v1", "id=?", new String[]{outlet.getId()});
    	
    	//insert outlet
    	ContentValues content = createContentValues(outlet);
    	if(deals!=null && deals.size()>0){
    		content.put("dealid", deals.get(0).getId());
    	}
    	
    	_database.insert("outlet_v1", null, content);
    }
    
    /**
     * Replaces the outlet row with an empty dealid and adds no deal_outlet_v1 link; it opens and
     * closes for itself.
     */
    public void createOutlet(Outlet outlet){
    	open();
    	try {
			_database.delete("outlet_v1", "id=?", new String[]{outlet.getId()});
			ContentValues content = createContentValues(outlet);
	    	content.put("dealid", "");
	    	_database.insert("outlet_v1", null, content);
		} finally {
			close();
		}
    }
    
    
    /**
     * Leaves outlet_v1 holding only this merchant's listed outlets whose GetDel() is 0, each
     * stored with dealid "-1" and no deal links. A null list changes nothing, but an empty list
     * deletes all of the merchant's outlets.
     */
    public void updateOutletsForMerchant(String merchantId, List<Outlet> outlets, SQLiteDatabase database) {
    	if(outlets != null) {
    		boolean dbStatusChanged = false;
        	// If the caller's handle is closed, it switches to the shared database from open() and
        	// records that it must close afterwards.
        	if (!database.isOpen()) {
        		open();
        		database = _database;
        		dbStatusChanged = true;
        	}
    		
        	//delete all the outlets for the merchant
        	database.delete("outlet_v1", "merchantID=?", new String[]{merchantId});
        	for(Outlet outlet: outlets) {
        		if (outlet.GetDel()==0){
            		addOutlet(outlet,"-1", database);
            	}
        	}
    		
        	if(dbStatusChanged) {
        		close();
        	}
    	}
    }
}
