package com.calmezo.wmb.util.local;

/**
 * The vehicle and times of a transit step: vehicle type (BUS, SUBWAY, ...) and name ("Bus"), the
 * line's number and colour ("#rrggbb"), and arrival and departure times as display text.
 */
public class TransitDetailsAbstract {

	private String vehicleType;
	private String vehicleName;
	private String vehicleNumber;
	private String color;
	/**
	 * Arrival and departure are display text, so ordering or comparing them needs parsing first.
	 */
	private String arrivalTime;
	private String departureTime;

	/**
	 * Arrival comes before departure here, and all six are Strings, so swapped arguments still
	 * compile.
	 */
	public TransitDetailsAbstract(String vehicleType, String vehicleName, String vehicleNumber,
			String color, String arrivalTime, String departureTime) {
		this.vehicleType = vehicleType;
		this.vehicleName = vehicleName;
		this.vehicleNumber = vehicleNumber;
		this.color = color;
		this.arrivalTime = arrivalTime;
		this.departureTime = departureTime;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public String getColor() {
		return color;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

}
