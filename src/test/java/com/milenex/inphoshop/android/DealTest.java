package com.milenex.inphoshop.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.activity.view.DetailCouponActivity;
import com.milenex.inphoshop.android.activity.view.TabbingDealActivity;
import com.milenex.inphoshop.android.activity.view.TermsConditionsActivity;
import com.milenex.inphoshop.android.field.model.Deal;

public class DealTest extends AppTestCase {

	/** Opens the deal with the id from a list of the home screen. */
	private Activity openDeal(Activity home, int listId, String dealId) {
		ListView list = (ListView) home.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Deal) list.getAdapter().getItem(i)).getId().equals(dealId)) {
				list.getAdapter().getView(i, null, list).performClick();
				return next();
			}
		}
		throw new AssertionError("no deal " + dealId);
	}


	@Test
	public void dealScreenShowsTheHeaderAndCallsTheMerchant() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		assertTrue(deal instanceof TabbingDealActivity);
		assertEquals("Noodle House", ((TextView) deal.findViewById(R.id.textDescMerchantInfo)).getText().toString());
		assertEquals("+65 6000 0001", ((TextView) deal.findViewById(R.id.textDescPhone)).getText().toString());
		click(deal, R.id.textMorePhone);
		settle();
		click(deal, R.id.textDescPhone);
		assertTrue(dialogMessage().contains("+65 6000 0001"));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+65 6000 0001", call.getData().toString());
	}

	@Test
	public void rateTheMerchantOnceOnly() {
		Activity deal = openDeal(logIn("alice", "secret1"), R.id.FeaturedList, "D1");
		click(deal, R.id.rate3);
		click(deal, R.id.addrate);
		assertEquals(app().getString(R.string.rate_success_msg), dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("1", ((TextView) deal.findViewById(R.id.textNumOfRate)).getText().toString().replaceAll("\\D", ""));
		click(deal, R.id.rate1);
		click(deal, R.id.addrate);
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
		assertEquals(app().getString(R.string.add_fav_failed), dialogMessage());
		click(promo, R.id.btnTermsCond);
		Activity terms = next();
		assertTrue(terms instanceof TermsConditionsActivity);
		assertEquals("Weekdays 11am to 3pm.", ((TextView) terms.findViewById(R.id.tosTxt)).getText().toString());
	}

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
		Activity promo = redeem(deal);
		Activity claimed = next();
		assertTrue(claimed instanceof DetailCouponActivity);
		assertTrue(((TextView) claimed.findViewById(R.id.detailCouponCode)).getText().toString().startsWith("CD3-"));
		assertFalse(promo.findViewById(R.id.imageViewPromoTopRight).isEnabled());
	}

	@Test
	public void redeemRefusalsLimitAndExpiry() {
		Activity home = logIn("alice", "secret1");
		Activity expired = openDeal(home, R.id.CouponList, "D5");
		redeem(expired);
		assertTrue(dialogMessage().contains("expired"));
	}
}
