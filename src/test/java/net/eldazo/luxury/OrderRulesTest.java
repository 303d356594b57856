package net.eldazo.luxury;

import static net.eldazo.luxury.OrderSteps.*;
import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.activity.OrderListActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.ReturnActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The rules the order jobs rest on: stock at order time, and a session the server has forgotten. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	/**
	 * A member with one address on file, so the order form can become ready without the guest
	 * address form.
	 */
	@Test
	public void moreThanTheStockIsNotOrdered() {
		HomePageActivity home = home(2);
		AccountManagementActivity account = register(home);
		Steps.tap(account, R.id.dzgl_lay);
		addAddress(Steps.next(account, ReceiveAddressActivity.class), "Li Lei", "东城区", false);
		// The bag (one in stock) twice into the bag
		ProductDetailActivity detail = addToBag(home, 0);
		// Adding the same good again; with one in stock, the bag now asks for more than there is.
		answer(detail, R.id.jiarugouwudai);

		OrderActivity order = ready(toOrder(detail));
		ListView goods = (ListView) order.findViewById(R.id.products);
		// The row's stock label shows before submitting, so the shortage is flagged on the form
		// itself.
		assertEquals(View.VISIBLE, goods.getChildAt(0).findViewById(R.id.sp_kucun).getVisibility());
		assertEquals("¥798.0", text(order, R.id.zonge));
		choosePayment(order, R.id.zfb_lay);
		// The server refuses the order and names the good; no payment screen opens.
		assertEquals("经典手提包 库存不足", answer(order, R.id.btn_tijiaodingdan));
		// The form stays open after the refusal.
		assertFalse(order.isFinishing());
	}

	/** Orders and returns, with a stored session the server no longer knows: log in again. */
	@Test
	public void aForgottenSessionLogsOut() {
		HomePageActivity home = home(2);
		forgottenSession();
		Steps.tap(home, R.id.dingdan);
		loggedOut(Steps.next(home, OrderListActivity.class));
		// Stored again, since the first logout cleared these keys.
		forgottenSession();
		Steps.tap(home, R.id.tuihuodan);
		loggedOut(Steps.next(home, ReturnActivity.class));
	}

	/** What a login left behind, its session since dropped by the server. */
	private static void forgottenSession() {
		// All three keys are set, so the app treats the device as logged in and sends this
		// session.
		PreferenceUtils.commitBoolean("islogin", true);
		PreferenceUtils.commitString("username", "13900000000");
		PreferenceUtils.commitString("sessionId", "forgotten");
	}

	private static void loggedOut(final Activity screen) {
		// The screen closes itself, clears the login keys and opens the login screen.
		Steps.waitFor(() -> screen.isFinishing());
		assertFalse(PreferenceUtils.getBoolean("islogin", false));
		assertEquals("", PreferenceUtils.getString("sessionId", ""));
		Steps.next(screen, LoginActivity.class);
	}
}
