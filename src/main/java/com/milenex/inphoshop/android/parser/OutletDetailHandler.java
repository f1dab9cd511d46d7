/*
 * Reads one outlet-detail response into an Outlet, its Merchant and a list of DealDetail
 * promotions. A field element of type outlet_detail creates the outlet and merchant and links
 * them. A promotion element puts endElement into deal mode until it closes, and all other end tags
 * fill outlet or merchant fields. Some values are copied only when Config.APP_TYPE equals
 * InphoMall, ignoring case. At the end of the document every deal receives the merchant's ID, name
 * and description plus the outlet, and the outlet's floor is loaded from FloorRepository.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OutletDetailHandler extends DefaultHandler{

	/**
	 * Text since the previous end tag; endElement trims it and then clears the buffer.
	 */
	protected StringBuffer sb = new StringBuffer(); 
	private Outlet outlet;
	/**
	 * True while inside a promotion, so names that the outlet part also uses, such as rate and
	 * brief, go to the current deal.
	 */
	private boolean isDeal;
	private DealDetail deal;
	private Merchant merchant;
	private ArrayList<DealDetail> deals;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("field".equals(localName))
		{
			String type = attributes.getValue("type");
			if("outlet_detail".equals(type))
			{
				outlet = new Outlet();
				merchant = new Merchant();
				outlet.setMerchant(merchant);
			}
		}
		else if("promotion".equals(localName))
		{
			// The list is created lazily, so getDeals returns null when the response had no
			// promotion.
			if(deals==null)deals=new ArrayList<DealDetail>();
			deal = new DealDetail();
			isDeal = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value=sb.toString().trim();
		sb.setLength(0);
		
		if(isDeal)
		{
			if("promotionid".equals(localName))
			{
				deal.setId(value);
			}
			else if("promotionname".equals(localName))
			{
				deal.setName(value);
			}
			else if("withCoupon".equals(localName))
			{
				// withCoupon is ignored
			}
			else if("coupontype".equals(localName))
			{
				deal.setCoupon(value);
			}
			else if("brief".equals(localName))
			{
				deal.setBrief(value);
			}
			else if("detail".equals(localName))
			{
				deal.setDetail(value);
			}
			else if("rate".equals(localName))
			{
				// The rate is kept as text and also as an integer, with 0 when
				// StringHelpers.isNull reports the text as null.
				deal.setRate(value);
				deal.setRates(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
			}
			else if("terms".equals(localName))
			{
				deal.setTerms(value);
			}
			else if("isRedeemed".equals(localName))
			{
				deal.setIsRedeemed(value);
			}
			else if("isfeature".equals(localName))
			{
				deal.setIsfeature(value);
			}
			else if("promotion".equals(localName))
			{
				deals.add(deal);
				isDeal=false;
			}
			else if("claimedcoupon".equals(localName)){
				deal.setClaimedcoupon(value);
			}
		}
		else
		{
			if("outletid".equals(localName))
			{
				outlet.setId(value);
			}
			else if("outletname".equals(localName))
			{
				outlet.setOutletname(value);
			}
			else if("phone".equals(localName))
			{
				outlet.setPhone(value);
			}
			else if("phone2".equals(localName))
			{
				outlet.setPhone2(value);
			}else if("phone3".equals(localName))
			{
				outlet.setPhone3(value);
			}
			else if("Ext1".equals(localName))
			{
				outlet.setExt1(value);
			}
			else if("Ext2".equals(localName))
			{
				outlet.setExt2(value);
			}
			else if("Ext3".equals(localName))
			{
				outlet.setExt3(value);
			}
			else if("latitude".equals(localName))
			{
				outlet.setLatitude(StringHelpers.isNull(value)?0:Double.parseDouble(value));
			}
			else if("longitude".equals(localName))
			{
				outlet.setLongtitude(!StringHelpers.isNull(value) ? Double.parseDouble(value) : 0);
			}
			else if("location".equals(localName))
			{
				outlet.setLocation(value);
			}
			else if("zipcode".equals(localName))
			{
				outlet.setZipcode(value);
			}
			else if("userid".equals(localName))
			{
				merchant.setMerchantId(value);
			}
			else if("merchantname".equals(localName))
			{
				merchant.setMerchantName(value);
			}
			else if("merchantdescription".equals(localName))
			{
				merchant.setDescription(value);
			}
			else if("website".equals(localName))
			{
				merchant.setWebsite(value);
				// Only deals closed before the website element receive it; promotions that come
				// after are not updated.
				if("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
				{
					// merchant website is copied to the deals
					if(deals!=null)
					for(int k=0;k<deals.size();k++)
					{
					deals.get(k).setWebsite(value);
					}
				}
			}
			else if("isaffiliation".equals(localName))
			{
				merchant.setIsAffiliation(StringHelpers.isNull(value)?0:Integer.parseInt(value));
			}
			else if("rate".equals(localName))
			{
				merchant.setRates(StringHelpers.isNull(value)?0:Integer.parseInt(value));
				// The deal field keeps the last promotion after it closes, so a rate here, outside
				// any promotion, also goes to that deal; with no promotion read yet, only the
				// merchant gets it.
				if(deal!=null)
				{
					deal.setRate(StringHelpers.isNull(value)?"0":value);
					if("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
						deal.setRates(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
				}
				else
				{
					merchant.setRates(StringHelpers.isNull(value)?0:Integer.valueOf(value));
					if("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
						merchant.setRates(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
				}
			}
			else if("floorid".equals(localName))
			{
				outlet.setFloorId(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
			}
			else if("floorunitid".equals(localName))
			{
				outlet.setFloorUnitId(value);
			}
			else if("floorunitname".equals(localName))
			{
				outlet.setFloorUnitName(value);
			}
			else if("numofrate".equals(localName))
			{
				// Outside InphoMall the rating count is dropped; inside it, the merchant stores it
				// as a number and each deal read so far stores the text.
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
				{
					merchant.setNumOfRate(StringHelpers.isNull(value)?0:Integer.valueOf(value));
					if (deals != null)
					{
						for (int k = 0; k < deals.size(); k++)
						{
							deals.get(k).setNumofrate(value);
						}
					}
				}
				
			}
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		if(deals!=null && deals.size()>0)
		{
			if(merchant!=null)
			{
				// A fresh outlet list is placed on the last parsed deal; the loop variable below
				// shadows that field and walks every deal.
				deal.setOutletList(new ArrayList<Outlet>());
				for(DealDetail deal:deals){
					deal.setMerchantId(merchant.getMerchantId());
					deal.setMerchantname(merchant.getMerchantName());
					deal.setMerchantdescription(merchant.getDescription());
					deal.getOutletList().add(outlet);
				}
			}
		}
		// A floor ID of 0 means no floor; otherwise a repository is opened, queried once for this
		// outlet and closed.
		if ((outlet.getFloorId())!=0){
			FloorRepository floorRepo=new FloorRepository(InphoshopApplication.getContext());
			floorRepo.open();
			Floor floor=floorRepo.getFloor(""+outlet.getFloorId());
			floorRepo.close();
			outlet.setFloor(floor);
		}
	}

	/**
	 * The outlet's floor and the deals' merchant data are filled in only after endDocument has
	 * run.
	 */
	public Outlet getOutlet() {
		return outlet;
	}

	public ArrayList<DealDetail> getDeals() {
		return deals;
	}

	public Merchant getMerchant() {
		return merchant;
	}
}
