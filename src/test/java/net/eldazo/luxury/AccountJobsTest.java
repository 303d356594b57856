/*
 * Each test walks one account job through the real activities under Robolectric. The statically
 * imported Steps helpers open screens, tap, type and wait. The tests then check shown views, toast
 * text, stored preferences, the local product table or started services. Each step works on the
 * activity the step before it opened, so the steps must keep their order. The last test counts
 * live Volley threads to check that a destroyed screen ends its request queue.
 */
package net.eldazo.luxury;

import static net.eldazo.luxury.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.AboutUsActivity;
import net.eldazo.luxury.activity.AccountChangePhoneActivity;
import net.eldazo.luxury.activity.AccountChangePwdActivity;
import net.eldazo.luxury.activity.AccountFeedbackActivity;
import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AccountSafeActivity;
import net.eldazo.luxury.activity.ChangeCountryActivity;
import net.eldazo.luxury.activity.FindPwdActivity;
import net.eldazo.luxury.activity.ForYouWantActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.service.UpdateService;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The account jobs, each from the app's start: register, log in and out, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void registerReadTheAgreementLogInAndOut() {
		// It starts with nobody logged in, so the account screen must show the log-in-or-register
		// row.
		AccountManagementActivity account = menu(home(2), R.id.shezhi, AccountManagementActivity.class);
		assertTrue(shown(account, R.id.logorreg));
		RegistActivity regist = regist(account);
		Steps.tap(regist, R.id.text_zhucexieyi);
		AboutUsActivity agreement = Steps.next(regist, AboutUsActivity.class);
		assertEquals(agreement.getString(R.string.sc_zhucexieyi), text(agreement, R.id.sc_title));
		Steps.tap(agreement, R.id.ic_title_back);
		// The agreement is AboutUsActivity with the agreement title. Its back button must finish
		// it before registration goes on.
		assertTrue(agreement.isFinishing());

		// No phone yet: no code is asked for.
		Steps.tap(regist, R.id.get_yanzhengma);
		// Asking for a code with an empty phone field must give the empty-phone toast.
		assertEquals(regist.getString(R.string.sjhbnwk), toast());
		String phone = newPhone();
		account = register(regist, phone, "secret1");
		assertEquals(phone, text(account, R.id.username));
		// register hands back the account screen, which must show the new phone as the user name
		// and show a logout control.
		assertTrue(shown(account, R.id.logout));

		logout(account);
		assertTrue(shown(account, R.id.logorreg));
		assertFalse(shown(account, R.id.logout));

		// What the guest puts in the bag goes into the member's cart on login.
		Steps.tap(account, R.id.ic_title_back);
		HomePageActivity home = Steps.next(account, HomePageActivity.class);
		// A product is put in the bag while logged out. After login the local product table must
		// be empty and the server bag must hold exactly one row, so login has to move the guest
		// item across.
		addToBag(home, 0);
		account = menu(home, R.id.shezhi, AccountManagementActivity.class);
		LoginActivity again = loginScreen(account);
		login(again, phone, "secret1");
		// After login no password may be left under loginPwd. The empty default means an absent
		// key also passes.
		assertEquals("", PreferenceUtils.getString("loginPwd", ""));
		account = Steps.next(again, AccountManagementActivity.class);
		assertEquals(phone, text(account, R.id.username));
		assertEquals(0, new ProductDao(account).getProducts().size());
		Steps.tap(account, R.id.ic_title_gouwudai);
		final ListView bag = (ListView) Steps.next(account, ShoppingBagActivity.class).findViewById(R.id.listView);
		// The bag list fills asynchronously, so the test polls until it holds exactly one row.
		Steps.waitFor(() -> bag.getCount() == 1);
	}

	@Test
	public void chosenLanguageIsShownAndSent() {
		// The first start shows the stored default, Chinese, on an English device.
		HomePageActivity home = home(2);
		assertEquals("全部分类", text(home, R.id.category));
		// Language codes seen in this test: "1" with Chinese labels, "2" after the second country
		// row with English, "3" after the third row with Japanese.
		assertEquals("1", LanguageUtils.getLanguageCode());
		ChangeCountryActivity country = menu(home, R.id.changecountry, ChangeCountryActivity.class);
		assertTrue(shown(country, R.id.img_china_checked));
		Steps.tap(country, R.id.country2_layout);
		home = Steps.next(country, HomePageActivity.class);
		// The chosen language must reach the settings greeting too, not only the home screen.
		assertEquals("Welcome", text(menu(home, R.id.shezhi, AccountManagementActivity.class), R.id.txt_huanying));

		// Started again from the launcher, now on a Korean device: English is kept and sent.
		RuntimeEnvironment.setQualifiers("ko");
		SexChangeActivity chooser = Steps.open(SexChangeActivity.class);
		ViewGroup labels = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the content view holds the chooser labels, and its second child must
		// read Men. This shows the stored English wins over the Korean qualifier.
		assertEquals("Men", ((TextView) labels.getChildAt(1)).getText().toString());
		home = home(chooser, 2);
		assertEquals("All categories", text(home, R.id.category));
		assertEquals("2", LanguageUtils.getLanguageCode());
		country = menu(home, R.id.changecountry, ChangeCountryActivity.class);
		assertTrue(shown(country, R.id.img_united_checked));
		// Exactly one country tick is expected: English set and Chinese cleared.
		assertFalse(shown(country, R.id.img_china_checked));

		Steps.tap(country, R.id.country3_layout);
		home = Steps.next(country, HomePageActivity.class);
		assertEquals("すべてのカテゴリ", text(home, R.id.category));
		assertEquals("3", LanguageUtils.getLanguageCode());
	}

	@Test
	public void findAndResetAForgottenPassword() {
		String phone = newPhone();
		AccountManagementActivity account = register(home(2), phone, "old1");
		logout(account);
		LoginActivity login = loginScreen(account);
		Steps.tap(login, R.id.btn_zhaohuimima);
		final FindPwdActivity find = Steps.next(login, FindPwdActivity.class);

		Steps.tap(find, R.id.huoqu);
		assertEquals(find.getString(R.string.sjhbnwk), toast());
		type(find, R.id.edit_phone_num, phone);
		// The code comes from code() with the get-code button's id and is typed into the code
		// field.
		type(find, R.id.edit_yanzhengma, code(find, R.id.huoqu));
		press(find, R.id.btn_xiayibu2);
		// After the first step the password form must appear inside the same find screen.
		assertTrue(shown(find, R.id.include_xgdlmm));
		type(find, R.id.shurumima, "new1");
		type(find, R.id.zaicishurumima, "new1");
		press(find, R.id.btn_next);
		// The done view appears after the reset request, so it is polled rather than asserted at
		// once.
		Steps.waitFor(() -> shown(find, R.id.wc));
		Steps.tap(find, R.id.ic_title_back);

		// The login screen that stayed open under the find screen is used again for the new
		// password.
		login(login, phone, "new1");
		assertEquals(phone, text(Steps.next(login, AccountManagementActivity.class), R.id.username));
	}

	@Test
	public void accountSettings() throws Exception {
		final AccountManagementActivity account = menu(home(2), R.id.shezhi, AccountManagementActivity.class);
		assertTrue(shown(account, R.id.zhineng));
		Steps.tap(account, R.id.gzl_lay);
		// Tapping the high-quality row moves the tick away from the smart mode.
		assertTrue(shown(account, R.id.high));
		assertFalse(shown(account, R.id.zhineng));
		Steps.tap(account, R.id.pt_lay);
		assertEquals("1", InternetUtil.getNetType(account));
		// The plain row stores net type "1". A freshly opened account screen must show the low
		// tick, so the choice has to be stored and not only kept in this activity.
		assertTrue(shown(Steps.open(AccountManagementActivity.class), R.id.low));

		Steps.tap(account, R.id.gywm_lay);
		assertEquals(account.getString(R.string.guanyuwomen), text(Steps.next(account, AboutUsActivity.class), R.id.sc_title));
		Steps.tap(account, R.id.btn_bangzhu);
		// About and privacy both use AboutUsActivity and are told apart only by their titles.
		assertEquals(account.getString(R.string.sc_yinsixieyi), text(Steps.next(account, AboutUsActivity.class), R.id.sc_title));

		// The server has 1.1; this is 1.0: the update is offered and downloaded.
		final int dialogs = ShadowDialog.getShownDialogs().size();
		Steps.tap(account, R.id.bbgx_lay);
		// The count taken before the tap lets the wait spot the new update dialog, even with
		// dialogs already shown earlier in this run.
		Steps.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
		dialogButton(R.id.ksjs).performClick();
		Intent update = shadowOf(account.getApplication()).getNextStartedService();
		// The start button must start UpdateService. Its app_name extra is the app name plus
		// "_1.1", which also names the downloaded file.
		assertEquals(account.getString(R.string.app_name) + "_1.1", update.getStringExtra("app_name"));
		UpdateService service = Robolectric.buildService(UpdateService.class, update).create().get();
		// create() alone does not run onStartCommand, so the test calls it directly with the
		// captured intent.
		service.onStartCommand(update, 0, 1);
		final File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), update.getStringExtra("app_name") + ".apk");
		// It ends once the .apk in the external Downloads files directory has content and the
		// service has stopped itself.
		Steps.waitFor(() -> apk.length() > 0 && shadowOf(service).isStoppedBySelf());

		Steps.tap(account, R.id.yjfk_lay);
		final AccountFeedbackActivity feedback = Steps.next(account, AccountFeedbackActivity.class);
		Steps.tap(feedback, R.id.txt_tijiao);
		// Submitting with no text must give the empty-feedback toast.
		assertEquals(feedback.getString(R.string.fkxxbnwk), toast());
		Steps.tap(feedback, R.id.gongnengjianyi_lay);
		type(feedback, R.id.edit, "More sizes, please");
		Steps.tap(feedback, R.id.txt_tijiao);
		Steps.waitFor(() -> feedback.isFinishing());
		// The thank-you toast is matched as a Chinese literal because this test never changes the
		// language.
		assertEquals("感谢您的反馈", toast());

		Steps.tap(account, R.id.nxydsp_lay);
		final ForYouWantActivity want = Steps.next(account, ForYouWantActivity.class);
		type(want, R.id.shuru, "A red coat in size M");
		type(want, R.id.edit_shoujihao, "1390000000");
		// A ten-digit phone number leaves the send button unclickable. The eleven-digit one below
		// enables it.
		assertFalse(want.findViewById(R.id.btn).isClickable());
		type(want, R.id.edit_shoujihao, "13900000001");
		press(want, R.id.btn);
		Steps.waitFor(() -> want.isFinishing());
	}

	@Test
	public void changeThePasswordAndThePhone() {
		String phone = newPhone();
		AccountManagementActivity account = register(home(2), phone, "pw1");
		Steps.tap(account, R.id.zhaq_lay);
		AccountSafeActivity safe = Steps.next(account, AccountSafeActivity.class);
		Steps.tap(safe, R.id.sc_change_pwd);
		final AccountChangePwdActivity pwd = Steps.next(safe, AccountChangePwdActivity.class);
		// The phone is masked as its first three digits, four stars, then the digits from index 7
		// on. So 13900000001 shows as 139****0001.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(pwd, R.id.yonghu_dianhua));
		type(pwd, R.id.edit, code(pwd, R.id.btn_huoquyanzhengma));
		press(pwd, R.id.btn_xiayibu);
		type(pwd, R.id.shurumima, "pw2");
		type(pwd, R.id.zaicishurumima, "pw3");
		press(pwd, R.id.btn_next);
		// Entering pw2 and then pw3 must give the mismatch toast. Only then is the matching pair
		// sent.
		assertEquals(pwd.getString(R.string.mmbyz), toast());
		type(pwd, R.id.zaicishurumima, "pw2");
		press(pwd, R.id.btn_next);
		Steps.waitFor(() -> shown(pwd, R.id.wc));

		Steps.tap(pwd, R.id.ic_title_back);
		safe = Steps.next(pwd, AccountSafeActivity.class);
		Steps.tap(safe, R.id.sc_change_phone);
		final AccountChangePhoneActivity change = Steps.next(safe, AccountChangePhoneActivity.class);
		type(change, R.id.edit_yanzhengma, code(change, R.id.huoqu));
		press(change, R.id.btn_xiayibu);
		Steps.waitFor(() -> shown(change, R.id.item_xgyzsj_xgyyzsj));
		String phone2 = newPhone();
		type(change, R.id.edit_phone_num, phone2);
		type(change, R.id.edit_yanzhengma2, code(change, R.id.huoqu2));
		press(change, R.id.btn_xiayibu2);
		Steps.waitFor(() -> shown(change, R.id.wc));
		// After the phone change the stored login flag is false, so the user must log in again
		// with the new phone.
		assertFalse(PreferenceUtils.getBoolean("islogin", false));

		// The new phone and the new password log in.
		Steps.tap(change, R.id.txt_guanbi);
		account = Steps.next(change, AccountManagementActivity.class);
		final LoginActivity login = loginScreen(account);
		login(login, phone2, "pw2");
		assertEquals(phone2, text(Steps.next(login, AccountManagementActivity.class), R.id.username));
	}

	/** Live threads of the screens' request queues. */
	private static int requestThreads() {
		int n = 0;
		// Threads are counted by class name under the Volley package, so the threads of every live
		// queue count, not just one screen's.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley."))
				n++;
		return n;
	}

	@Test
	public void aClosedScreenStopsItsRequestThreads() {
		// The count taken before the screen exists is the baseline, because queues from earlier
		// screens can still be running.
		final int before = requestThreads();
		ActivityController<AccountFeedbackActivity> feedback = Robolectric.buildActivity(AccountFeedbackActivity.class).setup();
		// setup() takes the screen through create to resume, and that must start at least one new
		// Volley thread.
		assertTrue(requestThreads() > before);
		feedback.pause().stop().destroy();
		// Threads end some time after destroy, so the count is polled until it is back down to the
		// baseline.
		Steps.waitFor(() -> requestThreads() <= before);
	}
}
