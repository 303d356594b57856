/*
 * Holds a banner's type and the id it links to, as two strings with getters and setters.
 */
package net.eldazo.luxury.entity;

public class Bannar {
	//banner type
	private String bannarType;
	//banner 链接id
	private String linkId;
	public String getBannarType() {
		return bannarType;
	}
	public void setBannarType(String bannarType) {
		this.bannarType = bannarType;
	}
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
}
