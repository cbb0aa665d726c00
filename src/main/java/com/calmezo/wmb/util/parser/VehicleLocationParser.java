package com.calmezo.wmb.util.parser;

import android.net.Uri;

import com.calmezo.wmb.model.VehicleLocation;
import com.calmezo.wmb.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches vehicle positions for one vehicle id and maps each RTVehicle element to a
 * VehicleLocation.
 */
public class VehicleLocationParser {
	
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
	
	public List<VehicleLocation> parseLocations(String vehicleID){
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("rtvehicles.xml");
		apiBuffer.append("?key=YOUR_API_KEY");
		// The %s placeholder is filled with the URL-encoded vehicle id by the format call below.
		apiBuffer.append("&vehicleid=%s");
		
		
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString(), Uri.encode(vehicleID)));
		
	     System.out.println("URL : " + String.format(apiBuffer.toString(), Uri.encode(vehicleID)));
		
		Document doc = parser.getDomElement(xmlString);
		// A failed fetch or parse gives an empty list.
		if (doc == null) {
			return new ArrayList<VehicleLocation>();
		}
		NodeList params = doc.getElementsByTagName(rTVehicle);
		List<VehicleLocation> locations = new ArrayList<VehicleLocation>();
		// One VehicleLocation is produced per RTVehicle element, copying every field as a string
		// without conversion.
		for (int i = 0; i < params.getLength(); i++) {
			Element params2 = (Element) params.item(i);
			VehicleLocation location = new VehicleLocation();
			location.setCurrentLat(parser.getValue(params2, currentLat));
			location.setCurrentLon(parser.getValue(params2,	currentLon));
			location.setDeviation(parser.getValue(params2, deviation));
			location.setHeading(parser.getValue(params2, heading));
			location.setLastLat(parser.getValue(params2, lastLat));
			location.setLastLon(parser.getValue(params2, lastLon));
			location.setLastPositionDateTime(parser.getValue(params2,lastPositionDateTime));
			location.setRouteId(parser.getValue(params2, routeId));
			location.setRouteNum(parser.getValue(params2, routeNum));
			location.setSpeed(parser.getValue(params2, speed));
			location.setTimestamp(parser.getValue(params2, timestamp));
			location.setVehicleId(parser.getValue(params2, vehicleId));
			location.setVehiclePositionDateTime(parser.getValue(params2,vehiclePositionDateTime));
			locations.add(location);
		}
		return locations;
	}
}
