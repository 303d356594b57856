package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AddAddressActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.ModeOfPaymentActivity;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.WriteAddressActivity;
import net.eldazo.luxury.alipay.PayDemoActivity;
import net.eldazo.luxury.area.DialogActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** What the order, address and return job tests do as a user would, beyond Steps. */
@SuppressWarnings("unchecked")
class OrderSteps {

	/** Back to a screen left open under others: Android restarts it. */
	static void back(Activity activity) {
		// Runs the restart callback directly, then lets whatever it posted run before the caller
		// counts rows.
		new Instrumentation().callActivityOnRestart(activity);
		Steps.idle();
	}

	/** A new member's order of the first recommended good, placed and left unpaid; its number. */
	static String placedOrder(HomePageActivity home) {
		// Registering logs in, so toOrder takes the member path straight from the bag to the order
		// form.
		AccountManagementActivity account = register(home);
		Steps.tap(account, R.id.dzgl_lay);
		ReceiveAddressActivity list = Steps.next(account, ReceiveAddressActivity.class);
		addAddress(list, "Li Lei", "东城区", false);
		OrderActivity order = ready(toOrder(addToBag(home, 0)));
		choosePayment(order, R.id.zfb_lay);
		PayDemoActivity pay = submit(order, PayDemoActivity.class);
		// The label is the order-number prefix resource followed by the number; cutting the
		// prefix's length leaves the number alone.
		return text(pay, R.id.sc_ordernum).substring(pay.getString(R.string.sc_dingdanhao).length());
	}

	/** Waits until the order form can be sent (its address is in). */
	static OrderActivity ready(final OrderActivity order) {
		// The submit button is enabled only once an address is in, so sending before this would do
		// nothing.
		Steps.waitFor(() -> order.findViewById(R.id.btn_tijiaodingdan).isEnabled());
		return order;
	}

	/** The address list's back button: the order form it goes back to, once it can be sent. */
	static OrderActivity backToOrder(ReceiveAddressActivity list) {
		Steps.tap(list, R.id.ic_title_back);
		return ready(Steps.next(list, OrderActivity.class));
	}

	/** Sends the order form; the payment screen it hands on to. */
	static <T extends Activity> T submit(final OrderActivity order, Class<T> payment) {
		Steps.tap(order, R.id.btn_tijiaodingdan);
		// The form finishes only when the order went through; the payment screen is looked for
		// after that.
		Steps.waitFor(() -> order.isFinishing());
		return Steps.next(order, payment);
	}

	/** The payment screen's pay button: the stand-in answers unpaid. */
	static void unpaid(final Activity pay) {
		Steps.tap(pay, R.id.sc_pay);
		// The result is filled in after the tap, so it is compared only once it is not empty.
		Steps.waitFor(() -> text(pay, R.id.sc_result).length() > 0);
		assertEquals(pay.getString(R.string.sc_weizhifu), text(pay, R.id.sc_result));
	}

	/** From a good just added: the bag, its one line checked, and on to the order form. */
	static OrderActivity toOrder(ProductDetailActivity detail) {
		// Read before leaving the good's page: it decides whether the checkout goes through the
		// dialog and the address form.
		boolean guest = !PreferenceUtils.getBoolean("islogin", false);
		Steps.tap(detail, R.id.ic_title_gouwudai);
		ShoppingBagActivity bag = Steps.next(detail, ShoppingBagActivity.class);
		final ListView items = (ListView) bag.findViewById(R.id.listView);
		// Exactly one line: a bag still holding earlier goods never matches.
		Steps.waitFor(() -> items.getCount() == 1);
		// Checkout takes only checked lines.
		tapIn(items, 0, R.id.check_box);
		Steps.tap(bag, R.id.text_jiezhang);
		Activity from = bag;
		if (guest) {
			// The guest's way: the dialog's quick checkout, then the address form
			dialogButton(R.id.ksjs).performClick();
			// A WriteAddressActivity is passed to fillAddress below, so it is an
			// AddAddressActivity.
			final WriteAddressActivity write = Steps.next(bag, WriteAddressActivity.class);
			// The guest's address is first saved with the name missing.
			fillAddress(write, "Guest Wang", "朝阳区", true);
			from = write;
		}
		// The order form opens from the last screen left: the bag for a member, the address form
		// for a guest.
		final OrderActivity order = Steps.next(from, OrderActivity.class);
		Steps.waitFor(() -> ((ListView) order.findViewById(R.id.products)).getCount() == 1);
		return order;
	}

	/** The payment mode screen answers the mode tapped. */
	static void choosePayment(OrderActivity order, int mode) {
		Steps.tap(order, R.id.zhifu_lay);
		// The order form starts the mode screen for a result; it is opened from that intent, and
		// result() hands its answer back.
		ModeOfPaymentActivity modes = Steps.open(ModeOfPaymentActivity.class, shadowOf(order).getNextStartedActivityForResult().intent);
		Steps.tap(modes, mode);
		// The mode screen closes itself on the tap.
		assertTrue(modes.isFinishing());
		result(order, modes);
	}

	/** Two new addresses from the list, Li Lei's (first with the mistake) and Han Meimei's, each listed on coming back. */
	static ListView twoAddresses(ReceiveAddressActivity list) {
		final ListView rows = (ListView) list.findViewById(R.id.shouhuodizhi);
		// The list is loaded before adding, so the counts after coming back measure the reload,
		// not the first load.
		Steps.waitFor(() -> rows.getAdapter() != null);
		addAddress(list, "Li Lei", "东城区", true);
		// Only the restart brings the new address into the list: one row, then two.
		back(list);
		Steps.waitFor(() -> rows.getCount() == 1);
		addAddress(list, "Han Meimei", "海淀区", false);
		back(list);
		Steps.waitFor(() -> rows.getCount() == 2);
		return rows;
	}

	/** From the address list, a new address. */
	static void addAddress(ReceiveAddressActivity list, String name, String district, boolean mistake) {
		Steps.tap(list, R.id.txt_xinjiandizhi);
		fillAddress(Steps.next(list, AddAddressActivity.class), name, district, mistake);
	}

	/** The address form: a name left empty (the mistake) keeps the form; the region comes from the picker. */
	static void fillAddress(final AddAddressActivity add, String name, String district, boolean mistake) {
		type(add, R.id.edit_shoujihaoma, "13912345678");
		// Phone and street go in first, so an empty name is the form's only gap.
		type(add, R.id.edit_xiangxiaddress, "Zhongguancun 1");
		if (mistake) {
			Steps.tap(add, R.id.btn_saveuse);
			// The failed save keeps the form open and puts the focus on the name field.
			assertTrue(add.findViewById(R.id.edit_shouhuore_name).hasFocus());
		}
		type(add, R.id.edit_shouhuore_name, name);
		pickRegion(add, R.id.txt_xzqy, "北京市", district);
		// The field shows province and district run together, e.g. "北京市" + "东城区" gives "北京市东城区".
		assertEquals("北京市" + district, text(add, R.id.txt_xzqy));
		Steps.tap(add, R.id.btn_saveuse);
		// The form closes once the save is answered.
		Steps.waitFor(() -> add.isFinishing());
	}

	/** The form's region field opens the picker: a province, then one of its districts; it closes with the answer. */
	static void pickRegion(Activity form, int field, String province, String district) {
		Steps.tap(form, field);
		DialogActivity dialog = Steps.open(DialogActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
		ListView areas = (ListView) dialog.findViewById(R.id.sc_areas);
		// Rows are found by their label; ArrayAdapter.getPosition gives -1 for a name that is not
		// listed.
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(province), 0);
		// After the province tap, the same list shows that province's districts.
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(district), 0);
		// The picker closes itself after the district.
		assertTrue(dialog.isFinishing());
		result(form, dialog);
	}
}
