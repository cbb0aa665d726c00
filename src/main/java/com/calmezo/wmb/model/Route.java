package com.calmezo.wmb.model;

/**
 * Model for one route: its key rt, number rtnum, name rtnm, and the direction of a favourite.
 */
public class Route {

	private Long id;
	/**
	 * rt is the key that FavoritesActivity matches stops against; rtnum is what it passes on as
	 * routeNum.
	 */
	private String rt;
	private String rtnum;
	private String rtnm;
	/**
	 * Filled for a favourite route; it stays null unless set.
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

	public String getRtnum() {
		return rtnum;
	}

	public void setRtnum(String rtnum) {
		this.rtnum = rtnum;
	}

	public String getRtnm() {
		return rtnm;
	}

	public void setRtnm(String rtnm) {
		this.rtnm = rtnm;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

}
