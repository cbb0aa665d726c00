/*
 * Fetches the server time feed and returns the text of its tm element, or null when the reply
 * cannot be parsed.
 */
package com.calmezo.wmb.util.parser;

import com.calmezo.wmb.model.RgrtaTime;
import com.calmezo.wmb.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TimeParser {
	
	static final String TM = "tm";
	
	public String parseTime(){
		XMLParser parser = new XMLParser();
		
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rttime");
		apiBuffer.append("?key=YOUR_API_KEY");
		
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		if (doc == null) {
			return null;
		}
		NodeList rtTm = doc.getElementsByTagName(TM);
		RgrtaTime time =null;
		// A new RgrtaTime is made for each tm element, so only the last one's value is returned.
		for (int i = 0; i < rtTm.getLength(); i++) {
			time = new RgrtaTime(); 
			time.setTm(parser.getElementValue(rtTm.item(i)));
			
		}
		// With no tm element there is no time to give.
		return time == null ? null : time.getTm();
	}
}
