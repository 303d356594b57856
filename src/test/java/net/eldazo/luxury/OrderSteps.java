package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AddAddressActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.ModeOfPaymentActivity;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.WriteAddressActivity;
import net.eldazo.luxury.alipay.PayDemoActivity;
import net.eldazo.luxury.area.DialogActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** What the order, address and return job tests do as a user would, beyond Steps. */
@SuppressWarnings("unchecked")
class OrderSteps {
	private static int users;

	/** The launcher: the women's site, then the home page once its recommended goods are in. */
	static HomePageActivity start() {
		Steps.backEnd();
		SexChangeActivity chooser = Steps.open(SexChangeActivity.class);
		Steps.tap(chooser, R.id.txt_nv);
		final HomePageActivity home = Steps.next(chooser, HomePageActivity.class);
		Steps.waitFor(() -> ((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildCount() > 0);
		return home;
	}

	/** A new member: menu, account settings, log in or register, register; the code is read off the screen. */
	static AccountManagementActivity register(HomePageActivity home) {
		final String phone = "13" + String.format("%09d", (System.currentTimeMillis() * 10 + users++) % 1000000000L);
		Steps.tap(home, R.id.shezhi);
		AccountManagementActivity account = Steps.next(home, AccountManagementActivity.class);
		Steps.tap(account, R.id.logorreg);
		LoginActivity login = Steps.next(account, LoginActivity.class);
		Steps.tap(login, R.id.btn_chuangjianzhanghu);
		final RegistActivity regist = Steps.next(login, RegistActivity.class);
		type(regist, R.id.text_shoujihao, phone);
		Steps.tap(regist, R.id.get_yanzhengma);
		Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(": "));
		String toast = ShadowToast.getTextOfLatestToast();
		type(regist, R.id.text_yanzhengma, toast.substring(toast.indexOf(": ") + 2));
		type(regist, R.id.edit_mima, "secret1");
		type(regist, R.id.repeat_mima, "secret1");
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		Steps.waitFor(() -> regist.isFinishing());
		assertTrue(PreferenceUtils.getBoolean("islogin", false));
		assertEquals(phone, PreferenceUtils.getString("username", ""));
		return Steps.next(regist, AccountManagementActivity.class);
	}

	/** Opens the home page's recommended good at this place, waits for it, and adds it to the bag. */
	static ProductDetailActivity addToBag(HomePageActivity home, int place) {
		((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildAt(place).performClick();
		final ProductDetailActivity detail = Steps.next(home, ProductDetailActivity.class);
		Steps.waitFor(() -> ((TextView) detail.findViewById(R.id.txt_proName)).length() > 0);
		ShadowToast.reset();
		Steps.tap(detail, R.id.jiarugouwudai);
		Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.tjgwdcg), ShadowToast.getTextOfLatestToast().replace("+1", ""));
		return detail;
	}

	/** Back to a screen left open under others: Android restarts it. */
	static void back(Activity activity) {
		new Instrumentation().callActivityOnRestart(activity);
		Steps.idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A new member's order of the first recommended good, placed and left unpaid; its number. */
	static String placedOrder(HomePageActivity home) {
		AccountManagementActivity account = register(home);
		Steps.tap(account, R.id.dzgl_lay);
		ReceiveAddressActivity list = Steps.next(account, ReceiveAddressActivity.class);
		addAddress(list, "Li Lei", "东城区", false);
		final OrderActivity order = toOrder(addToBag(home, 0));
		Steps.waitFor(() -> order.findViewById(R.id.btn_tijiaodingdan).isEnabled());
		choosePayment(order, R.id.zfb_lay);
		Steps.tap(order, R.id.btn_tijiaodingdan);
		Steps.waitFor(() -> order.isFinishing());
		PayDemoActivity pay = Steps.next(order, PayDemoActivity.class);
		return text(pay, R.id.sc_ordernum).substring(pay.getString(R.string.sc_dingdanhao).length());
	}

	/** From a good just added: the bag, its one line checked, and on to the order form. */
	static OrderActivity toOrder(ProductDetailActivity detail) {
		boolean guest = !PreferenceUtils.getBoolean("islogin", false);
		Steps.tap(detail, R.id.ic_title_gouwudai);
		ShoppingBagActivity bag = Steps.next(detail, ShoppingBagActivity.class);
		final ListView items = (ListView) bag.findViewById(R.id.listView);
		Steps.waitFor(() -> items.getCount() == 1);
		items.getChildAt(0).findViewById(R.id.check_box).performClick();
		Steps.tap(bag, R.id.text_jiezhang);
		Activity from = bag;
		if (guest) {
			// The guest's way: the dialog's quick checkout, then the address form
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ksjs).performClick();
			final WriteAddressActivity write = Steps.next(bag, WriteAddressActivity.class);
			fillAddress(write, "Guest Wang", "朝阳区", true);
			from = write;
		}
		final OrderActivity order = Steps.next(from, OrderActivity.class);
		Steps.waitFor(() -> ((ListView) order.findViewById(R.id.products)).getCount() == 1);
		return order;
	}

	/** The payment mode screen answers the mode tapped. */
	static void choosePayment(OrderActivity order, int mode) {
		Steps.tap(order, R.id.zhifu_lay);
		IntentForResult chooser = shadowOf(order).getNextStartedActivityForResult();
		ModeOfPaymentActivity modes = Steps.open(ModeOfPaymentActivity.class, chooser.intent);
		Steps.tap(modes, mode);
		assertTrue(modes.isFinishing());
		shadowOf(order).receiveResult(chooser.intent, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
	}

	/** From the address list, a new address. */
	static void addAddress(ReceiveAddressActivity list, String name, String district, boolean mistake) {
		Steps.tap(list, R.id.txt_xinjiandizhi);
		fillAddress(Steps.next(list, AddAddressActivity.class), name, district, mistake);
	}

	/** The address form: a name left empty (the mistake) keeps the form; the region comes from the picker. */
	static void fillAddress(final AddAddressActivity add, String name, String district, boolean mistake) {
		type(add, R.id.edit_shoujihaoma, "13912345678");
		type(add, R.id.edit_xiangxiaddress, "Zhongguancun 1");
		if (mistake) {
			Steps.tap(add, R.id.btn_saveuse);
			assertTrue(add.findViewById(R.id.edit_shouhuore_name).hasFocus());
		}
		type(add, R.id.edit_shouhuore_name, name);
		Steps.tap(add, R.id.txt_xzqy);
		IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		DialogActivity dialog = Steps.open(DialogActivity.class, picker.intent);
		pick((ListView) dialog.findViewById(R.id.sc_areas), "北京市", district);
		shadowOf(add).receiveResult(picker.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("北京市" + district, text(add, R.id.txt_xzqy));
		Steps.tap(add, R.id.btn_saveuse);
		Steps.waitFor(() -> add.isFinishing());
	}

	/** The region picker: a province, then one of its districts; it closes with the answer. */
	static void pick(ListView areas, String province, String district) {
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(province), 0);
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(district), 0);
		assertTrue(((Activity) areas.getContext()).isFinishing());
	}

	static String row(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Drags the row to the left until its menu is open, then taps the menu's first button. */
	static void swipeAndTapFirst(ListView list, int row) {
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = child.getTop() + child.getHeight() / 2f;
		float x = list.getWidth() - 5;
		float left = x - list.getWidth() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, left, y);
		touch(list, MotionEvent.ACTION_UP, left, y);
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
		Steps.idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		Steps.idle();
	}
}
