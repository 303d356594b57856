/*
 * Groups a list of brand details under one index key, with an empty constructor for setter use and
 * one that sets both fields; the list reference is stored as given.
 */
package net.eldazo.luxury.entity;

import java.util.List;

public class Brand {
	//品牌索引
	private String productIndex;
	//该索引下的品牌
	private List<BrandDetail> detail;
	public Brand(){}
	public Brand(String productIndex,List<BrandDetail> detail){
		this.productIndex=productIndex;
		this.detail=detail;
	}
	public String getProductIndex() {
		return productIndex;
	}
	public void setProductIndex(String productIndex) {
		this.productIndex = productIndex;
	}
	public List<BrandDetail> getDetail() {
		return detail;
	}
	public void setDetail(List<BrandDetail> detail) {
		this.detail = detail;
	}
}
