package com.calmezo.wmb.model;

/**
 * Model for the fare and the averages the trip cost is worked out from, all kept as text.
 */
public class FareData {

	private Long id;
	/**
	 * All values are text, so any cost arithmetic must parse them first, and each must hold a
	 * number.
	 */
	private String fare;
	private String mpgAvg;
	private String fuelAvg;
	private String reimbursement;

	public void setId(Long id) {
		this.id = id;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getMpgAvg() {
		return mpgAvg;
	}

	public void setMpgAvg(String mpgAvg) {
		this.mpgAvg = mpgAvg;
	}

	public String getFuelAvg() {
		return fuelAvg;
	}

	public void setFuelAvg(String fuelAvg) {
		this.fuelAvg = fuelAvg;
	}

	public String getReimbursement() {
		return reimbursement;
	}

	public void setReimbursement(String reimbursement) {
		this.reimbursement = reimbursement;
	}

}
