/*
 * Fills the about screen with the app name and version, and wires each link to its target. The
 * website opens in a browser, the email link starts a send chooser addressed to support, and
 * feedback opens FeedbackActivity. The like image opens the Facebook page inside PubWebActivity,
 * and the other-apps button views the store listing URL. The like image has both touch and click
 * listeners: the touch one only tints it while pressed.
 */
package com.milenex.inphoshop.android.activity.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;

public class AboutActivity extends BaseScreenActivity {
	private Button other_apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		other_apps = (Button) findViewById(R.id.other_apps);
		((TextView) findViewById(R.id.about_tvNameApps))
				.setText(getString(R.string.app_name_long));
		((TextView) findViewById(R.id.about_version)).setText("Version "
				+ AppProfile.APPVERSION);
		((TextView) findViewById(R.id.about_website))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The URL comes from a string resource, so any app that handles
						// ACTION_VIEW for it may open.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.about_website_url)));
						startActivity(intent);
					}
				});

		((TextView) findViewById(R.id.about_email))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the recipient is filled in; subject and body are sent as empty
						// strings.
						String[] emailTo = { getString(R.string.support_email) };
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						sendIntent.putExtra(Intent.EXTRA_TEXT, "");
						sendIntent.setType("text/plain");
						startActivity(Intent
								.createChooser(sendIntent, "MySendMail"));
					}
				});

		((Button) findViewById(R.id.about_feedback))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent feedBackIntent = new Intent(AboutActivity.this,
								FeedbackActivity.class);
						feedBackIntent.putExtra("activePage",
								AboutActivity.class.getName());
						startActivity(feedBackIntent);
					}
				});
		((ImageView) findViewById(R.id.about_like))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						// The image is tinted on press and gets a different filter on release or
						// cancel.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) arg0).setColorFilter(0x884A4A4A);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							((ImageView) arg0).setColorFilter(0x0000ff00);
						}
						// Returning false leaves the event unconsumed, so the click listener set
						// below still fires.
						return false;
					}
				});
		((ImageView) findViewById(R.id.about_like))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentFB = new Intent(AboutActivity.this,
								PubWebActivity.class);
						intentFB.putExtra("activePage",
								AboutActivity.class.getName());
						// Uses the same "bundleWeb" and "activePage" extras as the Twitter sign-in
						// flow, but without "isTwitter".
						intentFB.putExtra("bundleWeb",
								getResources().getString(R.string.facebook_page));
						startActivity(intentFB);
					}
				});
		other_apps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The listing URL is a Config constant, not a resource.
				intent.setData(Uri.parse(Config.APP_LISTING_URL));
				startActivity(intent);

			}
		});
	}
}
