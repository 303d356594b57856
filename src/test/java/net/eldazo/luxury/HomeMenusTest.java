/*
 * Exercises the home page and its two menus under Robolectric: the sliding menu opened from the
 * home page and the pull-down menu opened from a goods screen. Each menu entry is tapped in turn,
 * and the screen it starts is checked against a parallel array of activity classes; the site
 * switch is then checked through the sex preference. The banner test pages by advancing the main
 * looper's clock. A last test checks the XML cache of banner addresses through XmlParserSaveArray.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.*;
import net.eldazo.luxury.banner.InfiniteLoopViewPager;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.utils.XmlParserSaveArray;

/** The home page and the two menus, from the site chooser on. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HomeMenusTest {

	@Test
	public void homePageLoadsPagesItsBannersAndExitsOnTwoBacks() {
		// A stored bag_num of 3 is what txt_gwc_num must show when the page opens.
		PreferenceUtils.commitInt("bag_num", 3);
		final HomePageActivity home = home(2);
		assertEquals("3", text(home, R.id.txt_gwc_num));
		// Eight recommended goods and two subject rows arrive from the server, so waitFor polls
		// until both lists have filled.
		Steps.waitFor(() -> ((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildCount() == 8);
		Steps.waitFor(() -> ((ListView) find(home.getWindow().getDecorView(), R.id.zhuanti, ListView.class)).getCount() == 2);
		final InfiniteLoopViewPager banner = (InfiniteLoopViewPager) home.findViewById(R.id.viewpager);
		Steps.waitFor(() -> banner.getAdapter() != null && ((LinearLayout) home.findViewById(R.id.points)).getChildCount() > 0);
		// idleFor moves the main looper on 16 s, one auto-page past the 15 s period, so the
		// current item goes up by exactly one.
		int before = banner.getCurrentItem();
		// Banners page by themselves every 15 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(before + 1, banner.getCurrentItem());

		search(home);
		assertEquals("201", good(home, 0).getIntent().getStringExtra("productId"));
		ListView shows = (ListView) find(home.getWindow().getDecorView(), R.id.zhuanti, ListView.class);
		// getView builds row 1 straight from the adapter, without layout, and its image opens the
		// subject with id 2.
		shows.getAdapter().getView(1, null, shows).findViewById(R.id.subject_img).performClick();
		assertEquals("2", Steps.next(home, SubjectDetailActivity.class).getIntent().getStringExtra("subjectid"));

		// The first back only shows the sjtc toast; a second back finishes the page.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.sjtc), toast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void slidingMenuOpensEachScreenAndSwitchesTheSite() {
		HomePageActivity home = home(2);
		View menu = home.getWindow().getDecorView();
		Steps.tap(home, R.id.ic_title_menu);
		// The entry that opens the sale goods says so.
		assertEquals(home.getString(R.string.off_sale), ((TextView) find(menu, R.id.zhuanti, TextView.class)).getText().toString());
		// ids and screens are read in pairs by index, so an entry added to one array needs its
		// screen at the same place in the other.
		int[] ids = { R.id.shouye, R.id.xinpin, R.id.zhuanti, R.id.fenlei, R.id.gouwudai, R.id.xinyuandan,
				R.id.dingdan, R.id.tuihuodan, R.id.changecountry, R.id.shezhi };
		Class<?>[] screens = { HomePageActivity.class, NewProductActivity.class, SaleOffActivity.class,
				AllCategoryActivity.class, ShoppingBagActivity.class, WishListActivity.class, OrderListActivity.class,
				ReturnActivity.class, ChangeCountryActivity.class, AccountManagementActivity.class };
		for (int i = 0; i < ids.length; i++) {
			tapEntry(menu, ids[i]);
			Steps.next(home, (Class<? extends Activity>) screens[i]);
		}
		// txt_changesex turns sex from 2 to 1 and restarts the home page, whose first good then
		// has an id starting with 1.
		tapEntry(menu, R.id.txt_changesex);
		assertEquals(1, PreferenceUtils.getInt("sex", 2));
		assertTrue(home.isFinishing());
		final HomePageActivity men = Steps.next(home, HomePageActivity.class);
		Steps.waitFor(() -> ((LinearLayout) men.findViewById(R.id.items_tuijian)).getChildCount() == 8);
		// The men's site recommends men's goods (101-130).
		assertTrue(good(men, 0).getIntent().getStringExtra("productId").startsWith("1"));
		assertEquals(men.getString(R.string.qnvxzq), ((TextView) find(men.getWindow().getDecorView(), R.id.txt_changesex, TextView.class)).getText().toString());
	}

	@Test
	public void pullDownMenuOpensEachScreenAndSwitchesTheSite() {
		// home(1) starts on the other site, so the changesex entry at the end switches sex back to
		// 2.
		HomePageActivity home = home(1);
		Steps.tap(home, R.id.ic_title_menu);
		tapEntry(home.getWindow().getDecorView(), R.id.xinpin);
		NewProductActivity goods = Steps.next(home, NewProductActivity.class);
		// In this menu zhuanti leads to SubjectActivity, where the sliding menu's zhuanti went to
		// SaleOffActivity.
		int[] ids = { R.id.shouye, R.id.xinpin, R.id.zhuanti, R.id.quanbufenlei, R.id.gouwudai, R.id.xinyuandan,
				R.id.dingdan, R.id.genghuanguojia, R.id.zhanghushezhi };
		Class<?>[] screens = { HomePageActivity.class, NewProductActivity.class, SubjectActivity.class,
				AllCategoryActivity.class, ShoppingBagActivity.class, WishListActivity.class, OrderListActivity.class,
				ChangeCountryActivity.class, AccountManagementActivity.class };
		for (int i = 0; i < ids.length; i++) {
			Steps.tap(goods, R.id.ic_title_menu);
			tapEntry(popup(goods), ids[i]);
			Steps.next(goods, (Class<? extends Activity>) screens[i]);
			Steps.tap(goods, R.id.ic_title_menu);
		}
		// The entry of the screen itself opened it anew in its place.
		assertTrue(goods.isFinishing());
		Steps.tap(goods, R.id.ic_title_menu);
		tapEntry(popup(goods), R.id.changesex);
		assertEquals(2, PreferenceUtils.getInt("sex", 2));
		Steps.next(goods, HomePageActivity.class);
	}

	@Test
	public void cachedBannerAddressesKeepTheirPath() throws Exception {
		File file = File.createTempFile("bannar", ".xml");
		// There are three cases: an https address comes back as http, a bare host gains a trailing
		// slash, and a relative path is returned as written.
		XmlParserSaveArray.array2Xml(new String[] { "https://127.0.0.1/img/a.jpg", "http://127.0.0.1", "img/b.jpg" }, file.getPath());
		assertArrayEquals(new String[] { "http://127.0.0.1/img/a.jpg", "http://127.0.0.1/", "img/b.jpg" },
				XmlParserSaveArray.xml2Array(file.getPath(), (MyApplication) RuntimeEnvironment.getApplication()));
	}
}
