package com.calmezo.wmb.model;

/**
 * Model for the More Info page's HTML and the date it was fetched.
 */
public class MoreInformation {

	private Long id;
	private String information;
	/**
	 * The fetch date is text, so comparing it needs a parse with the pattern it was written in.
	 */
	private String informationDate;

	public void setId(Long id) {
		this.id = id;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getInformationDate() {
		return informationDate;
	}

	public void setInformationDate(String informationDate) {
		this.informationDate = informationDate;
	}

}
