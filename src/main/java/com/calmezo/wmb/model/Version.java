package com.calmezo.wmb.model;

/**
 * Model holding the data version id the app last loaded.
 */
public class Version {

	private Long id;
	/**
	 * Text as loaded, so any newer-or-older check must parse it.
	 */
	private String versionId;

	public void setId(Long id) {
		this.id = id;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

}
