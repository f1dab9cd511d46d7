/*
 * Robolectric tests of the deal detail screen, driven through AppTestCase's helpers. Each test
 * logs in, opens a deal by its id from a home or all-deals list, and then clicks views, reads
 * dialog messages and presses dialog buttons as a user would. Actions that leave the app, such as
 * dialling or opening a website, are checked on the next intent Robolectric recorded for the
 * application instead of being followed. Expected names, numbers and messages come from the
 * server's fixed data. The counts asserted after a rating, favourite, review or redemption assume
 * no earlier change to that data.
 */
package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.DetailCouponActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.activity.view.TermsConditionsActivity;
import com.milenex.inphoshop.android.constants.Config;

public class DealTest extends AppTestCase {

	@Test
	public void dealScreenShowsTheHeaderAndCallsTheMerchant() {
		Activity home = logIn("alice", "secret1");
		Activity deal = openDeal(home, R.id.FeaturedList, "D2");
		// openDeal yields the tabbed host activity, and header views such as the merchant name are
		// found on it. Tab content is held in child activities that tab() returns.
		assertTrue(deal instanceof TabbingDealActivity);
		assertEquals("Urban Threads", ((TextView) deal.findViewById(R.id.textDescMerchantInfo)).getText().toString());
		// For D2 the link to more phone numbers is hidden, unlike D1 below.
		assertFalse(deal.findViewById(R.id.textMorePhone).isShown());
		click(deal, R.id.textDescPhone);
		// The phone click asks for confirmation first. The call intent checked next is started
		// after BUTTON_POSITIVE is pressed.
		assertTrue(dialogMessage().contains("+65 6000 0002"));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// getNextStartedActivity removes the oldest unread started intent, so each check consumes
		// one and a later check sees the one after it.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The data is "tel:" followed by the number exactly as shown, spaces included.
		assertEquals("tel:+65 6000 0002", call.getData().toString());

		// two outlets: "more" shows the first one's other number, the phone lists both to call
		deal = openDeal(home, R.id.FeaturedList, "D1");
		click(deal, R.id.textMorePhone);
		// The list of numbers is a dialog, not an activity, so it is read from ShadowDialog's
		// latest dialog.
		Dialog phones = ShadowDialog.getLatestDialog();
		assertEquals("+65 6000 0011", ((TextView) phones.findViewById(R.id.textTel1)).getText().toString());
		// There is one other number, so the second slot stays hidden.
		assertFalse(phones.findViewById(R.id.textTel2).isShown());
		click(deal, R.id.textDescPhone);
		// For this deal the phone click leads to a screen whose call button offers a list of
		// outlets instead of dialling straight away.
		click(next(), R.id.btnDealCall);
		ListView outlets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewCall);
		assertEquals(2, outlets.getAdapter().getCount());
		// performItemClick(1) picks the second outlet, and the tel: URI must carry that outlet's
		// number.
		shadowOf(outlets).performItemClick(1);
		assertEquals("tel:+65 6000 0004", shadowOf(app()).getNextStartedActivity().getData().toString());
	}

	@Test
	public void rateTheMerchantOnceOnly() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		click(deal, R.id.rate3);
		// addrate submits the rating button chosen just before it.
		click(deal, R.id.addrate);
		assertEquals(app().getString(R.string.rate_success_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		// replaceAll strips every non-digit, so the check holds whatever words surround the count.
		// After one rating the count is 1.
		assertEquals("1", ((TextView) deal.findViewById(R.id.textNumOfRate)).getText().toString().replaceAll("\\D", ""));
		click(deal, R.id.rate1);
		click(deal, R.id.addrate);
		// A second rating by the same user, even with a different button, is refused with
		// already_rate_msg and not counted.
		assertEquals(app().getString(R.string.already_rate_msg), dialogMessage());
	}

	@Test
	public void promoTabAddsToFavouritesOnceAndShowsTheTerms() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		Activity promo = tab(deal, R.id.tabhostDetaiLDeal, "Promo");
		assertEquals("Lunch set at 8 dollars", ((TextView) promo.findViewById(R.id.textViewBrief)).getText().toString());
		click(promo, R.id.buttonAddToFavoriteDeal);
		assertEquals(app().getString(R.string.add_fav_success), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		click(promo, R.id.buttonAddToFavoriteDeal);
		// Adding the same deal again gets add_fav_failed, so a duplicate favourite is refused.
		assertEquals(app().getString(R.string.add_fav_failed), dialogMessage());
		click(promo, R.id.btnTermsCond);
		Activity terms = next();
		assertTrue(terms instanceof TermsConditionsActivity);
		assertEquals("Weekdays 11am to 3pm.", ((TextView) terms.findViewById(R.id.tosTxt)).getText().toString());
	}

	/**
	 * Opens the Promo tab, taps the redeem image, checks the confirmation text and confirms with
	 * the positive button. It returns the Promo tab activity so the caller can check its state.
	 * Any result dialog or new screen is left for the caller to read.
	 */
	private Activity redeem(Activity deal) {
		Activity promo = tab(deal, R.id.tabhostDetaiLDeal, "Promo");
		click(promo, R.id.imageViewPromoTopRight);
		assertEquals(app().getString(R.string.coupon_redeem_confirm), dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		return promo;
	}

	@Test
	public void redeemACouponAndSeeItClaimedThenAlreadyRedeemed() {
		Activity home = logIn("alice", "secret1");
		Activity deal = openDeal(home, R.id.CouponList, "D3");
		// with no claimed coupon cached yet, the coupon screen goes back to the start
		assertTrue(org.robolectric.Robolectric.buildActivity(DetailCouponActivity.class).create().get().isFinishing());
		// The SplashPage intent is read right after the direct build, as the next unread started
		// activity.
		assertEquals(com.milenex.inphoshop.android.activity.SplashPage.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		Activity promo = redeem(deal);
		Activity claimed = next();
		assertTrue(claimed instanceof DetailCouponActivity);
		// The code shown begins with "CD3-", which ties it to deal D3.
		assertTrue(((TextView) claimed.findViewById(R.id.detailCouponCode)).getText().toString().startsWith("CD3-"));
		// Once claimed, the Promo tab's redeem image is disabled, so it cannot be tapped again.
		assertFalse(promo.findViewById(R.id.imageViewPromoTopRight).isEnabled());
		// the claimed coupon is posted on Facebook
		waitUntil(() -> !com.facebook.widget.WebDialog.POSTED.isEmpty() && com.facebook.widget.WebDialog.POSTED
				.get(com.facebook.widget.WebDialog.POSTED.size() - 1).getString("name").equals("I've claimed an offer from Bean Corner"));
		// With this single claim the caption reads in the singular.
		assertEquals("1 person has claimed this.", com.facebook.widget.WebDialog.POSTED
				.get(com.facebook.widget.WebDialog.POSTED.size() - 1).getString("caption"));
	}

	@Test
	public void redeemRefusalsLimitAndExpiry() throws Exception {
		// another guest takes the only Dumpling Coupon first
		String otherDevice = "<request><header><appdid>other-device</appdid></header><data>";
		post("/signUp", otherDevice + "<field type='form_signup'><loginname>Guest</loginname><password></password></field></data></request>");
		// The guest's sign-up comes before this redemption of D4 at outlet O1.
		post("/couponRedeem", otherDevice + "<field type='coupon_redeem' promotionid='D4' outletid='O1' /></data></request>");

		Activity home = logIn("alice", "secret1");
		redeem(openDeal(home, R.id.CouponList, "D4"));
		// When the app then redeems the same coupon, it gets already_redeem_msg.
		assertEquals(app().getString(R.string.already_redeem_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		// an expired coupon is listed among all deals' coupons only
		click(home, R.id.listLayout);
		Activity all = next();
		((android.widget.TabHost) all.findViewById(R.id.tabhostAll)).setCurrentTab(1);
		redeem(openDeal(all, R.id.CouponContentList, "D5"));
		// The refusal message carries the expiry the server holds for D5.
		assertEquals("This coupon expired on 2025-10-31", dialogMessage());
	}

	/**
	 * Sends raw XML to the server. setDoOutput makes HttpURLConnection use POST. The reply is read
	 * in full so the request completes before the test goes on, and its body is ignored. An error
	 * status makes getInputStream throw an IOException, which fails the test.
	 */
	private static void post(String path, String xml) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(Config.URL_ROOT + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(xml.getBytes("UTF-8"));
		http.getInputStream().readAllBytes();
	}

	@Test
	public void reviewsAreReadAndAdded() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		Activity reviews = tab(deal, R.id.tabhostDetaiLDeal, "Review");
		// NoRevLayout being visible shows that D1 starts with no reviews.
		assertEquals(android.view.View.VISIBLE, reviews.findViewById(R.id.NoRevLayout).getVisibility());
		click(reviews, R.id.buttonCallAddReview);
		// The add-review form is an AlertDialog holding the two EditTexts. Their text is set
		// directly before the positive button submits it.
		android.app.AlertDialog form = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) form.findViewById(R.id.inputSubject)).setText("Tasty");
		((android.widget.EditText) form.findViewById(R.id.inputDesc)).setText("Great noodles");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.add_review_success), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		ListView list = (ListView) reviews.findViewById(R.id.ListViewReviews);
		// The list is refilled after the success dialog, so the test waits for an adapter with
		// exactly one row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with a null convertView builds the row anew so its text can be read.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.reviewUserText)).getText().toString().contains("Great noodles"));
	}

	@Test
	public void merchantPhotoGalleryOpensFromTheHeaderPicture() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		click(deal, R.id.ImageViewDetailDeal);
		Activity gallery = next();
		assertTrue(gallery instanceof com.milenex.inphoshop.android.activity.view.TapImageActivity);
		assertEquals(android.view.View.VISIBLE, gallery.findViewById(R.id.imagePreview3).getVisibility());
		// D1's pictures fill the third preview but not the fourth.
		assertEquals(android.view.View.GONE, gallery.findViewById(R.id.imagePreview4).getVisibility());
	}

	@Test
	public void outletTabShowsTheMerchantItsWebsiteAndAddsTheContact() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		Activity pub = tab(deal, R.id.tabhostDetaiLDeal, "Outlet");
		// Only a non-empty description is checked, not its wording.
		assertTrue(((TextView) pub.findViewById(R.id.textPubDesc)).getText().length() > 0);
		click(pub, R.id.pub_web);
		Intent web = shadowOf(app()).getNextStartedActivity();
		// The website reaches the started intent as the bundleWeb extra, not as intent data.
		assertEquals("http://localhost:8089/d1", web.getStringExtra("bundleWeb"));
		click(pub, R.id.btnDealAddContact);
		assertEquals(app().getString(R.string.contact_added), dialogMessage());
	}
}
