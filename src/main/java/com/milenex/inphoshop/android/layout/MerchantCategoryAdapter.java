/*
 * Shows Category rows as single text items and routes taps to the hosting activity, which the code
 * casts to MerchantActivity, so the adapter only works under that activity. Each row's tag carries
 * "id#name". A tap reports that category through CategoryItemClicked, or calls
 * performClickCategories instead while clicks have not been enabled with setClickAble. A touch
 * listener tints the row while it is pressed.
 */
package com.milenex.inphoshop.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.MerchantActivity;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Floor;

import java.util.ArrayList;

public class MerchantCategoryAdapter extends ArrayAdapter {
	private Activity _activity;
	private ArrayList<Category> CategoryList;
	private ArrayList<Floor> FloorList;
	private String type;
    private static final Logger logger = LoggerFactory
    .getLogger(MerchantCategoryAdapter.class);

	/**
	 * False until setClickAble(true) is called; it is read at tap time, so changing it affects
	 * rows already shown.
	 */
	private boolean isClickAble;

	
	public MerchantCategoryAdapter(Activity activity, int textViewResourceId,ArrayList<Category> CategoryList ,String type) {
		super(activity, textViewResourceId, CategoryList);
		
		this._activity = activity;
		this.type = type;		
		this.CategoryList = CategoryList;
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

	    View view = convertView;
	    try{
			 if (view == null) {
			        LayoutInflater vi = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = vi.inflate(R.layout.simple_item, null);	
			 }
			 
			// A type other than Category's class name inflates the row but leaves its text and
			// click listener unset; a null list returns the bare row.
			if (type.equals(Category.class.getName()) && CategoryList == null)
				return view;
			if (type.equals(Category.class.getName())) {
				Category tempCategory = CategoryList.get(position);
				TextView tvName = (TextView) view.findViewById(R.id.simple_item_tv);
				tvName.setText(tempCategory.getCategoryName());
				// Example: id 7 and name Food give the tag "7#Food", which is split back into "7"
				// and "Food" on tap. A name containing "#" would come back cut at its first "#".
				view.setTag(tempCategory.getCategoryId() + "#" + tempCategory.getCategoryName());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (isClickAble) {
							String strCategoy[] = arg0.getTag().toString().split("#");
							((MerchantActivity) _activity).CategoryItemClicked(strCategoy[0], strCategoy[1]);
						} else
							((MerchantActivity) _activity).performClickCategories();
					}
				});
			}
	    

		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the view, so the click listener still fires
				// after the tint.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        v.setBackgroundColor(Color.argb(222,222,222,222));
			    }
			    else if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL){
			    	v.setBackgroundColor(0x0000FF00);
			    }
				return false;
			}
		});
	    }catch(Exception e){
	    	// Any failure while binding is logged, and the row is returned as far as it got.
	    	logger.error("SimpleAdapter.java",e);
	    }

	    return view;
	}
	
	public void setClickAble(boolean isClickAble) {
		this.isClickAble = isClickAble;
	}
}
