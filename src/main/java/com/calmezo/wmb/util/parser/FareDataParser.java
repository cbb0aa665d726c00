/*
 * Four single-value lookups, each fetching its own XML feed, parsing it and returning the text of
 * one tag: Fare, MPG, Average or Reimbursement. Every method builds a fresh XMLParser, so calls
 * share no state. Each returns null when no document is parsed or the tag is absent.
 */
package com.calmezo.wmb.util.parser;

import com.calmezo.wmb.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FareDataParser {
	
	/**
	 * Tag names are matched case-sensitively by the DOM lookups, so these strings must match the
	 * feed exactly.
	 */
	static final String Reimbursement = "Reimbursement";
	static final String FARE = "Fare";
	static final String Average = "Average";
	static final String MPG = "MPG";
	
	public String parseFares(){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtfare.xml");
		apiBuffer.append("?key=YOUR_API_KEY");

		// With no format arguments, a literal percent sign in the URL would make the format call
		// throw.
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		if (doc == null) {
			return null;
		}
		NodeList rtFare = doc.getElementsByTagName(FARE);
		String fare = null;
		// With several Fare elements the loop keeps overwriting, so the last one wins: elements
		// reading 1.00 then 1.50 give 1.50, and with none, fare stays null.
		for (int i = 0; i < rtFare.getLength(); i++) {
			fare = parser.getElementValue(rtFare.item(i));
		}
		return fare;
	}
	
	public String parseMpgAvg(){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtmpgavg.xml");
		apiBuffer.append("?key=YOUR_API_KEY");

		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		if (doc == null) {
			return null;
		}
		// The MPG value comes from the mpg-average feed and, as with fares, the last matching
		// element is returned.
		NodeList rtMpgAvg = doc.getElementsByTagName(MPG);
		String mpgAvg = null;
		for (int i = 0; i < rtMpgAvg.getLength(); i++) {
			mpgAvg = parser.getElementValue(rtMpgAvg.item(i));
		}
		return mpgAvg;
	}
	
	public String parseFuelAvg(){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtfuelavg.xml");
		apiBuffer.append("?key=YOUR_API_KEY");

		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		if (doc == null) {
			return null;
		}
		// The fuel-average feed stores its number under the Average tag, not under a fuel-specific
		// name.
		NodeList rtFuelAvg = doc.getElementsByTagName(Average);
		String fuelAvg = null;
		for (int i = 0; i < rtFuelAvg.getLength(); i++) {
			fuelAvg = parser.getElementValue(rtFuelAvg.item(i));
		}
		return fuelAvg;
	}
	
	public String parseReimbursement(){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("RTReimbursement.xml");
		apiBuffer.append("?key=YOUR_API_KEY");

		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		if (doc == null) {
			return null;
		}
		// Reimbursement is read the same way: the last element's text, or null when the tag is
		// missing.
		NodeList rtReimbursement = doc.getElementsByTagName(Reimbursement);
		String reimbursement = null;
		for (int i = 0; i < rtReimbursement.getLength(); i++) {
			reimbursement = parser.getElementValue(rtReimbursement.item(i));
		}
		return reimbursement;
	}
}
