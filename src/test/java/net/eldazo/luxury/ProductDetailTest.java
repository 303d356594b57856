/*
 * Drives a good's detail page through Robolectric as a user would: the page is reached from the
 * home banner, a search result or a good on the home page, and its size, colour, bag and wish
 * buttons are tapped while toasts, counters and the local ProductDao store are checked. The
 * helpers dressFromBanner and opened hand each test a page whose progress bar has turned
 * invisible, so its data is in before any tap. A guest's bag lands in the local database, while a
 * logged-in member's bag leaves it empty. The last test points the application's httpurl at a
 * local HttpServer serving one fixed page, and stops that server afterwards.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.eldazo.luxury.activity.*;
import net.eldazo.luxury.banner.InfiniteLoopViewPager;
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.utils.PreferenceUtils;

/** A good's page: pictures, colours and sizes with stock, the size chart, the bag and the wish list. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/** The home page's first banner, shown at the start, links to the dress (good 203). */
	private static ProductDetailActivity dressFromBanner(final HomePageActivity home) {
		final InfiniteLoopViewPager banner = (InfiniteLoopViewPager) home.findViewById(R.id.viewpager);
		// Without an adapter and at least one laid-out child, the loop below would find nothing to
		// click.
		Steps.waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
		// The page on screen is the child whose left edge equals the pager's scroll offset; at
		// scrollX 0 that is the child at left 0.
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getScrollX())
				banner.getChildAt(i).performClick();
		return opened(home);
	}

	private static ProductDetailActivity opened(Activity from) {
		final ProductDetailActivity detail = Steps.next(from, ProductDetailActivity.class);
		// The invisible progress bar marks the good's data as loaded; taps made earlier would act
		// on an empty page.
		Steps.waitFor(() -> detail.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE);
		return detail;
	}

	@Test
	public void guestPicksColourAndSizeSeesPicturesAndChartAndFillsTheLocalBag() {
		// Clearing the stored bag count and the local products lets the counts below reflect only
		// this test's adds.
		PreferenceUtils.removeKey("bag_num");
		new ProductDao(RuntimeEnvironment.getApplication()).removeAll();
		ProductDetailActivity detail = dressFromBanner(home(2));
		assertEquals("羊绒连衣裙", text(detail, R.id.txt_proName));
		AdapterView<?> sizes = (AdapterView<?>) detail.findViewById(R.id.chima);
		assertEquals(3, sizes.getAdapter().getCount());
		TextView small = (TextView) sizes.getAdapter().getView(0, null, sizes).findViewById(R.id.chima);
		// Size row 0 is drawn in the grey text colour, the row that the tap below does not keep.
		assertEquals(detail.getResources().getColor(R.color.text_color_gray), small.getCurrentTextColor());

		// Size S of the beige one is out of stock: tapping it keeps M, the first size in stock.
		pickRow(detail, R.id.chima, 0);
		Steps.tap(detail, R.id.jiarugouwudai);
		assertEquals(detail.getString(R.string.tjgwdcg), toast());
		// Row 2 is size L; tapping twice stores one line with two pieces, and the second add's
		// toast carries a "+1".
		pickRow(detail, R.id.chima, 2);
		Steps.tap(detail, R.id.jiarugouwudai);
		Steps.tap(detail, R.id.jiarugouwudai);
		assertEquals(detail.getString(R.string.tjgwdcg) + "+1", toast());
		// The counter reads 2 after three pieces (M once, L twice), matching the two stored lines
		// checked below.
		assertEquals("2", text(detail, R.id.txt_gwc_num));
		ArrayList<Product> bag = new ProductDao(detail).getProducts();
		assertEquals("M", bag.get(0).getSize());
		assertEquals(1, bag.get(0).getNum());
		assertEquals("L", bag.get(1).getSize());
		assertEquals(2, bag.get(1).getNum());

		// The blue one has its own pictures; a picture opens the zoom screen.
		pickRow(detail, R.id.yanse, 1);
		final ViewPager pictures = (ViewPager) detail.findViewById(R.id.pager);
		// A new colour loads its own pictures, so the progress bar and the pager's children are
		// awaited again.
		Steps.waitFor(() -> detail.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE && pictures.getChildCount() > 0);
		pictures.getChildAt(0).performClick();
		ZoomImageViewActivity zoom = Steps.next(detail, ZoomImageViewActivity.class);
		assertEquals(2, ((ViewPager) zoom.findViewById(R.id.sc_pager)).getAdapter().getCount());

		Steps.tap(detail, R.id.duizhaobiao);
		WebViewActivity chart = Steps.next(detail, WebViewActivity.class);
		assertEquals(chart.getString(R.string.cmdzb), text(chart, R.id.title));
	}

	@Test
	public void loggingInFromTheWishButtonThenBagAndWishListOnTheServer() {
		String phone = newPhone();
		// Registering and then logging out leaves an account to log in with while the page opens
		// as a guest.
		logout(register(home(2), phone, "secret1"));
		ProductDetailActivity detail = dressFromBanner(home(2));
		// A guest is sent to log in; giving up there adds nothing.
		Steps.tap(detail, R.id.jiaruxinyuandan);
		LoginActivity login = Steps.next(detail, LoginActivity.class);
		assertEquals("productdetail", login.getIntent().getStringExtra("type"));
		Steps.tap(login, R.id.ic_title_cancel);
		// Delivering the cancelled login's result back to the page gives the failed-wish toast and
		// no wish.
		result(detail, login);
		assertEquals(detail.getString(R.string.jrxydsb), toast());

		Steps.tap(detail, R.id.jiaruxinyuandan);
		LoginActivity again = Steps.next(detail, LoginActivity.class);
		login(again, phone, "secret1");
		// Once the login result arrives, the page completes the wish, seen when the wish label
		// turns to yjrxyd.
		result(detail, again);
		final ProductDetailActivity page = detail;
		waitForWish(page, R.string.yjrxyd);

		// Logged in, the bag is the server's cart.
		Steps.tap(detail, R.id.jiarugouwudai);
		// The counter comes from the server's cart answer, so it is awaited; the local store stays
		// empty.
		Steps.waitFor(() -> "1".equals(text(page, R.id.txt_gwc_num)));
		assertEquals(detail.getString(R.string.tjgwdcg), toast());
		assertEquals(0, new ProductDao(detail).getProducts().size());

		// Seen again, the page knows it is wished for; a tap takes it off the list.
		final ProductDetailActivity second = dressFromBanner(home(2));
		waitForWish(second, R.string.yjrxyd);
		Steps.tap(second, R.id.jiaruxinyuandan);
		waitForWish(second, R.string.jrxyd);
		assertEquals(second.getString(R.string.ycxydcg), toast());
	}

	@Test
	public void aGoodSoldOutInEverySizeCannotBeBagged() {
		final SearchProductActivity found = searchGoods(search(home(2)), "麂皮平底鞋");
		Steps.waitFor(() -> ((AdapterView<?>) found.findViewById(R.id.fenlei)).getAdapter() != null);
		AdapterView<?> list = (AdapterView<?>) found.findViewById(R.id.fenlei);
		// Row 0 of the search result shows its textView2 before the good is opened.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.textView2).getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).performClick();
		ProductDetailActivity detail = opened(found);
		assertEquals("麂皮平底鞋", text(detail, R.id.txt_proName));
		pickRow(detail, R.id.chima, 1);
		Steps.tap(detail, R.id.jiarugouwudai);
		// The same toast as for a colour with no sizes at all, in the last test.
		assertEquals(detail.getString(R.string.gcmmqwh), toast());
	}

	/** A back end whose every answer is the page of a good whose one colour has no sizes. */
	private static HttpServer sizeless() throws Exception {
		// One fixed answer: a single colour whose sizeids list is empty, with empty pictures and
		// size info.
		final byte[] page = ("{\"returnCode\":\"2\",\"data\":{\"id\":1,\"title\":\"Plain\",\"price1\":0,\"price\":10,"
				+ "\"brand\":\"B\",\"content\":\"\",\"pronum\":\"\",\"sizeinfo\":[],\"pic\":[],\"videolink\":\"\","
				+ "\"colorids\":[{\"id\":0,\"title\":\"none\",\"sizeids\":[]}],\"brandlist\":[],\"appcontent\":[]}}")
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port; a backlog of 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The request body is read in full before the reply goes out.
			ex.getRequestBody().readAllBytes();
			// The declared length is the byte count of the UTF-8 page, written in full on the next
			// line.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void aGoodWhoseColourHasNoSizesOpens() throws Exception {
		HomePageActivity home = home(2);
		// The port the server got is read back from getAddress and put into the application's base
		// URL.
		HttpServer server = sizeless();
		((MyApplication) RuntimeEnvironment.getApplication()).httpurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/index.php";
		try {
			ProductDetailActivity detail = good(home, 1);
			Steps.waitFor(() -> detail.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE);
			Steps.tap(detail, R.id.jiarugouwudai);
			assertEquals(detail.getString(R.string.gcmmqwh), toast());
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
	}
}
