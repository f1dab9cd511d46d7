/*
 * Collects a recipient, subject and body on a form and hands them to whatever mail app the user
 * picks. The body starts from an optional "message" extra and the subject from a fixed text.
 * Pressing send hides the keyboard, builds a plain-text send intent from the current field
 * contents, opens the system chooser and closes this screen.
 */
package com.milenex.inphoshop.android.activity.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.tools.SizeScaler;

public class EmailActivity extends BaseScreenActivity {
	Button send;
	EditText address, subject, emailtext;
	private static final String emailSubject = "New Deal";
	/**
	 * Stays empty unless the launching intent has extras; if it has extras but no "message" key,
	 * Bundle.getString returns null instead.
	 */
	private String emailMsg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.send_email);
		setEmail();
	}

	private void setEmail() {
		send = (Button) findViewById(R.id.emailsendbutton);
		address = (EditText) findViewById(R.id.emailaddress);
		subject = (EditText) findViewById(R.id.emailsubject);
		emailtext = (EditText) findViewById(R.id.emailtext);
		Bundle extra = getIntent().getExtras();
		if (extra != null)
			emailMsg = extra.getString("message");

		subject.setText(emailSubject);
		emailtext.setText(emailMsg);

		// Only the height of the bottom bar comes from SizeScaler; its width fills the parent.
		int hMenuBottom = SizeScaler.getFavoriteHeight();
		LinearLayout menuBottomLayout = (LinearLayout) this
				.findViewById(R.id.LinearLayoutSendEmail);
		menuBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, hMenuBottom));

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each field gets its own hide request, because the keyboard may be attached to
				// any of the three.
				hideSoftKeyboard(address);
				hideSoftKeyboard(subject);
				hideSoftKeyboard(emailtext);
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// EXTRA_EMAIL takes a String array, so the single typed address is wrapped in a
				// one-element array.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { address.getText().toString() });
				System.out.println("address.getText().toString() = "
						+ address.getText().toString());
				// The subject and body are passed as the fields' CharSequence text, so any spans
				// in them go along too.
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject.getText());
				System.out.println("subject.getText().toString() = "
						+ subject.getText().toString());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						emailtext.getText());
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				// Finishing right after starting the chooser means pressing back from the mail app
				// does not return to this form.
				finish();
			}
		});
	}

	/**
	 * Asks InputMethodManager, on a new thread, to close the soft keyboard for the window holding
	 * the given field; flag 0 means no extra hide conditions.
	 */
	public void hideSoftKeyboard(final EditText edit) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // Hide the soft keyboard
			}
		});
		thread.start();
	}
}
