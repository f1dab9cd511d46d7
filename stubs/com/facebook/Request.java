/*
 * Stand-in for the Facebook SDK 3.x Request: the "me" request answers, on the main thread,
 * with the session's user.
 */
package com.facebook;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Unlike the SDK, which calls the Graph API and returns a RequestAsyncTask, this returns
	 * nothing and fetches nothing.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", session.userId);
					map.put("username", session.userName);
					user = new GraphUser() {
						public Map<String, Object> asMap() {
							return map;
						}

						public String getId() {
							return (String) map.get("id");
						}
					};
				}
				callback.onCompleted(user, new Response());
			}
		});
	}
}
