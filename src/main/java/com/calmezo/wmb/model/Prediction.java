/*
 * Carries one arrival prediction as ten strings, read and written through getters and setters. It
 * flattens them to and from a Parcel so instances can be passed between components. writeToParcel
 * and the private Parcel constructor must keep the same field order, because a Parcel carries
 * values by position only. CREATOR is the entry Android uses to rebuild single instances and
 * arrays.
 */
package com.calmezo.wmb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for one predicted arrival at a stop. eta and timestamp are epoch milliseconds as text;
 * lastLat and lastLon are the bus's position. Parcelable so a list of them can travel in an Intent.
 */
public class Prediction implements Parcelable {

	private String eta;
	private String routeId;
	private String routeShortName;
	private String routeDir;
	private String stopId;
	private String stopName;
	private String timestamp;
	private String vehicleId;
	private String lastLat;
	private String lastLon;

	/**
	 * Android looks this field up by the exact name CREATOR on Parcelable classes, so renaming it
	 * or making it non-static breaks unparcelling.
	 */
	public static final Parcelable.Creator<Prediction> CREATOR = new Parcelable.Creator<Prediction>() {
		public Prediction createFromParcel(Parcel in) {
			return new Prediction(in);
		}

		public Prediction[] newArray(int size) {
			return new Prediction[size];
		}
	};

	/**
	 * Used by code that fills the fields through the setters.
	 */
	public Prediction() {
	}

	/**
	 * Reads in the same order that writeToParcel writes. A new field must be added to both at the
	 * same position, or every later value shifts into the wrong field.
	 */
	private Prediction(Parcel in) {
		eta = in.readString();
		routeId = in.readString();
		routeShortName = in.readString();
		routeDir = in.readString();
		stopId = in.readString();
		stopName = in.readString();
		timestamp = in.readString();
		vehicleId = in.readString();
		lastLat = in.readString();
		lastLon = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so a field that was never set comes back as null after the
		// round trip.
		dest.writeString(eta);
		dest.writeString(routeId);
		dest.writeString(routeShortName);
		dest.writeString(routeDir);
		dest.writeString(stopId);
		dest.writeString(stopName);
		dest.writeString(timestamp);
		dest.writeString(vehicleId);
		dest.writeString(lastLat);
		dest.writeString(lastLon);
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public void setRouteShortName(String routeShortName) {
		this.routeShortName = routeShortName;
	}

	public String getRouteDir() {
		return routeDir;
	}

	public void setRouteDir(String routeDir) {
		this.routeDir = routeDir;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getLastLat() {
		return lastLat;
	}

	public void setLastLat(String lastLat) {
		this.lastLat = lastLat;
	}

	public String getLastLon() {
		return lastLon;
	}

	public void setLastLon(String lastLon) {
		this.lastLon = lastLon;
	}

}
