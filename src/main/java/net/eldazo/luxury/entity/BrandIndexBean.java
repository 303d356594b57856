/*
 * Pairs a brand index label with an int position, both set in the constructor and changeable
 * through setters.
 */
package net.eldazo.luxury.entity;

public class BrandIndexBean {
	//品牌索引的名字 如A,B
	private String indexName;
	//品牌索引的位置 如0,23
	private int indexPosition;
	public BrandIndexBean(String indexName, int indexPosition) {
		super();
		this.indexName = indexName;
		this.indexPosition = indexPosition;
	}
	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	public int getIndexPosition() {
		return indexPosition;
	}
	public void setIndexPosition(int indexPosition) {
		this.indexPosition = indexPosition;
	}
}
