package net.eldazo.luxury.entity;

/**
 * A category with the names of its sub-categories, each followed by a space.
 */
public class CategoryItem {
	/**
	 * CategoryItemAdapter returns this as the grid's item id.
	 */
	private int id;
	private String categoryName;
	//子分类
	private String details;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * Shown as it is; the trailing spaces are what separate the names.
	 */
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
}
