/*
 * Walks the order jobs under Robolectric from the home page, using Steps for taps and waits and
 * OrderSteps for order moves such as reaching the form, choosing payment and submitting. Addresses
 * are added, edited and swiped away. A logged-in checkout and a guest checkout each end on a
 * payment screen left unpaid. A placed order is listed, opened and sent to UnionPay, and a return
 * is filed against it. Most checks read texts out of list rows, so a test first waits with waitFor
 * until the server-filled list has the expected count.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.OrderSteps.*;
import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.ConfirmPayActivity;
import net.eldazo.luxury.activity.EditReturnActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.activity.OrderListActivity;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.ReturnActivity;
import net.eldazo.luxury.activity.ReturnDetailActivity;
import net.eldazo.luxury.activity.UpdateAddressActivity;
import net.eldazo.luxury.alipay.PayDemoActivity;
import net.eldazo.luxury.uppay.APKActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The jobs around an order, each from the app's start: addresses, checkout, orders, returns. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	@Test
	public void addresses() {
		AccountManagementActivity account = register(home(2));
		Steps.tap(account, R.id.dzgl_lay);
		final ReceiveAddressActivity list = Steps.next(account, ReceiveAddressActivity.class);
		// twoAddresses leaves two rows, and the second joins region and street into one text.
		final ListView rows = twoAddresses(list);
		assertEquals("北京市海淀区Zhongguancun 1", rowText(rows, 1, R.id.user_shouhuodizhi));
		// The first address added is the default, shown by its ticked xuanzhong box.
		assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.xuanzhong)).isChecked());

		// Update the first: its edit button opens it in the form, with the region picked anew
		tapIn(rows, 0, R.id.bianji);
		final UpdateAddressActivity update = Steps.next(list, UpdateAddressActivity.class);
		assertEquals("Li Lei", text(update, R.id.edit_shouhuore_name));
		type(update, R.id.edit_shouhuore_name, "Li Lei Jr");
		// A new region picked in the form replaces the region part of the address text, as the row
		// check below shows.
		pickRegion(update, R.id.edit_suozaiarea, "上海市", "浦东新区");
		Steps.tap(update, R.id.btn_saveuse);
		Steps.waitFor(() -> update.isFinishing());
		// Back on the list, waitFor polls until the edited row carries the new name.
		back(list);
		Steps.waitFor(() -> "Li Lei Jr".equals(rowText(rows, 0, R.id.shoujianren_name)));
		assertEquals("上海市浦东新区Zhongguancun 1", rowText(rows, 0, R.id.user_shouhuodizhi));

		// Delete the first, the default, by swiping it: the other becomes the default
		swipeAndTap(rows, 0);
		// With the default gone, the remaining address moves to row 0 and takes over the tick.
		assertEquals("Han Meimei", rowText(rows, 0, R.id.shoujianren_name));
		assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.xuanzhong)).isChecked());
	}

	@Test
	public void checkoutLoggedIn() {
		HomePageActivity home = home(2);
		register(home);
		// toOrder goes from a bag holding the first good to the order form before any address
		// exists.
		final OrderActivity empty = toOrder(addToBag(home, 0));
		// No address yet: the order can't be sent until one is added from the order form
		assertFalse(empty.findViewById(R.id.btn_tijiaodingdan).isEnabled());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tjxshdz).getVisibility());
		Steps.tap(empty, R.id.shouhuodizhi);
		final ReceiveAddressActivity list = Steps.next(empty, ReceiveAddressActivity.class);
		ListView rows = twoAddresses(list);
		// The second is chosen for the order
		assertEquals(list.getString(R.string.chenggong), answer(row(rows, 1).findViewById(R.id.xuanzhong)));

		OrderActivity order = backToOrder(list);
		assertEquals("Han Meimei", text(order, R.id.user_name));
		assertEquals("北京市海淀区Zhongguancun 1", text(order, R.id.user_address));
		// One good at 399.0 makes the sum, zonge, equal to the amount to pay, shifukuan.
		assertEquals("¥399.0", text(order, R.id.zonge));
		assertEquals("¥399.0", text(order, R.id.shifukuan));
		// Sent without a payment mode it asks for one
		assertEquals(order.getString(R.string.pay_type), answer(order, R.id.btn_tijiaodingdan));
		choosePayment(order, R.id.zfb_lay);
		assertEquals(order.getString(R.string.zhifubao), text(order, R.id.ways_zhifu));
		// submit waits for the payment screen class it is given; here it is the Alipay one,
		// showing the good's name and 399.00.
		PayDemoActivity pay = submit(order, PayDemoActivity.class);
		assertTrue(text(pay, R.id.sc_pro_name).endsWith("经典手提包"));
		assertTrue(text(pay, R.id.sc_pro_price).endsWith("399.00"));
		unpaid(pay);
	}

	@Test
	public void guestCheckout() {
		OrderActivity first = toOrder(addToBag(home(2), 0));
		// There is no registration here, so the order is placed with islogin false.
		assertFalse(PreferenceUtils.getBoolean("islogin", false));
		ready(first);
		assertEquals("Guest Wang", text(first, R.id.user_name));
		// A look at the guest's addresses and back: still the guest's order of the same goods
		Steps.tap(first, R.id.shouhuodizhi);
		ReceiveAddressActivity list = Steps.next(first, ReceiveAddressActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.shouhuodizhi);
		Steps.waitFor(() -> rows.getCount() == 1);
		OrderActivity order = backToOrder(list);
		// After the round trip the form still lists one good at 399.0.
		assertEquals(1, ((ListView) order.findViewById(R.id.products)).getCount());
		assertEquals("¥399.0", text(order, R.id.zonge));

		choosePayment(order, R.id.wsyh_lay);
		assertEquals(order.getString(R.string.yinlian), text(order, R.id.ways_zhifu));
		APKActivity pay = submit(order, APKActivity.class);
		// The UnionPay screen's sc_tn text must end in 21 digits.
		assertTrue(text(pay, R.id.sc_tn).matches(".*\\d{21}"));
		unpaid(pay);
	}

	@Test
	public void orders() {
		HomePageActivity home = home(2);
		// Logged out, "my orders" asks for a login first
		Steps.tap(home, R.id.dingdan);
		OrderListActivity out = Steps.next(home, OrderListActivity.class);
		// Logged out, the order list finishes itself and starts the login screen.
		assertTrue(out.isFinishing());
		Steps.next(out, LoginActivity.class);

		String ordernum = placedOrder(home);
		Steps.tap(home, R.id.dingdan);
		final OrderListActivity list = Steps.next(home, OrderListActivity.class);
		final ListView orders = (ListView) list.findViewById(R.id.sc_orders);
		Steps.waitFor(() -> orders.getCount() == 1);
		assertEquals(ordernum, rowText(orders, 0, R.id.txt_dingdanhao));
		// pay_state holds a time such as 29:58: two digits from 20 to 39, a colon and two digits.
		assertTrue(rowText(orders, 0, R.id.pay_state).matches("[23]\\d:\\d\\d"));

		// One order's goods, whose shipping link has nothing to track yet
		orders.getChildAt(0).performClick();
		final ListView goods = (ListView) list.findViewById(R.id.sc_goods);
		// getChildCount counts only rows laid out, so the goods list must be drawn before its row
		// text is read.
		Steps.waitFor(() -> goods.getChildCount() == 1);
		assertEquals(ordernum, text(list, R.id.sc_title));
		assertEquals("经典手提包", rowText(goods, 0, R.id.shangpin_name));
		assertTrue(text(list, R.id.sc_money).endsWith("¥399.00"));
		// txt_genzongfahuo has nothing to track yet and answers with the gnwsz toast.
		tapIn(goods, 0, R.id.txt_genzongfahuo);
		assertEquals(list.getString(R.string.gnwsz), toast());

		// Paying it by UnionPay, which answers unpaid; the order stays unpaid
		Steps.tap(list, R.id.sc_pay);
		ConfirmPayActivity confirm = Steps.next(list, ConfirmPayActivity.class);
		Steps.tap(confirm, R.id.wsyh_lay);
		Steps.tap(confirm, R.id.btn_zhifu);
		Steps.waitFor(() -> confirm.isFinishing());
		unpaid(Steps.next(confirm, APKActivity.class));
		back(list);
		Steps.waitFor(() -> orders.getCount() == 1 && orders.getVisibility() == View.VISIBLE);
		// After the unpaid UnionPay answer, the row still shows a text with a colon.
		assertTrue(rowText(orders, 0, R.id.pay_state).contains(":"));
	}

	@Test
	public void returns() {
		HomePageActivity home = home(2);
		String ordernum = placedOrder(home);
		Steps.tap(home, R.id.tuihuodan);
		ReturnActivity none = Steps.next(home, ReturnActivity.class);
		Steps.waitFor(() -> none.findViewById(R.id.no_lists).getVisibility() == View.VISIBLE);

		Steps.tap(none, R.id.qutianxie);
		final EditReturnActivity edit = Steps.next(none, EditReturnActivity.class);
		// hyname is filled in from the username preference.
		assertEquals(PreferenceUtils.getString("username", ""), text(edit, R.id.hyname));
		// The order number left empty: nothing is sent
		type(edit, R.id.edit_name, "Li Lei");
		Steps.tap(edit, R.id.tijiao);
		assertEquals("信息不能为空", toast());
		type(edit, R.id.edit_dingdanhao, ordernum);
		type(edit, R.id.edit_reason, "Too small");
		Steps.tap(edit, R.id.tijiao);
		Steps.waitFor(() -> edit.isFinishing());

		final ReturnActivity list = Steps.next(edit, ReturnActivity.class);
		final ListView returns = (ListView) list.findViewById(R.id.tuihuodans);
		Steps.waitFor(() -> returns.getCount() == 1);
		assertEquals(ordernum, rowText(returns, 0, R.id.dingdanhao));
		// The new return is listed against the order number, with the status string 申请中.
		assertEquals("申请中", rowText(returns, 0, R.id.zhuangtai));
		returns.getChildAt(0).performClick();
		final ReturnDetailActivity detail = Steps.next(list, ReturnDetailActivity.class);
		// The detail is filled by the server's answer, so waitFor polls until the order number is
		// there.
		Steps.waitFor(() -> text(detail, R.id.edit_dingdanhao).length() > 0);
		assertEquals(ordernum, text(detail, R.id.edit_dingdanhao));
		assertEquals("Li Lei", text(detail, R.id.edit_name));
		assertEquals("Too small", text(detail, R.id.reason));
	}
}
