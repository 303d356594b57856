package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import net.eldazo.luxury.activity.*;
import net.eldazo.luxury.entity.Product;

/** Browsing the shop: the lists of goods, shows, brands and the searches, from the home page on. */
@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {

	private static final String NO_MORE = "没有更多数据了";

	private static int count(Activity screen, int list) {
		AbsListView view = (AbsListView) screen.findViewById(list);
		// -1 before the adapter is set, so waiting for 0 rows cannot pass on a list not yet
		// loaded.
		return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
	}

	private static void waitCount(final Activity screen, final int list, final int n) {
		Steps.waitFor(() -> count(screen, list) == n);
	}

	/** Scrolls the list's scroll view up and down to its bottom, as a user's swipe would. */
	private static void bottom(Activity screen, int scroll) {
		ScrollView view = (ScrollView) screen.findViewById(scroll);
		// Back to the top first: scrollTo to the offset it already has reports no scroll, so a
		// second bottom would not be seen.
		view.scrollTo(0, 0);
		// The content's full height is past the end; ScrollView clamps it to the bottom.
		view.scrollTo(0, view.getChildAt(0).getMeasuredHeight());
		Steps.idle();
	}

	/** Pages to the end: each bottom brings the next page, the last says there is no more. */
	private static void pages(Activity screen, int list, int scroll, int... sizes) {
		// The sizes are running totals: 8, 16, 20 means pages of 8, 8 and 4.
		waitCount(screen, list, sizes[0]);
		for (int i = 1; i < sizes.length; i++) {
			bottom(screen, scroll);
			waitCount(screen, list, sizes[i]);
		}
		// Cleared so the toast waited for is this bottom's.
		ShadowToast.reset();
		bottom(screen, scroll);
		Steps.waitFor(() -> NO_MORE.equals(toast()));
		// No more requests once the end was reached.
		ShadowToast.reset();
		// A bottom after the end must ask for nothing: no loading view and, after the wait, no
		// toast.
		bottom(screen, scroll);
		assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
		try {
			// Time for any answer from off the main thread to arrive before idling.
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		Steps.idle();
		assertNull(toast());
	}

	/** The screen's filter button: its pop-up lists this many categories; the one in this row is chosen. */
	private static <T extends Activity> T filter(Activity screen, int button, final int categories, int row, Class<T> filtered) {
		Steps.tap(screen, button);
		final View menu = popup(screen);
		final ListView list = (ListView) menu.findViewById(R.id.categorys);
		// The exact count, so a partly loaded list is not picked from.
		Steps.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == categories);
		pickRow(list, row);
		// Confirm closes the pop-up and opens the filtered screen.
		menu.findViewById(R.id.queding).performClick();
		return Steps.next(screen, filtered);
	}

	@Test
	public void newGoodsPageAndFilterByCategory() {
		NewProductActivity goods = menu(home(2), R.id.xinpin, NewProductActivity.class);
		pages(goods, R.id.xinpin, R.id.xinpin_scrollView, 8, 16, 20);

		NewProductFiltActivity filtered = filter(goods, R.id.ic_title_leibie, 3, 1, NewProductFiltActivity.class);
		// The title is the new-goods title with the chosen category's name after it.
		assertEquals(goods.getString(R.string.xinpintitle) + "服装", text(filtered, R.id.title));
		pages(filtered, R.id.xinpin, R.id.scrollView, 6);
	}

	@Test
	public void allCategoriesFilterAndSecondLevel() {
		AllCategoryFiltActivity bags = firstCategory();
		assertEquals("包袋", text(bags, R.id.title));
		pages(bags, R.id.fenlei, R.id.scrollView, 8, 10);

		AllCategoryFiltActivity shoulder = filter(bags, R.id.ic_title_shaixuan, 2, 1, AllCategoryFiltActivity.class);
		// The filter button is hidden on the second level.
		assertEquals(View.INVISIBLE, shoulder.findViewById(R.id.ic_title_shaixuan).getVisibility());
		pages(shoulder, R.id.fenlei, R.id.scrollView, 5);
	}

	@Test
	public void saleGoodsPageToTheEnd() {
		SaleOffActivity sale = menu(home(2), R.id.zhuanti, SaleOffActivity.class);
		pages(sale, R.id.fenlei, R.id.scrollView, 8, 16);
	}

	/** The categories, from the home page; the first one opened. */
	private static AllCategoryFiltActivity firstCategory() {
		HomePageActivity home = home(2);
		Steps.tap(home, R.id.category);
		AllCategoryActivity all = Steps.next(home, AllCategoryActivity.class);
		waitCount(all, R.id.quanbufenlei, 3);
		pickRow(all, R.id.quanbufenlei, 0);
		return Steps.next(all, AllCategoryFiltActivity.class);
	}

	/** The shows, from the new goods' menu; the first one opened. */
	private static SubjectDetailActivity firstShow() {
		NewProductActivity goods = menu(home(2), R.id.xinpin, NewProductActivity.class);
		Steps.tap(goods, R.id.ic_title_menu);
		tapEntry(popup(goods), R.id.zhuanti);
		SubjectActivity shows = Steps.next(goods, SubjectActivity.class);
		waitCount(shows, R.id.zhuanti, 3);
		ListView list = (ListView) shows.findViewById(R.id.zhuanti);
		// The tap goes to the picture in the row, not the row itself.
		list.getAdapter().getView(0, null, list).findViewById(R.id.subject_img).performClick();
		return Steps.next(shows, SubjectDetailActivity.class);
	}

	/** The brand found by "aur" in the search screen, opened. */
	private static BrandDetailActivity searchedBrand(SearchResultActivity search) {
		type(search, R.id.searchEditText, "aur");
		waitCount(search, R.id.search_result, 1);
		pickRow(search, R.id.search_result, 0);
		return Steps.next(search, BrandDetailActivity.class);
	}

	@Test
	public void showsAndAShowsGoods() {
		SubjectDetailActivity show = firstShow();
		assertEquals("冬季新装", text(show, R.id.title_name));
		pages(show, R.id.zhuanti, R.id.zhuanti_scrollView, 8, 9);
	}

	@Test
	public void brandIndexSearchAndABrandsGoods() {
		HomePageActivity home = home(2);
		Steps.tap(home, R.id.az);
		PinnedSectionMainActivity brands = Steps.next(home, PinnedSectionMainActivity.class);
		// One pinned letter before each group: A B C D E M, six brands.
		waitCount(brands, R.id.listview, 12);
		ListView letters = (ListView) brands.findViewById(R.id.index_listview);
		assertEquals(6, letters.getAdapter().getCount());
		// The last letter and then the last row: that letter's brand.
		pickRow(letters, 5);
		ListView all = (ListView) brands.findViewById(R.id.listview);
		pickRow(all, 11);
		BrandDetailActivity brand = Steps.next(brands, BrandDetailActivity.class);
		pages(brand, R.id.pinpai, R.id.pinpai_scrollView, 5);
		assertEquals("都会风格的外套与包袋。", text(brand, R.id.pinpai_detail));

		type(brands, R.id.searchEditText, "mont");
		waitCount(brands, R.id.search_result, 2);
		assertEquals(View.VISIBLE, brands.findViewById(R.id.search_result).getVisibility());
		pickRow(brands, R.id.search_result, 0);
		Steps.next(brands, BrandDetailActivity.class);
		// Clearing the box brings the index back.
		type(brands, R.id.searchEditText, "");
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.INVISIBLE, brands.findViewById(R.id.search_result).getVisibility());
	}

	@Test
	public void searchBrandsByNameAndGoodsByKey() {
		SearchResultActivity search = search(home(2));
		waitCount(searchedBrand(search), R.id.pinpai, 5);

		SearchProductActivity found = searchGoods(search, "aur");
		pages(found, R.id.fenlei, R.id.scrollView, 5);
		assertEquals(View.GONE, found.findViewById(R.id.tishi).getVisibility());
	}

	@Test
	public void searchesThatFindNothingAndAnEmptySearch() {
		final SearchResultActivity search = search(home(2));
		type(search, R.id.searchEditText, "zzz");
		// No match: the result list is empty and the result layout shown.
		Steps.waitFor(() -> count(search, R.id.search_result) == 0 && search.findViewById(R.id.result_lay).getVisibility() == View.VISIBLE);
		for (String key : new String[] { "zzz", "" }) {
			final SearchProductActivity found = searchGoods(search, key);
			// Both a key that finds nothing and an empty key open the goods search with the key
			// passed through unchanged.
			assertEquals(key, found.getIntent().getStringExtra("searchKey"));
			Steps.waitFor(() -> found.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, found.findViewById(R.id.scrollView).getVisibility());
		}
	}

	/** Does the step with the network down (the app pointed at a dead port); waits for its error toast. */
	private static void networkDown(Activity screen, Runnable step) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		String url = app.httpurl;
		// Nothing listens on port 1 here, so each request fails and shows the error toast.
		app.httpurl = "http://127.0.0.1:1/app/index.php";
		ShadowToast.reset();
		step.run();
		// Exactly one toast: the step made one failed request.
		Steps.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(screen.getString(R.string.onreserror), toast());
		app.httpurl = url;
	}

	/** The filter pop-up's categories can't load; its confirm then only closes it. */
	private static void confirmUnloaded(final Activity screen, int button) {
		networkDown(screen, () -> Steps.tap(screen, button));
		// The pop-up stays open after the error; its confirm is still tapped.
		popup(screen).findViewById(R.id.queding).performClick();
		Steps.idle();
		// No screen was started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void filterWithNoCategoriesOnlyCloses() {
		confirmUnloaded(menu(home(2), R.id.xinpin, NewProductActivity.class), R.id.ic_title_leibie);
		confirmUnloaded(firstCategory(), R.id.ic_title_shaixuan);
	}

	@Test
	public void aLateAnswerForClearedTextAndAKeysPressAndRelease() throws Exception {
		SearchResultActivity search = search(home(2));
		EditText box = (EditText) search.findViewById(R.id.searchEditText);
		box.setText("aur");
		// The answer for "aur" comes in only after the box was cleared: the brands stay hidden.
		Thread.sleep(1000);
		type(search, R.id.searchEditText, "");
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_result).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.result_lay).getVisibility());
		// A keyboard's Enter, pressed and released, searches once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Down and up make one search, not two.
		started(search, SearchProductActivity.class);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** A next page that fails hides the loading view, and the next bottom asks for it again; then pages to the end. */
	private static void pageFailsOnce(final Activity screen, int list, final int scroll, int... sizes) {
		waitCount(screen, list, sizes[0]);
		// The failed page adds nothing, so pages() below starts from the same first count.
		networkDown(screen, () -> bottom(screen, scroll));
		assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
		pages(screen, list, scroll, sizes);
	}

	/** A sort tab tapped and the bottom reached before the sort's first page is in: that page alone, then paging from it. */
	private static void bottomBeforeSort(Activity screen, int tab, int list, int scroll, int... sizes) {
		// The sort tab and the bottom with no idle between, so the bottom comes before the sort's
		// first page is in.
		screen.findViewById(tab).performClick();
		bottom(screen, scroll);
		// The answers come in before the list is counted.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		Steps.idle();
		// pages() expects the first page's count first: the early bottom did not add a page of its
		// own.
		pages(screen, list, scroll, sizes);
	}

	@Test
	public void categoryGoodsAfterANetworkErrorAndAnEarlyBottom() {
		AllCategoryFiltActivity bags = firstCategory();
		pageFailsOnce(bags, R.id.fenlei, R.id.scrollView, 8, 10);
		bottomBeforeSort(bags, R.id.renqi, R.id.fenlei, R.id.scrollView, 8, 10);
	}

	@Test
	public void saleGoodsAfterANetworkErrorAndAnEarlyBottom() {
		SaleOffActivity sale = menu(home(2), R.id.zhuanti, SaleOffActivity.class);
		pageFailsOnce(sale, R.id.fenlei, R.id.scrollView, 8, 16);
		bottomBeforeSort(sale, R.id.jiage, R.id.fenlei, R.id.scrollView, 8, 16);
	}

	@Test
	public void searchedBrandAndGoodsAfterANetworkError() {
		SearchResultActivity search = search(home(2));
		pageFailsOnce(searchedBrand(search), R.id.pinpai, R.id.pinpai_scrollView, 5);

		SearchProductActivity found = searchGoods(search, "aur");
		pageFailsOnce(found, R.id.fenlei, R.id.scrollView, 5);
		bottomBeforeSort(found, R.id.jiage, R.id.fenlei, R.id.scrollView, 5);
	}

	/** Whether the grid shows each good once. */
	private static boolean once(Activity screen, int list) {
		Adapter goods = ((AbsListView) screen.findViewById(list)).getAdapter();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < goods.getCount(); i++)
			names.add(((Product) goods.getItem(i)).getProductName());
		// Fewer names than rows means a good is shown twice; two goods sharing a name count as a
		// repeat too.
		return names.size() == goods.getCount();
	}

	/** A sort tab whose first page fails, then the bottom: that first page is asked for again. */
	private static void sortFailsThenBottom(final Activity screen, final int tab, int scroll) {
		ShadowToast.reset();
		networkDown(screen, () -> Steps.tap(screen, tab));
		ShadowToast.reset();
		bottom(screen, scroll);
		// The retried page is answered: the loading view goes and no toast is shown, neither an
		// error nor the end.
		Steps.waitFor(() -> !shown(screen, R.id.loading));
		assertNull(toast());
	}

	/** A page that failed is asked for again at the next bottom: a later page, and a sort's first page. */
	@Test
	public void newGoodsPagesAfterNetworkErrors() {
		NewProductActivity goods = menu(home(2), R.id.xinpin, NewProductActivity.class);
		pageFailsOnce(goods, R.id.xinpin, R.id.xinpin_scrollView, 8, 16, 20);
		sortFailsThenBottom(goods, R.id.renqi, R.id.xinpin_scrollView);
		// The retried first page replaces the list instead of being added to it.
		assertTrue(once(goods, R.id.xinpin));
	}

	@Test
	public void filteredNewGoodsPagesAfterNetworkErrors() {
		NewProductActivity goods = menu(home(2), R.id.xinpin, NewProductActivity.class);
		NewProductFiltActivity filtered = filter(goods, R.id.ic_title_leibie, 3, 1, NewProductFiltActivity.class);
		pageFailsOnce(filtered, R.id.xinpin, R.id.scrollView, 6);
		sortFailsThenBottom(filtered, R.id.jiage, R.id.scrollView);
		// The filtered set is one page of 6, so the retry still gives 6, not 12.
		assertEquals(6, count(filtered, R.id.xinpin));
	}

	@Test
	public void aShowsGoodsPagesAfterNetworkErrors() {
		SubjectDetailActivity show = firstShow();
		pageFailsOnce(show, R.id.zhuanti, R.id.zhuanti_scrollView, 8, 9);
		sortFailsThenBottom(show, R.id.jiage, R.id.zhuanti_scrollView);
		assertTrue(once(show, R.id.zhuanti));
	}
}
