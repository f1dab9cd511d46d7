/*
 * Parses a mixed list response with SAX into several result lists. The type attribute of each
 * field element picks a mode: deal, favourite and featured types fill Deal objects, category_list
 * and floor_list fill Category and Floor lists, and any other type fills advertisement objects.
 * Start and end item tags bracket one record, and endElement routes its child tags by the current
 * mode. Deals are split into deal, coupon and featured lists, and nearby pushes become
 * OutletMessage entries stamped with the time they were parsed.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.field.model.Ads;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Deal;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.FullAds;
import com.milenex.inphoshop.android.field.model.OutletMessage;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DealListHandler extends DefaultHandler {

	protected StringBuffer sb = new StringBuffer();
	ArrayList<Deal> dealList = new ArrayList<Deal>();
	ArrayList<Deal> couponList = new ArrayList<Deal>();
	ArrayList<Ads> adsList = new ArrayList<Ads>();
	ArrayList<OutletMessage> outletMessages = new ArrayList<OutletMessage>();
	ArrayList<Deal> featuredList = new ArrayList<Deal>();
	List<FullAds> fullAdsList = new ArrayList<FullAds>();
	/**
	 * Categories nested in the current deal item; created on the first category and handed to the
	 * deal, then reset, when the item ends.
	 */
	ArrayList<Category> tempCategoryList;
	/**
	 * categoryList and floorList are created only when a category or floor element appears under
	 * the matching field type, so their getters return null if the response has none.
	 */
	ArrayList<Category> categoryList;
	ArrayList<Floor> floorList;
	/**
	 * Type attribute of the most recent field element, kept for the fav and nearby checks made as
	 * its items end.
	 */
	String type = "";
	Deal deal = null;
	OutletMessage outletMessage = null;
	Ads ads = null;
	FullAds fullAds = null;
	Category category = null;
	Floor floor = null;
	/**
	 * Mode flags recomputed at each field start tag; in endElement, deal and feature mode take
	 * precedence over category and floor mode.
	 */
	boolean isDeal = true;
	boolean isFeature = true;
	boolean isCategory = true;
	boolean isFloor = true;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		String id;

		if (localName.equalsIgnoreCase("field")) {
			type = attrs.getValue("type");
			isDeal = false;
			// indexOf > 0 requires the word after the first character, so a type such as
			// nearby_deals selects deal mode while a type equal to deals does not; featuredpub
			// must instead start the type.
			if (type != null && (type.indexOf("deals") > 0|| type.indexOf("fav") > 0)) {
				isDeal = true;
			}
			isFeature = false;
			if (type != null && type.indexOf("featuredpub") == 0) {
				isFeature = true;
			}
			isCategory = false;
			if (type != null && type.equals("category_list")) {
				isCategory = true;
			}

			isFloor = false;
			if (type != null && type.equals("floor_list")) {
				isFloor = true;
			}
		}
		
		// A new item gets either a Deal or a fresh Ads and FullAds pair, with the other left null,
		// plus a new OutletMessage that collects push data.
		if (localName.equalsIgnoreCase("item")) {
			if (isDeal || isFeature) {
				ads = null;
				deal = new Deal();
				fullAds = null;
			} else {
				deal = null;
				fullAds = new FullAds();
				ads = new Ads();

			}
			outletMessage = null;
			outletMessage = new OutletMessage();
			if (outletMessages == null) {
				outletMessages = new ArrayList<OutletMessage>();
			}

		} else if (localName.equalsIgnoreCase("category")) {
			// Category and floor ids come from the id attribute; Integer.valueOf throws for a
			// missing or non-numeric floor id.
			id = attrs.getValue("id");
			category = new Category();
			category.setCategoryId(id);
            if (isCategory && categoryList == null) {
                categoryList = new ArrayList<Category>();
            }
		} else if (localName.equalsIgnoreCase("floor")){
            id = attrs.getValue("id");
            floor = new Floor();
            floor.setFloorId(Integer.valueOf(id));
            if (isFloor && floorList == null) {
                floorList = new ArrayList<Floor>();
            }
        }
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String value = sb.toString().trim();
		sb.setLength(0);
		// deal
		if (isDeal || isFeature) {

			if (localName.equalsIgnoreCase("item")) {
				// Hands the collected categories to the deal and resets the list so the next item
				// starts empty.
				deal.setCategories(tempCategoryList);
				tempCategoryList = null;
				if (isFeature) {
					featuredList.add(deal);
				} else {
					// A deal that is not featured goes to dealList when coupon is "0", when the
					// type has fav after its first character, or when the type contains nearby;
					// otherwise it goes to couponList. For example, coupon "1" in a field typed
					// mall_deals lands in couponList.
					if (deal.getCoupon().equals("0") || type.indexOf("fav")>0 || type.indexOf("nearby")!=-1 ) {
						dealList.add(deal);
					} else {
						couponList.add(deal);
					}
				}

				// Only items that received a pushMessage are queued as outlet messages, and
				// pushMessage is accepted only under nearby types; each is stamped with the
				// current local time as yyyy-MM-dd HH:mm:ss.
				if (outletMessage.getPushMessage() != null) {

					Timestamp TimeStamp = new Timestamp(
							(new Date()).getTime());
					SimpleDateFormat dfmt = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					outletMessage
							.setPushMessageTime(dfmt.format(TimeStamp));
					
					outletMessages.add(outletMessage);

				}

			} else if (localName.equalsIgnoreCase("id")) {
				deal.setId(value);
				// The id and the outlet id are mirrored into the OutletMessage, so a queued
				// message points back at its deal.
				outletMessage.SetDealID(value);

			} else if (localName.equalsIgnoreCase("category")) {
				if(tempCategoryList==null){
					tempCategoryList=new ArrayList<Category>();
				}
				tempCategoryList.add(category);
				category = null;
			} else if (localName.equalsIgnoreCase("floor")) {
			    // A floor nested in a deal item is attached to that deal instead of going to
			    // floorList.
			    deal.setFloor(floor);
			    floor = null;
            } else if (localName.equalsIgnoreCase("outletid")) {
				outletMessage.setId(value);
				deal.setOutletId(value);
			} else if (localName.equalsIgnoreCase("name")) {
				deal.setName(value);

			} else if (localName.equalsIgnoreCase("coupon")) {
				deal.setCoupon(value);

			} else if (localName.equalsIgnoreCase("brief")) {
				deal.setBrief(value);

			} else if (localName.equalsIgnoreCase("picture1name")) {
				deal.setPicture1name(value);

			} else if (localName.equalsIgnoreCase("merchantid")) {
				deal.setMerchantId(value);

			} else if (localName.equalsIgnoreCase("merchantname")) {
				deal.setMerchantname(value);
				outletMessage.setOutletname(value);

			} else if (localName.equalsIgnoreCase("updateat")) {
				deal.setUpdateat(value);

			} else if (localName.equalsIgnoreCase("lat")) {
				// lat, longt, distance and rates are parsed as numbers; empty or malformed text
				// throws NumberFormatException and stops the parse.
				deal.setLatitude(Double.parseDouble(value));

			} else if (localName.equalsIgnoreCase("longt")) {
				deal.setLongtitude(Double.parseDouble(value));

			} else if (localName.equalsIgnoreCase("distance")) {
				deal.setDistance(Double.parseDouble(value));

			} else if (localName.equalsIgnoreCase("promotionid")) {
				// promotionid and promotionname write the same fields as id and name, so whichever
				// tag comes later in the item wins.
				deal.setId(value);

			} else if (localName.equalsIgnoreCase("promotionname")) {
				deal.setName(value);

			} else if (localName.equalsIgnoreCase("del")) {
				deal.setDel(value);

			} else if (localName.equalsIgnoreCase("rates")) {
				deal.setRates(Integer.parseInt(value));

			} else if (localName.equalsIgnoreCase("detail")) {
				deal.setDetail(value);
			} else if (localName.equalsIgnoreCase("isRedeemed")) {
				deal.setIsRedeemed(value);
			} else if (localName.equalsIgnoreCase("isfeature")) {
				deal.setIsfeature(value);
			} else if (localName.equalsIgnoreCase("website")) {
				deal.setWebsite(value);
			} else if (localName.equalsIgnoreCase("pushType")) {
				deal.SetPushType(value);
				outletMessage.setPushType(value);
			} else if (localName.equalsIgnoreCase("pushWebsite")) {
				deal.setPushWebsite(value);
				outletMessage.setPushWebsite(value);
			} else if (localName.equalsIgnoreCase("pushMessage")) {	
				if(type.indexOf("nearby")!=-1){
					outletMessage.setPushMessage(value);
				}	
			} else if (localName.equalsIgnoreCase("pushMessageId")) {	
				if(type.indexOf("nearby")!=-1){
					outletMessage.setPushMessageId(value);
				}	
			}
			// not deal
		} else {
            if (isCategory) {
                if (localName.equalsIgnoreCase("categoryname")) {
                    category.setCategoryName(value);
                } else if (localName.equalsIgnoreCase("categorytype")) {
                    // A categorytype of merchant is stored as "2", and any other value as "1".
                    category.setType(value.equalsIgnoreCase("merchant") ? "2" : "1");
                } else if (localName.equalsIgnoreCase("category")) {
                    // A category closing outside deal mode is added to categoryList; in deal mode
                    // it goes to the item's temporary list instead.
                    categoryList.add(category);
                    category = null;
                }
            } else if (isFloor) {
                if (localName.equalsIgnoreCase("mallid")) {
                    floor.setMallID(value);
                } else if (localName.equalsIgnoreCase("floorname")) {
                    floor.setFloorName(value);
                } else if (localName.equalsIgnoreCase("floororder")) {
                    floor.setFloorOder(Integer.valueOf(value));
                } else if (localName.equalsIgnoreCase("floor")) {
                    floorList.add(floor);
                    floor = null;
                }
            } else {
                // Items whose position tag was Cover become FullAds entries reset to block status
                // 0 and counter 0; every other item is kept as a plain Ads entry.
                if (localName.equalsIgnoreCase("item")) {
                if (fullAds != null && fullAds.getType()!=null && fullAds.getType().equalsIgnoreCase("Cover")) {
                    fullAds.setBlockStatus(0);
                    fullAds.setCounter(0);
                    fullAdsList.add(fullAds);
                    }  
					else{
						adsList.add(ads);
					}
				}
                // ads
                else if (localName.equalsIgnoreCase("img")) {
                    // Shared fields go to both objects, because the position tag that decides
                    // which one is kept may come after them.
                    ads.setImg(value);
                    fullAds.setImg(value);
                } else if (localName.equalsIgnoreCase("id")) {
                    ads.setId(value);
                    fullAds.setId(value);

                } else if (localName.equalsIgnoreCase("url")) {
                    ads.setUrl(value);
                    fullAds.setUrl(value);
                } else if (localName.equalsIgnoreCase("promotionId")) {
                    ads.setPromotionid(value);
                    fullAds.setPromotionid(value);

                } else if (localName.equalsIgnoreCase("extAdsId")) {
                    ads.setExtid(value);
                    fullAds.setExtid(value);

                } else if (localName.equalsIgnoreCase("imageBannerType")) {
                    ads.setFiletype(value);
                    fullAds.setFiletype(value);
                } else if (localName.equalsIgnoreCase("imageUrl")) {
                    fullAds.setImageURL(value);
                } else if (localName.equalsIgnoreCase("position")) {
                    fullAds.setType(value);
                } else if (localName.equalsIgnoreCase("merchantId")) {
                    fullAds.setMerchantID(value);
                }
            }

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	public ArrayList<Deal> getDealList() {
		return dealList;
	}

	public ArrayList<Deal> getCouponList() {
		return couponList;
	}

	public ArrayList<Ads> getAdsList() {
		return adsList;
	}

	public ArrayList<Deal> getFeaturedList() {
		return featuredList;
	}

	public ArrayList<OutletMessage> getOutletMessages() {
		return outletMessages;
	}

	public ArrayList<Category> getCategoryList() {
		return categoryList;
	}

    public ArrayList<Floor> getFloorList() {
        return floorList;
    }

	public List<FullAds> getFullAdsList() {
		return fullAdsList;
	}
}
