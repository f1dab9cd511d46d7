/*
 * Builds merchant, floor and category lists from a SAX event stream and links them together once
 * the document ends. The type attribute of a field element picks one of three modes, and
 * endElement sends each closed element's trimmed text to the object of the current mode. Mode
 * flags and the current merchant, outlet, floor and category carry state between callbacks, so
 * events must arrive in document order. When parsing ends, each merchant gets its Category from
 * the parsed list, and each outlet with a nonzero floor ID gets a Floor loaded from
 * FloorRepository.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.field.model.Category;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.field.model.data.DataCache;
import com.milenex.inphoshop.android.storage.FloorRepository;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MerchantDataHandler extends DefaultHandler
{
	/**
	 * Collects character data between end tags; endElement reads it trimmed and then empties it,
	 * so each end tag sees only the text since the previous end tag.
	 */
	protected StringBuffer sb = new StringBuffer(); 
	private ArrayList<Floor> floors;
	private Floor floor;
	/**
	 * Mode flags: a field element sets exactly one of the floor, merchant and category flags;
	 * endElement tests the floor flag first, then merchant, then category.
	 */
	private boolean isFloorTyped;
	private boolean isMerchantTyped;
	private boolean isCategoryTyped;
	/**
	 * True between an outlet's start and end tags, so merchant-mode fields such as del go to the
	 * outlet instead of the merchant.
	 */
	private boolean isOutlet;
	private ArrayList<Merchant> merchants;
	private Merchant merchant;
	private Outlet outlet;
	private Category category;
	private ArrayList<Category> categories;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
			{
				
				if("field".equals(localName))
				{
					String type = attributes.getValue("type");
					// Both merchant feed types are parsed the same way; a type not matched here
					// leaves the flags as they were.
					if("all_merchants".equals(type) || "updated_merchants".equals(type))
					{
						isMerchantTyped = true;
						isFloorTyped = false;
						isOutlet = false;
						isCategoryTyped = false;
					}
					else if("floor_list".equals(type))
					{
						isMerchantTyped = false;
						isFloorTyped = true;
						isOutlet = false;
						isCategoryTyped = false;
					}else if("category_list".equals(type))
					{
						isMerchantTyped = false;
						isFloorTyped = false;
						isOutlet = false;
						isCategoryTyped = true;
					}
				}
				else if("item".equals(localName))
				{
					// Starts a new object for the current mode; the lists are created lazily, so a
					// getter returns null when the document had no such section.
					if(isMerchantTyped)
					{
						if(merchants == null)
							merchants = new ArrayList<Merchant>();
						
						merchant = new Merchant();
						isMerchantTyped = true;
						isOutlet = false;
						isCategoryTyped = false;
					}
					else if(isFloorTyped)
					{
						if(floors==null)
							floors = new ArrayList<Floor>();
						
						floor = new Floor();
						isMerchantTyped = false;
						isOutlet = false;
						isCategoryTyped = false;
					}
				}
				else if("outlet".equals(localName))
				{
					outlet = new Outlet();
					isOutlet=true;
				}
				else if("category".equals(localName))
				{
					// The category ID comes from the id attribute; its name and type arrive later
					// as child elements.
					isCategoryTyped = true;
					category = new Category();
					category.setCategoryId(attributes.getValue("id"));
				}
			}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
			{
				String value=sb.toString().trim();
				sb.setLength(0);
				// Floor mode: a closing item appends the floor built from floorid, floorname and
				// floororder; these integers have no fallback, so non-numeric text throws
				// NumberFormatException.
				if(isFloorTyped)
				{
					if("item".equals(localName))
					{
						floors.add(floor);
					}
					else if("floorid".equals(localName))
					{
						floor.setFloorId(Integer.parseInt(value));
					}
					else if("floorname".equals(localName))
					{
						floor.setFloorName(value);
					}
					else if("floororder".equals(localName))
					{
						floor.setFloorOder(Integer.parseInt(value));
					}
				}
				
				
				else if(isMerchantTyped)
				{
					if("item".equals(localName))
					{
						merchants.add(merchant);
					}
					
					// Names such as del and floorid appear on both merchants and outlets; isOutlet
					// decides which object receives them.
					if(!isOutlet)
					{
						if("userid".equals(localName))
						{
							merchant.setMerchantId(value); //Merchant ID
						}
						else if("updateAt".equalsIgnoreCase(localName))
						{
							merchant.setUpdateAt(value);
						}
						else if("username".equals(localName))
						{
							merchant.setMerchantName(value); //Merchant name
						}
						else if("isaffiliation".equals(localName))
						{
							merchant.setIsAffiliation(Integer.parseInt(value));
						}
						else if("discount".equals(localName))
						{
							merchant.setDiscount(Integer.parseInt(value));
						}
						else if("brief".equals(localName))
						{
							merchant.setBrief(value);
						}
						else if("merchantcategory".equals(localName))
						{
							merchant.setCategoryID(value); //Merchant category
						}
						else if("rates".equals(localName))
						{
							// When StringHelpers.isNull reports the text as null, 0 is stored
							// instead of parsing it.
							merchant.setRates(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
						}
						else if("pictureName1".equals(localName))
						{
							merchant.setPicture1(value); //Picture 1
						}
						else if("del".equals(localName))
						{
							merchant.setDel(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0); //Is deleted
						}
					}
					else
					{
						// Closing outlet links outlet and merchant in both directions and switches
						// back to merchant fields.
						if("outlet".equals(localName))
						{
							merchant.addOutlet(outlet);
							outlet.setMerchant(merchant);
							isOutlet = false;
						}
						else if("outletid".equals(localName))
						{
							outlet.setId(value);
						}
						else if("outletname".equals(localName))
						{
							outlet.setOutletname(value);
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
						else if("del".equals(localName))
						{
							outlet.SetDel(!StringHelpers.isNull(value) ? Integer.parseInt(value) : 0);
						}
					}
				}
				else if(isCategoryTyped)
				{
					// Categories are added on their closing tag; because the list is created only
					// when null, they are appended to any list given earlier to setCategories.
					if("category".equals(localName))
					{
						if(categories==null)
							categories=new ArrayList<Category>();
						categories.add(category);
					}
					else if("categoryname".equals(localName))
					{
						category.setCategoryName(value);
					}
					else if("categorytype".equals(localName))
					{
						// Example: a type of Merchant or MERCHANT is stored as 2; any other text,
						// including empty text, is stored as 1.
						category.setType(value.equalsIgnoreCase("merchant")?"2":"1");
					}
				}
			}

	@Override
	public void endDocument() throws SAXException
	{
		// Every floor lookup runs between open and close on this one repository instance.
		FloorRepository floorRepo=new FloorRepository(InphoshopApplication.getContext());
		floorRepo.open();
		if (merchants != null)
		{
			for (Merchant merchant : merchants)
			{
				merchant.setCategory(getCategoryByID(merchant.getCategoryID()));
				for(Outlet outlet:merchant.getOutlets())
				{
					// A floor ID of 0, the fallback for empty text, skips the lookup and leaves
					// the outlet's Floor unset.
					if ((outlet.getFloorId())!=0){
					Floor floor=floorRepo.getFloor(""+outlet.getFloorId());
					outlet.setFloor(floor);
					}
				}
			}
		}
		floorRepo.close();
	}
	
	public Category getCategoryByID(String categoryID)
	{
		// Each call also stores the parsed category list in the DataCache singleton; the search is
		// linear and returns null when no category ID equals categoryID.
		DataCache.getInstance().setAllCategoryList(categories);
		for (Category ac : categories)
		{
			if (ac.getCategoryId().equals(categoryID))
				{return ac;}
		}
		return null;
	}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		public ArrayList<Floor> getFloors() {
			return floors;
		}

		public ArrayList<Merchant> getMerchants() {
			return merchants;
		}


		public ArrayList<Category> getCategories() {
			return categories;
		}

		/**
		 * Sets the list that later parsed categories are appended to and that getCategoryByID
		 * searches.
		 */
		public void setCategories(ArrayList<Category> categories) {
			this.categories = categories;
		}
	}
