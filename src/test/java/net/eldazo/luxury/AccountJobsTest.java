package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.luxury.activity.AboutUsActivity;
import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.standin.BackEnd;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The account jobs, each from the app's start: register, log in and out, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static int count;

	static String newPhone() {
		return "139" + String.format("%08d", (System.currentTimeMillis() / 10 + count++) % 100000000);
	}

	static HomePageActivity start() {
		Steps.backEnd();
		SexChangeActivity chooser = Steps.open(SexChangeActivity.class);
		Steps.tap(chooser, R.id.txt_nv);
		return Steps.next(chooser, HomePageActivity.class);
	}

	/** Opens an entry of the home page's left menu. */
	static <T extends Activity> T menu(HomePageActivity home, int entry, Class<T> screen) {
		Steps.tap(home, R.id.ic_title_menu);
		Steps.tap(home, entry);
		return Steps.next(home, screen);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Registers a new phone from the account screen; returns the account screen it ends on. */
	static AccountManagementActivity register(AccountManagementActivity account, String phone, String pass) {
		Steps.tap(account, R.id.logorreg);
		LoginActivity login = Steps.next(account, LoginActivity.class);
		Steps.tap(login, R.id.btn_chuangjianzhanghu);
		final RegistActivity regist = Steps.next(login, RegistActivity.class);
		type(regist, R.id.text_shoujihao, phone);
		Steps.tap(regist, R.id.get_yanzhengma);
		Steps.waitFor(() -> BackEnd.sms(phone) != null);
		type(regist, R.id.text_yanzhengma, BackEnd.sms(phone));
		type(regist, R.id.edit_mima, pass);
		type(regist, R.id.repeat_mima, pass);
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		Steps.waitFor(() -> regist.isFinishing());
		return Steps.next(regist, AccountManagementActivity.class);
	}

	@Test
	public void registerReadTheAgreementLogInAndOut() {
		AccountManagementActivity account = menu(start(), R.id.shezhi, AccountManagementActivity.class);
		assertTrue(shown(account, R.id.logorreg));
		Steps.tap(account, R.id.logorreg);
		LoginActivity login = Steps.next(account, LoginActivity.class);
		Steps.tap(login, R.id.btn_chuangjianzhanghu);
		final RegistActivity regist = Steps.next(login, RegistActivity.class);

		Steps.tap(regist, R.id.text_zhucexieyi);
		AboutUsActivity agreement = Steps.next(regist, AboutUsActivity.class);
		assertEquals(agreement.getString(R.string.sc_zhucexieyi), text(agreement, R.id.sc_title));
		Steps.tap(agreement, R.id.ic_title_back);
		assertTrue(agreement.isFinishing());

		// No phone yet: no code is asked for.
		Steps.tap(regist, R.id.get_yanzhengma);
		assertEquals(regist.getString(R.string.sjhbnwk), toast());
		final String phone = newPhone();
		type(regist, R.id.text_shoujihao, phone);
		Steps.tap(regist, R.id.get_yanzhengma);
		Steps.waitFor(() -> "验证码已发送".equals(toast()));
		type(regist, R.id.text_yanzhengma, BackEnd.sms(phone));
		type(regist, R.id.edit_mima, "secret1");
		type(regist, R.id.repeat_mima, "secret1");
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		Steps.waitFor(() -> regist.isFinishing());
		account = Steps.next(regist, AccountManagementActivity.class);
		assertEquals(phone, text(account, R.id.username));
		assertTrue(shown(account, R.id.logout));

		final AccountManagementActivity out = account;
		Steps.tap(out, R.id.logout);
		Steps.waitFor(() -> !PreferenceUtils.getBoolean("islogin", false));
		assertTrue(shown(out, R.id.logorreg));
		assertFalse(shown(out, R.id.logout));

		Steps.tap(out, R.id.logorreg);
		final LoginActivity again = Steps.next(out, LoginActivity.class);
		type(again, R.id.edit_zhanghao, phone);
		type(again, R.id.edit_mima, "secret1");
		Steps.tap(again, R.id.btn_denglu);
		Steps.waitFor(() -> again.isFinishing());
		account = Steps.next(again, AccountManagementActivity.class);
		assertEquals(phone, text(account, R.id.username));
	}
}
