package net.eldazo.luxury;

import static net.eldazo.luxury.AccountJobsTest.menu;
import static net.eldazo.luxury.AccountJobsTest.register;
import static net.eldazo.luxury.AccountJobsTest.shown;
import static net.eldazo.luxury.AccountJobsTest.start;
import static net.eldazo.luxury.AccountJobsTest.text;
import static net.eldazo.luxury.AccountJobsTest.toast;
import static net.eldazo.luxury.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.WishListActivity;
import net.eldazo.luxury.activity.WriteAddressActivity;
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The shopping bag, as a guest (local SQLite) and logged in (server cart), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BagJobsTest {

	/** Opens the home page's recommended good in the given row (201, 205, 209...) and adds it to the bag. */
	static void addToBag(HomePageActivity home, int row, int times) {
		final LinearLayout goods = (LinearLayout) home.findViewById(R.id.items_tuijian);
		Steps.waitFor(() -> goods.getChildCount() > row);
		goods.getChildAt(row).performClick();
		final ProductDetailActivity detail = Steps.next(home, ProductDetailActivity.class);
		Steps.waitFor(() -> text(detail, R.id.txt_proName).length() > 0);
		for (int i = 0; i < times; i++) {
			final int toasts = ShadowToast.shownToastCount();
			Steps.tap(detail, R.id.jiarugouwudai);
			Steps.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		}
		detail.finish();
	}

	static View row(ListView list, int position) {
		Steps.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapIn(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
		Steps.idle();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags a row to the left until its swipe menu opens, then taps the menu's first button. */
	static void swipeAndTap(ListView list, int position) {
		View row = row(list, position);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 5;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 400, y);
		touch(list, MotionEvent.ACTION_UP, x - 400, y);
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		Steps.idle();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	static String total(ShoppingBagActivity bag) {
		return text(bag, R.id.xiaoji_jiage);
	}

	static View dialogButton(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void guestBagListsChangesDeletesAndHandsOnToCheckout() {
		final String phone = AccountJobsTest.newPhone();
		final AccountManagementActivity account = register(menu(start(), R.id.shezhi, AccountManagementActivity.class), phone, "pw1");
		AccountJobsTest.logout(account);
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		addToBag(home, 2, 1);
		addToBag(home, 1, 2);
		final ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		ListView list = list(bag);
		assertEquals(2, list.getCount());
		assertEquals("2", ((EditText) row(list, 1).findViewById(R.id.shuliang)).getText().toString());
		assertEquals("¥0.0", total(bag));

		// Nothing checked: nothing to pay for.
		Steps.tap(bag, R.id.text_jiezhang);
		assertEquals(bag.getString(R.string.none_pay), toast());

		tapIn(list, 0, R.id.check_box);
		assertEquals("¥1999.0", total(bag));
		tapIn(list, 1, R.id.check_box);
		assertEquals("¥4397.0", total(bag));
		tapIn(list, 0, R.id.check_box);
		assertEquals("¥2398.0", total(bag));

		// Edit mode: a guest can't keep a wish list; the quantity typed is kept on leaving it.
		Steps.tap(bag, R.id.ic_title_bianji);
		tapIn(list, 1, R.id.jiaruxinyuandan);
		assertEquals(bag.getString(R.string.nswdl), toast());
		((EditText) row(list, 1).findViewById(R.id.shuliang)).setText("3");
		Steps.tap(bag, R.id.ic_title_bianji);
		assertEquals(3, new ProductDao(bag).getProducts().get(1).getNum());

		swipeAndTap(list, 0);
		assertEquals(bag.getString(R.string.sccg), toast());
		assertEquals(1, list.getCount());
		assertEquals(1, new ProductDao(bag).getProducts().size());

		// Checking out as a guest offers the guest checkout or a login.
		tapIn(list, 0, R.id.check_box);
		assertEquals("¥3597.0", total(bag));
		Steps.tap(bag, R.id.text_jiezhang);
		dialogButton(R.id.ksjs).performClick();
		Steps.next(bag, WriteAddressActivity.class);
		assertEquals(1, ((MyApplication) bag.getApplication()).getCheckedProducts().size());

		Steps.tap(bag, R.id.text_jiezhang);
		dialogButton(R.id.dlzc).performClick();
		final LoginActivity login = Steps.next(bag, LoginActivity.class);
		type(login, R.id.edit_zhanghao, phone);
		type(login, R.id.edit_mima, "pw1");
		Steps.tap(login, R.id.btn_denglu);
		Steps.waitFor(() -> login.isFinishing());
		shadowOf(bag).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Intent order = shadowOf(bag).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2", order.getStringExtra("type"));
		assertEquals("notlogin", order.getStringExtra("tag"));
		assertEquals(0, new ProductDao(bag).getProducts().size());
	}

	@Test
	public void memberBagListsChangesMovesDeletesAndChecksOut() {
		AccountManagementActivity account = register(menu(start(), R.id.shezhi, AccountManagementActivity.class),
				AccountJobsTest.newPhone(), "pw2");
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		addToBag(home, 2, 2);
		addToBag(home, 1, 1);
		ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		final ListView list = list(bag);
		Steps.waitFor(() -> list.getCount() == 2);
		assertEquals("2", ((EditText) row(list, 0).findViewById(R.id.shuliang)).getText().toString());
		tapIn(list, 0, R.id.check_box);
		tapIn(list, 1, R.id.check_box);
		assertEquals("¥5197.0", total(bag));
		tapIn(list, 1, R.id.check_box);
		assertEquals("¥3998.0", total(bag));

		Steps.tap(bag, R.id.ic_title_bianji);
		tapIn(list, 1, R.id.jiaruxinyuandan);
		Steps.waitFor(() -> bag.getString(R.string.jrxydcg).equals(toast()));
		tapIn(list, 1, R.id.jiaruxinyuandan);
		Steps.waitFor(() -> bag.getString(R.string.yjrxyd).equals(toast()));
		((EditText) row(list, 1).findViewById(R.id.shuliang)).setText("2");
		Steps.tap(bag, R.id.ic_title_bianji);
		Steps.waitFor(() -> bag.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);

		// The server kept the new quantity.
		final ShoppingBagActivity again = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		final ListView list2 = list(again);
		Steps.waitFor(() -> list2.getCount() == 2);
		assertEquals("2", ((EditText) row(list2, 1).findViewById(R.id.shuliang)).getText().toString());

		swipeAndTap(list2, 0);
		Steps.waitFor(() -> list2.getCount() == 1);
		assertEquals(again.getString(R.string.sccg), toast());

		tapIn(list2, 0, R.id.check_box);
		assertEquals("¥2398.0", total(again));
		Steps.tap(again, R.id.text_jiezhang);
		Intent order = shadowOf(again).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("4", order.getStringExtra("type"));
		assertEquals(1, ((MyApplication) again.getApplication()).getIds().size());

		// Delete all that is checked: the bag is then empty.
		Steps.tap(again, R.id.ic_title_bianji);
		tapIn(list2, 0, R.id.check_box);
		Steps.tap(again, R.id.text_jiezhang);
		Steps.waitFor(() -> list2.getCount() == 0);
		assertTrue(shown(again, R.id.txt_kongkongde));
		assertEquals(View.GONE, again.findViewById(R.id.text_jiezhang).getVisibility());
		assertEquals(0, PreferenceUtils.getInt("bag_num", -1));
	}

	@Test
	public void wishListListsDeletesBySwipingAndOpensAProduct() {
		HomePageActivity home = start();
		// A guest has no wish list: the login is offered.
		WishListActivity guest = menu(home, R.id.xinyuandan, WishListActivity.class);
		assertTrue(guest.isFinishing());
		Steps.next(guest, LoginActivity.class);

		AccountManagementActivity account = register(menu(home, R.id.shezhi, AccountManagementActivity.class),
				AccountJobsTest.newPhone(), "pw3");
		Steps.tap(account, R.id.ic_title_back);
		home = Steps.next(account, HomePageActivity.class);
		for (int row = 1; row <= 2; row++) {
			final LinearLayout goods = (LinearLayout) home.findViewById(R.id.items_tuijian);
			Steps.waitFor(() -> goods.getChildCount() > 2);
			goods.getChildAt(row).performClick();
			final ProductDetailActivity detail = Steps.next(home, ProductDetailActivity.class);
			Steps.waitFor(() -> detail.getString(R.string.jrxyd).equals(text(detail, R.id.jiaruxinyuandan)));
			Steps.tap(detail, R.id.jiaruxinyuandan);
			Steps.waitFor(() -> detail.getString(R.string.yjrxyd).equals(text(detail, R.id.jiaruxinyuandan)));
			detail.finish();
		}

		final WishListActivity wishes = menu(home, R.id.xinyuandan, WishListActivity.class);
		final ListView list = list(wishes);
		Steps.waitFor(() -> list.getCount() == 2);
		// The newest wish comes first: 209, then 205.
		assertEquals("¥1999.0", ((TextView) row(list, 0).findViewById(R.id.initialPrice)).getText().toString());
		swipeAndTap(list, 0);
		Steps.waitFor(() -> list.getCount() == 1);
		assertEquals(wishes.getString(R.string.ycxydcg), toast());

		tapIn(list, 0, R.id.product_img);
		ProductDetailActivity detail = Steps.next(wishes, ProductDetailActivity.class);
		assertEquals("205", detail.getIntent().getStringExtra("productId"));
	}
}
