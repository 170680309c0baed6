/*
 * A SAX handler that downloads two XML feeds and collects promoted apps from them. The constructor
 * builds both feed addresses from string resources. parseXML then runs one parser adapter with
 * this handler over the list feed and then over the featured-app feed. startElement copies the
 * attributes of app and oneApp elements into fields, and endElement commits them: app entries go
 * into four parallel lists, and a oneApp element sets oneAppExists. Entries whose Play link
 * contains this app's own package name are left out.
 */
package com.garreza.icon.shortcutapp.promotion;

import android.content.Context;
import android.util.Log;

import com.garreza.icon.shortcutapp.R;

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
    Context context;

    final String SERVER_ADDRESS_PREFIX = "https://promo-server.example/content/app_promotions/";
    String serverXMLLocation = "";

    String oneAppPromoLocation = "";
    public String onePromoGraphic, oneTitle, oneMarketLink;
    /**
     * Parallel lists in which index i of each describes the same app, since endElement appends to
     * all four together.
     */
    public ArrayList<String> appTitles, appCategories, appIconLinks, appMarketLinks;
    /**
     * Attributes of the app element being read, held until its end tag; missing attributes become
     * empty strings.
     */
    String icon, marketLink, category, title;
    boolean samePackageNameFound = false;

    public PromoWallParser(Context aContext) {
        super();
        appTitles = new ArrayList<String>();
        appCategories = new ArrayList<String>();
        appIconLinks = new ArrayList<String>();
        appMarketLinks = new ArrayList<String>();
        context = aContext;
        // Each location is the shared prefix, then a directory resource, then File.separator, then
        // a file-name resource.
        serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);
        oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + File.separator + context.getString(R.string.one_app_promo_xml);
    }

    /**
     * Set to 1 when the last oneApp element parsed links to another app, and reset to 0 if the
     * featured feed fails.
     */
    public int oneAppExists = 0;
    /**
     * Count of entries added to the lists; parseXML throws when it is still 0.
     */
    public int sizeOfLists = 0;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Tag names match case-insensitively, so App and APP count too.
        if (qName.equalsIgnoreCase("app")) {
            icon = attributes.getValue("gameIconLink") != null ? attributes.getValue("gameIconLink") : "";
            marketLink = attributes.getValue("googlePlayLink") != null ? attributes.getValue("googlePlayLink") : "";
            category = attributes.getValue("template") != null ? attributes.getValue("template") : "";
            title = attributes.getValue("title") != null ? attributes.getValue("title") : "";
        }
        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = attributes.getValue("promoGraphic") != null ? attributes.getValue("promoGraphic") : "";
            oneMarketLink = attributes.getValue("googlePlayLink") != null ? attributes.getValue("googlePlayLink") : "";
            oneTitle = attributes.getValue("title") != null ? attributes.getValue("title") : "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equalsIgnoreCase("app")) {
            // Both sides are lowercased, so with a package name a.b.c, a link ending in id=A.B.C
            // is skipped and only sets samePackageNameFound.
            if(!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);
                sizeOfLists++;
            }
            else {
                samePackageNameFound = true;
            }
        }
        else if(qName.equalsIgnoreCase("oneApp")) {
            if(!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                oneAppExists = 1;
            }
            else {
                oneAppExists = 0;
            }
        }
    }

    public synchronized void parseXML() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Keep the downloaded XML from pulling in external entities where the parser supports it
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(Exception e) {
            Log.v("WALL_TEST", "entity features not supported, " + e.toString());
        }
        SAXParser sp = spf.newSAXParser();

        // ParserAdapter wraps the SAX1 Parser as an XMLReader so this object can serve as its
        // content handler.
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);

        // A failed list feed is only logged; the check on sizeOfLists at the end turns it into an
        // exception.
        try (InputStream inSource1Stream = new URL(serverXMLLocation).openStream()) {
            InputSource inSource1 = new InputSource(inSource1Stream);
            inSource1.setEncoding("UTF-8");
            pa.parse(inSource1);
            Log.v("WALL_TEST", "try 1");
        } catch(Exception e) {
            Log.v("WALL_TEST", "catch 1, " + e.toString());
        }
        // The same handler keeps its fields, so list entries from the first parse survive this
        // second one.
        try (InputStream inSourceOneStream = new URL(oneAppPromoLocation).openStream()) {
            InputSource inSourceOne = new InputSource(inSourceOneStream);
            inSourceOne.setEncoding("UTF-8");
            pa.parse(inSourceOne);
            Log.v("WALL_TEST", "try 2");
        } catch(Exception e) {
            oneAppExists = 0;
            Log.v("WALL_TEST", "catch 2, " + e.toString());
        }
        // The thrown Exception carries no message, and PromoWall reacts by showing its empty-list
        // state.
        if(sizeOfLists == 0) {
            Log.v("WALL_TEST", "sizeOfLists == 0");
            throw new Exception();
        }
    }
}
