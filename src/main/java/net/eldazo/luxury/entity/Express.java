/*
 * Mutable holder of a parcel's carrier name and waybill number, plus the two further strings
 * expressid and expressnum, all read and written through plain getters and setters.
 */
package net.eldazo.luxury.entity;

/**
 * The parcel that carries a good of an order.
 */
public class Express {
	//快递公司
	private String name;
	//运单号
	private String orderNum;
	private String expressid;
	private String expressnum;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getExpressid() {
		return expressid;
	}
	public void setExpressid(String expressid) {
		this.expressid = expressid;
	}
	public String getExpressnum() {
		return expressnum;
	}
	public void setExpressnum(String expressnum) {
		this.expressnum = expressnum;
	}
}
