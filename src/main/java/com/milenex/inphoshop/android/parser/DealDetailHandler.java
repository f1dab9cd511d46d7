/*
 * Builds one DealDetail from a SAX parse of a deal response. Top-level tags are copied onto the
 * detail by name. An outlet element switches to outlet mode, where child tags fill a fresh Outlet
 * until the closing outlet tag appends it to the detail's outlet list and switches back. Floor ids
 * are resolved through a FloorRepository that startDocument opens and endDocument closes, so the
 * handler has to be driven by a full parse. When Config.APP_TYPE is InphoMall, each outlet also
 * gets a merchant built from the detail's merchant fields.
 */
package com.milenex.inphoshop.android.parser;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.field.model.Merchant;
import com.milenex.inphoshop.android.field.model.Outlet;
import com.milenex.inphoshop.android.storage.FloorRepository;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DealDetailHandler extends DefaultHandler {

    /**
     * Text accumulated since the previous end tag, trimmed and cleared in endElement so each leaf
     * element gets only its own content.
     */
    protected StringBuffer sb = new StringBuffer();
    DealDetail detail = new DealDetail();
    /**
     * True between an outlet start tag and its end tag; decides whether end tags are applied to
     * the current outlet or to the detail.
     */
    boolean isOutlet = false;
    Outlet outlet = null;
    /**
     * The application context is read when the handler is constructed, so it must be available
     * before the handler is created.
     */
    private FloorRepository floorRepo = new FloorRepository(InphoshopApplication.getContext());

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        floorRepo.open();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attrs) throws SAXException {
        // Each outlet tag replaces the current Outlet, so values from one outlet do not carry over
        // into the next.
        if (localName.equalsIgnoreCase("outlet")) {
            isOutlet = true;
            outlet = new Outlet();
        }

    }

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String value = sb.toString().trim();
		sb.setLength(0);

		if (isOutlet) {
			if (localName.equalsIgnoreCase("outletid")) {
				outlet.setId(value);
			} else if (localName.equalsIgnoreCase("floorid")) {
                // The floor id is resolved to a Floor through the repository. For InphoMall the
                // raw id is also kept, and Integer.valueOf throws NumberFormatException unless the
                // text is an integer; for example "3" gives 3.
                Floor floor = floorRepo.getFloor(value);
                outlet.setFloor(floor);
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					outlet.setFloorId(Integer.valueOf(value));
                }
			} else if (localName.equalsIgnoreCase("floorunitid")) {
				outlet.setFloorUnitId(value);
			} else if (localName.equalsIgnoreCase("floorunitname")) {
				outlet.setFloorUnitName(value);
			} else if (localName.equalsIgnoreCase("outletname")) {
				outlet.setOutletname(value);
			} else if (localName.equalsIgnoreCase("phone")) {
				outlet.setPhone(value);
			} else if (localName.equalsIgnoreCase("phone2")) {
				outlet.setPhone2(value);
			} else if (localName.equalsIgnoreCase("phone3")) {
				outlet.setPhone3(value);
			} else if (localName.equalsIgnoreCase("Ext1")) {
				outlet.setExt1(value);
			} else if (localName.equalsIgnoreCase("Ext2")) {
				outlet.setExt2(value);
			} else if (localName.equalsIgnoreCase("Ext3")) {
				outlet.setExt3(value);
			} else if (localName.equalsIgnoreCase("del")) {
				// del, latitude and longitude are parsed as numbers, so empty or non-numeric text
				// raises a NumberFormatException that aborts the parse.
				outlet.SetDel(Integer.valueOf(value));
			} else if (localName.equalsIgnoreCase("latitude")) {
				outlet.setLatitude(Double.parseDouble(value));
			} else if (localName.equalsIgnoreCase("longitude")) {
				outlet.setLongtitude(Double.parseDouble(value));
			} else if (localName.equalsIgnoreCase("location")) {
				outlet.setLocation(value);
			} else if (localName.equalsIgnoreCase("zipcode")) {
				outlet.setZipcode(value);
			} else if (localName.equalsIgnoreCase("outlet")) {
				// The merchant is copied from fields already set on the detail, so merchantid,
				// merchantname and merchantdescription must come before the outlet in the document
				// to be included.
				if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
					Merchant tempMerchant = new Merchant();
					tempMerchant.setMerchantId(detail.getMerchantId());
					tempMerchant.setMerchantName(detail.getMerchantname());
					tempMerchant.setDescription(detail.getMerchantdescription());
					outlet.setMerchant(tempMerchant);
				}

				detail.getOutletList().add(outlet);
				// Leaving outlet mode here lets later tags, such as a following name or id, go
				// back to the detail.
				isOutlet = false;
			}
		} else {
			// Outside outlets, tags map one-to-one onto DealDetail setters; unknown tags are
			// ignored, and a repeated tag overwrites the earlier value.
			if (localName.equalsIgnoreCase("id")) {
				detail.setId(value);
            } else if (localName.equalsIgnoreCase("name")) {
				detail.setName(value);
			} else if (localName.equalsIgnoreCase("coupon")) {
				detail.setCoupon(value);
			} else if (localName.equalsIgnoreCase("brief")) {
				detail.setBrief(value);
            } else if (localName.equalsIgnoreCase("detail")) {
                detail.setDetail(value);
            } else if (localName.equalsIgnoreCase("picture2name")) {
                detail.setPicture2(value);
            } else if (localName.equalsIgnoreCase("fromdate")) {
                detail.setFromdate(value);
            } else if (localName.equalsIgnoreCase("todate")) {
                detail.setTodate(value);
            } else if (localName.equalsIgnoreCase("merchantid")) {
                detail.setMerchantId(value);
            } else if (localName.equalsIgnoreCase("merchantname")) {
                detail.setMerchantname(value);
            } else if (localName.equalsIgnoreCase("merchantdescription")) {
                detail.setMerchantdescription(value);
            } else if (localName.equalsIgnoreCase("rate")) {
                detail.setRate(value);
            } else if (localName.equalsIgnoreCase("numofrate")) {
                detail.setNumofrate(value);
            } else if (localName.equalsIgnoreCase("updateat")) {
                detail.setUpdateat(value);
			} else if (localName.equalsIgnoreCase("terms")) {
				detail.setTerms(value);
			} else if (localName.equalsIgnoreCase("couponcode")) {
				detail.setCouponcode(value);
			} else if (localName.equalsIgnoreCase("redeemat")) {
				detail.setRedeemAt(value);
			} else if (localName.equalsIgnoreCase("website")) {
				detail.setWebsite(value);
			} else if (localName.equalsIgnoreCase("isRedeemed")) {
				detail.setIsRedeemed(value);
            } else if (localName.equalsIgnoreCase("shareUrl")) {
                detail.setShareUrl(value);
            } else if (localName.equalsIgnoreCase("claimedcoupon")) {
                detail.setClaimedcoupon(value);
			} else if (localName.equalsIgnoreCase("couponLimit")) {
				detail.setCouponLimit(value);
			}

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	public DealDetail getDealDetail() {
		return detail;
	}

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        floorRepo.close();
    }
}
