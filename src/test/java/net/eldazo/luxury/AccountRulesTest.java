/*
 * Drives the login, registration, password-finding and shopping-bag screens under Robolectric
 * through the Steps helpers, and checks refusals rather than the happy path. Each test registers a
 * new phone number from the home page, so accounts never carry over between tests. The app's login
 * state is read back through PreferenceUtils, whose islogin flag and sessionId string both the
 * screens and these tests read and write.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.FindPwdActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.WishListActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The rules the account and bag jobs rest on: passwords, codes, sessions, an empty bag. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void aWrongPasswordDoesNotLogIn() {
		String phone = newPhone();
		// Registering leaves the account screen logged in, so it is logged out before the login
		// screen is reached with the known phone and the password "right".
		final AccountManagementActivity account = register(home(2), phone, "right");
		logout(account);
		final LoginActivity login = loginScreen(account);
		type(login, R.id.edit_zhanghao, phone);
		// With only the account typed and the password field still empty, the login button stays
		// disabled.
		assertFalse(login.findViewById(R.id.btn_denglu).isEnabled());
		type(login, R.id.edit_mima, "wrong");
		// The text that answer returns is compared here; after the refusal the screen stays open
		// and islogin stays false.
		assertEquals("用户名或密码错误", answer(login, R.id.btn_denglu));
		assertFalse(login.isFinishing());
		assertFalse(PreferenceUtils.getBoolean("islogin", false));
	}

	@Test
	public void wrongAndLateCodesAreRefused() throws Exception {
		final RegistActivity regist = regist(menu(home(2), R.id.shezhi, AccountManagementActivity.class));
		String phone = newPhone();
		type(regist, R.id.text_shoujihao, phone);
		// The first code is kept as late: a second one is asked for further down, and that request
		// is what puts this one out of date.
		String late = code(regist, R.id.get_yanzhengma);
		type(regist, R.id.edit_mima, "pw");
		// The passwords don't match, so the form refuses with the mmbyz string before any code is
		// checked.
		type(regist, R.id.repeat_mima, "pw2");
		type(regist, R.id.text_yanzhengma, late);
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		assertEquals(regist.getString(R.string.mmbyz), toast());
		type(regist, R.id.repeat_mima, "pw");
		// Types a six-digit code that surely differs from the real one: if late is 000000 it types
		// 000001, otherwise 000000.
		type(regist, R.id.text_yanzhengma, "000000".equals(late) ? "000001" : "000000");
		assertEquals("验证码错误", answer(regist, R.id.btn_chuangjianzhanghu));

		// The button is free again two minutes later; the new code makes the first one late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// idleFor moves only the main looper's clock, so the wait costs no real time; 121 s is one
		// second past the two minutes.
		String fresh = code(regist, R.id.get_yanzhengma);
		type(regist, R.id.text_yanzhengma, late);
		assertEquals("验证码错误", answer(regist, R.id.btn_chuangjianzhanghu));
		type(regist, R.id.text_yanzhengma, fresh);
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		// Registering with the fresh code closes the form, and waitFor polls until it has
		// finished.
		Steps.waitFor(() -> regist.isFinishing());

		// Finding the password checks the code on the phone's own screen.
		AccountManagementActivity account = Steps.next(regist, AccountManagementActivity.class);
		logout(account);
		LoginActivity login = loginScreen(account);
		Steps.tap(login, R.id.btn_zhaohuimima);
		FindPwdActivity find = Steps.next(login, FindPwdActivity.class);
		type(find, R.id.edit_phone_num, phone);
		late = code(find, R.id.huoqu);
		// Adding a digit makes the code one character longer than the one sent, so it must be
		// refused while the code screen, include_yzsf, stays up.
		type(find, R.id.edit_yanzhengma, late + "9");
		press(find, R.id.btn_xiayibu2);
		assertEquals(find.getString(R.string.yzmcw), toast());
		assertTrue(shown(find, R.id.include_yzsf));

		// Typed while a new code is on its way, the first one is late: the server gets what was typed.
		find.findViewById(R.id.huoqu).performClick();
		// The pause is wall-clock time, not looper time, so the request for the new code is still
		// underway when the old code is typed and sent.
		Thread.sleep(500);
		((EditText) find.findViewById(R.id.edit_yanzhengma)).setText(late);
		find.findViewById(R.id.btn_xiayibu2).performClick();
		type(find, R.id.shurumima, "new");
		type(find, R.id.zaicishurumima, "new");
		assertEquals("验证码错误", answer(find, R.id.btn_next));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsEndsTheLogin() {
		// There are three cases, each with a live login whose sessionId is then overwritten:
		// opening the bag, opening the wish list and logging out.
		AccountManagementActivity account = register(home(2));
		// As after the server has dropped the session.
		PreferenceUtils.commitString("sessionId", "dropped");
		Steps.tap(account, R.id.ic_title_gouwudai);
		Steps.next(account, ShoppingBagActivity.class);
		// The bag clears islogin once the server turns the session away; waitFor polls because
		// that answer is not immediate.
		Steps.waitFor(() -> !PreferenceUtils.getBoolean("islogin", false));

		account = register(Steps.open(AccountManagementActivity.class), newPhone(), "pw");
		PreferenceUtils.commitString("sessionId", "dropped");
		final WishListActivity wishes = Steps.open(WishListActivity.class);
		// The wish list finishes itself and hands on to the login screen.
		Steps.waitFor(() -> wishes.isFinishing());
		Steps.next(wishes, LoginActivity.class);
		assertFalse(PreferenceUtils.getBoolean("islogin", false));

		final AccountManagementActivity out = register(Steps.open(AccountManagementActivity.class), newPhone(), "pw");
		PreferenceUtils.commitString("sessionId", "dropped");
		Steps.tap(out, R.id.logout);
		// Logging out with a dropped session still brings back the logorreg view.
		Steps.waitFor(() -> shown(out, R.id.logorreg));
		assertFalse(PreferenceUtils.getBoolean("islogin", false));
	}

	@Test
	public void anEmptyBagOffersOnlyToGoShopping() {
		AccountManagementActivity account = register(home(2));
		Steps.tap(account, R.id.ic_title_gouwudai);
		final ShoppingBagActivity bag = Steps.next(account, ShoppingBagActivity.class);
		// The spinner must be gone before the empty view is checked, since the bag is filled from
		// the server's answer.
		Steps.waitFor(() -> bag.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
		assertTrue(shown(bag, R.id.txt_kongkongde));
		assertEquals(View.GONE, bag.findViewById(R.id.text_jiezhang).getVisibility());
		assertEquals(View.GONE, bag.findViewById(R.id.xiaoji).getVisibility());
		// qutiaoxuan, the one action left, opens the home page and finishes the bag.
		Steps.tap(bag, R.id.qutiaoxuan);
		Steps.next(bag, HomePageActivity.class);
		assertTrue(bag.isFinishing());
	}
}
