/*
 * Fetches arrival and departure predictions for one stop and maps each arrivalAndDeparture element
 * into a Prediction. The two overloads build different request URLs and read the timestamp
 * differently. The first takes currentTime once from the response element and filters entries
 * through Utility.validate, while the second reads a timestamp inside each entry and keeps every
 * entry. Both return a new list, empty when no document is parsed, and print diagnostics to
 * standard output.
 */
package com.calmezo.wmb.util.parser;

import android.net.Uri;

import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PredictionParser {
	
	static final String arrivalAndDeparture = "arrivalAndDeparture";
	static final String predictedArrivalTime = "predictedArrivalTime";
	static final String timestamp = "currentTime";
	static final String vehicleId = "vehicleId";
	static final String routeId = "routeId";
	static final String stopId = "stopId";
	static final String lat ="lat";
	static final String lon="lon";
	static final String routeShortName ="routeShortName";
	/**
	 * Unlike the other tag names here this one is capitalised, and only the single-argument
	 * overload reads it.
	 */
	static final String stopName = "StopName";
	
	/**
	 * requestFullList is unboxed, so it must not be null; true adds a window of 15 minutes before
	 * now, while the 45 minutes after is requested either way.
	 */
	public List<Prediction> parsePredictions(String stopID, Boolean requestFullList){
		
		  System.out.println("PredictionParser................."+stopID);
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("arrivals-and-departures-for-stop/");
		apiBuffer.append(stopID);
		apiBuffer.append(".xml");
		apiBuffer.append("?key=YOUR_API_KEY");
		if (requestFullList) { 
			apiBuffer.append("&minutesBefore=15");
		}
		apiBuffer.append("&minutesAfter=45");
		
		
		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString(), Uri.encode(stopID)));
		
		     System.out.println("URL : " + String.format(apiBuffer.toString(), Uri.encode(stopID)));
         
         
	    
		Document doc = parser.getDomElement(xmlString);
		NodeList params = null;
		if (doc != null) {
			params = doc.getElementsByTagName("response");
		}
		String apiTimeStamp = "";
		if (params != null){ 
			// One currentTime, taken from the first response element, is shared by every
			// prediction of this call.
			Element list = (Element) params.item(0);
			apiTimeStamp = parser.getValue(list, timestamp);
		}
		if (doc != null) {
			// params is reused: it now holds the arrival entries, and stays null when no document
			// was parsed.
			params = doc.getElementsByTagName(arrivalAndDeparture);
		}
		List<Prediction> predictions = new ArrayList<Prediction>();
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				Element predict = (Element) params.item(i);
				Prediction prediction = new Prediction();
				prediction.setEta(parser.getValue(predict, predictedArrivalTime));
				prediction.setRouteId(parser.getValue(predict, "routeId"));
				prediction.setRouteShortName(parser.getValue(predict, routeShortName));
				prediction.setStopId(parser.getValue(predict, stopId));
				prediction.setTimestamp(apiTimeStamp);
				prediction.setVehicleId(parser.getValue(predict, "vehicleId"));
				
				// Lat and lon are read from inside each arrival entry and stored as the
				// prediction's last known position.
				prediction.setLastLat(parser.getValue(predict, "lat"));
				prediction.setLastLon(parser.getValue(predict, "lon"));
				
				// An entry is dropped when Utility.validate rejects its ETA or the shared
				// timestamp, so a rejected currentTime drops every entry and the list comes back
				// empty.
				if (!Utility.validate(prediction.getEta()) || !Utility.validate(prediction.getTimestamp())) { continue; }
				predictions.add(prediction);
			}
		}
		
		   System.out.println("predictions.size :::::::::: "+predictions.size());
		  for (Prediction prediction : predictions) {
			  System.out.println("ETA :: "+prediction.getEta());
			  System.out.println("RouteId :: "+prediction.getRouteId());
			  System.out.println("StopId :: "+prediction.getStopId());
			  System.out.println("getTimestamp :: "+prediction.getTimestamp());
			  System.out.println("getVehicleId :: "+prediction.getVehicleId());
			  System.out.println("prediction1.getLastLat() :: "+prediction.getLastLat());
			  System.out.println("prediction1.getLastLon() :: "+prediction.getLastLon());
		}
		  System.out.println("end of ppppppppppppppppppppp");
		return predictions;
	}
	
	/**
	 * In the single-argument variant the URL-encoded stop id fills the %s in the path, and main=1
	 * is sent instead of a minutes window.
	 */
	public List<Prediction> parsePredictions(String stopID){
		System.out.println("PredictionParser................."+stopID);
		XMLParser parser = new XMLParser();
		StringBuffer apiBuffer = new StringBuffer();

		apiBuffer.append("http://transit-api.example/api/api/where/");
		apiBuffer.append("arrivals-and-departures-for-stop/%s.xml");
		apiBuffer.append("?key=YOUR_API_KEY");
		apiBuffer.append("&main=1");

		String xmlString = parser.getXmlFromUrl(String.format(apiBuffer.toString(), Uri.encode(stopID)));
		
		  System.out.println("URL : " + String.format(apiBuffer.toString(), Uri.encode(stopID)));
          System.out.println("xml : " + xmlString);   
        
		Document doc = parser.getDomElement(xmlString);
		NodeList params = null;
		if (doc != null) {
			params = doc.getElementsByTagName(arrivalAndDeparture);
		}
		List<Prediction> predictions = new ArrayList<Prediction>();
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++) {
				Element predict = (Element) params.item(i);
				Prediction prediction = new Prediction();
				prediction.setEta(parser.getValue(predict, predictedArrivalTime));
				prediction.setRouteId(parser.getValue(predict, routeId));
				prediction.setStopId(parser.getValue(predict, stopId));
				prediction.setStopName(parser.getValue(predict, stopName));				
				// Here currentTime is looked up inside each arrival entry rather than once from
				// the response, and no entry is filtered out.
				prediction.setTimestamp(parser.getValue(predict, timestamp));
				prediction.setVehicleId(parser.getValue(predict, vehicleId));

				predictions.add(prediction);
			}
		}		
		System.out.println("predictions.size() : " + predictions.size());
		return predictions;
	}
}
