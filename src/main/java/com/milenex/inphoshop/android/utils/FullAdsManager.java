/*
 * Decides when to show a full-screen ad and shows it through one shared instance. The public
 * showAds goes ahead only when no server flag is set and this is the first screen or the app was
 * away past the limit. It then starts LoadAdsWorker, which reads the active ad of the given type
 * from FullAdsRepository in the background. On success the worker calls the private showAds, which
 * opens an RHMToast on the UI thread. Dismissing it makes a separate thread add one to the ad's
 * stored counter. quitTime, isFirst and isServerReturn are set by callers and steer this choice.
 */
package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.FullAds;
import com.milenex.inphoshop.android.layout.RHMToast;
import com.milenex.inphoshop.android.storage.FullAdsRepository;

import java.lang.ref.WeakReference;

public class FullAdsManager {

    private static FullAdsManager instance = new FullAdsManager();
    private static final Logger logger = LoggerFactory.getLogger(FullAdsManager.class);

    /**
     * The ad dialog currently or last shown; null until the first ad.
     */
    private RHMToast mToast;
    private boolean isFirst;
    private boolean isHomePressed;
    /**
     * Epoch millis when the app was left, set by callers. Zero means unset, and then
     * isFromBackground returns false.
     */
    private long quitTime;
    /**
     * While true, the public showAds does nothing.
     */
    private boolean isServerReturn = false;

    /**
     * Held weakly, so the manager does not keep a worker alive; get() may return null later.
     */
    private WeakReference<LoadAdsWorker> loadAdsWorker;

    private FullAdsManager() {
        super();
    }

    public static FullAdsManager getInstance() {
        return instance;
    }

    public boolean isAdsShowing() {
        return mToast != null && mToast.isShowing();
    }

    /**
     * Away time is counted in whole seconds as (now − quitTime) / 1000. Full ads need more than
     * Config.FULL_PAGE_MAX / 1000 seconds, and other ads more than 2. Example: 2 999 ms away gives
     * 2, which is not > 2, so false; 10 000 ms gives 10, so true.
     */
    public boolean isFromBackground(boolean isFullAds) {
        boolean result = false;
        long startTime = System.currentTimeMillis();
        System.out.println("[testedTime] ------------------------ ");
        System.out.println("[testedTime] StartTime : " + startTime);
        System.out.println("[testedTime] QuitTime : " + quitTime);
        if (startTime != 0 && quitTime != 0) {
            long difference = (startTime - quitTime) / 1000;
            // The result of difference is in second
            // We check the ads page was away longer than FULL_PAGE_MAX
            if (difference > (isFullAds ? Config.FULL_PAGE_MAX / 1000 : 2)) {
                result = true;
            }

            System.out.println("[testedTime] Is From Background " + difference + " : " + result);
        }

        return result;
    }

    public void resetTime() {
        this.quitTime = 0;
    }

    public void showAds(Context context, String type) {
        boolean isFromBackground = isFromBackground(true);
        System.out.println("[testedTime] check valuesss : " + isFromBackground + " isFirst " + isFirst);
        // Goes ahead only with no server flag, and only on the first screen or after a long enough
        // absence.
        if (!isServerReturn && (isFromBackground || isFirst)) {

            // Dismiss the ads if exists
            if (isAdsShowing()) {
                try {
                    mToast.dismiss();
                } catch (Exception e) {
                    logger.error("Exception in dismiss dialog ads", e);
                }
            }

            // Also requires a context. isFirst and quitTime are cleared here, so the same return
            // cannot start a second load.
            if ((isFirst || isFromBackground) && context != null) {
                isFirst = false;
                resetTime();
                // The worker keeps only a weak reference to the context, so a pending load does
                // not hold the screen.
                loadAdsWorker = new WeakReference<>(new LoadAdsWorker(context, type));
                AsynctaskUtils.executeAsyncTaskParallel(loadAdsWorker.get());
            }
        }
    }

    private boolean isAsyncTaskPendingOrRunning() {
        return loadAdsWorker != null && loadAdsWorker.get() != null
                && !loadAdsWorker.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Shows the ad only for a live, non-finishing Activity with an internet connection; otherwise
     * the loaded ad is dropped without notice.
     */
    private void showAds(final String extID, final String imageUrl, final Context context, final String targetUrl, final String fileType) {
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                if (InternetConnection.checkInternetConnectionOn()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, so when two loads finish close together, the
                            // second sees the first dialog showing and opens none.
                            if (mToast == null || !mToast.isShowing()) {
                                mToast = new RHMToast(context);
                                mToast.loadURL(imageUrl, targetUrl, fileType);
                                // Each dismissal counts as one view. A background thread opens the
                                // repository, reads the ad again by extID, saves counter + 1 and
                                // closes it, which keeps database work off the UI thread.
                                mToast.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mToast.onDismissDialog();
                                        new Thread(
                                                new Runnable() {
                                                    public void run() {
                                                        // Update count to FullAds
                                                        if (extID != null) {
                                                            FullAdsRepository fullAdsRepo = new FullAdsRepository(context);
                                                            fullAdsRepo.open();
                                                            FullAds fullAds = fullAdsRepo.getFullAdsByExtId(extID);
                                                            if (fullAds != null) {
                                                                fullAds.setCounter(fullAds.getCounter() + 1);
                                                                fullAdsRepo.updateFullAds(fullAds);
                                                            }

                                                            fullAdsRepo.close();
                                                        }
                                                    }
                                                }
                                        ).start();
                                    }
                                });

                                // Cancel runs the toast's cleanup as well. An Android dialog is
                                // also dismissed after it is cancelled, so the dismiss listener
                                // still does the counting.
                                mToast.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mToast.onDismissDialog();
                                    }
                                });

                            }
                        }
                    });

                }
            }
        }
    }

    // Getter and Setter
    public boolean isFirstActivity() {
        return isFirst;
    }

    public void setFirstActivity(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isHomePressed() {
        return isHomePressed;
    }

    public void setHomePressed(boolean isHomePressed) {
        this.isHomePressed = isHomePressed;
    }

    public long getQuitTime() {
        return quitTime;
    }

    public void setQuitTime(long quitTime) {
        this.quitTime = quitTime;
    }

    public boolean isServerReturn() {
        return isServerReturn;
    }

    public void setServerReturn(boolean serverReturn) {
        System.out.println("[testedTime] Server return : " + serverReturn);
        isServerReturn = serverReturn;
    }

    /**
     * A static nested task that holds the context weakly, so a pending load does not keep an
     * Activity alive.
     */
    private static class LoadAdsWorker extends AsyncTask<Void, Void, String> {

        private final String adsType;
        private final WeakReference<Context> contextRef;
        private String extID;
        private String targetUrl;
        private String imageUrl;
        private String filetype;

        public LoadAdsWorker(Context context, String type) {
            this.contextRef = new WeakReference<>(context);
            this.adsType = type;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if(contextRef != null && contextRef.get() != null){
                    FullAdsRepository fullAdsRepo = new FullAdsRepository(contextRef.get());
                    fullAdsRepo.open();
                    FullAds fullAds = fullAdsRepo.getFullAdsActive(adsType);
                    if (fullAds != null && fullAds.getImageURL() != null) {
                        fullAdsRepo.close();
                        extID = fullAds.getExtid();
                        targetUrl = fullAds.getUrl();
                        imageUrl = fullAds.getImageURL();
                        filetype = fullAds.getFiletype();

                        return "";
                    }
                }
            } catch (Exception ex) {
                logger.error("Exception ", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (contextRef != null && contextRef.get() != null && s != null) {
                Context context = contextRef.get();
                // Only a BaseScreenActivity context gets the ad; any other context drops the
                // result.
                if (context instanceof BaseScreenActivity) {
                    getInstance().showAds(extID, imageUrl, context, targetUrl, filetype);
                }
            }
        }
    }
}
