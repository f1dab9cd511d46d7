/*
 * Fills each row of a merchant list from an Outlet. getView inflates or reuses a row and caches
 * its child views in a ViewHolder stored as the row's tag. bindView then writes the merchant's
 * picture, five rating stars, brief and name into that row. The placeholder and both star bitmaps
 * are decoded and rounded once in the constructor and shared by every row. A picture is read from
 * local storage first and is only requested from MerchantImageDownloadTask when no file decodes
 * and the device is online; tapping a row starts an OutletDetailAsyncTask for that outlet.
 */
package com.milenex.inphoshop.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.storage.MerchantImageDownloadTask;
import com.milenex.inphoshop.android.task.OutletDetailAsyncTask;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.InternetConnection;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.List;

/**
 * List adapter showing the merchants of outlets.
 */
public class MerchantAdapter extends ArrayAdapter<Outlet> {

	/** The activity. */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row most recently passed through getView; every call overwrites it,
	 * so it is only meaningful during that call.
	 */
	private ViewHolder holder;
	/**
	 * Activity class whose name is handed to OutletDetailAsyncTask when a row is tapped.
	 */
	private Class<?> targetClass;

	/**
	 * Caches a row's child views so a reused row skips the findViewById lookups; rate1 to rate5
	 * map to the layout ids rate0 to rate4.
	 */
	static class ViewHolder {
		TextView merchantname;
		TextView merchantAddress;
		TextView brief;
		ImageView imageView;
		ImageView rate1;
		ImageView rate2;
		ImageView rate3;
		ImageView rate4;
		ImageView rate5;
		RelativeLayout relativeLayout;
	}

	/** The data displayed in the list view. */
	public final List<Outlet> merchantList;
	/**
	 * Rounded placeholder that is shown until a merchant picture is available, and kept when there
	 * is none.
	 */
	private Bitmap defaultImage;
	private Bitmap rateFullStarImage;
	private Bitmap rateEmptyStarImage;

	/**
	 * Instantiates a new merchant adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param deals
	 *            the outlets to show
	 * @param targetClass
	 *            the class opened when an item is clicked
	 */
	public MerchantAdapter(Activity activity, List<Outlet> deals,
			final Class<?> targetClass) {
		// The layout id given to the base class is the same one getView inflates itself.
		super(activity, R.layout.listview_deal, deals);
		this.activity = activity;
		this.merchantList = deals;
		inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultImage = ImageUtils.getRoundedCornerBitmap(ImageUtils
				.getImageDecodeResource(this.activity.getResources(),
						R.drawable.deal_img));
		rateFullStarImage = ImageUtils.getRoundedCornerBitmap(ImageUtils
				.getImageDecodeResource(this.activity.getResources(),
						R.drawable.star_list));
		rateEmptyStarImage = ImageUtils.getRoundedCornerBitmap(ImageUtils
				.getImageDecodeResource(this.activity.getResources(),
						R.drawable.empty_star_list));
		this.targetClass = targetClass;
		// Registers the owning activity's local class name with the shared download task; request
		// in bindView passes the same name.
		MerchantImageDownloadTask.getInstance().setActivity(
				activity.getLocalClassName());
	}

	@Override
	public Outlet getItem(int position) {
		return super.getItem(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A new row is inflated only when the list offers no recycled view; the holder is
			// attached as the tag so later calls can reuse it.
			convertView = inflater.inflate(R.layout.listview_deal, null);
			holder = new ViewHolder();
			holder.merchantAddress = (TextView) convertView
					.findViewById(R.id.TextMenuOutletAddr);
			holder.merchantname = (TextView) convertView
					.findViewById(R.id.TextMerchantName);
			holder.brief = (TextView) convertView.findViewById(R.id.TextBrief);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ImageDeal);
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.ListItem);
			holder.rate1 = (ImageView) convertView.findViewById(R.id.rate0);
			holder.rate2 = (ImageView) convertView.findViewById(R.id.rate1);
			holder.rate3 = (ImageView) convertView.findViewById(R.id.rate2);
			holder.rate4 = (ImageView) convertView.findViewById(R.id.rate3);
			holder.rate5 = (ImageView) convertView.findViewById(R.id.rate4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Outlet outlet = getItem(position);
		bindView(parent.getContext(), holder, outlet, position);
		return convertView;
	}

	/**
	 * Bind view.
	 * 
	 * @param context
	 *            the context
	 * @param holder
	 *            the view holder
	 * @param outlet
	 *            the outlet
	 * @param position
	 *            the position
	 */
	private void bindView(Context context, ViewHolder holder,
			final Outlet outlet, int position) {

		final Merchant merchant = outlet.getMerchant();

		// Reset to the placeholder first, because a recycled row may still show the previous
		// merchant's picture; the tag records which merchant id the view now belongs to, or null
		// when there is no merchant.
		holder.imageView.setImageBitmap(defaultImage);
		holder.imageView.setTag(merchant != null ? merchant.getMerchantId() : null);
		// Without a merchant or merchant id, neither the picture lookup nor the star update runs,
		// so the star views keep whatever they showed before.
		if (merchant != null && !StringHelpers.isNull(merchant.getMerchantId())) {
			if (!StringHelpers.isNull(merchant.getPicture1())) {
				// The local path is PATH_UNZIPPED followed by "merchant", the id and "_picture",
				// so merchant id 42 reads PATH_UNZIPPED + "merchant42_picture".
				Bitmap bitmap = ImageUtils
						.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED
								+ "merchant"
								+ merchant.getMerchantId() + "_picture");
				// When online with no local file, the view and id go to the download task; when
				// offline with no file, the placeholder stays.
				if (bitmap == null && InternetConnection.checkInternetConnectionOn()) {
					MerchantImageDownloadTask.getInstance().request(
							holder.imageView, merchant.getMerchantId(),
							activity.getLocalClassName());
				} else {
					// The tag is compared with the merchant id before the placeholder is replaced
					// by the rounded local picture.
					if (bitmap != null && holder.imageView.getTag().equals(merchant.getMerchantId())) {
						holder.imageView.setImageBitmap(ImageUtils
								.getRoundedCornerBitmap(bitmap));
					}
				}
			}

			// Stars fill cumulatively: a rate of 3 sets rate1 to rate3 to the full star and the
			// others to the empty one.
			holder.rate1.setImageBitmap(merchant.getRates() >= 1 ? rateFullStarImage : rateEmptyStarImage);
			holder.rate2.setImageBitmap(merchant.getRates() >= 2 ? rateFullStarImage : rateEmptyStarImage);
			holder.rate3.setImageBitmap(merchant.getRates() >= 3 ? rateFullStarImage : rateEmptyStarImage);
			holder.rate4.setImageBitmap(merchant.getRates() >= 4 ? rateFullStarImage : rateEmptyStarImage);
			holder.rate5.setImageBitmap(merchant.getRates() >= 5 ? rateFullStarImage : rateEmptyStarImage);
		}

		// The listener captures this row's outlet, and re-binding a recycled row replaces it, so a
		// tap acts on the outlet currently bound; the outlet id and floor unit id are the task's
		// arguments.
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AsynctaskUtils.executeAsyncTaskParallel(new OutletDetailAsyncTask(activity,targetClass.getName()), outlet.getId(), outlet.getFloorUnitId()); 
			}
		});

		// A null merchant or a null brief both show an empty string; the name falls back to empty
		// only when the merchant is null.
		holder.brief
				.setText((merchant != null && merchant.getBrief() != null) ? merchant.getBrief()
						: "");
		holder.merchantname.setText(merchant != null ? merchant.getMerchantName() : "");
	}

}
