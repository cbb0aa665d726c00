package com.calmezo.wmb.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Fetches an XML feed over HTTP and reads values out of its DOM.
 */
public class XMLParser {

	/**
	 * Returns the response body, or null when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		String xml = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// A non-success HTTP status does not throw; its body is returned as if it were the
			// feed.
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			HttpEntity httpEntity = httpResponse.getEntity();
			// UTF-8 applies only when the response names no charset.
			xml = EntityUtils.toString(httpEntity, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Returns null when the text is null or is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			// The factory is not namespace-aware, so tag names match on their full prefixed name.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Text of the first element named str below item, or "" when there is none.
	 */
	public String getValue(Element item, String str) {
		// Searches all descendants, not only direct children, and takes the first in document
		// order.
		return getElementValue(item.getElementsByTagName(str).item(0));
	}

	public String getElementValue(Node elem) {
		if (elem == null) {
			return "";
		}
		// Joins the text of all descendants: <a>x<b>y</b></a> gives "xy".
		return elem.getTextContent();
	}

}
