/*
 * Inflates tabs_bg with no parent, puts the given text in its tabsText view, and returns it to be
 * used as a tab's indicator.
 */
package com.milenex.inphoshop.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;

/**
 * Builds a tab's indicator from the tabs_bg layout.
 */
public class TabHelper {

	public static View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		((TextView) view.findViewById(R.id.tabsText)).setText(text);
		return view;
	}
}
