/*
 * Stacks views vertically in a scroll view: the outer vertical layout holds a ScrollView, which
 * holds an inner vertical layout that addCustomView fills.
 */
package com.milenex.inphoshop.android.layout;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import java.util.Vector;

public class ContainerLayout extends android.widget.LinearLayout {
	private ScrollView containerLayout;
	private android.widget.LinearLayout componentLayout;
	
	public ContainerLayout(Context context){
		super(context);
		
		setOrientation(VERTICAL);
		containerLayout = new ScrollView(context);
		componentLayout = new android.widget.LinearLayout(context);
		componentLayout.setOrientation(VERTICAL);
	}
	
	/**
	 * Null entries are skipped. The inner layout and the scroll view are attached only here, so
	 * nothing shows until this is called.
	 */
	public void addCustomView(Vector<View> arrCustomViews){
		for(int i = 0; i < arrCustomViews.size(); i++)
			if(arrCustomViews.elementAt(i) != null)
				componentLayout.addView(arrCustomViews.elementAt(i));

		containerLayout.addView(componentLayout);
		ContainerLayout.this.addView(containerLayout);
	}
	
}
