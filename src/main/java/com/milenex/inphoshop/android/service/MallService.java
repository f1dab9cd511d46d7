/*
 * Loads the mall's details and publishes them to DataCache. retrieve() passes the stored mall's
 * "updateat" value as the fetch time to the two-argument retrieve. When a connection is available,
 * that method requests mall info from the server, parses it with MallInfoHandler, and then inserts
 * or updates the local row. When offline, it copies the stored row into the cache.
 */
package com.milenex.inphoshop.android.service;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Mall;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.MallInfoHandler;
import com.milenex.inphoshop.android.storage.MallRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.InternetConnection;

public class MallService implements Service {

    private static MallService instance;
    protected final static Logger logger = LoggerFactory.getLogger(MallService.class);

    private MallService() {
    }

    public static MallService getInstance() {
        if (instance == null) {
            instance = new MallService();
        }
        return instance;
    }

    @Override
    public Object retrieve() {
        MallRepository mallRepository = new MallRepository(InphoshopApplication.getContext());
        mallRepository.open();
        Mall mall = mallRepository.getMall(Config.MALL_ID);
        mallRepository.close();
        
        String fetchTime = null;
        
        if (mall != null) {
            fetchTime = mall.getUpdateat();
        }
        retrieve(Config.MALL_ID, fetchTime);
        return null;
    }

    /**
     * Synchronized so that two refreshes cannot write the mall row at the same time. Any exception
     * is logged and swallowed.
     */
    public synchronized void retrieve(String mallId, String fetchTime) {
        MallRepository mallRepository = null;
        try {
            if (InternetConnection.checkInternetConnectionOn()) {
                logger.debug("Retrieve mall info from server");
                String xmlFileName = XMLPost.post(Config.URL_ROOT + Constants.URL_MALL_INFO, XMLRequest.getMallInfo(mallId, fetchTime));

                MallInfoHandler handler = new MallInfoHandler();
                DataParser.parse(handler, xmlFileName);
                String errorCode = handler.getErrorCode();

                // For error code "111", the method returns without changing the database or the
                // cache.
                if ("111".equals(errorCode)) {
                    return;
                }

                Mall mallInfo = handler.getMallInfo();
                if (mallInfo == null) {
                    return;
                }

                // The image name is built from the server's mall ID, e.g. ID 5 gives
                // "Mall_5_picture". The mall code is replaced by Config.MALL_ID.
                mallInfo.setMallImage("Mall_" + mallInfo.getMallID() + "_picture");
                mallInfo.setMallCode(Config.MALL_ID);

                mallRepository = new MallRepository(InphoshopApplication.getContext());
                mallRepository.open();
                // Updates the row if one is already stored for Config.MALL_ID; otherwise inserts
                // it.
                if (mallRepository.getMall(Config.MALL_ID) != null) {
                    mallRepository.update(mallInfo);
                } else {
                    mallRepository.insert(mallInfo);
                }
                DataCache.getInstance().setMall(mallInfo);
                mallRepository.close();
            } else {
                logger.debug("Retrieve mall info from local DB");
                mallRepository = new MallRepository(InphoshopApplication.getContext());
                mallRepository.open();
                // Offline, the cache gets the stored mall, which is null if none was ever saved.
                DataCache.getInstance().setMall(mallRepository.getMall(Config.MALL_ID));
                mallRepository.close();
            }
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (mallRepository != null) {
                mallRepository.close();
            }
        }
    }
}
