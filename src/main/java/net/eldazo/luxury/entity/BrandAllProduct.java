package net.eldazo.luxury.entity;

/**
 * One row of the A-Z brand list: a header of an index letter (type 1) or a brand under it (type 0).
 */
public class BrandAllProduct {
	//品牌索引
	private String productIndex;
	//1 索引标题，0 品牌
	private int type;
	private String pName;
	/**
	 * PinnedSectionAdapter returns pId as the item id of every row, headers included.
	 */
	private int pId;
	/**
	 * There are no setters, so a row is fixed once built.
	 */
	public BrandAllProduct(String productIndex, int type, String pName, int pId) {
		this.productIndex = productIndex;
		this.type = type;
		this.pName = pName;
		this.pId = pId;
	}
	public String getProductIndex() {
		return productIndex;
	}
	public int getType() {
		return type;
	}
	public String getpName() {
		return pName;
	}
	public int getpId() {
		return pId;
	}
}
