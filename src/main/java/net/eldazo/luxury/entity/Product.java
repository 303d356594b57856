/*
 * Mutable holder of one good as the lists show it: name, brand, picture path, prices, the chosen
 * colour and size with their ids, quantity, stock, whether it is out of stock and the parcel
 * carrying it. isCheck is a public field with no accessors, so screens set and read it directly;
 * every other field goes through a getter and a setter.
 */
package net.eldazo.luxury.entity;

/**
 * A good as lists, the bag, orders and the wish list show it; colour and size are the chosen ones.
 */
public class Product {
	//在购物袋中是否选中
	public boolean isCheck;
	//商品id
	private int id;
	//商品名称
	private String productName;
	//品牌
	private String brand;
	//图片路径
	private String imgurl;
	//原价，0表示没有原价
	private float initialPrice;
	//现价
	private float currentPrice;
	//颜色
	private String color;
	/**
	 * Id of the chosen colour, kept beside its display name in color; the two are set separately,
	 * so nothing here keeps them in step.
	 */
	private int color_id;
	//尺码
	private String size;
	/**
	 * Id of the chosen size, paired with size the same way color_id is paired with color.
	 */
	private int size_id;
	//数量
	private int num;
	//库存
	private int inventory;
	//是否缺货
	private boolean outOfStock;
	//物流
	private Express express;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public float getInitialPrice() {
		return initialPrice;
	}
	public void setInitialPrice(float initialPrice) {
		this.initialPrice = initialPrice;
	}
	public float getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int getColor_id() {
		return color_id;
	}
	public void setColor_id(int color_id) {
		this.color_id = color_id;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public int getSize_id() {
		return size_id;
	}
	public void setSize_id(int size_id) {
		this.size_id = size_id;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getInventory() {
		return inventory;
	}
	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
	public boolean isOutOfStock() {
		return outOfStock;
	}
	public void setOutOfStock(boolean outOfStock) {
		this.outOfStock = outOfStock;
	}
	/**
	 * Returns the Express object held, or null when none was set.
	 */
	public Express getExpress() {
		return express;
	}
	public void setExpress(Express express) {
		this.express = express;
	}
}
