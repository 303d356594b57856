/*
 * Shows one of three texts in a single title-and-content layout, chosen by the intent's "type"
 * extra, and closes when the title's back icon is tapped.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 关于我们
 * With extra type "zhuce" it shows the registration agreement, with "yinsi" the privacy agreement,
 * and without one the about page.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ActivityManager.exit() can finish it and updateBag() can reach it.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.guanyuwomen);
		TextView title = (TextView) findViewById(R.id.sc_title);
		TextView content = (TextView) findViewById(R.id.sc_content);
		// A missing extra gives null, which matches neither branch because equals is called on the
		// literals, so the texts set in the layout are kept.
		String type = getIntent().getStringExtra("type");
		if ("zhuce".equals(type)) {
			title.setText(R.string.sc_zhucexieyi);
			content.setText(R.string.sc_zhucexieyi_text);
		} else if ("yinsi".equals(type)) {
			title.setText(R.string.sc_yinsixieyi);
			content.setText(R.string.sc_yinsixieyi_text);
		}
		findViewById(R.id.ic_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
