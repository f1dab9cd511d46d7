/*
 * Drives the app's GCM push handling by handing intents straight to GCMIntentService:
 * registration, unregistration, errors and received messages. Received messages are then checked
 * in the system notification, in the dialog shown at the next start, and in the inbox list backed
 * by OutletMessageRepository.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.milenex.inphoshop.android.activity.GCMIntentService;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.InboxActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.storage.OutletMessageRepository;
import com.milenex.inphoshop.android.utils.PreferenceManager;

public class PushTest extends AppTestCase {

	/** Hands an intent to the app's GCMIntentService, as the GCM client does. */
	private static void deliver(Intent intent) {
		// Creates the service with the given intent and runs one start command, with flags 0 and
		// start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		settle();
	}

	private static Intent push(String message, String dealId, String website) {
		return new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("message", message).putExtra("dealid", dealId)
				.putExtra("website", website);
	}

	@Test
	public void registrationSendsTheTokenUnregisterAndErrorsAreReported() {
		logIn("alice", "secret1");
		// Logging in is expected to have started the registration service. Its intent carries the
		// token in the registration_id extra.
		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals(GCMRegistrar.ACTION_REGISTRATION, registration.getAction());
		deliver(registration);
		String token = registration.getStringExtra("registration_id");
		assertEquals(token, PreferenceManager.getInstance().getPreferenceGcmToken());
		// The token reaches the server in the background, so the test polls until the app marks it
		// as registered.
		waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app()));
		assertTrue(server.tokens.containsValue(token));

		// An "unregistered" extra holding the same token should remove it from the server.
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("unregistered", token));
		waitUntil(() -> !GCMRegistrar.isRegisteredOnServer(app()));
		assertFalse(server.tokens.containsValue(token));

		// An "error" extra is expected to be reported to the server once.
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		waitUntil(() -> server.gcmErrors.size() == 1);
	}

	@Test
	public void aPushIsNotifiedKeptInTheInboxAndShownAtTheNextStart() {
		logIn("alice", "secret1");
		deliver(push("Lunch deal today", "D1", null));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is shown as a notification with id 0.
		assertNotNull(shadowOf(notifications).getNotification(0));
		Activity home = startApp();
		// At the next start the pending push appears as a dialog. Its neutral button opens deal
		// D1.
		assertEquals("Lunch deal today", dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(next() instanceof TabbingDealActivity);

		click(home, R.id.inboxLayoutMenu);
		Activity inbox = next();
		assertTrue(inbox instanceof InboxActivity);
		ListView list = (ListView) inbox.findViewById(R.id.listInboxData);
		// The inbox adapter can still be null at first, so the check guards against null before
		// counting.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void inboxOpensDealAndWebsiteMessagesAndDeletesAll() {
		Activity home = logIn("alice", "secret1");
		deliver(push("Lunch deal today", "D1", null));
		deliver(push("See our site", "0", "http://localhost:8089/m3"));
		click(home, R.id.inboxLayoutMenu);
		Activity inbox = next();
		ListView list = (ListView) inbox.findViewById(R.id.listInboxData);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row order is not fixed, so each row's text decides which screen it should have opened.
		for (int i = 0; i < 2; i++) {
			// Passing a null convertView makes the adapter build a new row for position i.
			TextView message = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextMessage);
			message.performClick();
			Activity opened = next();
			if (message.getText().toString().contains("Lunch deal today")) {
				assertTrue(opened instanceof TabbingDealActivity);
			} else {
				assertEquals("http://localhost:8089/m3", opened.getIntent().getStringExtra("bundleWeb"));
			}
		}
		click(inbox, R.id.deleteInboxDataBtn);
		settle();
		// After deleting, the adapter may be null, which counts as an empty list.
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
	}

	@Test
	public void inboxDropsMessagesOlderThanItsRange() {
		Activity home = logIn("alice", "secret1");
		deliver(push("Fresh news", "0", "http://localhost:8089/m3"));
		OutletMessageRepository messages = new OutletMessageRepository(app());
		messages.open();
		OutletMessage old = new OutletMessage();
		old.setPushMessageId("old-1");
		old.setPushMessage("Last month's sale");
		old.setType("1");
		old.setPushMessageTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
		messages.addOutletMessage(old);
		messages.close();
		click(home, R.id.inboxLayoutMenu);
		Activity inbox = next();
		ListView list = (ListView) inbox.findViewById(R.id.listInboxData);
		waitUntil(() -> list.getAdapter() != null);
		settle();
		// Of the two stored messages, only the fresh push is listed; the 31-day-old one is left
		// out.
		assertEquals(1, list.getAdapter().getCount());
	}
}
