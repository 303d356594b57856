/*
 * Lets the user pick one of four languages, each shown as a row with a check mark. onCreate marks
 * the row for the stored "language" preference and wires the back and bag icons, the four rows and
 * the pull-down menu. A row click moves the check mark, passes a code to the inherited
 * switchLanguage and then opens HomePageActivity with FLAG_ACTIVITY_CLEAR_TOP. popupwindow holds
 * the open menu, if any, and is shared by the menu icon and onRestart.
 */
package net.eldazo.luxury.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.InternalActivityUtils;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.PullDownMenu;

/**
 * Serves as the click listener for the four country rows, which setViews registers.
 */
public class ChangeCountryActivity extends InternalActivityUtils implements View.OnClickListener {
	private RelativeLayout country1_layout, country2_layout, country3_layout,
			country4_layout;
	private ImageView back, gouwudai, img1, img2, img3, img4, menuitem;
	private TextView bag_num;
	/**
	 * The pull-down menu while it is open, or null once it is dismissed.
	 */
	private PopupWindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.genghuanguojia);
		setViews();
		bag_num.setText(PreferenceUtils.getInt("bag_num", 0) + "");
		setDatas();
		setListeners();
		setMenu();
	}

	private void setListeners() {
		// Starts a new HomePageActivity without calling finish on this screen.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangeCountryActivity.this,
						HomePageActivity.class);
				ChangeCountryActivity.this.startActivity(intent);
			}
		});
		gouwudai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangeCountryActivity.this,
						ShoppingBagActivity.class);
				ChangeCountryActivity.this.startActivity(intent);

			}
		});
	}

	private void setDatas() {
		// Defaults to "cn" when no language is stored, and a value other than the four codes marks
		// no row. Only one image is made visible here; the rest keep the visibility the layout
		// gives them.
		if ("cn".equals(PreferenceUtils.getString("language", "cn"))) {
			img1.setVisibility(View.VISIBLE);
		} else if ("en".equals(PreferenceUtils.getString("language", "cn"))) {
			img2.setVisibility(View.VISIBLE);
		} else if ("ja".equals(PreferenceUtils.getString("language", "cn"))) {
			img3.setVisibility(View.VISIBLE);
		} else if ("ko".equals(PreferenceUtils.getString("language", "cn"))) {
			img4.setVisibility(View.VISIBLE);
		}
	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		country1_layout = (RelativeLayout) findViewById(R.id.country1_layout);
		country1_layout.setOnClickListener(this);
		country2_layout = (RelativeLayout) findViewById(R.id.country2_layout);
		country2_layout.setOnClickListener(this);
		country3_layout = (RelativeLayout) findViewById(R.id.country3_layout);
		country3_layout.setOnClickListener(this);
		country4_layout = (RelativeLayout) findViewById(R.id.country4_layout);
		country4_layout.setOnClickListener(this);

		img1 = (ImageView) findViewById(R.id.img_china_checked);
		img2 = (ImageView) findViewById(R.id.img_united_checked);
		img3 = (ImageView) findViewById(R.id.img_French_checked);
		img4 = (ImageView) findViewById(R.id.img_Korea_checked);
		bag_num = (TextView) findViewById(R.id.txt_gwc_num);
	}

	private void setMenu() {
		// One PullDownMenu per screen; each opening asks it for a new popup window.
		final PullDownMenu menu = new PullDownMenu(this);
		menuitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu icon toggles. A showing popup is dismissed and forgotten. Otherwise a
				// new one is built, its listeners are wired, and its genghuanguojia entry is
				// coloured green to mark this screen.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				} else {
					popupwindow = menu.initmPopupWindowView();
					InitMenuListeners im = new InitMenuListeners(
							popupwindow.getContentView(),
							ChangeCountryActivity.this);
					TextView tv = (TextView) im.setListeners().findViewById(
							R.id.genghuanguojia);
					tv.setTextColor(getBaseContext().getResources().getColor(
							R.color.text_color_green));

					popupwindow.showAsDropDown(findViewById(R.id.title_genghuanguojia));
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		// Closes a menu still showing when the user comes back to this screen.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// Each case shows one check mark, hides the other three and passes that row's code to
		// switchLanguage.
		switch (v.getId()) {
		case R.id.country1_layout:
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
			switchLanguage("cn");
			break;
		case R.id.country2_layout:
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
			switchLanguage("en");

			break;
		case R.id.country3_layout:
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.INVISIBLE);
			switchLanguage("ja");
			break;
		case R.id.country4_layout:
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.VISIBLE);
			switchLanguage("ko");
			break;
		}
		// Runs after every click. With FLAG_ACTIVITY_CLEAR_TOP, if a HomePageActivity is already
		// in the task, the activities above it, this one included, are finished.
		Intent i = new Intent(getApplicationContext(), HomePageActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
