/*
 * Runs once per process at startup and fills the static Config and AppProfile holders that the
 * rest of the app reads. It loads string resources into Config, then sets up logging to the
 * configured file, then device, version and saved profile data, and then the download and unzip
 * folders on external storage. The steps keep that order because logging and folder creation read
 * paths that initConfig sets. Crash reporting through ACRA is enabled before any of them.
 */
package com.milenex.inphoshop.android.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.storage.AppProfileRepository;
import com.milenex.inphoshop.android.tools.GlobalParameter;
import com.milenex.inphoshop.android.tools.LogFileObserver;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class InphoshopApplication extends Application {

	protected static Logger logger = LoggerFactory.getLogger(InphoshopApplication.class);

	protected FileAppender appender = new FileAppender();
	private static Context context;
	private static LogFileObserver fileObserver;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// The static context is set first because initProfile reads it through the static field.
		InphoshopApplication.context = getApplicationContext();
		ACRA.init(this);

		initConfig();
		
		initLog();
		
		initProfile();

		GlobalParameter.HASLOAD_ALLDEAL = 0;

		initDirs();

		Log.i("Application", "App initialization is done!");
		
		AppProfile.APP_NAME = context.getResources().getString(R.string.app_name);

	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return InphoshopApplication.context;
	}

	/**
	 * Every value comes from string resources, so per-build settings are changed there; the two
	 * storage paths are prefixed with the external storage root.
	 */
	protected void initConfig() {
		Config.COUNTRY = this.getString(R.string.country);
		Config.COUNTRY_CODE = this.getString(R.string.countrycode);
		Config.URL_ROOT = this.getString(R.string.server_url);
		Config.PATH_DOWNLOADZIP = Environment.getExternalStorageDirectory()
				+ this.getString(R.string.path_download);
		Config.PATH_UNZIPPED = Environment.getExternalStorageDirectory()
				+ this.getString(R.string.path_unzip);
		Config.PATH_LOGFILE = this.getString(R.string.path_logfile);
		Config.GCM_PROJECT_ID = this.getString(R.string.gcm_project_id);
		Config.FLURRY_API = this.getString(R.string.flurry_key);
		Config.FACEBOOK_API_KEY = this.getString(R.string.facebook_key);
		Config.FACEBOOK_PAGE = this.getString(R.string.facebook_page);
		Config.APP_LISTING_URL = this.getString(R.string.app_listing_url);

		Config.MALL_ID = this.getString(R.string.mallID);

		Config.TWITTER_CONSUMER_KEY = this.getString(R.string.twitter_consumer_key);
		Config.TWITTER_CONSUMER_SECRET = this.getString(R.string.twitter_consumer_secret);
		Config.TWITTER_ACCESS_TOKEN = this.getString(R.string.twitter_access_token);
		Config.TWITTER_ACCESS_SECRET = this.getString(R.string.twitter_access_secret);
		Config.APP_TYPE = this.getString(R.string.app_type);
	}

	/**
	 * Loads the logging properties, then points every FileAppender the logger has at PATH_LOGFILE
	 * in append mode, so restarts add to one file. The observer is given that path under the
	 * external storage root.
	 */
	protected void initLog() {
		PropertyConfigurator.getConfigurator(this).configure();

		for (int i = 0; i < logger.getNumberOfAppenders(); i++) {
			Appender appender = logger.getAppender(i);
			if ( appender instanceof FileAppender ){
				((FileAppender)appender).setFileName(Config.PATH_LOGFILE);
				((FileAppender)appender).setAppend(true);
			}
		}
		
		fileObserver = new LogFileObserver(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ Config.PATH_LOGFILE);
		fileObserver.startWatching();

	}

	protected void initProfile() {
		
		AppProfile.USERAGENT = System.getProperty("http.agent");
		
		// get deviceID and store to AppProfile
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The device id falls back from the telephony id to ANDROID_ID, which is read only above
		// API level 8; on older devices without a telephony id DEVICEID keeps its previous value.
		if (tm.getDeviceId() != null)
			AppProfile.DEVICEID = tm.getDeviceId();
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			AppProfile.DEVICEID = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		AppProfile.IMSI = tm.getSubscriberId();

		// get appversion and store to AppProfile
		try {
			// If the package is not found, the version is left unchanged.
			AppProfile.APPVERSION = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// store os version to AppProfile
		AppProfile.OSVERSION = "Android OS " + Build.VERSION.RELEASE;

		AppProfileRepository profileRep = new AppProfileRepository(this);
		profileRep.open();
		profileRep.load();
		profileRep.close();

		// InphoMall App doesn't care for age verify
		if( "InphoMall".equalsIgnoreCase(Config.APP_TYPE) )
			AppProfile.AGE_VERIFY = 1;
		
		AppProfile.APP_NAME = context.getResources().getString(R.string.app_name);
	}
	
	/**
	 * mkdirs also creates any missing parent folders; its result is ignored.
	 */
	private void initDirs(){
		File pathDownloadZip= new File(Config.PATH_DOWNLOADZIP);
		
		if( ! pathDownloadZip.exists() )
			pathDownloadZip.mkdirs();
		
		File pathUnzipped= new File(Config.PATH_UNZIPPED);
		
		if( ! pathUnzipped.exists() )
			pathUnzipped.mkdirs();
		
	}

}
