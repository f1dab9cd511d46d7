/*
 * Runs the app's launch screen: it resets two global load flags, makes sure a persistent
 * application ID exists, and on a worker thread either reuses the stored GCM token or registers
 * for one, then deletes two leftover banner paths. A two-second timer then consumes any pending
 * notification data from the GCM preferences and routes the user. With no login ID it opens the
 * login screen; online, it may start a token-update task and opens the home screen, with an age
 * check for some app types; offline, it chooses a dialog based on whether deals are stored
 * locally. All shared state lives in static AppProfile and GlobalParameter fields, so later
 * screens read what this activity sets here.
 */
package com.milenex.inphoshop.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gcm.GCMRegistrar;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.LoginActivity;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.storage.AppInfoRepository;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.storage.NewDealsRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.CustomUncaughtExceptionHandler;
import com.milenex.inphoshop.android.utils.DateTime;
import com.milenex.inphoshop.android.utils.FullAdsManager;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.PreferenceManager;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SplashPage extends Activity {

    private final static Logger logger = LoggerFactory.getLogger(SplashPage.class);
    /**
     * Kept as a field so onBackPressed can cancel it; otherwise onFinish would still route to
     * another screen after the user has left the splash.
     */
    private CountDownTimer countDownSplash;
    
    // ===========================================================
    // Fields
    // ===========================================================
    protected FileAppender appender = new FileAppender();

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Installed before any worker thread below is started, so exceptions escaping those
        // threads also reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler());
        
        // Both flags go back to 0 on every launch, whatever an earlier session left in these
        // static fields.
        GlobalParameter.HASLOAD_ALLDEAL = 0;
        GlobalParameter.HASLOAD_FAV = 0;  
        
        // Init Display Parameter
        InitDisplay.init(this);
     	FullAdsManager.getInstance().setFirstActivity(true);	   
     	     	
        // Runs synchronously on the UI thread before the timer starts, so AppProfile.APPDID is
        // loaded or created before any routing happens.
        initAppDID();
      
        // check device token        
        new Thread(new Runnable () {
			
			@Override
			public void run() {				
				// GCM registration and the version lookup in initGCM do blocking work, so this
				// branch stays off the UI thread; a stored token is simply copied into
				// AppProfile.TOKEN.
				if(PreferenceManager.getInstance().getPreferenceGcmToken()==null){					
					initGCM();
				}else{					
					AppProfile.TOKEN = PreferenceManager.getInstance().getPreferenceGcmToken();					
				}		
				// Runs after the token step on the same thread, so an exception thrown inside
				// initGCM ends the thread before the banners are deleted.
				removeDefaultBanner();
			}
			
		}).start();
        
        // The tick interval equals the total time, so onTick has nothing to do and onFinish fires
        // once, about 2000 ms after start.
        countDownSplash = new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Skips routing when the activity is already finishing, for example after
                // onBackPressed called finish().
                if ((SplashPage.this != null) && !(SplashPage.this.isFinishing())) {
                	new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Check Notification Status 
							SharedPreferences prefs = getSharedPreferences(Config.GCMPreference,
									MODE_PRIVATE);
							// Missing keys fall back to false and empty strings, so with no
							// pending notification AppProfile holds "no notification".
							AppProfile.NOTIFICATION = prefs.getBoolean("NOTIFICATION", false);
							AppProfile.NOTIFMSG = prefs.getString("NOTIFMSG","");
							AppProfile.NOTIFID = prefs.getString("NOTIFID","");
							AppProfile.NOTIFWEBSITE = prefs.getString("NOTIFWEBSITE","");
							
							// Reset Flag
							SharedPreferences.Editor editor = prefs.edit();
							// Clearing the four keys right after reading them means a given
							// notification is handed to AppProfile only once.
							editor.putBoolean("NOTIFICATION", false);
							editor.putString("NOTIFMSG", "");
							editor.putString("NOTIFID", "");
							editor.putString("NOTIFWEBSITE", "");
							// commit() writes synchronously, which is acceptable here because this
							// runs on its own worker thread.
							editor.commit();						
						}
					}).start();
                	
                    // No login ID sends the user to the login screen; finish() removes the splash
                    // so Back does not return to it.
                    if (StringHelpers.isNull(AppProfile.LOGINID)) {
	                        Intent intent = new Intent(SplashPage.this, LoginActivity.class);
	                        startActivity(intent);
	                        finish();
	                } else {
	                	   if (InternetConnection.checkInternetConnectionOn()) {
	                	        // 0 marks the online path and 1, set below, marks the offline path
	                	        // for later screens.
	                	        GlobalParameter.NOINTERNET_CONN = 0;                         
	                            getSharedPreferences(
	                                    Config.GCMPreference, MODE_PRIVATE);
	                            // The token update starts only while the stored flag says it has
	                            // not succeeded yet; UpdateTokenTask sets that flag when the
	                            // server answers "00", and it runs alongside startApp.
	                            if(!PreferenceManager.getInstance().getPreferencesDeviceTokenUpdate())
	                            AsynctaskUtils.executeAsyncTaskParallel(new UpdateTokenTask(), new String[] {});                       
	                            startApp();
	                	        } else {//no internet
	                	            GlobalParameter.NOINTERNET_CONN = 1;
	                	            internetOff();
	                	        }
	       
	                   }
                }
            }
        }.start();
    }

    /**
     * Tries the paths Config.PATH_UNZIPPED + "DefaultBanner1" and "DefaultBanner2"; File.delete
     * removes a directory only when it is empty, and a failure is only logged.
     */
    protected void removeDefaultBanner() {
		for (int i = 1; i <= 2; i++) {		
			File mydir = new File(Config.PATH_UNZIPPED + "DefaultBanner" + i);
			if(mydir.exists()){
				if (mydir.delete()) {
					logger.debug("File "+ mydir.getAbsolutePath() +" was deleted");
				} else {
					logger.debug("File "+ mydir.getAbsolutePath() +" was failed to delete");
				}		
			}			
		}
	}
    
    @Override
    protected void onDestroy() {
        try {
            // Wrapped so that an error here is logged and super.onDestroy still runs.
            GCMRegistrar.onDestroy(this.getApplicationContext());
        } catch (Exception e) {
        	logger.error(e.getMessage());
        }
        super.onDestroy();
    }
    
    private void startApp() {
        if (this != null && !this.isFinishing()) {
            // For these two app types (compared ignoring case) the home screen opens at once;
            // every other type goes through the age check unless AppProfile.AGE_VERIFY is already
            // non-zero.
            if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE) || "InphoDeal".equalsIgnoreCase(Config.APP_TYPE)) {
            	  Intent intent = new Intent(SplashPage.this, HomeScreenActivity.class);
            	  // Every path into HomeScreenActivity in this class adds the same category string
            	  // resource.
            	  intent.addCategory(getResources().getString(R.string.category));
                  startActivity(intent);
                  finish();
            } else {
                if (AppProfile.AGE_VERIFY == 0) {
                    new AlertDialog.Builder(SplashPage.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.age_verification_msg)
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The in-memory flag is set at once, and the stored copy is
                                    // written on a separate thread so the dialog callback does not
                                    // block the UI thread.
                                    AppProfile.AGE_VERIFY = 1;
                                    new Thread(new Runnable() {
                                    	
                                       @Override
                                       public void run() {										
		                            	new AppProfileRepository(SplashPage.this).saveAgeVerification();
                                    	
                                    	}
                                    }).start();
                                      Intent intent = new Intent(SplashPage.this, HomeScreenActivity.class);
                                      intent.addCategory(getResources().getString(R.string.category));
                                      startActivity(intent);
                                      finish();
                                    }
                            })
                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        // Declining shows an error dialog whose OK button finishes
                                        // the splash without opening any other screen.
                                        dialog.dismiss();
                                        new AlertDialog.Builder(SplashPage.this).setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage(R.string.age_verification_err)
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                           }
                                        }).show();
                                }
                            }).show();
                    } else {
                        Intent intent = new Intent(SplashPage.this, HomeScreenActivity.class);
                        intent.addCategory(getResources().getString(R.string.category));
                        startActivity(intent);
                        finish();
                    }
            }
        }
    }
    
    /**
     * Runs on the worker thread started in onCreate; checkDevice and checkManifest throw when GCM
     * cannot be used, which ends that thread.
     */
    protected void initGCM() {

        logger.debug("Init GCM...");
        Context ctx = getApplicationContext();
        GCMRegistrar.checkDevice(ctx);
        GCMRegistrar.checkManifest(ctx);
      logger.info(GCMRegistrar.getRegistrationId(ctx));
        if (GCMRegistrar.isRegistered(ctx)) {
        	logger.info(GCMRegistrar.getRegistrationId(ctx));
        }

        final String regId = GCMRegistrar.getRegistrationId(ctx);

        // An empty registration ID means the device is not registered yet; register() runs
        // asynchronously, so no token is set here and the current app version is saved as the
        // baseline.
        if (regId.equals("")) {
            GCMRegistrar.register(ctx,
                    Config.GCM_PROJECT_ID);

            AppInfoRepository versionRep = new AppInfoRepository(SplashPage.this);
            versionRep.saveDeviceInfo(AppProfile.APPVERSION);
            logger.info("current version saved on startup : " + AppProfile.APPVERSION);

        } else {
        	  
        	AppInfoRepository versionRep = new AppInfoRepository(SplashPage.this);
              String currentVersion = versionRep.getDeviceCurrentVersion();
              logger.info("current version saved local : " + currentVersion);    	  
        	// check if current local db version and current version matches
              if(currentVersion!=null && !currentVersion.equals("") &&  !currentVersion.equalsIgnoreCase(AppProfile.APPVERSION)) {
            	  
              logger.info("current version and saved local different: " + currentVersion);
          		  GCMRegistrar.unregister(ctx);
                  AppProfile.RE_REGISTER = true;
                  versionRep.updateDeviceInfo(AppProfile.APPVERSION);  	
              }
        	logger.info("already registered as "+ regId);
            // The existing registration ID is still copied into TOKEN even when an unregister was
            // just requested above.
            AppProfile.TOKEN = regId;

        }

    }

    /**
     * Reads local deals on a background thread, fills DataCache, then on the UI thread shows a
     * dialog that depends on whether any were found.
     */
    private void internetOff() {
        if (this != null && !this.isFinishing()) {
            AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... paramArrayOfParams) {
                    boolean isNewDealInLocal = false;
                    logger.debug("Retrieve deal and coupon list from DB");
                    NewDealsRepository newdealRepository = new NewDealsRepository(SplashPage.this);
                    newdealRepository.open();
                    // The first two lists decide the result; the third, stored as the featured
                    // list, is cached but not counted.
                    ArrayList<Deal> couponNonFeatureList = newdealRepository.getAllNewDeal(1, 0);
                    ArrayList<Deal> dealNonFeatureList = newdealRepository.getAllNewDeal(0, 0);

                    // For example, 0 coupons and 3 deals gives true, so the user may continue
                    // offline with cached data.
                    if (couponNonFeatureList.size() > 0
                            || dealNonFeatureList.size() > 0) {
                        isNewDealInLocal = true;
                    } else {
                        isNewDealInLocal = false;
                    }

                    DataCache.getInstance().setNewDealList(dealNonFeatureList);
                    DataCache.getInstance().setNewCouponList(couponNonFeatureList);
                    DataCache.getInstance().setFeaturedList(newdealRepository.getAllNewDeal(0, 1));
                    newdealRepository.close();
                    return isNewDealInLocal;
                }

                @Override
                protected void onPostExecute(Boolean isNewDealInLocal) {

                    if (isNewDealInLocal) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashPage.this);
                        // Not cancelable, so the only way on is OK, which opens the home screen.
                        builder.setTitle(R.string.no_internet_title).setMessage(
                                R.string.no_conn_launch_msg).setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(SplashPage.this, HomeScreenActivity.class);
                                                intent.addCategory(getResources().getString(R.string.category));
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // With nothing stored locally there is nothing to show, so OK sends the
                        // user to the device home screen and finishes the splash.
                        new AlertDialog.Builder(SplashPage.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.no_internet_title)
                                .setMessage(R.string.no_conn_first_launch_msg)
                                .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlg, int sumthin) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                                    intent.addCategory(Intent.CATEGORY_HOME);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    SplashPage.this.startActivity(intent);
                                                    finish();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).show();
                    }

                }

            }, new Void[] {});
        }

    }

    /**
     * The repository is opened and load() runs before APPDID is checked, so an ID saved on an
     * earlier launch is reused and a new one is only generated and saved when none exists.
     */
    private void initAppDID() {

        logger.debug("Init Applicaction ID");
        AppProfileRepository profileRep = new AppProfileRepository(this);
        profileRep.open();
        profileRep.load();

        if (StringHelpers.isNull(AppProfile.APPDID)) {
            AppProfile.APPDID = generateAPPDID();
            profileRep.saveAppDID(AppProfile.APPDID);
        }
        profileRep.close();

    }

    /**
     * Builds AppProfile.DEVICEID + "-" + a timestamp in year, month, day, hour, minute, second
     * order, each part passed through DateTime.to2CharFormat; the year keeps characters 2 and 3 of
     * its four digits.
     */
    private String generateAPPDID() {
        logger.debug("Generate App ID...");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the first month becomes 1 after the addition.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        String appDid = AppProfile.DEVICEID + "-"
                + Integer.toString(year).substring(2, 4) + DateTime.to2CharFormat(month)
                + DateTime.to2CharFormat(day) + DateTime.to2CharFormat(hour)
                + DateTime.to2CharFormat(min) + DateTime.to2CharFormat(sec);

        return appDid;
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private class UpdateTokenTask extends AsyncTask<String, Void, String> {
        /**
         * Starts empty so it is never null if the request fails before the server code is read.
         */
        String errCode = "";
        String errDesc;
        
        /**
         * Refreshes AppProfile.TOKEN from GCMRegistrar, posts the token XML to Config.URL_ROOT +
         * Constants.URL_TOKEN and parses the reply; the stored update flag is set only for server
         * code "00".
         */
        protected String doInBackground(String...strings) {
            try {
                AppProfile.TOKEN = GCMRegistrar.getRegistrationId(SplashPage.this);
                String xmlFile = XMLPost.post(Config.URL_ROOT + Constants.URL_TOKEN, XMLRequest.token());
                GenericHandler handler = new GenericHandler();
                DataParser.parse(handler, xmlFile);
                
                logger.info(handler.getErrorCode() + "," + handler.getErrorCode().equals("00"));
                errCode = handler.getErrorCode();
                errDesc = handler.getErrorDesc();
                if (errCode.equals("00")) {
                    PreferenceManager.getInstance().setPreferenceKeyIsDeviceTokenUpdated(true);                  
                }
                // "00" is returned whenever the request and parsing finish, whatever code the
                // server sent; "01" is returned only after an exception.
                return "00";
            } catch (Exception e) {
                logger.error("Update Failed",e);
            }
            return "01";
        }
    }
    
    @Override 
	 public void onPause() { 
		 super.onPause(); 
	} 
	 
	 @Override 
	 public void onBackPressed(){ 
		 super.onBackPressed();
		 // Cancelling stops a pending onFinish from opening another screen after the user has
		 // backed out.
		 if(countDownSplash!=null) {
			 countDownSplash.cancel();
		 }
		 finish(); 
	 } 
}
