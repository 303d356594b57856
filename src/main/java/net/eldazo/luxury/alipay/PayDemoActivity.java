/*
 * Builds an order string from the four extras, runs the SDK's PayTask on a worker thread, and
 * hands the answer back to the UI thread for showResult. The pay button is disabled while a
 * payment runs and enabled again unless the payment succeeds.
 */
package net.eldazo.luxury.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 支付宝支付
 * Shows the order (extras pro_name, pro_detail, pro_price, ordernum), pays it through the Alipay
 * SDK and shows what the payment answered.
 */
public class PayDemoActivity extends Activity {
	private String pro_name;
	private String pro_detail;
	private String pro_price;
	private String ordernum;
	private TextView pay;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.zhifubaozhifu);
		pro_name = getIntent().getStringExtra("pro_name");
		pro_detail = getIntent().getStringExtra("pro_detail");
		pro_price = getIntent().getStringExtra("pro_price");
		ordernum = getIntent().getStringExtra("ordernum");
		((TextView) findViewById(R.id.sc_pro_name)).setText(getResources().getString(R.string.sc_shangpinmingcheng) + pro_name);
		((TextView) findViewById(R.id.sc_pro_detail)).setText(getResources().getString(R.string.sc_shangpinmiaoshu) + pro_detail);
		((TextView) findViewById(R.id.sc_pro_price)).setText(getResources().getString(R.string.sc_zhifujine) + pro_price);
		((TextView) findViewById(R.id.sc_ordernum)).setText(getResources().getString(R.string.sc_dingdanhao) + ordernum);
		pay = (TextView) findViewById(R.id.sc_pay);
		result = (TextView) findViewById(R.id.sc_result);
		findViewById(R.id.ic_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// Disabled first, so a second tap cannot start a second payment while one is running.
		pay.setEnabled(false);
		// Each value is quoted; order number 123 and price 9.90 give out_trade_no="123" and
		// total_fee="9.90" in the string.
		final String orderInfo = "out_trade_no=\"" + ordernum + "\"&subject=\"" + pro_name + "\"&body=\""
				+ pro_detail + "\"&total_fee=\"" + pro_price + "\"";
		// The SDK must not be called on the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				// Views may only be changed on the UI thread, so the answer is passed back there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(answer);
					}
				});
			}
		}).start();
	}

	/** The answer reads "resultStatus={9000};memo={...};result={...}"; 9000 is paid. */
	private void showResult(String answer) {
		// The status is the text between "resultStatus={" and the next "}"; for example,
		// "resultStatus={9000};memo={}" gives "9000".
		int start = answer.indexOf("resultStatus={") + "resultStatus={".length();
		String status = answer.substring(start, answer.indexOf("}", start));
		if ("9000".equals(status)) {
			result.setText(R.string.sc_zhifuchenggong);
			// On success the button is hidden, so the order cannot be paid again from this screen.
			pay.setVisibility(View.GONE);
		} else if ("6001".equals(status)) {
			// 6001 shows sc_weizhifu and enables the button again so the user can retry.
			result.setText(R.string.sc_weizhifu);
			pay.setEnabled(true);
		} else {
			// Any other status is shown in brackets after the failure text, and the button is
			// enabled again.
			result.setText(getResources().getString(R.string.sc_zhifushibai) + " (" + status + ")");
			pay.setEnabled(true);
		}
	}
}
