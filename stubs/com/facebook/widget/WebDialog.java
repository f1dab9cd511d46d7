/*
 * Stand-in for the Facebook SDK 3.x WebDialog: the feed dialog shows the story it would post
 * and reports completion with a post id, as the service does once the user publishes. The
 * stories shown are kept in POSTED.
 */
package com.facebook.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public static final List<Bundle> POSTED = new ArrayList<Bundle>();

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.parameters = parameters;
		this.listener = listener;
		setTitle(parameters.getString("name"));
	}

	@Override
	public void show() {
		super.show();
		POSTED.add(parameters);
		Bundle values = new Bundle();
		values.putString("post_id", "post" + POSTED.size());
		if (listener != null) {
			listener.onComplete(values, null);
		}
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
