/*
 * Mutable holder of a return request: its id, order number, contact name and phone, the date it
 * was applied for, its state as text and a checked flag.
 */
package net.eldazo.luxury.entity;

/**
 * A return request with its state.
 */
public class ReturnOrder {
	private int id;
	//订单号
	private String orderNum;
	private String name;
	private String phoneNum;
	private String apply_date;
	//申请中、受理中或已完成
	private String state;
	private boolean isChecked;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getApply_date() {
		return apply_date;
	}
	public void setApply_date(String apply_date) {
		this.apply_date = apply_date;
	}
	public String getState() {
		return state;
	}
	/**
	 * The state is free text; nothing here limits it to the three states named at the field.
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Reads false until setIsChecked is called.
	 */
	public boolean getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
