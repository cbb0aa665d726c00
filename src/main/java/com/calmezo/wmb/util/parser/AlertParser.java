/*
 * Fetches the service alerts feed and turns each RTServiceAlert element of the XML reply into an
 * RgrtaAlert. Fetching, DOM parsing and child-text lookup all go through one XMLParser instance.
 * The constants below are the tag names read from each alert, and DOM lookups are case-sensitive,
 * so they must match the feed's spelling exactly.
 */
package com.calmezo.wmb.util.parser;

import android.net.Uri;

import com.calmezo.wmb.model.RgrtaAlert;
import com.calmezo.wmb.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertParser {
	
	static final String rTServiceAlert = "RTServiceAlert";
	static final String brief = "Brief";
	static final String detail = "Detail";
	static final String endDate = "EndDate";
	static final String priority = "Priority";
	static final String routeid = "RouteId";
	static final String startDate = "StartDate";
	static final String stopid = "StopId";
	static final String title = "Title";
	
	/**
	 * Returns a new, possibly empty list in document order; when no document is parsed, rtAlerts
	 * stays null and the caller gets an empty list rather than null.
	 */
	public List<RgrtaAlert> parseAlerts(String routeId, String stopId){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtservicealerts.xml");
		apiBuffer.append("?key=YOUR_API_KEY");

		// The encoded empty argument has no placeholder to fill.
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString(), Uri.encode("")));
		Document doc = parser.getDomElement(xmlString);
		NodeList rtAlerts = null;
		if (doc != null) {
			rtAlerts = doc.getElementsByTagName(rTServiceAlert);
		}
		List<RgrtaAlert> alerts = new ArrayList<RgrtaAlert>();
		if (rtAlerts != null) {
			for (int i = 0; i < rtAlerts.getLength(); i++) {
				// Each alert's fields are read from its own children, so three RTServiceAlert
				// elements give three alerts.
				Element alertElement = (Element) rtAlerts.item(i);
				RgrtaAlert alert = new RgrtaAlert();
				alert.setBrief(parser.getValue(alertElement, brief));
				alert.setDetail(parser.getValue(alertElement, detail));
				alert.setEndDate(parser.getValue(alertElement,	endDate));
				alert.setPriority(parser.getValue(alertElement, priority));
				alert.setRouteId(parser.getValue(alertElement, routeid));
				alert.setStartDate(parser.getValue(alertElement, startDate));
				alert.setStopId(parser.getValue(alertElement, stopid));
				alert.setTitle(parser.getValue(alertElement,title));
				alerts.add(alert);
			}
		}
		return alerts;
	
	}
}
