/*
 * Mutable holder of an order: its id and number, the time it was placed, its payment and closed
 * states as one-letter strings, the seconds left to pay and the goods in it.
 */
package net.eldazo.luxury.entity;

import java.util.ArrayList;

/**
 * An order with its payment state and its goods.
 */
public class Order {
	private int id;
	//订单号
	private String orderNum;
	//下单时间
	private String order_date;
	//N 未付款，Y 已付款，L 已过期
	private String isPay;
	//剩余付款秒数
	private int losetime;
	//Y 已关闭
	private String isClose;
	private ArrayList<Product> products;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrder_date() {
		return order_date;
	}
	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}
	public String getIsPay() {
		return isPay;
	}
	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}
	/**
	 * The value is a count of seconds; an order whose time left was never set reads 0, the int
	 * default.
	 */
	public int getLosetime() {
		return losetime;
	}
	public void setLosetime(int losetime) {
		this.losetime = losetime;
	}
	public String getIsClose() {
		return isClose;
	}
	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}
	/**
	 * Returns the list held, not a copy, so changes made by the caller show in this order.
	 */
	public ArrayList<Product> getProducts() {
		return products;
	}
	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}
}
