/*
 * Handles GCM callbacks, turning each push into a status-bar notification, an inbox row and flags
 * in AppProfile and a private preferences file. On registration it stores the token, posts it to
 * the server and keeps the GCMRegistrar registered-on-server flag in step. On unregistration it
 * reports removal only when that flag is set, and may register again once. Server and storage
 * failures are logged and swallowed.
 */
package com.milenex.inphoshop.android.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.storage.OutletMessageRepository;
import com.milenex.inphoshop.android.tools.XMLPost;
import com.milenex.inphoshop.android.tools.XMLRequest;
import com.milenex.inphoshop.android.utils.PreferenceManager;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	protected static final Logger logger = LoggerFactory
			.getLogger(GCMIntentService.class);

	/**
	 * Config.GCM_PROJECT_ID is read when the service is built, so configuration must already be
	 * loaded, as InphoshopApplication.initConfig does in onCreate.
	 */
	public GCMIntentService() {
		super(Config.GCM_PROJECT_ID);
	}

	/**
	 * Posts under the fixed notification id 0, so a new push replaces the one still shown instead
	 * of adding another. Tapping it opens SplashPage with the message as an extra; the deal id and
	 * website are passed only through the AppProfile fields set here.
	 */
	private static void generateNotification(Context context, String message,
			String dealid, String website) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, SplashPage.class);
		// set intent so it does not start a new activity
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("notification", true);
		notificationIntent.putExtra("message", message);
		AppProfile.NOTIFICATION = true;
		AppProfile.NOTIFMSG = message;
		AppProfile.NOTIFID = dealid;
		AppProfile.NOTIFWEBSITE = website;
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, title, message, intent);
		// Remove the notification on click
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);
	}

	/**
	 * The error id from GCM is posted to the server's GCM error address; a failed post is only
	 * logged.
	 */
	@Override
	protected void onError(Context arg0, String arg1) {
		logger.info("Received error: " + arg1);
		try {
			XMLPost.post(Config.URL_ROOT + Constants.URL_ERROR_ON_GCM,
					XMLRequest.errorOnGCM(arg1));
		} catch (Exception e) {
			logger.error("Failed to update token", e);
		}
	}

	/**
	 * Reads the message, dealid and website extras, any of which may be null, and stores them in
	 * the notification, the inbox and the preferences, in that order.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		logger.debug("RECIEVED A MESSAGE");
		logger.info("GCM | Notification Received");
		String message = intent.getStringExtra("message");
		String dealID = intent.getStringExtra("dealid");
		String website = intent.getStringExtra("website");
		generateNotification(context, message, dealID, website);

		this.saveToInbox(context, intent);
		this.savePreference(context, message, dealID, website);
	}

	/**
	 * Writes the same four values as the AppProfile fields into the GCM preference file; commit is
	 * synchronous, so they are on disk when onMessage returns.
	 */
	private void savePreference(Context ctx, String message, String dealID,
			String website) {

		SharedPreferences pref = ctx.getSharedPreferences(
				Config.GCMPreference, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("NOTIFICATION", true);
		editor.putString("NOTIFMSG", message);
		editor.putString("NOTIFID", dealID);
		editor.putString("NOTIFWEBSITE", website);
		editor.commit();
	}

	/**
	 * Adds one inbox row, using a random UUID as its id.
	 */
	protected void saveToInbox(Context context, Intent intent) {
		OutletMessageRepository rep = null;
		try {
			rep = new OutletMessageRepository(context);

			rep.open();
			rep.beginTransaction();

			OutletMessage message = new OutletMessage();
			message.setPushMessageId(UUID.randomUUID().toString());
			message.setPushMessage(intent.getStringExtra("message"));

			// Push type "1" needs a deal id other than "0", and a website then overrides it with
			// "2". With dealid "15" and a website the type ends as "2"; with dealid "0" and no
			// website no push type is set.
			if (intent.getStringExtra("dealid") != null
					&& !intent.getStringExtra("dealid").equals("0")) {
				message.SetDealID(intent.getStringExtra("dealid"));
				message.setPushType("1"); // deal promotion push message
			}
			if (!StringHelpers.isNull(intent.getStringExtra("website"))) {
				message.setPushWebsite(intent.getStringExtra("website"));
				message.setPushType("2"); // website push message
			}
			message.setType("1"); // push message

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			message.setPushMessageTime(df.format(cal.getTime()));

			rep.addOutletMessage(message);
		} catch (Exception e) {
			logger.error("try to save notification to inbox", e);
		} finally {
			rep.CommitTransaction();
			rep.close();
		}

	}

	/**
	 * Stores the token in PreferenceManager and AppProfile.TOKEN before posting it. The device is
	 * marked registered on the server only if the post returns without throwing; on failure the
	 * flag keeps its previous value.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {

		logger.info("Device registered:" + registrationId);

		logger.info("GCMIntentService || From GCM: device successfully registered!");
		PreferenceManager.getInstance()
				.setPreferenceGcmToken(registrationId);
		AppProfile.TOKEN = registrationId;
		try {
			XMLPost.post(Config.URL_ROOT + Constants.URL_TOKEN,
					XMLRequest.token());
			GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (Exception e) {
			logger.error("Failed to update token", e);
		}
	}

	/**
	 * The server is told about the removal only when GCMRegistrar says the device was registered
	 * there, and the flag is cleared after that post succeeds.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		logger.info("Device unregistered:" + registrationId);

		logger.info("GCMIntentService || From GCM: device successfully unregistered!");
		AppProfile.TOKEN = registrationId;
		try {

			if (GCMRegistrar.isRegisteredOnServer(context)) {
				XMLPost.post(Config.URL_ROOT + Constants.URL_UNREGISTER_TOKEN,
						XMLRequest.unregisterToken());
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} catch (Exception e) {
			logger.error("Failed to update token", e);
		}
		// A separate try lets re-registration run even when the unregister post fails. RE_REGISTER
		// is cleared before register is called, so one request triggers only one new registration.
		try {

			if (AppProfile.RE_REGISTER) {
				AppProfile.RE_REGISTER = false;
				GCMRegistrar.register(context, Config.GCM_PROJECT_ID);
			}

		} catch (Exception e) {
			logger.error("Failed to update token", e);
		}
	}
}
