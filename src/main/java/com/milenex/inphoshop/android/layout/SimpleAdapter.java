/*
 * Shows either Category or Floor rows as single text items for TabbingAllDealActivity, which the
 * activity is cast to on each tap. The type string, matched against Category's or Floor's class
 * name, picks which of the two lists getView reads; each constructor sets only the list for its
 * own type. Rows carry an "id#name" tag that the click listener splits to report the choice, and a
 * touch listener tints the row while it is pressed.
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
import com.milenex.inphoshop.android.activity.view.TabbingAllDealActivity;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Floor;

import java.util.ArrayList;

public class SimpleAdapter extends ArrayAdapter {
	private Activity _activity;
	private ArrayList<Category> CategoryList;
	private ArrayList<Floor> FloorList;
	private String type;
    private static final Logger logger = LoggerFactory
    .getLogger(SimpleAdapter.class);


	/**
	 * For Category rows; type should equal Category.class.getName().
	 */
	public SimpleAdapter(Activity activity, int textViewResourceId,ArrayList<Category> CategoryList ,String type) {
		super(activity, textViewResourceId, CategoryList);
		
		this._activity = activity;
		this.type = type;		
		this.CategoryList = CategoryList;
		
	}
	
	/**
	 * For Floor rows; type should equal Floor.class.getName(). The swapped argument order keeps
	 * its erased signature different from the Category constructor's.
	 */
	public SimpleAdapter(Activity activity, int textViewResourceId,String type ,ArrayList<Floor> FloorList) {
		super(activity, textViewResourceId, FloorList);
		
		this._activity = activity;
		this.type = type;		
		this.FloorList = FloorList;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

	    View view = convertView;
	    try{
			 if (view == null) {
			        LayoutInflater vi = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = vi.inflate(R.layout.simple_item, null);	
			 }
			 
			// A null category list returns the bare row; a null floor list instead throws inside
			// the Floor branch, and the catch below logs it.
			if (type.equals(Category.class.getName()) && CategoryList == null)
				return view;
			if (type.equals(Category.class.getName())) {
				Category tempCategory = CategoryList.get(position);
				TextView tvName = (TextView) view.findViewById(R.id.simple_item_tv);
				tvName.setText(tempCategory.getCategoryName());
				view.setTag(tempCategory.getCategoryId() + "#" + tempCategory.getCategoryName());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String strCategoy[] = arg0.getTag().toString().split("#");
						((TabbingAllDealActivity) _activity).CategoryItemClicked(strCategoy[0], strCategoy[1]);
					}
				});
			} else if(type.equals(Floor.class.getName())) {
				// Floor id 3 and name Ground give the tag "3#Ground". On tap the id part goes
				// through Integer.valueOf, so a non-numeric id throws at tap time, outside this
				// method's try block.
				Floor tempFloor = FloorList.get(position);
				TextView tvName = (TextView) view.findViewById(R.id.simple_item_tv);
				tvName.setText(tempFloor.getFloorName());
				view.setTag(tempFloor.getFloorId() + "#" + tempFloor.getFloorName());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String strFloor[] = arg0.getTag().toString().split("#");
						
						((TabbingAllDealActivity) _activity).FloorItemClicked(Integer.valueOf(strFloor[0]), strFloor[1]);
					}
				});	
			}
	    

		// Returning false lets the view go on handling the touch, so the click listeners above
		// still fire.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
	    	// Any failure while binding is logged, and the partly bound row is still returned.
	    	logger.error("SimpleAdapter.java",e);
	    }

	    return view;
	}
}
