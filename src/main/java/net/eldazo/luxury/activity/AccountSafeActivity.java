package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 账号安全
 * Leads to changing the login password and the bound phone. Both screens open this one again when
 * the user goes back, so it closes itself when it opens them.
 */
public class AccountSafeActivity extends Activity {
	private ImageView back;
	private TextView changePwd;
	private TextView changePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so ActivityManager can finish it when the app is left.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.zhanghaoanquan);
		back = (ImageView) findViewById(R.id.ic_title_back);
		changePwd = (TextView) findViewById(R.id.sc_change_pwd);
		changePhone = (TextView) findViewById(R.id.sc_change_phone);
		setListeners();
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 修改登录密码
		changePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The opened screen starts a new copy of this one on return, so this copy closes
				// below.
				Intent intent = new Intent(AccountSafeActivity.this, AccountChangePwdActivity.class);
				startActivity(intent);
				// Without this finish a second account-safety screen would stack over this one.
				finish();
			}
		});
		// 修改绑定手机
		changePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSafeActivity.this, AccountChangePhoneActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
