/*
 * Exercises ProductDao directly on the Robolectric application, with no screen: rows are added,
 * looked up by good, colour and size, updated, removed and cleared.
 */
package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Product;

/** The guest's bag, kept in the local SQLite table through ProductDao. */
@RunWith(RobolectricTestRunner.class)
public class GuestBagTest {

	/**
	 * Only id, colour, size and quantity vary between calls, so the lines differ only in the
	 * values the table tells them apart by.
	 */
	private static Product product(int id, int colorId, int sizeId, int num) {
		Product pro = new Product();
		pro.setId(id);
		pro.setProductName("Coat " + id);
		pro.setInitialPrice(1299.5f);
		pro.setCurrentPrice(999f);
		pro.setColor("Red");
		pro.setColor_id(colorId);
		pro.setSize("M");
		pro.setSize_id(sizeId);
		pro.setNum(num);
		pro.setImgurl("img/g1.png");
		return pro;
	}

	@Test
	public void addFindUpdateRemoveAndClear() {
		ProductDao dao = new ProductDao(RuntimeEnvironment.getApplication());
		dao.addProduct(product(7, 1, 2, 1));
		// The same good in another colour is another line of the bag.
		dao.addProduct(product(7, 3, 2, 2));
		// hasTheSameProduct returns the stored quantity for the good, colour and size, and -1 when
		// none matches, as size 9 shows.
		assertEquals(1, dao.hasTheSameProduct(7, 1, 2));
		assertEquals(2, dao.hasTheSameProduct(7, 3, 2));
		assertEquals(-1, dao.hasTheSameProduct(7, 1, 9));

		// updateProductNum reports one row changed and sets quantity 4 on the line found by good,
		// colour and size.
		assertEquals(1, dao.updateProductNum(product(7, 1, 2, 4)));
		assertEquals(4, dao.hasTheSameProduct(7, 1, 2));
		ArrayList<Product> bag = dao.getProducts();
		assertEquals(2, bag.size());
		assertEquals(1299.5f, bag.get(0).getInitialPrice(), 0f);

		// The quantity of the product passed has no part in the match: 0 still removes the
		// colour-3 line.
		assertEquals(1, dao.removeProduct(product(7, 3, 2, 0)));
		assertEquals(1, dao.getProducts().size());
		dao.removeAll();
		assertEquals(0, dao.getProducts().size());
	}
}
