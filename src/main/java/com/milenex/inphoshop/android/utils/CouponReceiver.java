/*
 * A broadcast receiver that applies coupon changes to whichever list adapters were attached
 * through the setters. The "action" extra picks the change: redeem and rate update a deal by
 * coupon id, and change-image swaps its picture name. A rate broadcast with a "refresh" extra just
 * redraws a list. Except for change-image and the refresh returns, the deal list is then told its
 * data changed.
 */
package com.milenex.inphoshop.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphoshop.android.layout.DealListAdapter;
import com.milenex.inphoshop.android.layout.MerchantListAdapter;

public class CouponReceiver extends BroadcastReceiver {

	/**
	 * Keys of the intent extras that carry the coupon id and the new picture name.
	 */
	public static String couponId="couponID";
	public static String picture1Name="picture1Name";
	public static final String actionRedeem = "actionRedeem";
	public static final String actionChangeImage = "actionChangeImage";
	public static final String actionRate = "actionRate";
	
	/**
	 * Either adapter may be unset; every use below checks for null first.
	 */
	DealListAdapter dealListAdapter;
	MerchantListAdapter merchantListAdapter;
	
	public void SetDealListAdapter(DealListAdapter dealListAdapter)
	{
		this.dealListAdapter = dealListAdapter;
	}
	
	public DealListAdapter GetDealistAdpter()
	{
		return this.dealListAdapter; 		
	}
	
	public void SetMerchantListAdapter(MerchantListAdapter merchantListAdapter)
	{
		this.merchantListAdapter = merchantListAdapter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		// The intent must carry extras with an "action" string, because the equals calls below use
		// it directly.
		action = intent.getExtras().getString("action");
		if (action.equals(actionRedeem)){
			if (dealListAdapter!=null)
				dealListAdapter.SetReedemByID(intent.getStringExtra(couponId));
		}else if (action.equals(actionRate)){
			// A rating is applied only with a coupon id and a "rates" extra of 0 or more; -1 is
			// the default when the extra is absent. Otherwise, a "refresh" extra that
			// StringHelpers.isNull does not flag redraws the deal list, or the merchant list when
			// no deal adapter is set, and returns early.
			if ((dealListAdapter!=null)&&(intent.getStringExtra(couponId)!=null)&&(intent.getIntExtra("rates", -1)>-1))
				dealListAdapter.SetRatesByID(intent.getStringExtra(couponId),intent.getIntExtra("rates", 0));
			else if ((dealListAdapter!=null)&&(!StringHelpers.isNull(intent.getStringExtra("refresh")))) {
				dealListAdapter.notifyDataSetChanged();
				return;
			}
			else if ((merchantListAdapter!=null)&&(!StringHelpers.isNull(intent.getStringExtra("refresh")))) {
				merchantListAdapter.notifyDataSetChanged();
				return;
			}
		}else if (action.equals(actionChangeImage)){
			if (dealListAdapter!=null)
				dealListAdapter.changePicture1Name(intent.getStringExtra(couponId),intent.getStringExtra(picture1Name));
		}
		// Redeem, applied ratings and unknown actions end with a deal-list redraw; change-image
		// skips it.
		if ((!action.equals(actionChangeImage))&&(dealListAdapter!=null))
			dealListAdapter.notifyDataSetChanged();
	}

}
