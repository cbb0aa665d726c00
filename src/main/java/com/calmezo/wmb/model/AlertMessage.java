package com.calmezo.wmb.model;

/**
 * Model for a pushed alert message and the time it arrived.
 */
public class AlertMessage {

	/**
	 * Both values are stored as given, the date as text.
	 */
	private String alertMessage;
	private String messageDate;

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

}
