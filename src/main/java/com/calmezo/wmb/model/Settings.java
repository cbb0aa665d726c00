package com.calmezo.wmb.model;

/**
 * Model for the user's settings; each value is "yes" or "no".
 */
public class Settings {

	private Long id;
	/**
	 * Both hold the text "yes" or "no", not booleans; an unset value is null.
	 */
	private String alertSetting;
	private String gpsSetting;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAlertSetting() {
		return alertSetting;
	}

	public void setAlertSetting(String alertSetting) {
		this.alertSetting = alertSetting;
	}

	public String getGpsSetting() {
		return gpsSetting;
	}

	public void setGpsSetting(String gpsSetting) {
		this.gpsSetting = gpsSetting;
	}

}
