/*
 * Stand-in for the Facebook SDK 3.x LoginButton: a click opens a session for the user the
 * stand-in's setting names (see com.facebook.Session).
 */
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openForSettingUser(getContext());
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
