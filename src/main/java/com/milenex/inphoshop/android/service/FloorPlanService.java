/*
 * Finds the HTML floor plan for one floor and returns it as a file URL, downloading it first when
 * needed. The last fetch time for each floor is kept in FetchTimeLogRepository under the key
 * "floorplan". If that time is under a minute old and the file is on disk, the server is not
 * contacted. After a download, the new time is read from fetchTime.txt in the floor's folder and
 * saved. All methods are synchronized on the shared singleton, so only one floor plan request runs
 * at a time.
 */
package com.milenex.inphoshop.android.service;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.storage.FetchTimeLogRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FloorPlanService {

    private static FloorPlanService instance;
    private final static Logger logger = LoggerFactory.getLogger(FloorPlanService.class);
    private FloorPlanService() {
    }
    /**
     * Sixty seconds, in milliseconds, during which a plan that was just fetched is trusted without
     * asking the server again.
     */
    private static final int UNCHECKED_SERVER_TIME_DURATION = 60 * 1000;

    public static synchronized FloorPlanService getInstance() {
        if (instance == null) {
            instance = new FloorPlanService();
        }
        return instance;
    }

    /**
     * Non-forced lookup that swallows every exception, including the RuntimeException thrown by
     * the download path, and returns null, so callers see a failure the same as "no plan".
     */
    public synchronized String retrieve(Floor floor) {
        try {
            return retrieve(floor, false);
        } catch (Exception ex) {
            // any failure is reported as "no floor plan available"
        }
        return null;
    }

    public synchronized String retrieve(Floor floor, boolean isForced) {
        if (floor == null) {
            return null;
        }

        // For floor 7 this gives PATH_UNZIPPED + "floor_7" + separator + "floorplan.html".
        String path = Config.PATH_UNZIPPED + "floor_" + floor.getFloorId() + File.separator + "floorplan.html";
        File htmlFile = new File(path);

        FetchTimeLogRepository fetchTimeLogDbHelper = new FetchTimeLogRepository();
        fetchTimeLogDbHelper.open();
        String fetchTime = fetchTimeLogDbHelper.getFetchTime("floorplan", "" + floor.getFloorId());
        boolean needToRefresh = true;

        // A forced call, a missing time or an unparsable time leaves needToRefresh true.
        if (!isForced && !StringHelpers.isNull(fetchTime)) {
            try {
                Date updatedTime = FetchTimeLogRepository.DATE_FORMATTER.parse(fetchTime);
                Date now = new Date();
                // Example: last fetch 30 000 ms ago is under 60 000 ms, so the existing file is
                // reused; at 90 000 ms the server is asked again.
                if ((now.getTime() - updatedTime.getTime()) < UNCHECKED_SERVER_TIME_DURATION) {
                    if (htmlFile.exists()) {
                        needToRefresh = false;
                    } else {
                        needToRefresh = true;
                    }
                } else {
                    needToRefresh = true;
                }
            } catch (ParseException ex) {
                logger.error("Error in parsing fetch time", ex);
            }
        }

        // When offline, this step is skipped and the call returns whatever file is already on
        // disk, or null.
        if ((needToRefresh || !htmlFile.exists()) && InternetConnection.checkInternetConnectionOn()) {

            Map<String, Object> parameters = new HashMap<>();

            // Without a local file, or on a forced call, the request is sent with no previous
            // fetch time.
            if (!htmlFile.exists() || isForced) {
                fetchTime = null;
            }

            try {
                logger.debug("Retrieve floor plan " + floor.getFloorName() + " with fetchtime: " + fetchTime);
                XMLPost.post(Config.URL_ROOT + Constants.URL_FLOOR_PLAN, XMLRequest.getFloorPlan("" + floor.getFloorId(), fetchTime), "floor_" + floor.getFloorId(), parameters);
                String fetchTimePath = Config.PATH_UNZIPPED + "floor_" + floor.getFloorId() + File.separator + "fetchTime.txt";
                File paramFile = new File(fetchTimePath);
                // Only the first line of fetchTime.txt is stored; if the file is absent, the
                // recorded time stays as it was.
                if (paramFile.exists()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(paramFile)));
                    fetchTime = reader.readLine();
                    reader.close();
                    fetchTimeLogDbHelper.insertOrUpdate("floorplan", "" + floor.getFloorId(), fetchTime);
                }
            } catch (Exception e) {
                logger.error("Error retrieving floorplan " + floor.getFloorName(), e);
                throw new RuntimeException(e);
            }
        }

        fetchTimeLogDbHelper.close();

        // The result is checked again after the download step, so a failed or skipped download
        // still returns an older file if one exists.
        if (htmlFile.exists()) {
            return "file:///" + path;
        }
        return null;
    }
}
