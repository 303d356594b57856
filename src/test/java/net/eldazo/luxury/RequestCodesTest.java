/*
 * Checks two values built from PreferenceUtils settings. LanguageUtils.getLanguageCode turns the
 * stored language into a code, and InternetUtil.getNetType returns a stored net type, or the type
 * of the active network that Robolectric's ConnectivityManager shadow is told to report.
 */
package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

/** The language code and net type that every request sends, from the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class RequestCodesTest {

	@Test
	public void languageCodeFollowsTheStoredLanguage() {
		// With no language stored the code is "1"; "en" gives "2", "ko" gives "4", and a language
		// outside these, such as "fr", gives an empty string.
		assertEquals("1", LanguageUtils.getLanguageCode());
		PreferenceUtils.commitString("language", "en");
		assertEquals("2", LanguageUtils.getLanguageCode());
		PreferenceUtils.commitString("language", "ko");
		assertEquals("4", LanguageUtils.getLanguageCode());
		PreferenceUtils.commitString("language", "fr");
		assertEquals("", LanguageUtils.getLanguageCode());
	}

	@Test
	public void netTypeIsTheSettingOrTheLiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		PreferenceUtils.commitString("nettype", "2");
		assertEquals("2", InternetUtil.getNetType(context));

		// The default setting "3" asks the live network: Wi-Fi is "2", mobile "1", none "".
		PreferenceUtils.removeKey("nettype");
		// Each call to the shadow replaces the active network; null below stands for no network at
		// all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", InternetUtil.getNetType(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("1", InternetUtil.getNetType(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", InternetUtil.getNetType(context));

		// A stored "9", a value outside those shown, also gives an empty string here.
		PreferenceUtils.commitString("nettype", "9");
		assertEquals("", InternetUtil.getNetType(context));
	}
}
