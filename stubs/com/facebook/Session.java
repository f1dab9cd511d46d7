/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service that can't be reached here).
 * A session is opened by the LoginButton stand-in for the user that the system properties
 * facebook.user.id and facebook.user.name name; the UiLifecycleHelper of the screen holding the
 * button hears of it through its StatusCallback.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** The screens in front and their callbacks. */
	static final List<Object[]> callbacks = new ArrayList<Object[]>();
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	final String userId;
	final String userName;

	Session(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a session for the user of the stand-in's setting and tells the given screen. */
	public static void openForSettingUser(Context screen) {
		Session session = new Session(System.getProperty("facebook.user.id", "100001"),
				System.getProperty("facebook.user.name", "fbuser"));
		session.state = SessionState.OPENED;
		activeSession = session;
		for (Object[] callback : new ArrayList<Object[]>(callbacks)) {
			if (callback[0] == screen) {
				((StatusCallback) callback[1]).call(session, session.state, null);
			}
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}
}
