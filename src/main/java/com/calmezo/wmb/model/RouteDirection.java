package com.calmezo.wmb.model;

/**
 * Model for one direction (stored lower-case) of route rt.
 */
public class RouteDirection {

	private Long id;
	private String rt;
	/**
	 * Kept lower-case, so an equals() match against it needs the lower-case form.
	 */
	private String dir;

	public void setId(Long id) {
		this.id = id;
	}

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

}
