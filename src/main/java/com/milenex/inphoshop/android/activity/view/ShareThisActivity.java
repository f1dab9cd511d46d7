/*
 * Shows one share list inside a container layout and passes it the page that launched this screen.
 * The list is built in onCreate, so getObjShare returns null until then.
 */
package com.milenex.inphoshop.android.activity.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.milenex.inphoshop.android.layout.ContainerLayout;
import com.milenex.inphoshop.android.layout.CustomListShareThis;

import java.util.Vector;

public class ShareThisActivity extends FragmentActivity {

	private CustomListShareThis objShare; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ContainerLayout corp = new ContainerLayout(this);  
		Vector<View>  viewCustomList = new Vector<View>();
		
		objShare = new CustomListShareThis(this,this);
		// When the intent has no "activePage" extra, getStringExtra returns null and the list
		// receives null.
		objShare.setActivePage(getIntent().getStringExtra("activePage"));
		viewCustomList.add(objShare);
		
		corp.addCustomView(viewCustomList); 
        setContentView(corp);
		
	 }
	
	public CustomListShareThis getObjShare() {
		return objShare;
	}
}
