/*
 * Mutable holder of one colour of a good: its id and name, the ids and names of its sizes, all of
 * its sizes, the sizes out of stock and the index of the first size in stock, each set through its
 * own setter.
 */
package net.eldazo.luxury.entity;

import java.util.ArrayList;

/**
 * A colour of a good with its sizes; firstsize is the index of the first size in stock, -1 if none.
 */
public class Color {
	private int id;
	private String color;
	private int[] sizeids;
	private ArrayList<String> sizes;
	private ArrayList<String> allsizes;
	//缺货的尺码
	private ArrayList<String> no_sizes;
	/**
	 * Starts at -1, so a colour whose firstsize is never set reads as having no size in stock.
	 */
	private int firstsize = -1;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int[] getSizeids() {
		return sizeids;
	}
	public void setSizeids(int[] sizeids) {
		this.sizeids = sizeids;
	}
	public void setSizes(ArrayList<String> sizes) {
		this.sizes = sizes;
	}
	public ArrayList<String> getAllsizes() {
		return allsizes;
	}
	public void setAllsizes(ArrayList<String> allsizes) {
		this.allsizes = allsizes;
	}
	public ArrayList<String> getNo_sizes() {
		return no_sizes;
	}
	public void setNo_sizes(ArrayList<String> no_sizes) {
		this.no_sizes = no_sizes;
	}
	public int getFirstsize() {
		return firstsize;
	}
	public void setFirstsize(int firstsize) {
		this.firstsize = firstsize;
	}
}
