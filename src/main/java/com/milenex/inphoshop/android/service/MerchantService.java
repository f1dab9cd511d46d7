/*
 * Keeps merchants, floors and categories in the local database and in DataCache, and pulls them
 * from the server. retrieve() fills any empty cache entries, first from the database or an
 * incremental update, and then, if still empty, from a full download. retrieveUpdate() asks only
 * for merchants changed since the fetch time stored under "merchants". Both paths save the parsed
 * categories and floors, delete cached merchant pictures, and record the newest merchant update
 * time for the next incremental request.
 */
package com.milenex.inphoshop.android.service;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.MerchantDataHandler;
import com.milenex.inphoshop.android.storage.CategoryRepository;
import com.milenex.inphoshop.android.storage.FetchTimeLogRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.MerchantRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MerchantService implements Service {

    private static MerchantService instance;
    private final static Logger logger = LoggerFactory.getLogger(MerchantService.class);
    /**
     * Guards retrieveUpdate against overlapping runs: a call made while another is in progress
     * returns null at once. The flag is cleared when the run ends or fails.
     */
    private static boolean isRunning = false;

    private MerchantService() {
    }

    public static MerchantService getInstance() {
        if (instance == null) {
            instance = new MerchantService();
        }
        return instance;
    }

    /**
     * Returns "01" when an exception occurs. Otherwise it returns null, including when the call is
     * skipped because it is already running or offline.
     */
    public Object retrieveUpdate() {

        try {
            if (!isRunning && InternetConnection.checkInternetConnectionOn()) {
                isRunning = true;

                FetchTimeLogRepository fetchTimeRepository = new FetchTimeLogRepository();
                fetchTimeRepository.open();

                String fetchTime = fetchTimeRepository.getFetchTime("merchants", "");
                fetchTimeRepository.close();

                logger.debug("Retrieve updated merchants on fetchTime: " + fetchTime);
               
          
                String xmlFileName = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_MERCHANTS, XMLRequest.getUpdatedMerchants(Config.MALL_ID, fetchTime));
                                
                MerchantDataHandler merchantHandler = new MerchantDataHandler();
                
                DataParser.parse(merchantHandler, xmlFileName);

                ArrayList<Merchant> merchantList = merchantHandler.getMerchants();
  

                // An empty or missing list leaves the database, cache and fetch time as they are.
                // Otherwise the whole merchant table is reloaded into the cache, not just the
                // changed rows.
                if (merchantList != null && merchantList.size() > 0) {
                                                            
                    MerchantRepository merchantRepository = new MerchantRepository(InphoshopApplication.getContext());
                    merchantRepository.updateAllMerchants(merchantList);
                    merchantRepository.open();
                    ArrayList<Merchant> merchants = merchantRepository.getAllMerchant();
                    merchantRepository.close();
                    DataCache.getInstance().setMerchantList(merchants);
                    deleteCachedImagesAndUpdateFetchTime(merchantList);

                }
                
                // Categories are saved whether or not any merchants changed.
                processDatabaseCategory(merchantHandler.getCategories());

                ArrayList<Floor> floorList = merchantHandler.getFloors();
                if (floorList != null) {

                    // Floors are written to the database on a parallel background task. The cache
                    // is set right away from the parsed list, without waiting for the write.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            FloorRepository floorDbHelper = new FloorRepository();
                            floorDbHelper.AddAllFloor(floorList);
                            return null;
                        }
                    };
                    AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
                    DataCache.getInstance().setAllFloorList(floorList);
                } 


                isRunning = false;
            }
        } catch (Exception ex) {
            logger.error(ex);
            isRunning = false;
            return "01";
        }

        return null;
    }




    @Override
    public Object retrieve() {
        try {
            if (DataCache.getInstance().getMerchantList() == null) {
                MerchantRepository merchantRepository = new MerchantRepository(InphoshopApplication.getContext());
                merchantRepository.open();
                boolean isEmptyData = merchantRepository.isEmptyData();

                // When the table is empty or there is no connection, the cache is loaded from the
                // database; otherwise retrieveUpdate syncs changes.
                if (isEmptyData || !InternetConnection.checkInternetConnectionOn()) {
                    logger.debug("Retrieve merchants from localDB");
                    DataCache.getInstance().setMerchantList(merchantRepository.getAllMerchant());
                } else {
                    retrieveUpdate();
                }
                merchantRepository.close();
            }



            if (DataCache.getInstance().getAllFloorList() == null) {
                logger.debug("Retrieve floors from local DB");
                FloorRepository floorDbHelper = new FloorRepository();
                floorDbHelper.open();
                DataCache.getInstance().setAllFloorList(floorDbHelper.getAllFloor());
                floorDbHelper.close();
            }
            
            
            // Fallback request with a null fetch time, made only when a cache entry is still null
            // and a connection exists.
            if (DataCache.getInstance().getMerchantList() == null || DataCache.getInstance().getAllFloorList() == null) {                                
                if (InternetConnection.checkInternetConnectionOn()) {
                    logger.debug("Retrieve all merchants");
                    String xmlFileName = XMLPost.post(Config.URL_ROOT + Constants.URL_ALL_MERCHANTS, XMLRequest.getAllMerchants(Config.MALL_ID, null));

                    MerchantDataHandler merchantHandler = new MerchantDataHandler();
                    DataParser.parse(merchantHandler, xmlFileName);

                    ArrayList<Merchant> merchantList = merchantHandler.getMerchants();

                    // The cache is then refilled from the repository, not from the parsed list.
                    if (merchantList != null) {
                        MerchantRepository merchantRepository = new MerchantRepository(InphoshopApplication.getContext());                       
                        merchantRepository.addAllMerchants(merchantList);
                        deleteCachedImagesAndUpdateFetchTime(merchantList);                       
  
                        DataCache.getInstance().setMerchantList(merchantRepository.getAllMerchant());                       
                    }

                    processDatabaseCategory(merchantHandler.getCategories());

                    ArrayList<Floor> floorList = merchantHandler.getFloors();           
                    // The floor cache is refilled from the database after the floors are stored.
                    if (floorList != null) {
                        FloorRepository floorDbHelper = new FloorRepository();
                        floorDbHelper.AddAllFloor(floorList);
                        DataCache.getInstance().setAllFloorList(floorDbHelper.getAllFloor());
                    }
                }
            }
            
            
        } catch (Exception ex) {
            logger.error("MerchantService.java", ex);
            throw new RuntimeException(ex);
        }
        return null;
    }

   
    /**
     * A null category list is ignored.
     */
    public void processDatabaseCategory(ArrayList<Category> categories) {
        if (categories != null) {
            CategoryRepository createCatData = new CategoryRepository(InphoshopApplication.getContext());            
            createCatData.AddAllCategory(categories);
        }
    }

    /**
     * Deletes the cached picture for each merchant and stores the largest updateAt among merchants
     * not marked deleted. The values are compared as strings, e.g. "0001", "0003", "0002" gives
     * "0003". The values must share a format that sorts as text for this to find the newest. If
     * every merchant is deleted, the stored value stays the starting empty string.
     */
    private void deleteCachedImagesAndUpdateFetchTime(List<Merchant> merchants) {
        String fetchTime = "";
        for (Merchant merchant : merchants) {
            File cachedImageFile = new File(Config.PATH_UNZIPPED + "merchant" + merchant.getMerchantId() + "_picture");
            if (cachedImageFile.exists()) {
                cachedImageFile.delete();
            }
            if (merchant.getDel() == 0) {
                if (fetchTime.compareTo(merchant.getUpdateAt()) < 0) {
                    fetchTime = merchant.getUpdateAt();
                }
            }
        }
         
        
        FetchTimeLogRepository fetchTimeLogDbHelper = new FetchTimeLogRepository();
        fetchTimeLogDbHelper.open();
        fetchTimeLogDbHelper.insertOrUpdate("merchants", "", fetchTime);
        
        fetchTimeLogDbHelper.close();
    }
}
