/*
 * Runs the shopping bag and the wish list under Robolectric from the home page, once as a guest
 * whose bag lives in the ProductDao SQLite table and once logged in with the bag on the server.
 * Goods are added through Steps helpers. Each test then checks row counts, quantities and the
 * xiaoji_jiage total while boxes are ticked, rows are edited or swiped away, and the bag is
 * checked out. The small helpers here read the list, the total and a row's swipe-menu button, and
 * put goods on the wish list, which the member and concurrent-delete tests need before they open
 * it.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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

	static ListView list(Activity screen) {
		// The bag and the wish list share the listView id, so this helper serves both screens.
		return (ListView) screen.findViewById(R.id.listView);
	}

	static String total(ShoppingBagActivity bag) {
		return text(bag, R.id.xiaoji_jiage);
	}

	/** The delete button in the swipe menu of a row laid out. */
	static View deleteButton(ListView list, int position) {
		// Child 1 of a row is its swipe menu and child 0 of that is the delete button; getChildAt
		// counts only rows laid out, so position is an index among those.
		return ((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(1)).getChildAt(0);
	}

	/** Deletes the list's two rows from their swipe menus, the second before the first's answer is in. */
	static void deleteTwoAtOnce(final ListView list) {
		row(list, 0);
		deleteButton(list, 0).performClick();
		// The second click comes before the first delete's answer; waitFor then polls until both
		// rows are gone.
		deleteButton(list, 1).performClick();
		Steps.waitFor(() -> list.getCount() == 0);
	}

	/** Puts the home page's recommended good at this place on the wish list from its page. */
	static void wish(HomePageActivity home, int place) {
		final ProductDetailActivity detail = good(home, place);
		// The wish button's text is awaited before the tap and again after it, so the server has
		// answered before the page is finished.
		waitForWish(detail, R.string.jrxyd);
		Steps.tap(detail, R.id.jiaruxinyuandan);
		waitForWish(detail, R.string.yjrxyd);
		detail.finish();
	}

	@Test
	public void guestBagListsChangesDeletesAndHandsOnToCheckout() {
		final String phone = newPhone();
		final AccountManagementActivity account = register(home(2), phone, "pw1");
		logout(account);
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		addToBag(home, 2);
		// Place 1 is added twice, the second time when answer taps jiarugouwudai again, so row 1
		// shows quantity 2.
		answer(addToBag(home, 1), R.id.jiarugouwudai);
		final ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		ListView list = list(bag);
		assertEquals(2, list.getCount());
		assertEquals("2", rowText(list, 1, R.id.shuliang));
		// Nothing is ticked yet, so the total is ¥0.0.
		assertEquals("¥0.0", total(bag));

		// Nothing checked: nothing to pay for.
		Steps.tap(bag, R.id.text_jiezhang);
		assertEquals(bag.getString(R.string.none_pay), toast());

		tapIn(list, 0, R.id.check_box);
		// Ticking sums price times quantity: row 0 alone is 1999.0 and both rows give 4397.0, so
		// row 1 is 2 × 1199.0 = 2398.0, which is what stays after row 0 is unticked.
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
		// Leaving edit mode writes the typed quantity to the local table, as the second stored
		// product now holding 3 shows.
		assertEquals(3, new ProductDao(bag).getProducts().get(1).getNum());

		// Swiping row 0 away removes it from the list and from the SQLite table alike.
		assertEquals(bag.getString(R.string.sccg), swipeAndTap(list, 0));
		assertEquals(1, list.getCount());
		assertEquals(1, new ProductDao(bag).getProducts().size());

		// Checking out as a guest offers the guest checkout or a login.
		tapIn(list, 0, R.id.check_box);
		// The row that remains, at its new quantity 3, comes to 3 × 1199.0 = 3597.0.
		assertEquals("¥3597.0", total(bag));
		Steps.tap(bag, R.id.text_jiezhang);
		// The ksjs button of the checkout dialog goes to the guest address form and leaves the one
		// ticked good on MyApplication.
		dialogButton(R.id.ksjs).performClick();
		Steps.next(bag, WriteAddressActivity.class);
		assertEquals(1, ((MyApplication) bag.getApplication()).getCheckedProducts().size());

		Steps.tap(bag, R.id.text_jiezhang);
		dialogButton(R.id.dlzc).performClick();
		final LoginActivity login = Steps.next(bag, LoginActivity.class);
		login(login, phone, "pw1");
		// result hands the login's outcome back to the bag, which then starts OrderActivity with
		// type 2 and tag notlogin and has emptied the local table.
		result(bag, login);
		Intent order = started(bag, OrderActivity.class);
		assertEquals("2", order.getStringExtra("type"));
		assertEquals("notlogin", order.getStringExtra("tag"));
		assertEquals(0, new ProductDao(bag).getProducts().size());
	}

	@Test
	public void memberBagListsChangesMovesDeletesAndChecksOut() {
		AccountManagementActivity account = register(home(2));
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		// Here place 2 is the good added twice; on the server bag it comes back as row 0 with
		// quantity 2.
		answer(addToBag(home, 2), R.id.jiarugouwudai);
		addToBag(home, 1);
		ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		final ListView list = list(bag);
		Steps.waitFor(() -> list.getCount() == 2);
		assertEquals("2", rowText(list, 0, R.id.shuliang));
		tapIn(list, 0, R.id.check_box);
		tapIn(list, 1, R.id.check_box);
		// Both rows ticked give 5197.0; unticking row 1 leaves 3998.0 = 2 × 1999.0, so row 1 alone
		// is 1199.0.
		assertEquals("¥5197.0", total(bag));
		tapIn(list, 1, R.id.check_box);
		assertEquals("¥3998.0", total(bag));

		Steps.tap(bag, R.id.ic_title_bianji);
		tapIn(list, 1, R.id.jiaruxinyuandan);
		// The first wish tap and the repeat are told apart by their toasts, jrxydcg and then
		// yjrxyd.
		Steps.waitFor(() -> bag.getString(R.string.jrxydcg).equals(toast()));
		tapIn(list, 1, R.id.jiaruxinyuandan);
		Steps.waitFor(() -> bag.getString(R.string.yjrxyd).equals(toast()));
		((EditText) row(list, 1).findViewById(R.id.shuliang)).setText("2");
		Steps.tap(bag, R.id.ic_title_bianji);
		// Leaving edit mode sends the quantity to the server, and the spinner going away marks its
		// answer.
		Steps.waitFor(() -> bag.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);

		// The server kept the new quantity.
		final ShoppingBagActivity again = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		final ListView list2 = list(again);
		Steps.waitFor(() -> list2.getCount() == 2);
		assertEquals("2", rowText(list2, 1, R.id.shuliang));

		assertEquals(again.getString(R.string.sccg), swipeAndTap(list2, 0));

		tapIn(list2, 0, R.id.check_box);
		// With row 0 swiped away, the row left comes to 2 × 1199.0 = 2398.0.
		assertEquals("¥2398.0", total(again));
		Steps.tap(again, R.id.text_jiezhang);
		Intent order = started(again, OrderActivity.class);
		// A member's checkout starts the order with type 4 and leaves the one ticked cart id on
		// MyApplication.
		assertEquals("4", order.getStringExtra("type"));
		assertEquals(1, ((MyApplication) again.getApplication()).getIds().size());

		// Delete all that is checked: the bag is then empty.
		Steps.tap(again, R.id.ic_title_bianji);
		tapIn(list2, 0, R.id.check_box);
		// In edit mode the same text_jiezhang button deletes the ticked rows instead of checking
		// out.
		Steps.tap(again, R.id.text_jiezhang);
		Steps.waitFor(() -> list2.getCount() == 0);
		assertTrue(shown(again, R.id.txt_kongkongde));
		assertEquals(View.GONE, again.findViewById(R.id.text_jiezhang).getVisibility());
		// bag_num, the count that the home page shows in txt_gwc_num, falls to 0.
		assertEquals(0, PreferenceUtils.getInt("bag_num", -1));
	}

	@Test
	public void wishListListsDeletesBySwipingAndOpensAProduct() {
		HomePageActivity home = home(2);
		// A guest has no wish list: the login is offered.
		WishListActivity guest = menu(home, R.id.xinyuandan, WishListActivity.class);
		// A guest's wish list finishes at once and starts the login screen.
		assertTrue(guest.isFinishing());
		Steps.next(guest, LoginActivity.class);

		AccountManagementActivity account = register(home);
		Steps.tap(account, R.id.ic_title_back);
		home = Steps.next(account, HomePageActivity.class);
		wish(home, 1);
		wish(home, 2);

		final WishListActivity wishes = menu(home, R.id.xinyuandan, WishListActivity.class);
		final ListView list = list(wishes);
		Steps.waitFor(() -> list.getCount() == 2);
		// The newest wish comes first: 209, then 205.
		assertEquals("¥1999.0", rowText(list, 0, R.id.initialPrice));
		// Swiping the newest, 209, away leaves 205 as row 0, and its image then opens that
		// product.
		assertEquals(wishes.getString(R.string.ycxydcg), swipeAndTap(list, 0));

		tapIn(list, 0, R.id.product_img);
		ProductDetailActivity detail = Steps.next(wishes, ProductDetailActivity.class);
		assertEquals("205", detail.getIntent().getStringExtra("productId"));
	}

	@Test
	public void deletesBeforeTheAnswersKeepRowsAndCartIdsTogether() {
		AccountManagementActivity account = register(home(2));
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		for (int place = 0; place < 3; place++)
			addToBag(home, place);
		wish(home, 1);
		wish(home, 2);
		final ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		final ListView list = list(bag);
		Steps.waitFor(() -> list.getCount() == 3);
		Steps.tap(bag, R.id.ic_title_bianji);
		// One of the three goods is ticked and deleted in edit mode before the other two go at
		// once.
		tapIn(list, 0, R.id.check_box);
		Steps.tap(bag, R.id.text_jiezhang);
		Steps.waitFor(() -> list.getCount() == 2);
		deleteTwoAtOnce(list);
		// A single sccg toast follows both deletes; the wish list below goes through the same
		// two-at-once delete.
		assertEquals(bag.getString(R.string.sccg), toast());

		final WishListActivity wishes = menu(home, R.id.xinyuandan, WishListActivity.class);
		final ListView rows = list(wishes);
		Steps.waitFor(() -> rows.getCount() == 2);
		deleteTwoAtOnce(rows);
		assertEquals(wishes.getString(R.string.ycxydcg), toast());
	}

	@Test
	public void aForgottenSessionLeavesNoSpinnerOnTheBag() {
		HomePageActivity home = home(2);
		// islogin and a sessionId that the server never issued are set by hand, with no
		// registration.
		PreferenceUtils.commitBoolean("islogin", true);
		PreferenceUtils.commitString("sessionId", "forgotten");
		ShoppingBagActivity bag = menu(home, R.id.gouwudai, ShoppingBagActivity.class);
		Steps.waitFor(() -> !PreferenceUtils.getBoolean("islogin", false));
		// Once the bag has ended the login, the spinner must not be left showing.
		assertFalse(shown(bag, R.id.progressBar1));
	}
}
