/*
 * Checks the start-up path. The application reads its config, and the splash screen routes to
 * login or home depending on whether a login is stored. Also covers a database upgrade from
 * version 5, the device token upload, the offline notice and the age check. The upgrade test
 * reaches DatabaseHelper's static instance through reflection so it can change the database
 * between two starts.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.activity.view.HomeScreenActivity;
import com.milenex.inphoshop.android.activity.view.LoginActivity;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.utils.PreferenceManager;

public class StartTest extends AppTestCase {

	@Test
	public void applicationReadsConfigAndSplashLeadsToLoginWithoutLoginId() {
		assertTrue(app() instanceof InphoshopApplication);
		// Values the application is expected to have read from its config at start-up.
		assertEquals("http://localhost:8089", Config.URL_ROOT);
		assertEquals("InphoMall", Config.APP_TYPE);
		assertTrue(startApp() instanceof LoginActivity);
	}

	@Test
	public void startAfterAnUpdateFromVersion5AddsTheMerchantColumns() throws Exception {
		startApp();
		// Reads the private static singleton field "instance" through reflection.
		java.lang.reflect.Field instance = Class.forName("com.milenex.inphoshop.android.storage.DatabaseHelper")
				.getDeclaredField("instance");
		instance.setAccessible(true);
		SQLiteOpenHelper helper = (SQLiteOpenHelper) instance.get(null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rebuilds the merchant table in its version 5 shape, without the later columns, and marks
		// the file as version 5.
		db.execSQL("DROP TABLE merchant");
		db.execSQL("CREATE TABLE merchant(merchantID text primary key, merchantName text, description text, rates int, "
				+ "website text, picture1 text, picture2 text, picture3 text, picture4 text, picture5 text, icon text, "
				+ "preview text, updateat text, numOfRates int)");
		db.setVersion(5);
		helper.close();
		// Closing the helper and clearing the singleton makes the next start open a new helper,
		// which sees version 5 and upgrades.
		instance.set(null, null);

		assertTrue(startApp() instanceof LoginActivity);
		helper = (SQLiteOpenHelper) instance.get(null);
		// The query fails if any of the four added columns is missing. The cursor is closed right
		// away.
		helper.getWritableDatabase().rawQuery("select is_Affiliation, discount, category, brief from merchant", null).close();
	}

	@Test
	public void nextStartWithALoginIdUploadsTheTokenAndOpensHome() {
		logIn("alice", "secret1");
		assertTrue(startApp() instanceof HomeScreenActivity);
		// The token upload finishes in the background, so the test polls the flag kept in
		// preferences.
		waitUntil(() -> PreferenceManager.getInstance().getPreferencesDeviceTokenUpdate());
	}

	@Test
	public void offlineStartWithStoredDealsShowsTheNoticeThenHome() {
		logIn("alice", "secret1");
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app counts as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		org.robolectric.Robolectric.buildActivity(SplashPage.class).setup();
		// The notice appears because deals stored by the earlier login are there. The positive
		// button goes on to home.
		assertEquals(app().getString(R.string.no_conn_launch_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(next() instanceof HomeScreenActivity);
	}

	@Test
	public void happyHoursAsksTheAgeYesLeadsHomeNoCloses() {
		logIn("alice", "secret1");
		// Setting the HappyHours app type turns on the age question at start.
		Config.APP_TYPE = "HappyHours";
		Activity splash = org.robolectric.Robolectric.buildActivity(SplashPage.class).setup().get();
		assertEquals(app().getString(R.string.age_verification_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		// Answering no shows an error, and its neutral button closes the splash screen.
		assertEquals(app().getString(R.string.age_verification_err), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(splash.isFinishing());

		// A new splash screen asks again, and answering yes leads home.
		org.robolectric.Robolectric.buildActivity(SplashPage.class).setup();
		assertEquals(app().getString(R.string.age_verification_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(next() instanceof HomeScreenActivity);
	}
}
