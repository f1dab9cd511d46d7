/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, with
 * one shared helper handed out by getInstance. The framework calls onCreate when no database file
 * exists and onUpgrade when the stored schema version is below the one passed to the constructor.
 * The schema lives in string constants. CREATE statements use IF NOT EXISTS and can be re-run, but
 * a plain ALTER TABLE ADD COLUMN fails in SQLite if the column already exists. So each ALTER runs
 * only on a path where its column is absent, and addColumnIfMissing checks first where that is not
 * certain.
 */
package com.milenex.inphoshop.android.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;

/**
 * Package-private, so only classes in the storage package can reach this helper.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Stays null until the first getInstance call, then holds the one helper every caller shares.
	 */
	static DatabaseHelper instance = null;
	private static final Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);
	
	
	/**
	 * Synchronized so two threads making the first call together still get a single helper. The
	 * helper is built from the first caller's context, and later context arguments are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}

		return instance;
	}
	
	
	
	/**
	 * The file name comes from the database string resource, and a null factory means default
	 * cursors. Version 6 is compared with the stored version: a lower stored value triggers
	 * onUpgrade with that value as oldVersion.
	 */
	DatabaseHelper(Context context) {
		super(context, context.getString(R.string.database), null, 6);
	}
	
	
	/**
	 * Already includes ageverify, so new databases get it here, while databases at version 1 get
	 * it from addAgeVerify in onUpgrade.
	 */
	private static final String CREATE_TABLE_APP_CONFIGURATION = "CREATE TABLE IF NOT EXISTS appconfiguration_v1 (" +
		"_id integer primary key autoincrement, " +
		"appdid text not null, " +
		"loginname text not null, " +
		"fetchtime text, " +
		"ageverify integer default 0" +
	");";
	
	/**
	 * Lacks rates and updateat; onCreate and the upgrade path add them afterwards with
	 * FAVORITES_ADD_RATES and updateAtFav.
	 */
	private static final String CREATE_TABLE_LIST_FAVORITES = "CREATE TABLE IF NOT EXISTS favorites_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text, " +
		"name text not null, " +
		"merchantname text not null, " +
		"coupon text not null, " +
		"loginname text not null, " +
		"brief text, " +
		"picture1name text, " +
		"picture2name text, " +
		"isredeemed text" +
	");";
	
	/**
	 * Already has category_id and floorid, so onCreate does not run the matching ALTERs; only the
	 * version-3 upgrade step does.
	 */
	private static final String CREATE_TABLE_ALL_DEALS = "CREATE TABLE IF NOT EXISTS alldeals_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text, " +
		"name text not null, " +
		"brief text, " +
		"merchantname text not null, " +
		"coupon text not null, " +
		"picture1name text, " +
		"updateat text, " +
		"rates integer default 0, " +
		"isredeemed text, " +
		"category_id text, " +
		"floorid text" +
	");";
	
	/**
	 * The columns isfeature, flag_feature, rate and isredeemed are added later by ALTERs, in
	 * onCreate and in the upgrade path alike.
	 */
	private static final String CREATE_TABLE_NEW_DEALS = "CREATE TABLE IF NOT EXISTS newdeals_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text, " +
		"name text not null, " +
		"coupon text not null, " +
		"brief text, " +
		"merchantname text not null, " +
		"picture1name text, " +
		"updateat text" +
	");";
	
	private static final String CREATE_TABLE_ADS = "CREATE TABLE IF NOT EXISTS ads_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text, " +
		"url text, " +
		"img text, " +
		"extid text, " +	//external id for channel
		"promotionid text" +
	");";
	
	private static final String CREATE_TABLE_DEAL_DETAIL = "CREATE TABLE IF NOT EXISTS deal_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text, " +
		"name text not null, " +
		"coupon text not null, " +
		"brief text, " +
		"detail text, " +
		"picture1name text, " +
		"picture2name text, " +
		"fromdate text, " +
		"todate text, " +
		"merchantname text, " +
		"merchantid text, " + 
		"merchantdescription text, " +
		"website text, " +
		"rate text, " +
		"numofrate text, " +
		"terms text, " +
		"updateat text, " +
		"isredeemed text, " +
		"shareurl text" +
	");"; 
	
	/**
	 * Columns phone2, phone3, Ext1 to Ext3, floorid, floorUnitId and floorUnitName come from the
	 * OUTLET_TABLE_ADD ALTERs, not from this statement.
	 */
	private static final String CREATE_TABLE_OUTLET = "CREATE TABLE IF NOT EXISTS outlet_v1 (" +
		"_id integer primary key autoincrement, " +
		"id text not null, " +
		"dealid text not null, " +	//for rest server
		"name text not null, " +
		"phone text, " +
		"level text, " +
		"unit text, " +
		"latitude text not null, " +
		"longitude text not null, " +
		"location text, " +
		"opentime text, " +
		"zipcode text, " +
		"merchantID text" +
	");";
	
	/**
	 * Has no primary key or unique constraint, so the same id and outletid pair can be stored more
	 * than once.
	 */
	private static final String CREATE_TABLE_DEAL_OUTLET = "CREATE TABLE IF NOT EXISTS deal_outlet_v1 (" +
		"id text not null, " +
		"outletid text not null" +
	");";
	
	/**
	 * onCreate creates the full layout with this statement. onUpgrade creates a shorter local copy
	 * without the last five columns and then adds them with the OUTLET_MESSAGE_ADD ALTERs.
	 */
	private static final String CREATE_TABLE_OUTLET_MSG = "CREATE TABLE IF NOT EXISTS outlet_msg_v1 (" +
			"_id integer primary key autoincrement, " +
			"messageid text not null, " +
			"message text, " +
			"messagetime text, " +
			"type text, " +											//planNo also known as pomoType
			"dealid text, " +										//go to another activity
			"website text, " +										//go to a web
			"pushtype text, " +												//0-get nearest outlets information., 1-display message only. 2-NEW add in using for open website
			"dealName text" +
	");";
	
	/**
	 * The text _id is the primary key, so inserting an _id that already exists fails unless the
	 * insert resolves the conflict.
	 */
	private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS category (" +
			"_id text primary key not null, " +
			"category_message text not null, " +
			"type text" +
	");";
	
	private static final String CREATE_TABLE_FLOOR ="CREATE TABLE IF NOT EXISTS floor_v1 ("+  
		"floorid text primary key, "+
		"floorname text, "+
		"floororder integer"+
	")";
	
	private static final String CREATE_TABLE_APP_INFO = "CREATE TABLE IF NOT EXISTS app_info_v1 (" +
			"_id integer primary key autoincrement, " +
			"currentversion text not null," +
			"updateat text" +
	");";
	

	private static final String CREATE_TABLE_MALL = "CREATE TABLE IF NOT EXISTS mall_v1 (" +
			"mallid text primary key, " +
			"mallname text, " +
			"address text, " +
			"mallimage text, " +
			"latitude text, " +
			"longitude text, " +
			"phone text, " +
			"opentime text, " +
			"website text, " +
			"updateat text, " +
			"mallCode text" +
		")";
	
	/**
	 * Already holds is_Affiliation, discount, category and brief; only numOfRates comes from an
	 * ALTER.
	 */
	private static final String CREATE_TABLE_MERCHANT = "CREATE TABLE IF NOT EXISTS merchant("+
			"merchantID text primary key, " +
			"merchantName text, "+
			"description text, " +
			"rates int, " +
			"website text, " +
			"picture1 text, " +
			"picture2 text, " +
			"picture3 text, " +
			"picture4 text, " +
			"picture5 text, " +
			"icon text, " +
			"preview text, " +
			"updateat text," +
			"is_Affiliation integer," +
			"discount integer," +
			"category integer," +
			"brief text" +
			");";
	
	/**
	 * The composite key keeps one fetch time per pair of entity and id.
	 */
	private static final String CREATE_TABLE_FETCH_TIME_LOG ="CREATE TABLE IF NOT EXISTS fetchtime_log ("+
			"entity text, "+
			"id text, "+
			"fetchtime text, "+
			"PRIMARY KEY(entity, id)"+
		")";
	/**
	 * The key spans all three columns, so only rows matching on extid, numofimage and delay
	 * together are rejected as duplicates.
	 */
	private static final String CREATE_TABLE_ADS_IMG_TABLE = "CREATE TABLE IF NOT EXISTS ads_img_v1(" +
			"extid text, " +										//external id for channel
			"numofimage text, " +
			"delay text, " +
			"PRIMARY KEY(extid, numofimage, delay)" +
		");";
	
	/**
	 * Each ALTER constant from here on raises an SQLite error if its column already exists. Run it
	 * only where the table is known to lack that column.
	 */
	private static final String NEWDEALS_TABLE_ADD_ISFEATURE = "ALTER TABLE newdeals_v1 ADD COLUMN isfeature text";
	private static final String NEWDEALS_TABLE_ADD_FLAG_FEATURE = "ALTER TABLE newdeals_v1 ADD COLUMN flag_feature int DEFAULT 0";	//to keep feature manually
	
	
	private static final String OUTLET_TABLE_ADD_TELEPHONE2 ="ALTER TABLE outlet_v1 ADD COLUMN phone2 text";
	private static final String OUTLET_TABLE_ADD_TELEPHONE3 ="ALTER TABLE outlet_v1 ADD COLUMN phone3 text";
	private static final String OUTLET_TABLE_ADD_EXT1 ="ALTER TABLE outlet_v1 ADD COLUMN Ext1 text";
	private static final String OUTLET_TABLE_ADD_EXT2 ="ALTER TABLE outlet_v1 ADD COLUMN Ext2 text";
	private static final String OUTLET_TABLE_ADD_EXT3 ="ALTER TABLE outlet_v1 ADD COLUMN Ext3 text";
	private static final String OUTLET_TABLE_ADD_FLOORID ="ALTER TABLE outlet_v1 ADD COLUMN floorid text";
	private static final String OUTLET_TABLE_ADD_FLOORUNITID ="ALTER TABLE outlet_v1 ADD COLUMN floorUnitId text";
	private static final String OUTLET_TABLE_ADD_FLOORUNITNAME ="ALTER TABLE outlet_v1 ADD COLUMN floorUnitName text";
	
	
	private static final String DEAL_TABLE_ADD_CLAIMED_COUPONS ="ALTER TABLE deal_v1 ADD COLUMN claimedcoupon TEXT";
	private static final String DEAL_TABLE_ADD_COUPONS_LIMIT ="ALTER TABLE deal_v1 ADD COLUMN couponLimit TEXT";
	
	private static final String ADS_TABLE_ADD_FILE_TYPE ="ALTER TABLE ads_v1 ADD COLUMN filetype TEXT";
	private static final String ALLDEALS_TABLE_ADD_CATEGORYID ="ALTER TABLE alldeals_v1 ADD COLUMN category_id text";
	private static final String ALLDEALS_TABLE_ADD_FLOORID ="ALTER TABLE alldeals_v1 ADD COLUMN floorid text";	
	
	private static final String FAVORITES_ADD_RATES = "ALTER TABLE favorites_v1 ADD COLUMN rates integer default 0";	
	
	private static final String MERCHANT_TABLE_ADD_NUMOFRATES = "ALTER TABLE merchant ADD COLUMN numOfRates int";
	
	private static final String APP_CONFIGURATION_ADD_DEBUG_MODE ="ALTER TABLE appconfiguration_v1 ADD COLUMN debugmode TEXT";
	
	/**
	 * Holds one row per combination of deal or merchant id, category and type.
	 */
	private static final String CREATE_TABLE_DEAL_CATEGORY ="CREATE TABLE IF NOT EXISTS category_deal_merchant_v1 ("+
		"deal_merchant_id text, "+
		"category_id text, "+
		"type text, "+
		"PRIMARY KEY(deal_merchant_id, category_id, type)"+
		")";
	
	private static final String OUTLET_MESSAGE_ADD_TYPE ="ALTER TABLE outlet_msg_v1 ADD COLUMN type text;";
	private static final String OUTLET_MESSAGE_ADD_DEAL_ID ="ALTER TABLE outlet_msg_v1 ADD COLUMN dealid text;";
	private static final String OUTLET_MESSAGE_ADD_WEBSITE ="ALTER TABLE outlet_msg_v1 ADD COLUMN website text;";
	private static final String OUTLET_MESSAGE_ADD_PUSH_TYPE ="ALTER TABLE outlet_msg_v1 ADD COLUMN pushtype text;";
	private static final String OUTLET_MESSAGE_ADD_DEAL_NAME ="ALTER TABLE outlet_msg_v1 ADD COLUMN dealName text;";
	
	private static final String NEW_DEALS_TABLE_RATE = "ALTER TABLE newdeals_v1 ADD COLUMN rate TEXT";
	private static final String upgradeNewDeal = "ALTER TABLE newdeals_v1 ADD COLUMN isredeemed TEXT;";
	/**
	 * SQLite accepts ADD without the COLUMN keyword, so this adds an updateat column like the
	 * other ALTERs.
	 */
	private static final String updateAtFav = "ALTER TABLE favorites_v1 ADD updateat text;";
	private static final String CREATE_TABLE_DEAL_ACCESS ="CREATE TABLE IF NOT EXISTS dealaccess_v1 ("+  
		"dealaccess_id integer primary key autoincrement , "+
		"dealaccess_type text, "+
		"dealaccess_content text, "+
		"dealaccess_createdat text, "+
		"dealaccess_status text"+
	")";
	/**
	 * Created by onCreate and by the version-4 upgrade step.
	 */
	private static final String CREATE_TABLE_FULL_ADS = "CREATE TABLE IF NOT EXISTS fullads_v1 (" +
			"_id integer primary key autoincrement, " +
			"id text, " +
			"imageurl text," +
			"url text, " +
			"img text, " +
			"extid text, " +	//external id for channel
			"promotionid text," +
			"filetype text," +
			"merchantid text, " +
			"block_status int," +
			"counter int," +
			"ads_type text " +
	");";
	private static final String CREATE_TABLE_LOYALTY="CREATE TABLE IF NOT EXISTS loyalty (" +
			"loyalty_card_id string primary key, " +
			"fullname text , " +
			"phone text , " +
			"dob date, "+
			"email text," +
			"expiredDate date" +
	");";  
	
	 public static final String CREATE_TABLE_POINTS="CREATE TABLE IF NOT EXISTS point (" +
            "promo_name string primary key, " +
            "points integer" +
            ");";

	private static final String ADD_AFFILIATION_DISCOUNT_CATEGORY_MERCHANT ="ALTER TABLE merchant ADD (" +
			"is_Affiliation integer," +
			"discount integer," +
			"category integer," +
			"brief text" +
			");";
	
	// Called when no database exists in disk and the helper class needs
	// to create a new one.
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table's CREATE must run before any ALTER on it. The ALTERs that follow give a new
		// database the same columns as a fully upgraded one.
		Log.i("DBHelper", "create tables");
		db.execSQL(CREATE_TABLE_APP_CONFIGURATION);
		db.execSQL(CREATE_TABLE_LIST_FAVORITES);
		db.execSQL(CREATE_TABLE_ALL_DEALS);
		db.execSQL(CREATE_TABLE_NEW_DEALS);
		db.execSQL(CREATE_TABLE_ADS);
		db.execSQL(CREATE_TABLE_DEAL_DETAIL);
		db.execSQL(CREATE_TABLE_OUTLET);
		db.execSQL(CREATE_TABLE_DEAL_OUTLET);
		db.execSQL(CREATE_TABLE_OUTLET_MSG);
		db.execSQL(CREATE_TABLE_CATEGORY);
		db.execSQL(CREATE_TABLE_FLOOR);
		db.execSQL(CREATE_TABLE_APP_INFO);
		db.execSQL(CREATE_TABLE_MALL);
		db.execSQL(CREATE_TABLE_MERCHANT);
		db.execSQL(CREATE_TABLE_FETCH_TIME_LOG);
		db.execSQL(CREATE_TABLE_ADS_IMG_TABLE);
		
		// These ALTERs add columns that the CREATE constants lack. If a column is moved into a
		// CREATE constant, its ALTER here will fail with a duplicate-column error.
		db.execSQL(FAVORITES_ADD_RATES);
		
		db.execSQL(NEWDEALS_TABLE_ADD_ISFEATURE);
		db.execSQL(NEWDEALS_TABLE_ADD_FLAG_FEATURE);
	
		db.execSQL(OUTLET_TABLE_ADD_TELEPHONE2);
		db.execSQL(OUTLET_TABLE_ADD_TELEPHONE3);
		db.execSQL(OUTLET_TABLE_ADD_EXT1);
		db.execSQL(OUTLET_TABLE_ADD_EXT2);
		db.execSQL(OUTLET_TABLE_ADD_EXT3);
		db.execSQL(OUTLET_TABLE_ADD_FLOORID);
		db.execSQL(OUTLET_TABLE_ADD_FLOORUNITID);
		db.execSQL(OUTLET_TABLE_ADD_FLOORUNITNAME);
		
		db.execSQL(DEAL_TABLE_ADD_CLAIMED_COUPONS);
		db.execSQL(DEAL_TABLE_ADD_COUPONS_LIMIT);
		
		db.execSQL(ADS_TABLE_ADD_FILE_TYPE);
		db.execSQL(MERCHANT_TABLE_ADD_NUMOFRATES);
		db.execSQL(APP_CONFIGURATION_ADD_DEBUG_MODE);
		db.execSQL(CREATE_TABLE_DEAL_CATEGORY);
		db.execSQL(NEW_DEALS_TABLE_RATE);
		db.execSQL(upgradeNewDeal);
		db.execSQL(updateAtFav);		
		db.execSQL(CREATE_TABLE_DEAL_ACCESS);
		db.execSQL(CREATE_TABLE_FULL_ADS);
		db.execSQL(CREATE_TABLE_LOYALTY);
		db.execSQL(CREATE_TABLE_POINTS);
	}
	
	/**
	 * Adds a column only if the table does not already have it. This lets one step run on
	 * databases whose table was created in either the older or the newer layout.
	 */
	private static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				// The match ignores case because SQLite treats column names that way. For example,
				// an existing "Brief" column satisfies a request for "brief".
				if (column.equalsIgnoreCase(c.getString(1))) {
					return;
				}
			}
		} finally {
			// Runs on the early return as well, so the cursor is closed on every path.
			c.close();
		}
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Shadows the field with the message table's short layout, so the five OUTLET_MESSAGE_ADD
		// ALTERs in the version-3 step find their columns absent and succeed.
		String CREATE_TABLE_OUTLET_MSG = "CREATE TABLE IF NOT EXISTS outlet_msg_v1 (" +
				"_id integer primary key autoincrement, " +
				"messageid text not null, " +
				"message text, " +
				"messagetime text" +
		");";
		
		String addAgeVerify = "ALTER TABLE appconfiguration_v1 ADD COLUMN ageverify INTEGER DEFAULT 0";
		
		logger.debug("Upgrade DB from version "+oldVersion+" to version "+newVersion);
		
		
		// Matches version 1 exactly, since only databases at that version lack ageverify.
		if (oldVersion == 1) {
			db.execSQL(addAgeVerify);
		}
		
		// The checks cascade rather than use else, so a database runs every later step too. For
		// example, oldVersion 2 runs the blocks for 2, 3, 4 and 5, while oldVersion 5 runs only
		// the last block.
		if (oldVersion <= 2) {
			logger.debug("create app info table");
			db.execSQL(CREATE_TABLE_APP_INFO);
			
			db.execSQL(FAVORITES_ADD_RATES);
			
			// Adds isredeemed to alldeals_v1, which the current CREATE_TABLE_ALL_DEALS already
			// includes for new databases.
			String UpgradeAllDeal = "alter table alldeals_v1 add column isredeemed text;"; 
			db.execSQL(UpgradeAllDeal);
		}
		
		if (oldVersion <= 3) {
			logger.debug("create app info table");
			// Creates the tables added since version 3, using IF NOT EXISTS, before the ALTERs
			// below extend older and newly made tables.
			db.execSQL(CREATE_TABLE_OUTLET_MSG);
			db.execSQL(CREATE_TABLE_MALL);
			db.execSQL(CREATE_TABLE_MERCHANT);
			db.execSQL(CREATE_TABLE_CATEGORY);
			db.execSQL(CREATE_TABLE_FLOOR);
			db.execSQL(CREATE_TABLE_ADS_IMG_TABLE);
			
			db.execSQL(NEWDEALS_TABLE_ADD_ISFEATURE);
			db.execSQL(NEWDEALS_TABLE_ADD_FLAG_FEATURE);
			
			db.execSQL(ALLDEALS_TABLE_ADD_CATEGORYID);
			db.execSQL(ALLDEALS_TABLE_ADD_FLOORID);
		
			db.execSQL(OUTLET_TABLE_ADD_TELEPHONE2);
			db.execSQL(OUTLET_TABLE_ADD_TELEPHONE3);
			db.execSQL(OUTLET_TABLE_ADD_EXT1);
			db.execSQL(OUTLET_TABLE_ADD_EXT2);
			db.execSQL(OUTLET_TABLE_ADD_EXT3);
			db.execSQL(OUTLET_TABLE_ADD_FLOORID);
			db.execSQL(OUTLET_TABLE_ADD_FLOORUNITID);
			db.execSQL(OUTLET_TABLE_ADD_FLOORUNITNAME);
			
			db.execSQL(DEAL_TABLE_ADD_CLAIMED_COUPONS);
			db.execSQL(DEAL_TABLE_ADD_COUPONS_LIMIT);
			db.execSQL(CREATE_TABLE_FETCH_TIME_LOG);
			db.execSQL(ADS_TABLE_ADD_FILE_TYPE);
			db.execSQL(MERCHANT_TABLE_ADD_NUMOFRATES);
			db.execSQL(APP_CONFIGURATION_ADD_DEBUG_MODE);
			db.execSQL(CREATE_TABLE_DEAL_CATEGORY);
			db.execSQL(OUTLET_MESSAGE_ADD_TYPE);
			db.execSQL(OUTLET_MESSAGE_ADD_DEAL_ID);
			db.execSQL(OUTLET_MESSAGE_ADD_WEBSITE);
			db.execSQL(OUTLET_MESSAGE_ADD_PUSH_TYPE);
			db.execSQL(OUTLET_MESSAGE_ADD_DEAL_NAME);
			db.execSQL(NEW_DEALS_TABLE_RATE);
			// Discards every row in alldeals_v1 during this step; the table and its new columns
			// remain.
			db.execSQL("DELETE FROM alldeals_v1");
			db.execSQL(upgradeNewDeal); 
			db.execSQL(updateAtFav);
		}
		if (oldVersion <= 4) {
			db.execSQL(CREATE_TABLE_DEAL_ACCESS);
			db.execSQL(CREATE_TABLE_FULL_ADS);
			
		}
		
		// The merchant table may have come from CREATE_TABLE_MERCHANT in the version-3 step, which
		// already has these four columns, or from an older layout without them. The checked add
		// handles both cases.
		if (oldVersion <= 5) {
			db.execSQL(CREATE_TABLE_LOYALTY);
			db.execSQL(CREATE_TABLE_POINTS);
			addColumnIfMissing(db, "merchant", "is_Affiliation", "integer");
			addColumnIfMissing(db, "merchant", "discount", "integer");
			addColumnIfMissing(db, "merchant", "category", "integer");
			addColumnIfMissing(db, "merchant", "brief", "text");
			
		}
	}
	
	
			
}
