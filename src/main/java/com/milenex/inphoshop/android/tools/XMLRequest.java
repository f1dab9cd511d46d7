/*
 * Builds the request bodies the app sends to its server, and runs the fetches that pull the home
 * deal list and the ads. Most builders name an action on RequestPayload, add child elements or
 * field attributes, and return the result of format(). The header() method writes its own header
 * text from AppProfile fields and the OS locale. The fetch methods post through XMLPost and parse
 * the same response twice: GenericHandler reads the error code, then DealListHandler reads the
 * content. They refresh changed deal and merchant pictures, then store the lists in the
 * repositories and the DataCache singleton. The class holds no instance state; all members are
 * static.
 */
package com.milenex.inphoshop.android.tools;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.AppProfile;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.constants.Constants;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.DealAccess;
import com.milenex.inphoshop.android.field.model.Loyalty;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.parser.DataParser;
import com.milenex.inphoshop.android.parser.DealListHandler;
import com.milenex.inphoshop.android.parser.GenericHandler;
import com.milenex.inphoshop.android.storage.AdsRepository;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.storage.FullAdsRepository;
import com.milenex.inphoshop.android.storage.MerchantRepository;
import com.milenex.inphoshop.android.storage.NewDealsRepository;
import com.milenex.inphoshop.android.utils.FullAdsManager;
import com.milenex.inphoshop.android.utils.ImageUtils;
import com.milenex.inphoshop.android.utils.OSInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class XMLRequest {
    /**
     * Shared static logger; only the fetch methods write to it, at debug level.
     */
    protected static final Logger logger = LoggerFactory.getLogger(XMLRequest.class);

    /**
     * Joins the AppProfile static fields and the current locale country ID into one header string,
     * with each value inserted as-is. The AppProfile fields must be set before this runs, because
     * string concatenation turns a null field into the literal text "null".
     */
    public static String header() {
        return "<header><msisdn>" + AppProfile.MSISDN +
                "</msisdn><deviceid>" + AppProfile.DEVICEID +
                "</deviceid><appdid>" + AppProfile.APPDID +
                "</appdid>" +
                "<osversion>" + AppProfile.OSVERSION + "</osversion>" +
                "<appversion>" + AppProfile.APPVERSION + "</appversion>" +
                "<locale>" + OSInfo.getInstance().getLocaleCountryID() + "</locale>" +
                "</header>";
    }


    /**
     * Guest login uses the same form_signup action as signup(), with the fixed login name "Guest",
     * an empty password and the current device token.
     */
    public static String guestLogin() {
        return RequestPayload.getInstance("form_signup")
                .addElement("loginname", "Guest")
                .addElement("password", "")
                .addElement("devicetoken", AppProfile.TOKEN)
                .format();
    }
    
    /**
     * Takes the login name from AppProfile.LOGINID rather than from a parameter, so it must be
     * called after a login has set that field.
     */
    public static String ChangePassword(String oldPass, String newPass) {
		return RequestPayload.getInstance("change_password")
		        .addElement("loginname", AppProfile.LOGINID)
		        .addElement("oldPassword", oldPass)
		        .addElement("newPassword", newPass)
		        .format();
	}

    /**
     * Every signup sends the login name, password and device token. Members also send dob and
     * loyaltycardid, and non-members send only email. The unused arguments of the other branch are
     * dropped, so userEmail is ignored when isMember is true and birthday and membershipNo are
     * ignored when it is false.
     */
    public static String signup(String userid, String password, String birthday, String membershipNo, String userEmail, boolean isMember) {
        RequestPayload requestPayload = RequestPayload.getInstance("form_signup");
        requestPayload.addElement("loginname", userid);
        requestPayload.addElement("password", password);
        requestPayload.addElement("devicetoken", AppProfile.TOKEN);
        if (isMember) {
            requestPayload.addElement("dob", birthday);
            requestPayload.addElement("loyaltycardid", membershipNo);
        } else {
            requestPayload.addElement("email", userEmail);
        }
        return requestPayload.format();

    }

    /**
     * Asks about one loyalty card; the ID is the only element.
     */
    public static String loyaltyInfo(String loyalityCardID) {
        RequestPayload requestPayload = RequestPayload.getInstance("loyalty_info");
        requestPayload.addElement("loyaltycardid", loyalityCardID);

        return requestPayload.format();

    }

    /**
     * Sends the applicant's name, phone, birthday and email. The birthday goes in exactly as
     * Loyalty.getBirthday() returns it.
     */
    public static String applyLoyalty(Loyalty loyalty) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        RequestPayload requestPayload = RequestPayload.getInstance("apply_loyalty");
        requestPayload.addElement("fullname", loyalty.getFullName());
        requestPayload.addElement("phone", loyalty.getPhone());
        requestPayload.addElement("dob", loyalty.getBirthday());
        requestPayload.addElement("email", loyalty.getEmail());

        return requestPayload.format();
    }

    /**
     * Links an existing card to the user by card ID and birthday, the same two keys that signup()
     * sends for members.
     */
    public static String attachLoyalty(Loyalty loyalty) {
        RequestPayload requestPayload = RequestPayload.getInstance("attach_loyalty");
        requestPayload.addElement("loyaltycardid", loyalty.getLoyaltyCardId());
        requestPayload.addElement("dob", loyalty.getBirthday());
        return requestPayload.format();
    }

    /**
     * Plain credential login; no device token is added here, unlike signup and guest login.
     */
    public static String login(String userid, String password) {
        return RequestPayload.getInstance("form_login")
                .addElement("loginname", userid)
                .addElement("password", password)
                .format();
    }

    /**
     * Logout carries only the action name, with no elements.
     */
    public static String logout() {
        return RequestPayload.getInstance("logout").format();
    }

    /**
     * Requests one banner image by its external ID.
     */
    public static String getBannerImage(String externalId) {
        return RequestPayload.getInstance("get_banner_image")
                .addElement("externalId", externalId).format();
    }

    /**
     * Registers the device token currently stored in AppProfile.TOKEN, so that field must already
     * hold the token.
     */
    public static String token() {
        return RequestPayload.getInstance("token")
                .addElement("devicetoken", AppProfile.TOKEN)
                .format();
    }

    public static String unregisterToken() {
        return RequestPayload.getInstance("token")
                .addElement("devicetoken", AppProfile.TOKEN)
                .format();
    }

    /**
     * Reports an error string to the server, putting the same text in both errorCd and errorDesc.
     */
    public static String errorOnGCM(String err) {
        return RequestPayload.getInstance("error")
                .addElement("errorCd", err)
                .addElement("errorDesc", err)
                .format();
    }

    /**
     * Always asks for the first page: from 1 with a size of 15. firstLoad is sent as "yes" or
     * "no", and the device token and mall ID are added as field attributes.
     */
    public static String newDeals(boolean isFirstLoad) {
        return RequestPayload.getInstance("new_deals")
                .addFieldAttribute("from", "1")
                .addFieldAttribute("size", "15")
                .addFieldAttribute("firstLoad", isFirstLoad ? "yes" : "no")
                .addFieldAttribute("devicetoken", AppProfile.TOKEN)
                .addFieldAttribute("id", Config.MALL_ID)
                .format();
    }
    /**
     * The ads request carries only its action name; it has no paging or mall attributes.
     */
    public static String newAds() {
        return RequestPayload.getInstance("new_ads")
                .format();
    }

    /**
     * Runs the deal fetch as a first load by delegating to fetchNewDealsBeta with isFirstLoad
     * true. That skips the merchant picture refresh, and ads are not stored by this path.
     */
    public static boolean fetchNewDeals(Context context) throws Exception {
        logger.debug("Fetch new deals from server");
        return fetchNewDealsBeta(context, true);
    }

    /**
     * Full home refresh that stores deals, ads, full-screen ads and floors. It returns true only
     * if every step finishes. An error code of "13" returns false before anything is stored. Any
     * exception clears the cached deal and coupon lists to empty lists and also returns false.
     */
    public static boolean fetchNewDeals(Context context, boolean isFirstLoad) {
        try {
            String response = XMLPost.post(Config.URL_ROOT + Constants.URL_HOME, XMLRequest.newDeals(isFirstLoad));
            GenericHandler handler = new GenericHandler();
            // The first parse only extracts the error code. The same response string is parsed
            // again below for the lists.
            DataParser.parse(handler, response);

            logger.debug("GuestLogin: " + handler.getErrorCode() + "," + handler.getErrorCode().equals("00"));
            // This early return leaves the repositories and DataCache exactly as they were before
            // the call.
            if (handler.getErrorCode().equals("13")) {
                return false;
            }

            // A second parse of the same response fills the deal, coupon, featured, ads, full-ads
            // and floor lists read below.
            DealListHandler pageHandler = new DealListHandler();
            DataParser.parse(pageHandler, response);

            // The repository compares the three incoming lists against what it holds and returns
            // the deals whose pictures need refreshing. A null or empty set skips the loop.
            HashSet<Deal> updateDealImage = new NewDealsRepository(context).checkDealImageUpdates(
                    pageHandler.getDealList(), pageHandler.getCouponList(), pageHandler.getFeaturedList());

            if (updateDealImage != null && updateDealImage.size() > 0) {
                Iterator<Deal> itr = updateDealImage.iterator();
                while (itr.hasNext()) {
                    Deal element = itr.next();
                    // Deletes the cached picture first and then posts a new picture request; the
                    // post's return value is not kept here. For a deal with ID 42, the deleted
                    // file is Config.PATH_UNZIPPED + "deal42_picture1".
                    ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + element.getId() + "_picture1");
                    XMLPost.post(Config.URL_ROOT + Constants.URL_GET_PICTURE, dealPicture(element.getId()));
                }

            }
            // Refresh merchant pictures
            if (!isFirstLoad && "InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                // The list is created lazily, so it stays null when all three source lists are
                // null or empty, and then the repository check below is skipped. Each deal, coupon
                // and featured entry adds one Merchant holding only its merchant ID and update
                // time. The same merchant can therefore appear more than once.
                ArrayList<Merchant> merchantList = null;
                // The null check sits in the loop condition, so a null deal list simply
                // contributes nothing.
                for (int j = 0; pageHandler.getDealList() != null && j < pageHandler.getDealList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getDealList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getDealList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                for (int j = 0; pageHandler.getCouponList() != null && j < pageHandler.getCouponList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getCouponList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getCouponList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                for (int j = 0; pageHandler.getFeaturedList() != null && j < pageHandler.getFeaturedList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getFeaturedList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getFeaturedList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                // Only reached when at least one entry was collected. The returned set is iterated
                // directly.
                if (merchantList != null) {
                    HashSet<Merchant> updateMerchantImage = new MerchantRepository(context)
                            .checkMerchantImageUpdates(merchantList);

                    Iterator<Merchant> itr = updateMerchantImage.iterator();
                    while (itr.hasNext()) {
                        Merchant element = itr.next();
                        // Uses the same delete-then-request pattern as deals. Merchant 7's cached
                        // file is Config.PATH_UNZIPPED + "merchant7_picture".
                        ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED + "merchant" + element.getMerchantId() + "_picture");
                        XMLPost.post(Config.URL_ROOT + Constants.URL_MERCHANT_PICTURE, getMerchantPicture(element.getMerchantId()));

                    }
                }
            }

            // Storage happens only after the image refresh, so an exception from any picture
            // request skips every write below.
            new NewDealsRepository(context).addNewDealList(pageHandler.getDealList(), pageHandler.getCouponList(), pageHandler.getFeaturedList());
            new AdsRepository(context).addAdsList(pageHandler.getAdsList());
            new FullAdsRepository(context).addFullAds(pageHandler.getFullAdsList());
            // Set to true only when the featured list is non-null and has at least one entry.
            FullAdsManager.getInstance().setServerReturn(pageHandler.getFeaturedList() != null && pageHandler.getFeaturedList().size() > 0);

            DataCache.getInstance().setNewDealList(pageHandler.getDealList());
            DataCache.getInstance().setNewCouponList(pageHandler.getCouponList());
            DataCache.getInstance().setAdsList(pageHandler.getAdsList());
            // Floor data is cached and saved only for the InphoMall app type. The repository is
            // opened before AddAllFloor and closed after it.
            if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                DataCache.getInstance().setAllFloorList(pageHandler.getFloorList());
                FloorRepository floorRepository = new FloorRepository(context);
                floorRepository.open();
                floorRepository.AddAllFloor(pageHandler.getFloorList());
                floorRepository.close();
            }
            // The featured list is cached last, after the floor write.
            DataCache.getInstance().setFeaturedList(pageHandler.getFeaturedList());
        }  catch (Exception e) {
            // The failure path resets only the deal and coupon caches. Ads, floor and featured
            // entries in DataCache keep their earlier values.
            DataCache.getInstance().setNewDealList(new ArrayList<Deal>());
            DataCache.getInstance().setNewCouponList(new ArrayList<Deal>());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same flow as fetchNewDeals(Context, boolean) but without storing ads or full-screen ads, and
     * without caching the ads list; fetchNewAdsBeta handles those.
     */
    public static boolean fetchNewDealsBeta(Context context, boolean isFirstLoad) {
        try {
            String response = XMLPost.post(Config.URL_ROOT + Constants.URL_HOME, XMLRequest.newDeals(isFirstLoad));
            GenericHandler handler = new GenericHandler();
            DataParser.parse(handler, response);

            // The error code is read from the first parse, exactly as in the non-beta method.
            logger.debug("GuestLogin: " + handler.getErrorCode() + "," + handler.getErrorCode().equals("00"));
            if (handler.getErrorCode().equals("13")) {
                return false;
            }

            DealListHandler pageHandler = new DealListHandler();
            DataParser.parse(pageHandler, response);

            HashSet<Deal> updateDealImage = new NewDealsRepository(context).checkDealImageUpdates(
                    pageHandler.getDealList(), pageHandler.getCouponList(), pageHandler.getFeaturedList());

            if (updateDealImage != null && updateDealImage.size() > 0) {
                Iterator<Deal> itr = updateDealImage.iterator();
                while (itr.hasNext()) {
                    Deal element = itr.next();
                    ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED + "deal" + element.getId() + "_picture1");
                    XMLPost.post(Config.URL_ROOT + Constants.URL_GET_PICTURE, dealPicture(element.getId()));
                }

            }
            // Refresh merchant pictures
            if (!isFirstLoad && "InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                ArrayList<Merchant> merchantList = null;
                for (int j = 0; pageHandler.getDealList() != null && j < pageHandler.getDealList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getDealList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getDealList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                for (int j = 0; pageHandler.getCouponList() != null && j < pageHandler.getCouponList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getCouponList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getCouponList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                for (int j = 0; pageHandler.getFeaturedList() != null && j < pageHandler.getFeaturedList().size(); j++) {
                    if (merchantList == null) {
                        merchantList = new ArrayList<Merchant>();
                    }
                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(pageHandler.getFeaturedList().get(j).getMerchantId());
                    merchant.setUpdateAt(pageHandler.getFeaturedList().get(j).getUpdateat());
                    merchantList.add(merchant);
                }

                if (merchantList != null) {
                    HashSet<Merchant> updateMerchantImage = new MerchantRepository(context)
                            .checkMerchantImageUpdates(merchantList);

                    Iterator<Merchant> itr = updateMerchantImage.iterator();
                    while (itr.hasNext()) {
                        Merchant element = itr.next();
                        ImageUtils.deleteFileFromMediaCard(Config.PATH_UNZIPPED + "merchant" + element.getMerchantId() + "_picture");
                        XMLPost.post(Config.URL_ROOT + Constants.URL_MERCHANT_PICTURE, getMerchantPicture(element.getMerchantId()));

                    }
                }
            }

            // The three lists go to the repository after picture refresh; a thrown exception
            // before this point leaves stored deals unchanged.
            new NewDealsRepository(context).addNewDealList(pageHandler.getDealList(), pageHandler.getCouponList(), pageHandler.getFeaturedList());

            DataCache.getInstance().setNewDealList(pageHandler.getDealList());
            DataCache.getInstance().setNewCouponList(pageHandler.getCouponList());
            // Floor handling matches the non-beta method: cache the list, then open, fill and
            // close the repository.
            if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
                DataCache.getInstance().setAllFloorList(pageHandler.getFloorList());
                FloorRepository floorRepository = new FloorRepository(context);
                floorRepository.open();
                floorRepository.AddAllFloor(pageHandler.getFloorList());
                floorRepository.close();
            }
            DataCache.getInstance().setFeaturedList(pageHandler.getFeaturedList());
        }  catch (Exception e) {
            // Clears only the cached deal and coupon lists before returning false.
            DataCache.getInstance().setNewDealList(new ArrayList<Deal>());
            DataCache.getInstance().setNewCouponList(new ArrayList<Deal>());
            e.printStackTrace();
            return false;
        }

        return true;
    }
    /**
     * Posts the ads request to URL_ADS. It stores ads and full-screen ads and caches the ads list
     * whenever the error code is not "13", and in that case returns true. Code "13" returns false
     * with nothing stored, and any exception also returns false without touching the cache.
     */
    public static boolean fetchNewAdsBeta(Context context, boolean isFirstLoad) {
        try {
            boolean rtn = false;
            String response = XMLPost.post(Config.URL_ROOT + Constants.URL_ADS, XMLRequest.newAds());
            GenericHandler handler = new GenericHandler();
            DataParser.parse(handler, response);

            logger.debug("GuestLogin: " + handler.getErrorCode() + "," + handler.getErrorCode().equals("00"));
            if (!handler.getErrorCode().equals("13")) {
                rtn = true;

                DealListHandler pageHandler = new DealListHandler();
                // Like the deal fetch, the response is parsed a second time for its lists.
                DataParser.parse(pageHandler, response);

                new AdsRepository(context).addAdsList(pageHandler.getAdsList());
                new FullAdsRepository(context).addFullAds(pageHandler.getFullAdsList());
                // The server-return flag comes from the featured list parsed out of the ads
                // response, not out of the deals response.
                FullAdsManager.getInstance().setServerReturn(pageHandler.getFeaturedList() != null && pageHandler.getFeaturedList().size() > 0);

                DataCache.getInstance().setAdsList(pageHandler.getAdsList());
            }
            return rtn;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the Timestamp object itself to addFieldAttribute, along with the configured mall ID.
     */
    public static String allDeals(Timestamp timestamp) {
        return RequestPayload.getInstance("all_deals")
                .addFieldAttribute("fetchTime", timestamp)
                .addFieldAttribute("id", Config.MALL_ID)
                .format();
    }

    /**
     * Same as allDeals() but under the updated_deals action and with a fetch time given as a
     * string.
     */
    public static String updatedAllDeals(String timestamp) {
        return RequestPayload.getInstance("updated_deals")
                .addFieldAttribute("fetchTime", timestamp)
                .addFieldAttribute("id", Config.MALL_ID)
                .format();
    }

    /**
     * Sends coordinates as double field attributes named lat and longt, with a fixed result size
     * of 100.
     */
    public static String nearbyDeals(double latitude, double longitude) {
        return RequestPayload.getInstance("nearby_deals")
                .addFieldAttribute("lat", latitude)
                .addFieldAttribute("longt", longitude)
                .addFieldAttribute("size", "100")
                .format();
    }

    /**
     * Looks up one deal by ID, sent as a field attribute.
     */
    public static String dealDetail(String id) {
        return RequestPayload.getInstance("deal_detail")
                .addFieldAttribute("id", id)
                .format();
    }

    /**
     * Coupons use their own detail action but the same id attribute as deals.
     */
    public static String couponDetail(String id) {
        return RequestPayload.getInstance("coupon_detail")
                .addFieldAttribute("id", id).format();
    }

    /**
     * Also posted by the fetch methods for every deal whose picture changed.
     */
    public static String dealPicture(String id) {
        return RequestPayload.getInstance("get_picture")
                .addFieldAttribute("id", id).format();
    }

    /**
     * The id argument is sent as merchantid, so ratings attach to a merchant.
     */
    public static String rateDeal(String id, String ratio) {
        return RequestPayload.getInstance("add_rate")
                .addElement("merchantid", id)
                .addElement("rate", ratio)
                .format();
    }

    /**
     * Fetching favourites needs no parameters beyond the action.
     */
    public static String fetchFavoriteDeals() {
        return RequestPayload.getInstance("all_fav").format();
    }

    /**
     * Adds one promotion to favourites by its ID.
     */
    public static String addFavoriteDeal(String id) {
        return RequestPayload.getInstance("add_favorite")
                .addElement("promotionid", id)
                .format();
    }
    /**
     * Concatenates the content of each entry by type: "location" entries go into one string and
     * "detail" entries into another, with the type compared case-insensitively. Entries with null
     * content and entries of any other type are dropped. For example, two location entries with
     * contents "<a/>" and "<b/>" give "<locations><a/><b/></locations>". An empty input list adds
     * no list elements.
     */
    public static String addDealAccess(List<DealAccess> listDealAccess){
        RequestPayload requestPayload= RequestPayload.getInstance("device-info");
        String location="";
        String detail="";
        for(DealAccess da: listDealAccess){
            if(da.getDealaccess_content()!=null)
            {
            if(da.getDealaccess_type().equalsIgnoreCase("location"))
                location+=da.getDealaccess_content();
            if(da.getDealaccess_type().equalsIgnoreCase("detail"))
                detail+=da.getDealaccess_content();
            }
        }
        // Each wrapper is added only when something was collected, so the server never receives an
        // empty locations or promotions element.
        if(location.length()>0)
        {
            location="<locations>"+location+"</locations>";
            requestPayload.addListElement(location);
        }
        if(detail.length()>0)
        {
            detail="<promotions>"+detail+"</promotions>";
            requestPayload.addListElement(detail);
        }
        return requestPayload.format();
    }
    /**
     * Mirrors addFavoriteDeal() with the remove_favorite action.
     */
    public static String removeFavoriteDeal(String id) {
        return RequestPayload.getInstance("remove_favorite")
                .addElement("promotionid", id).format();
    }

    /**
     * Adds one promotion element holding only the deal ID for each deal, in list order. An empty
     * list sends just the action attribute.
     */
    public static String updateFavoriteDeals(String action, ArrayList<Deal> deals) {
        RequestPayload requestPayload = RequestPayload.getInstance("update_fav")
                .addFieldAttribute("action", action);

        for (int i = 0; i < deals.size(); i++) {
            requestPayload.addListElement("<promotion><id>" + deals.get(i).getId() + "</id></promotion>");
        }
        return requestPayload.format();
    }

    /**
     * Reviews are listed by ID, sent as a field attribute.
     */
    public static String reviewList(String id) {
        return RequestPayload.getInstance("review_list")
                .addFieldAttribute("id", id).format();
    }

    /**
     * Unlike reviewList(), the review goes in by merchantid as a child element, together with its
     * subject and text.
     */
    public static String addReview(String id, String subject, String reviewContent) {
        return RequestPayload.getInstance("add_review")
                .addElement("merchantid", id)
                .addElement("subject", subject)
                .addElement("review", reviewContent)
                .format();
    }

    /**
     * Sends the message, the user's email and the rating as strings.
     */
    public static String addFeedback(String message, String email, String rating) {
        return RequestPayload.getInstance("feedback")
                .addElement("comment", message)
                .addElement("useremail", email)
                .addElement("commentrate", rating)
                .format();
    }

    /**
     * Requests the tap image for one merchant.
     */
    public static String getTapImage(String id) {
        return RequestPayload.getInstance("get_tap_image")
                .addElement("merchantid", id).format();
    }

    /**
     * The constant used here is declared below. That works because it is a compile-time constant
     * string.
     */
    public static String redeemCoupon(String pid, String oid) {
        return RequestPayload.getInstance(COUPON_REDEEM_ACTION)
                .addFieldAttribute("promotionid", pid)
                .addFieldAttribute("outletid", oid).format();
    }

    /**
     * Action and attribute names shared by the mall, merchant, floor and outlet builders below.
     * Only MALL_INFO_ACTION is public.
     */
    private static final String COUPON_REDEEM_ACTION = "coupon_redeem";

    public static final String MALL_INFO_ACTION = "mall_info";
    private static final String ALL_MERCHANTS_ACTION = "all_merchants";
    private static final String UPDATED_MERCHANTS_ACTION = "updated_merchants";

    private static final String FETCH_TIME_ATTRIBUTE = "fetchTime";
    private static final String ID_ATTRIBUTE = "id";

    /**
     * The empty-string prefix turns a null mallID into the text "null" instead of passing null on.
     * Mall info keys the mall by id, while the merchant requests below use mallId.
     */
    public static String getMallInfo(String mallID, String timestamp) {
        return RequestPayload.getInstance(MALL_INFO_ACTION)
                .addFieldAttribute(ID_ATTRIBUTE, "" + mallID)
                .addFieldAttribute(FETCH_TIME_ATTRIBUTE, timestamp)
                .format();
    }

    /**
     * Used for a full merchant download from the given fetch time. It differs from
     * getUpdatedMerchants() only in its action name.
     */
    public static String getAllMerchants(String mallID, String timestamp) {
        return RequestPayload.getInstance(ALL_MERCHANTS_ACTION)
                .addFieldAttribute("mallId", mallID)
                .addFieldAttribute(FETCH_TIME_ATTRIBUTE, timestamp)
                .format();
    }

    /**
     * Same attributes as getAllMerchants() under the updated_merchants action.
     */
    public static String getUpdatedMerchants(String mallID, String timestamp) {
        return RequestPayload.getInstance(UPDATED_MERCHANTS_ACTION)
                .addFieldAttribute("mallId", mallID)
                .addFieldAttribute(FETCH_TIME_ATTRIBUTE, timestamp)
                .format();
    }

    /**
     * Reuses the shared id and fetchTime attribute names for one floor.
     */
    public static String getFloorPlan(String floorid, String timestamp) {
        return RequestPayload.getInstance("floor_info")
                .addFieldAttribute(ID_ATTRIBUTE, floorid)
                .addFieldAttribute(FETCH_TIME_ATTRIBUTE, timestamp)
                .format();
    }

    /**
     * Looks up one outlet by ID.
     */
    public static String getOutletDetail(String id) {
        return RequestPayload.getInstance("outlet_detail")
                .addFieldAttribute(ID_ATTRIBUTE, id).format();
    }

    /**
     * Posted by the fetch methods for every merchant whose picture needs refreshing.
     */
    public static String getMerchantPicture(String id) {
        return RequestPayload.getInstance("get_merchant_picture")
                .addFieldAttribute(ID_ATTRIBUTE, id).format();
    }


}
