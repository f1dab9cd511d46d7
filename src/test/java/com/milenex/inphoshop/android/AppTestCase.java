package com.milenex.inphoshop.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.EditText;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.SplashPage;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.storage.ImageDownloadTask;
import com.milenex.inphoshop.android.tools.GlobalParameter;

import server.MallServer;

/**
 * Runs the app from its launcher under Robolectric against the stand-in mall server, which is
 * started once and reset before every test (unless mallserver.external says it runs apart).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static MallServer server;

	@Before
	public void startServerAndResetApp() throws Exception {
		if (Boolean.getBoolean("mallserver.external")) {
			// the start script runs the server as its own process
		} else if (server == null) {
			server = new MallServer(8089, Paths.get("stubs/server/data"));
			server.start();
		}
		if (server != null) {
			server.reset();
		}
		DataCache.getInstance().removeDataCache();
		AppProfile.APPDID = null;
		AppProfile.LOGINID = "";
		AppProfile.NOTIFICATION = false;
		Config.APP_TYPE = "InphoMall";
		Config.FULL_PAGE_MAX = 60000;
		// singletons that hold the previous test's database and preferences
		for (String singleton : new String[] { "utils.PreferenceManager", "storage.DatabaseHelper" }) {
			java.lang.reflect.Field instance = Class.forName("com.milenex.inphoshop.android." + singleton)
					.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		GlobalParameter.HASLOAD_ALLDEAL = 0;
		GlobalParameter.HASLOAD_FAV = 0;
		GlobalParameter.HASCHOOSE_FAV = 0;
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Lets the app's AsyncTasks end, running what they post to the main thread, and stops the
	 * image download loops (which the screens restart as they show images), so that no result of
	 * this test's screens runs while Robolectric sets up the next test, before its app exists.
	 */
	@After
	public void finishBackgroundTasks() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String loop : new String[] { "ImageDownloadTask", "MerchantImageDownloadTask" }) {
				java.lang.reflect.Field instance = Class.forName("com.milenex.inphoshop.android.storage." + loop)
						.getDeclaredField("instance");
				instance.setAccessible(true);
				if (instance.get(null) != null) {
					((ImageDownloadTask) instance.get(null)).stop();
				}
			}
			if (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in server's table of that name (its rows by id). */
	@SuppressWarnings("unchecked")
	protected static java.util.Map<String, String[]> serverTable(String name) {
		try {
			java.lang.reflect.Field data = server.getClass().getDeclaredField("data");
			data.setAccessible(true);
			Object catalogue = data.get(server);
			java.lang.reflect.Field table = catalogue.getClass().getDeclaredField(name);
			table.setAccessible(true);
			return (java.util.Map<String, String[]>) table.get(catalogue);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the launcher and follows it to the first screen it starts. */
	protected Activity startApp() {
		Robolectric.buildActivity(SplashPage.class).setup();
		return next();
	}

	/** Waits for the next screen the app starts and opens it. */
	protected Activity next() {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	protected Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the deal with the id from a list of the home screen. */
	protected Activity openDeal(Activity home, int listId, String dealId) {
		ListView list = (ListView) home.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.milenex.inphoshop.android.field.model.Deal) list.getAdapter().getItem(i)).getId().equals(dealId)) {
				list.getAdapter().getView(i, null, list).performClick();
				return next();
			}
		}
		throw new AssertionError("no deal " + dealId);
	}


	/**
	 * Opens the screen of a tab whose content is an Intent, as the host's LocalActivityManager
	 * would (Robolectric runs none): the tab's own intent, with the host as parent.
	 */
	protected static Activity tab(Activity host, int tabHostId, String tag) {
		TabHost tabs = (TabHost) host.findViewById(tabHostId);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			shadowOf(screen.get()).setParent(host);
			Activity activity = screen.setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and its clock) while the app's background work goes on. */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	protected static void settle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The message of the dialog shown last, once one with a message is up. */
	protected static String dialogMessage() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses the button of the dialog shown last (AlertDialog.BUTTON_...). */
	protected static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/** Logs in through the login screen and returns the home screen reached. */
	protected Activity logIn(String user, String password) {
		submitLogin(startApp(), user, password);
		return next();
	}

	protected static void submitLogin(Activity login, String user, String password) {
		type(login, R.id.txtUsername, user);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnLogin);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}
}
