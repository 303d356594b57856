package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AddAddressActivity;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.UpdateAddressActivity;
import net.eldazo.luxury.area.DialogActivity;

/** The jobs around an order, each from the app's start: addresses, checkout, orders, returns. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class OrderJobsTest {

	@Test
	public void addresses() {
		AccountManagementActivity account = OrderSteps.register(OrderSteps.start());
		Steps.tap(account, R.id.dzgl_lay);
		final ReceiveAddressActivity list = Steps.next(account, ReceiveAddressActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.shouhuodizhi);
		Steps.waitFor(() -> rows.getAdapter() != null);

		addAddress(list, "Li Lei", "东城区", true);
		OrderSteps.back(list);
		Steps.waitFor(() -> rows.getCount() == 1);
		addAddress(list, "Han Meimei", "海淀区", false);
		OrderSteps.back(list);
		Steps.waitFor(() -> rows.getCount() == 2);
		assertEquals("北京市海淀区Zhongguancun 1", row(rows, 1, R.id.user_shouhuodizhi));
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.xuanzhong)).isChecked());

		// Update the first: its edit button opens it in the form, with the region picked anew
		rows.getChildAt(0).findViewById(R.id.bianji).performClick();
		final UpdateAddressActivity update = Steps.next(list, UpdateAddressActivity.class);
		assertEquals("Li Lei", OrderSteps.text(update, R.id.edit_shouhuore_name));
		OrderSteps.type(update, R.id.edit_shouhuore_name, "Li Lei Jr");
		Steps.tap(update, R.id.edit_suozaiarea);
		IntentForResult picker = shadowOf(update).getNextStartedActivityForResult();
		DialogActivity dialog = Steps.open(DialogActivity.class, picker.intent);
		pick((ListView) dialog.findViewById(R.id.sc_areas), "上海市", "浦东新区");
		shadowOf(update).receiveResult(picker.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Steps.tap(update, R.id.btn_saveuse);
		Steps.waitFor(() -> update.isFinishing());
		OrderSteps.back(list);
		Steps.waitFor(() -> "Li Lei Jr".equals(row(rows, 0, R.id.shoujianren_name)));
		assertEquals("上海市浦东新区Zhongguancun 1", row(rows, 0, R.id.user_shouhuodizhi));

		// Choose the second for orders, then delete the first by swiping it
		ShadowToast.reset();
		rows.getChildAt(1).findViewById(R.id.xuanzhong).performClick();
		Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(R.string.chenggong), ShadowToast.getTextOfLatestToast());
		OrderSteps.swipeAndTapFirst(rows, 0);
		Steps.waitFor(() -> rows.getCount() == 1);
		assertEquals("Han Meimei", row(rows, 0, R.id.shoujianren_name));
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.xuanzhong)).isChecked());
	}

	/** New address form: a name left empty keeps the form; the region comes from the picker. */
	private static void addAddress(ReceiveAddressActivity list, String name, String district, boolean mistake) {
		Steps.tap(list, R.id.txt_xinjiandizhi);
		final AddAddressActivity add = Steps.next(list, AddAddressActivity.class);
		OrderSteps.type(add, R.id.edit_shoujihaoma, "13912345678");
		OrderSteps.type(add, R.id.edit_xiangxiaddress, "Zhongguancun 1");
		if (mistake) {
			Steps.tap(add, R.id.btn_saveuse);
			assertTrue(add.findViewById(R.id.edit_shouhuore_name).hasFocus());
		}
		OrderSteps.type(add, R.id.edit_shouhuore_name, name);
		Steps.tap(add, R.id.txt_xzqy);
		IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		DialogActivity dialog = Steps.open(DialogActivity.class, picker.intent);
		pick((ListView) dialog.findViewById(R.id.sc_areas), "北京市", district);
		shadowOf(add).receiveResult(picker.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("北京市" + district, OrderSteps.text(add, R.id.txt_xzqy));
		Steps.tap(add, R.id.btn_saveuse);
		Steps.waitFor(() -> add.isFinishing());
	}

	/** The region picker: a province, then one of its districts; it closes with the answer. */
	private static void pick(ListView areas, String province, String district) {
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(province), 0);
		areas.performItemClick(null, ((ArrayAdapter<String>) areas.getAdapter()).getPosition(district), 0);
		assertTrue(((Activity) areas.getContext()).isFinishing());
	}

	private static String row(ListView rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}
}
