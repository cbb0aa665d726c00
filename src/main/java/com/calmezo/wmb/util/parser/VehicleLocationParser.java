/*
 * Fetches real-time positions for one vehicle id and turns each RTVehicle element into a
 * VehicleLocation. The id is URL-encoded and fills the %s at the end of the query. Each of the
 * thirteen fields is copied as the raw text of its child tag, with no conversion to numbers or
 * dates.
 */
package com.calmezo.wmb.util.parser;

import android.net.Uri;

import com.calmezo.wmb.model.VehicleLocation;
import com.calmezo.wmb.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VehicleLocationParser {
	
	/**
	 * These capitalised tag names are matched case-sensitively against the feed, so they must
	 * match its spelling exactly.
	 */
	static final String vehicleId = "VehicleId";
	static final String routeId = "RouteId";
	static final String speed = "Speed";
	static final String lastLat = "LastLat";
	static final String lastLon = "LastLon";
	static final String currentLat = "CurrentLat";
	static final String currentLon = "CurrentLon";
	static final String heading = "Heading";
	static final String deviation = "Deviation";
	static final String routeNum = "RouteNum";
	static final String vehiclePositionDateTime = "VehiclePositionDateTime";
	static final String lastPositionDateTime = "LastPositionDateTime";
	static final String timestamp = "Timestamp";
	static final String rTVehicle = "RTVehicle";
	
	/**
	 * Returns a new list in document order: one RTVehicle element gives one location, and a reply
	 * with none gives an empty list.
	 */
	public List<VehicleLocation> parseLocations(String vehicleID){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtvehicles.xml");
		apiBuffer.append("?key=YOUR_API_KEY");
		apiBuffer.append("&vehicleid=%s");
		
		
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString(), Uri.encode(vehicleID)));
		
	     System.out.println("URL : " + String.format(apiBuffer.toString(), Uri.encode(vehicleID)));
		
		Document doc = parser.getDomElement(xmlString);
		// A failed fetch or parse gives an empty list.
		if (doc == null) {
			return new ArrayList<VehicleLocation>();
		}
		NodeList vehicles = doc.getElementsByTagName(rTVehicle);
		List<VehicleLocation> locations = new ArrayList<VehicleLocation>();
		for (int i = 0; i < vehicles.getLength(); i++) {
			Element vehicle = (Element) vehicles.item(i);
			VehicleLocation location = new VehicleLocation();
			// Current and last coordinates come from separate tags and are stored as separate
			// pairs; neither is derived from the other.
			location.setCurrentLat(parser.getValue(vehicle, currentLat));
			location.setCurrentLon(parser.getValue(vehicle,	currentLon));
			location.setDeviation(parser.getValue(vehicle, deviation));
			location.setHeading(parser.getValue(vehicle, heading));
			location.setLastLat(parser.getValue(vehicle, lastLat));
			location.setLastLon(parser.getValue(vehicle, lastLon));
			// Two time fields are read, LastPositionDateTime here and VehiclePositionDateTime
			// below, alongside a separate Timestamp tag.
			location.setLastPositionDateTime(parser.getValue(vehicle,lastPositionDateTime));
			location.setRouteId(parser.getValue(vehicle, routeId));
			location.setRouteNum(parser.getValue(vehicle, routeNum));
			location.setSpeed(parser.getValue(vehicle, speed));
			location.setTimestamp(parser.getValue(vehicle, timestamp));
			location.setVehicleId(parser.getValue(vehicle, vehicleId));
			location.setVehiclePositionDateTime(parser.getValue(vehicle,vehiclePositionDateTime));
			locations.add(location);
		}
		return locations;
	}
}
