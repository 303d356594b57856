package net.eldazo.luxury.gv.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.eldazo.luxury.entity.BrandDetail;
import net.eldazo.luxury.entity.Product;

/**
 * Brand search results given as products (id and brand title), shown like BrandSearchAdapter
 * shows brands.
 */
public class SearchListAdapter extends BrandSearchAdapter {

	public SearchListAdapter(Context context, ArrayList<Product> products) {
		// toBrands is static because super's arguments cannot use the instance, which does not
		// exist yet.
		super(context, toBrands(products));
	}

	/**
	 * Builds a new list, so later changes to products do not reach the adapter; null products
	 * throws NullPointerException.
	 */
	private static ArrayList<BrandDetail> toBrands(ArrayList<Product> products) {
		ArrayList<BrandDetail> brands = new ArrayList<BrandDetail>();
		for (Product pro : products) {
			BrandDetail brand = new BrandDetail();
			brand.setId(pro.getId());
			brand.setName(pro.getBrand());
			brands.add(brand);
		}
		return brands;
	}
}
