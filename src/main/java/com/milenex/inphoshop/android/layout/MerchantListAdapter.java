/*
 * Lists outlets with their merchant's name, an address line and a picture. The base ArrayAdapter
 * inflates the row from the given resource and fills its text view. getView then overwrites the
 * name and address views and loads the picture in three steps: placeholder first, local file next,
 * then a download request when online. The context passed in must be an Activity, because the
 * constructor casts it and registers its class name with the shared MerchantImageDownloadTask.
 */
package com.milenex.inphoshop.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.storage.MerchantImageDownloadTask;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.List;

public class MerchantListAdapter extends ArrayAdapter<Outlet> {

	private Bitmap defaultImage;
	private Activity _activity;
	
	public MerchantListAdapter(Context context, int resource,
			int textViewResourceId, List<Outlet> objects) {
		super(context, resource, textViewResourceId, objects);
		_activity = (Activity)context;
		MerchantImageDownloadTask.getInstance().setActivity(_activity.getLocalClassName());
		defaultImage = ImageUtils.getRoundedCornerBitmap(ImageUtils
				.getImageDecodeResource(_activity.getResources(),
						R.drawable.deal_img));
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// super.getView handles inflation and recycling and sets the view with textViewResourceId
		// to the item's toString().
		View view = super.getView(position, convertView, parent);
		final Outlet outlet = getItem(position);
		final Merchant merchant = outlet.getMerchant();
		
		String outletNo = outlet.getFloorUnitName();
		
		TextView merchantNameTextView = (TextView) view
				.findViewById(R.id.TextMenuOutletMerchantName);
		TextView merchantAddressTextView = (TextView) view
				.findViewById(R.id.TextMenuOutletAddr);

		final ImageView imageView = (ImageView) view
				.findViewById(R.id.ImageContentOutlet);

		// True for a freshly inflated row other than the first; for such rows, removeData is
		// called on the download task with this merchant's id before the picture is looked up.
		final boolean nullValue = (convertView == null && position != 0);
		
		// Uses the merchant name, or the outlet's own name when the outlet has no merchant.
		String merchantName = merchant != null ? merchant.getMerchantName() : outlet.getOutletname();
		imageView.setImageBitmap(defaultImage);
		imageView.setTag(merchant != null ? merchant.getMerchantId() : null);
		if (merchant != null && !StringHelpers.isNull(merchant.getMerchantId())) {
			if (!StringHelpers.isNull(merchant.getPicture1())) {
				if (nullValue) {
					MerchantImageDownloadTask.getInstance().removeData(merchant.getMerchantId());
				}
				
				Bitmap bitmap = ImageUtils
						.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED
								+ "merchant"
								+ merchant.getMerchantId() + "_picture");
				if (bitmap == null && InternetConnection.checkInternetConnectionOn()) {
					MerchantImageDownloadTask.getInstance().request(
							imageView, merchant.getMerchantId(),
							_activity.getLocalClassName());
				} else {
					if (bitmap != null && imageView.getTag().equals(merchant.getMerchantId())) {
						imageView.setImageBitmap(ImageUtils
								.getRoundedCornerBitmap(bitmap));
					}
				}
			}
		}
		merchantNameTextView.setText(merchantName);
		// Example: unit "12" on floor "3" gives "Unit 12 Level 3", and a unit that
		// StringHelpers.isNull accepts gives "Unit - Level 3". getFloor() must not return null
		// here.
		merchantAddressTextView.setText("Unit "
				+ (StringHelpers.isNull(outletNo)?"- ":outletNo + " ")
				+ "Level " + outlet.getFloor().getFloorName());
		return view;
	}
}
