/*
 * Plain holder for one recommendation entry. Its fields match the keys of a recommend2 entry
 * (type, details, packageName, version, url, desc), and needShow is a flag kept beside them for
 * whichever code decides to display the entry.
 */
package org.talvavex.android.scgf.lib;

/**
 * One recommended app or page from the online parameters, and whether it still needs showing.
 */
public class RecommendInfo {
	private String type;
	private String details;
	private String packageName;
	/**
	 * An int, as in the numeric version field of a recommend2 entry.
	 */
	private int version;
	private String url;
	private String desc;
	/**
	 * False until set.
	 */
	private boolean needShow;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isNeedShow() {
		return needShow;
	}

	public void setNeedShow(boolean needShow) {
		this.needShow = needShow;
	}
}
