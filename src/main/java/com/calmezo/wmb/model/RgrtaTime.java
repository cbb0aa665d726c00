/*
 * Holds a single string field, tm, with plain getter and setter.
 */
package com.calmezo.wmb.model;

public class RgrtaTime {

	private String tm;

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

}
