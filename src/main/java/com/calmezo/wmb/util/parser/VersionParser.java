/*
 * Asks the application server for its current version and returns the text of the versionId
 * element, or null when the reply has none.
 */
package com.calmezo.wmb.util.parser;

import com.calmezo.wmb.model.Version;
import com.calmezo.wmb.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class VersionParser {

	static final String VERSIONID = "versionId";
	
	public String parseVersion(){
		
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://app-server.example/mobile");
		apiBuffer.append("/clientRequest?process=6");

		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString()));
		Document doc = parser.getDomElement(xmlString);
		NodeList version = doc.getElementsByTagName(VERSIONID);
		Version ver =null;
		// Each versionId element replaces the previous Version, so when there are several, the
		// last one is returned.
		for (int i = 0; i < version.getLength(); i++) {
			ver = new Version(); 
			ver.setVersionId(parser.getElementValue(version.item(i)));
			
		}
		String versionId = null;
		if (ver != null) {
			versionId = ver.getVersionId();
		}
		
		return versionId;
	}
}
