/*
 * Runs one long-lived background loop that takes queued image requests and hands each to a pool of
 * ten threads, which post a picture request for the id. On the UI thread, onProgressUpdate then
 * decodes the expected file from the media card and shows a rounded copy in the view, if the
 * view's tag still equals the id. getInstance creates and starts a single shared instance. stop
 * ends the loop, shuts down the pool and clears the instance so the next getInstance builds a
 * fresh one. The queueing and dropping of requests run under the instance's monitor.
 */
package com.milenex.inphoshop.android.storage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloadTask extends AsyncTask<Void, String, Void> {
    private static final Logger logger = LoggerFactory.getLogger(ImageDownloadTask.class);

    ArrayList<ImageRequest> reqList;
    Hashtable<String, ImageRequest> hashRequests;
    /**
     * Set to false by stop; the loop checks it on each pass and before scheduling.
     */
    boolean isRunning = true;
    /**
     * Compared with each request's activity name. Until setActivity is called it is null, so every
     * request is dropped as belonging to another activity.
     */
    private String activityName;
    private String flag;
    private ExecutorService executor;

    protected ImageDownloadTask(){
        reqList = new ArrayList<ImageRequest>();
        hashRequests = new Hashtable<String, ImageRequest>();
        // Up to ten retrievals run at once; doInBackground only schedules them and never waits for
        // one to finish.
        executor = Executors.newFixedThreadPool(
                10);
    }

    public void setActivity(String activityName) {
        this.activityName = activityName;
    }

    static ImageDownloadTask instance;
    public static synchronized ImageDownloadTask getInstance(){
        if(instance==null){
			logger.debug("Create instance of ImageDownloadTask");
            instance=new ImageDownloadTask();

            // Started as soon as it is created, so the loop is already polling when the first
            // request arrives.
            AsynctaskUtils.executeAsyncTaskParallel(instance);
        }
        return instance;
    }

    /**
     * Requests are deduplicated by id. While an id is in hashRequests, a new request for it is
     * ignored and the first view is kept. The id leaves the map only when its image is decoded, or
     * through removeData or stop, or when its request is dropped for another activity.
     */
    public synchronized void request(ImageView view, String id, String activityName) {
        if(!hashRequests.containsKey(id)){
            ImageRequest req = new ImageRequest(view, id, activityName);
            hashRequests.put(id, req);
            reqList.add(req);
            logger.debug("Request image download for dealId " + id);
        }
    }

    public synchronized void removeData(String id) {
        if(hashRequests.containsKey(id)) {
            hashRequests.remove(id);
        }
    }

    public synchronized void stop(){
        isRunning=false;
        cancel(true);
        executor.shutdownNow();
        hashRequests.clear();
        reqList.clear();
        // An AsyncTask can run only once, so clearing the instance is what lets getInstance create
        // and start a new task after stop.
        instance=null;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        ImageRequest req = null;
        while(isRunning){
            if(reqList.size()==0)
                try {
                    // When the queue is empty the loop sleeps 500 ms, so a new request can wait up
                    // to about half a second before it is picked up.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            if(!isRunning)
                break;
            final ImageRequest request;
            //take the next request belonging to the current activity
            synchronized (this) {
                if(reqList.size()==0)
                    continue;
                boolean isContinue = false;
                while(reqList.size() >0) {
                    // Requests are taken in arrival order from the head of the queue.
                    req = reqList.remove(0);
                    if (req.getActivityName().equals(activityName)) {
                        isContinue = false;
                        break;
                    } else {
                        hashRequests.remove(req.id);
                        isContinue = true;
                    }
                    req = null;
                }
                //requests of other activities were dropped, none left to handle
                if (isContinue) continue;
                request = req;
            }

            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // onProgressUpdate afterwards looks for the file named by
                            // formatFileName under Config.PATH_UNZIPPED, so this retrieval must
                            // leave the picture there.
                            retrieve(request.id);
                        } catch (Exception e) {
                            logger.error("Failed download image deal " + request.id, e);
                        }
                        // Progress is published even after a failed retrieval, so the UI side
                        // still tries the file on the media card.
                        publishProgress(request.id);
                    }
                });
            } catch(Exception e) {
                logger.error("Failed to download picture1: " + req.id, e);
            }
        }
        logger.info("Stop");
        return null;
    }


    protected void retrieve(String id) throws Exception {
        XMLPost.post(Config.URL_ROOT+Constants.URL_GET_PICTURE,
                XMLRequest.dealPicture(id));
    }

    protected String formatFileName(String id) {
        // For example, id "42" with no flag gives "deal42_picture", and with flag "_s" gives
        // "deal42_picture_s".
        return "deal" + id + "_picture" + (flag == null ? "" : flag);
    }

    @Override
    public void onProgressUpdate(final String... id) {
        String requestId = id[0];
        ImageRequest req = hashRequests.get(requestId);
        // A missing entry means the id was removed by removeData or stop, or dropped for another
        // activity, before its result arrived, so the result is ignored.
        if(req==null) {
            logger.warn("Failed to get req:"+requestId);
            return;
        }
        Bitmap bitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED+formatFileName(requestId));
        if(bitmap != null) {
            // The id is released only when decoding succeeds. After a failed decode it stays in
            // hashRequests, so new requests for it are ignored.
            hashRequests.remove(requestId);
            ImageView view = req.viewRef.get();
            // The tag check stops a recycled view that now shows another id from receiving this
            // bitmap.
            if(view!=null && view.getTag()!=null && view.getTag().equals(requestId)) {
                logger.debug("set image for deal id: " + requestId);
                bitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
                view.setImageBitmap(bitmap);
            }
        } else {
            logger.warn("Failed to get image " + requestId);
        }
    }

    /*
     * One image request for an image view. The view is held through a weak reference
     * so a request does not keep a discarded view alive.
     */
    private class ImageRequest {
        protected String id;
        WeakReference<ImageView> viewRef;
        private String activityName;
        protected ImageRequest(ImageView v, String id, String activityName) {
            this.id=id;
            viewRef=new WeakReference<ImageView>(v);
            this.activityName = activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public String getActivityName() {
            return activityName;
        }

    }

    public String getFlag() {
        return flag == null ? "" : flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
