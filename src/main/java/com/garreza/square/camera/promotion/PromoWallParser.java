/*
 * SAX handler that downloads two XML documents: a list of promoted apps and a single featured app.
 * parseXML runs both through the same handler, so startElement and endElement pick their work by
 * element name: "app" elements feed four parallel lists and "oneApp" fills the featured fields.
 * Any entry whose store link contains this app's package name is left out. The public fields are
 * read by the caller only after parseXML returns.
 */
package com.garreza.square.camera.promotion;

import android.content.Context;

import com.garreza.square.camera.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {
	// URL to xml
	String serverXMLLocation;
	String oneAppPromoLocation;
	
	/**
	 * Both document locations are built from this prefix plus a directory and file name from
	 * string resources, joined with File.separator, which is "/" on Android.
	 */
	final String SERVER_ADDRESS_PREFIX = "https://promo-server.example/content/catalog/";

	/**
	 * Parallel lists: index i in each refers to the same app, since endElement appends to all four
	 * together.
	 */
	public ArrayList<String>appTitles;
	public ArrayList<String>appCategories;
	public ArrayList<String>appIconLinks;
	public ArrayList<String>appMarketLinks;
	
	// Temporary fields used for child values
	String title;
	String category;
	String icon;
	String marketLink;
	boolean samePackageNameFound;

	// One app promo fields:
	public String oneTitle;
	public String onePromoGraphic;
	public String oneMarketLink;
	/**
	 * 1 only when the featured app is usable; otherwise 0.
	 */
	public int oneAppExists = 0;
	
	/**
	 * Number of apps kept, equal to the size of each list.
	 */
	public int sizeOfLists = 0;
	Context context;
	
	public PromoWallParser(Context ctx)
	{
		appTitles = new ArrayList<String>();
		appCategories = new ArrayList<String>();
		appIconLinks = new ArrayList<String>();
		appMarketLinks = new ArrayList<String>();
		samePackageNameFound = false;
		context = ctx;
		
		serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) +
				File.separator + context.getString(R.string.cross_promotion_xml);

		oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + 
				File.separator + context.getString(R.string.one_app_promo_xml);
	}

	public void startElement(String Uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(Uri, localName, name, attributes);
				
		// Matches the qualified name case-insensitively, so "App" and "APP" also count.
		if (name.equalsIgnoreCase("app")) {
			// Missing attributes become empty strings, so endElement can call toLowerCase without
			// a null check.
			this.icon = attributes.getValue("gameIconLink")!=null ? attributes.getValue("gameIconLink") : "";
			this.marketLink = attributes.getValue("googlePlayLink")!=null ? attributes.getValue("googlePlayLink") : "";
			this.category = attributes.getValue("template")!=null ? attributes.getValue("template") : "";
			this.title = attributes.getValue("title")!=null ? attributes.getValue("title") : "";
		}
		if (name.equalsIgnoreCase("oneApp")) {
			this.onePromoGraphic = attributes.getValue("promoGraphic")!=null ? attributes.getValue("promoGraphic") : "";
			this.oneMarketLink = attributes.getValue("googlePlayLink")!=null ? attributes.getValue("googlePlayLink") : "";
			this.oneTitle = attributes.getValue("title")!=null ? attributes.getValue("title") : "";
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		if (name.equalsIgnoreCase("app")) {
			// For example, a link containing "com.garreza.square.camera" matches this app's
			// package, so the entry is skipped and samePackageNameFound is set.
			if (!this.marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
				appTitles.add(this.title);
				appIconLinks.add(this.icon);
				appMarketLinks.add(this.marketLink);
				appCategories.add(this.category);
				sizeOfLists++;
			} else {
				samePackageNameFound = true;
			}
		} else {
			if (name.equalsIgnoreCase("oneApp")) {
				// If several oneApp elements appear, the last one decides the flag and fields.
				if (!this.oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
					oneAppExists = 1;
				} else {
					oneAppExists = 0;
				}
			}
		}
	}
	
	/**
	 * Throws when no app was kept, so callers can treat a normal return as "at least one app".
	 */
	public synchronized void parseXML() throws Exception {		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the downloaded XML
		try {
			// Turning these off stops the parser from fetching external entities named in the
			// downloaded XML; parsers that reject either feature are used unchanged.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser sp = spf.newSAXParser();

		// Wraps the parser so that this handler receives ContentHandler callbacks for both
		// documents.
		ParserAdapter pa = new ParserAdapter(sp.getParser());
		pa.setContentHandler(this);
		
		// Cross promo parse
		try (InputStream in1 = new URL(serverXMLLocation).openStream()) {
			InputSource inSource1 = new InputSource(in1);
			inSource1.setEncoding("UTF-8");
			pa.parse(inSource1);
		} catch (Exception e) {
		}
		
		// One promo parse
		try (InputStream inOne = new URL(oneAppPromoLocation).openStream()) {
			InputSource inSourceOne = new InputSource(inOne);
			inSourceOne.setEncoding("UTF-8");
			pa.parse(inSourceOne);
		} catch (Exception e) {
			// Any error in the featured document clears the flag, even if a oneApp element was
			// handled before the failure.
			oneAppExists = 0;
		}
		
		// Zero kept apps, whether from a failed download or because the only listed app was this
		// one, is reported as an exception.
		if(sizeOfLists==0)
		{
			throw new Exception();
		}
	}
}
