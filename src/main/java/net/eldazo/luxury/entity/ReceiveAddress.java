/*
 * Mutable, serializable holder of one delivery address: contact name, phone, email, region and
 * street address, plus the public isCheck flag that marks the default address.
 */
package net.eldazo.luxury.entity;

import java.io.Serializable;

/**
 * A delivery address of the user; isCheck marks the default one.
 */
public class ReceiveAddress implements Serializable {
	/**
	 * Kept fixed so that serialized copies still read back after compatible changes to the fields;
	 * changing it makes older serialized forms fail to read.
	 */
	private static final long serialVersionUID = 1L;
	//默认地址
	public boolean isCheck;
	private int id;
	private String name;
	private String phoneNum;
	private String email;
	//省市区
	private String area;
	//详细地址
	private String address;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
