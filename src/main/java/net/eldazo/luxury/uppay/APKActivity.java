/*
 * Shows the transaction number from the launching intent's "tn" extra, pays it through the
 * UnionPay plugin when the pay text is tapped, and writes the outcome below it. The activity
 * registers itself with ActivityManager when created, and the back button only finishes it.
 */
package net.eldazo.luxury.uppay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 银联支付
 * Shows the transaction number (extra tn) the server gave for the order, pays it through the
 * UnionPay plugin and shows what the payment answered.
 */
public class APKActivity extends Activity {
	// "00" is the plugin's production mode
	private static final String MODE = "00";
	private String tn;
	private TextView pay;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.yinlianzhifu);
		// tn is read once here, and every pay tap reuses it. The label string and the number are
		// joined with no separator.
		tn = getIntent().getStringExtra("tn");
		((TextView) findViewById(R.id.sc_tn)).setText(getResources().getString(R.string.sc_jiaoyiliushuihao) + tn);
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
				// The answer from startPay picks the text. "success" shows the paid message and
				// hides the pay text so it can't be tapped again. "cancel" shows the not-paid
				// message. Any other answer, null included, shows the failure message.
				String answer = UPPayAssistEx.startPay(APKActivity.this, null, null, tn, MODE);
				if ("success".equals(answer)) {
					result.setText(R.string.sc_zhifuchenggong);
					pay.setVisibility(View.GONE);
				} else if ("cancel".equals(answer)) {
					result.setText(R.string.sc_weizhifu);
				} else {
					result.setText(R.string.sc_zhifushibai);
				}
			}
		});
	}
}
