/*
 * Shows a merchant's description, website, floor-plan button and an add-to-contacts button, filled
 * from whatever DataCache holds. onCreate sets the layout, initView looks up the widgets, and
 * initDefaultValues then writes to them, so that order must hold. initDefaultValues prefers the
 * cached deal detail and falls back to the cached merchant, and takes only the first outlet of
 * whichever it chose for both the floor plan and the contact. addContact turns that data into one
 * ContactsContract batch that creates a raw contact and attaches name, phone, address and photo
 * rows to it.
 */
package com.milenex.inphoshop.android.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.MallRepository;
import com.milenex.inphoshop.android.task.FloorPlanAsyncTask;
import com.milenex.inphoshop.android.utils.AsynctaskUtils;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PubActivity extends Activity {
	
	/**
	 * Used only to log a failed contact batch.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(PubActivity.class);

	private TextView merchantdesc;
	private TextView pubWeb;
	private Button tvFloor;
	private Button btnContact;
	/**
	 * Snapshots from DataCache taken in initDefaultValues; deal is read again by addContact to
	 * find the photo file.
	 */
	private DealDetail deal;
	private Merchant merchant;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pub);

		initView();
		initDefaultValues();
	}

	private void initDefaultValues() {
		// The deal wins only when it has a merchant description; otherwise the merchant is used if
		// it has one, and if neither does, every value below stays null.
		deal = DataCache.getInstance().getDetailDeal();
		merchant = DataCache.getInstance().getMerchant();

		String website = null;
		String desc = null;
		String displayName = null;

		Outlet outlet = null;
		if (deal != null && deal.getMerchantdescription() != null) {
			// Carriage returns are dropped so Windows-style line breaks show as single newlines.
			desc = deal.getMerchantdescription().replace("\r", "");
			website = deal.getWebsite();
			if (deal.getOutletList() != null && deal.getOutletList().size() > 0) {
				// Only the first outlet is used; an empty or null list leaves outlet null, which
				// hides the floor button and skips phones and address in the contact.
				outlet = deal.getOutletList().get(0);
			}
			displayName = deal.getMerchantname();
		} else if (merchant != null && merchant.getDescription() != null) {
			desc = merchant.getDescription().replace("\r", "");
			website = merchant.getWebsite();
			if (merchant.getOutlets() != null && merchant.getOutlets().size() > 0) {
				outlet = merchant.getOutlets().get(0);
			}
			displayName = merchant.getMerchantName();
		}

		String floorId = null;
		if (outlet != null && outlet.getFloor() != null) {
			// The floor id is turned into a String because FloorRepository.getFloor takes it in
			// that form.
			floorId = String.valueOf(outlet.getFloor().getFloorId());
		}

		merchantdesc.setText(desc);

		// The website link is made visible and wired only when a website exists.
		if (website != null) {
			pubWeb.setVisibility(View.VISIBLE);
			pubWeb.setText(website);
			// Copied into a final local so the anonymous listener can capture it.
			final String finalWebsite = website;
			pubWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PubActivity.this, PubWebActivity.class);
					intent.putExtra("bundleWeb", finalWebsite);
					// The activePage extra is passed on only when this screen received one, so the
					// web screen sees the same value.
					if (getIntent().getExtras() != null &&
							getIntent().getExtras().getString("activePage") != null) {
						intent.putExtra("activePage", getIntent().getExtras().getString("activePage"));
					}
                	startActivity(intent);
				}
			});
		}

		if (outlet != null && outlet.getFloor() != null) {
			FloorRepository floorRepo = new FloorRepository(this);
			floorRepo.open();
			// The floor is looked up once here, not on each tap, and kept as the button's tag.
			Floor floor = floorRepo.getFloor(floorId);
			floorRepo.close();

			tvFloor.setVisibility(View.VISIBLE);
			tvFloor.setText("Floor Plan");
			tvFloor.setTag(floor);
			tvFloor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the floor back from the tag, so the listener needs no captured
					// variable.
					Floor floor = (Floor) view.getTag();
					// The anonymous FloorPlanAsyncTask subclass chooses OutletFloorPlanActivity as
					// the screen to open, asks for a title, and forwards this screen's activePage
					// extra.
					AsynctaskUtils.executeAsyncTaskParallel(new FloorPlanAsyncTask(PubActivity.this, floor) {
						@Override
						protected Class<? extends Activity> getWebViewActivityClass() {
							return OutletFloorPlanActivity.class;
						}

						@Override
						protected boolean showTitle() {
							return true;
						}

						@Override
						protected String getActivePageName() {
							return getIntent().getStringExtra("activePage");
						}
					});
				}
			});
		}

		// Final copies for the contact listener; either may be null, in which case addContact
		// leaves out the rows that need it.
		final String finalDisplayName = displayName;
		final Outlet finalOutlet = outlet;
		btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		// The confirmation dialog appears only when addContact returns true; a failed
            		// batch has already shown a toast.
            		if (addContact(finalDisplayName, finalOutlet))
            		new AlertDialog.Builder(PubActivity.this)
    							.setIcon(android.R.drawable.ic_dialog_alert)
    							.setMessage(R.string.contact_added)
    							.setNeutralButton("OK",
    									new DialogInterface.OnClickListener() {
    										public void onClick(
    												DialogInterface dlg,
    												int sumthin) {
    											
    										}
    									}).show();
        	}
        });
	}

	private void initView() {
		merchantdesc = (TextView) findViewById(R.id.textPubDesc);
		pubWeb = (TextView) findViewById(R.id.pub_web);
		tvFloor = (Button) findViewById(R.id.pub_floor);

		btnContact = (Button) findViewById(R.id.btnDealAddContact);
	}
 	
 	/**
 	 * Builds one batch whose first operation inserts the raw contact, and every later insert
 	 * points at it through a back reference to operation index 0. The batch is applied once at the
 	 * end, and the result reports whether it went through.
 	 */
 	private boolean addContact(String DisplayName, Outlet outlet) {

		ArrayList < ContentProviderOperation > ops = new ArrayList < ContentProviderOperation > ();

		// Null account type and name put the raw contact in the device's local, unsynced store.
		ops.add(ContentProviderOperation.newInsert( ContactsContract.RawContacts.CONTENT_URI )
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

		if (DisplayName != null) {
			// The name row is added only when a display name exists, so a contact can be created
			// without a name.
			ops.add(ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI)
					.withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE )
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, DisplayName).build());
		}

		// Main Phone
		if (outlet != null && !StringHelpers.isNull(outlet.getPhone())) {
			// Each of the three phone numbers is added as its own work-type row, only when
			// StringHelpers.isNull rejects it as empty.
			final String phone = outlet.getPhone();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}

		if (outlet != null && !StringHelpers.isNull(outlet.getPhone2())) {
			final String phone2 = outlet.getPhone2();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone2)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}

		if (outlet != null && !StringHelpers.isNull(outlet.getPhone3())) {
			final String phone3 = outlet.getPhone3();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone3)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					.build());
		}

		// An address row is written only when the outlet has a location, although the mall branch
		// builds its street from mall data instead.
		if( outlet != null && outlet.getLocation() != null){
			// Config.APP_TYPE is compared ignoring case to pick the mall-style address over the
			// plain street address.
			if("InphoMall".equalsIgnoreCase(Config.APP_TYPE)){
				
				// The mall is loaded into DataCache from MallRepository only once, when it is not
				// cached yet, and later calls reuse it.
				if(DataCache.getInstance().getMall() == null) {
					MallRepository mallRepo = new MallRepository(this);
					mallRepo.open();
					DataCache.getInstance().setMall(mallRepo.getMall(Config.MALL_ID));
					mallRepo.close();
				}
				
				String floorUnitName = "";
				// With a unit name the street reads like "Mall, Floor Unit:12  Level-3 Addr" when
				// the mall name is Mall, the unit 12, the floor name 3 and the mall address Addr;
				// without one it reads "Mall, Level-3 Addr".
				if (!StringHelpers.isNull(outlet.getFloorUnitName()))
					floorUnitName = "Floor Unit:"+ outlet.getFloorUnitName() + "  ";
				
				ops.add(ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI)
					.withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							DataCache.getInstance().getMall().getMallName() + ", " + floorUnitName + "Level-" + (outlet.getFloor() != null ? outlet.getFloor().getFloorName() : "")
							+ " " + DataCache.getInstance().getMall().getMallAddress())
					.build());
			}else{
				// Newlines are removed from the location and the zipcode is appended after a
				// space, e.g. "1 Main St\nCity" with zipcode 123 gives "1 Main StCity 123".
				ops.add(ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI)
					.withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, outlet.getLocation().replace("\n", "") 
							+ " " + outlet.getZipcode())
					.build());
			}
		}
		
	 	// The photo is optional, so a failure while loading or compressing it is only printed and
	 	// the contact is still saved without a picture.
	 	try {
 	 		
	 		// The picture file is named after the deal id, the same naming OutletsActivity uses.
	 		Bitmap mBitmap = ImageUtils.getImageDecodeFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + deal.getId() + "_picture1");
	 		if (mBitmap != null) {
	 			ByteArrayOutputStream image = new ByteArrayOutputStream();
	 			// JPEG at quality 100 keeps the image as close to the decoded bitmap as JPEG
	 			// allows.
	 			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, image);
 				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	    				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
	    				.withValue(ContactsContract.Data.MIMETYPE,	ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
	    				.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
	    						image.toByteArray()).build());
	 		}
	 		
	 	}catch(Exception e) {
 	 		e.printStackTrace();
 	 	}
 	 	
 	 	try 
 	 	{
 	 		// applyBatch runs all inserts in one call against the contacts authority.
 	 		getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops);
 	 		return true;
 	 	} catch (Exception e) {
 	 		// On failure the error is logged and a toast shown, and false keeps the caller from
 	 		// showing the success dialog.
 	 		logger.error("Add Contact Failed", e);
 	 		Toast.makeText(PubActivity.this, "Failed Add to Contact", Toast.LENGTH_SHORT).show();
 	 		return false;
 	 	}
 	 	
 	}
}
