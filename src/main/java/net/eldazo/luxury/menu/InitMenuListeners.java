/*
 * Wires the side navigation menu. The constructor finds ten TextViews in the given view and labels
 * the gender toggle from the stored "sex" value. setListeners, called after construction, attaches
 * click handlers that each start a target activity and returns the same view. For most targets, if
 * the host activity is already of that type, it finishes itself after starting the new one, so the
 * stack does not hold both; the home and gender entries never finish the host.
 */
package net.eldazo.luxury.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AllCategoryActivity;
import net.eldazo.luxury.activity.ChangeCountryActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.NewProductActivity;
import net.eldazo.luxury.activity.OrderListActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.SubjectActivity;
import net.eldazo.luxury.activity.WishListActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

public class InitMenuListeners {

	private  TextView shouye;
	private  TextView xinpin;
	private  TextView zhuanti;
	private  TextView quanbufenlei;
	private  TextView gouwudai;
	private  TextView xinyuandan;
	private  TextView dingdan;
	private  TextView genghuanguojia;
	private  TextView zhanghushezhi;
	private  TextView changesex;

	private  Activity activity;
	private  View view;

	public  InitMenuListeners(View view, Activity activity) {
		this.activity = activity;
		this.view = view;
		
		setViews();
		// The "sex" int defaults to 2 and is compared as a string; 2 picks the qnanxzq label, and
		// any other value picks qnvxzq.
		if ("2".equals(""+PreferenceUtils.getInt("sex", 2))) {
			changesex.setText(R.string.qnanxzq);
		} else {
			changesex.setText(R.string.qnvxzq);
		}
	}

	public  View setListeners() {
		changesex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored value: 2 becomes 1, and any other value becomes 2.
				// InitAllCategoryMenu sends this value as sitetype.
				if ("2".equals(""+PreferenceUtils.getInt("sex", 2))) {
					PreferenceUtils.commitInt("sex", 1);
				} else {
					PreferenceUtils.commitInt("sex", 2);
				}

				// Opens HomePageActivity without finishing the current activity.
				Intent intent = new Intent(activity, HomePageActivity.class);
				activity.startActivity(intent);
			}
		});

		// Unlike the other entries, this never finishes the host, even when it is already a
		// HomePageActivity.
		shouye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HomePageActivity.class);
				activity.startActivity(intent);
			}
		});

		quanbufenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AllCategoryActivity.class);
				activity.startActivity(intent);

				// instanceof also matches subclasses, so a subclass host is finished as well.
				if (activity instanceof AllCategoryActivity) {
					activity.finish();
				}
			}
		});
		
		zhuanti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SubjectActivity.class);
				activity.startActivity(intent);

				if (activity instanceof SubjectActivity) {
					activity.finish();
				}
			}
		});
		
		xinpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewProductActivity.class);
				activity.startActivity(intent);

				if (activity instanceof NewProductActivity) {
					activity.finish();
				}
			}
		});
		
		gouwudai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShoppingBagActivity.class);
				activity.startActivity(intent);

				if (activity instanceof ShoppingBagActivity) {
					activity.finish();
				}
			}
		});
		
		xinyuandan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WishListActivity.class);
				activity.startActivity(intent);

				if (activity instanceof WishListActivity) {
					activity.finish();
				}
			}
		});
		
		dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OrderListActivity.class);
				activity.startActivity(intent);

				if (activity instanceof OrderListActivity) {
					activity.finish();
				}
			}
		});
		
		genghuanguojia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ChangeCountryActivity.class);
				activity.startActivity(intent);

				if (activity instanceof ChangeCountryActivity) {
					activity.finish();
				}
			}
		});
		
		zhanghushezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AccountManagementActivity.class);
				activity.startActivity(intent);

				if (activity instanceof AccountManagementActivity) {
					activity.finish();
				}
				
			}
		});
		return view;
	}

	/**
	 * Must run before the constructor sets the changesex label; an id missing from the layout
	 * leaves its field null, and the later setText or setOnClickListener call then throws.
	 */
	private  void setViews() {
		shouye = (TextView) view.findViewById(R.id.shouye);
		xinpin = (TextView) view.findViewById(R.id.xinpin);
		zhuanti = (TextView) view.findViewById(R.id.zhuanti);
		quanbufenlei = (TextView) view.findViewById(R.id.quanbufenlei);
		gouwudai = (TextView) view.findViewById(R.id.gouwudai);
		xinyuandan = (TextView) view.findViewById(R.id.xinyuandan);
		dingdan = (TextView) view.findViewById(R.id.dingdan);
		genghuanguojia = (TextView) view.findViewById(R.id.genghuanguojia);
		zhanghushezhi = (TextView) view.findViewById(R.id.zhanghushezhi);
		changesex = (TextView) view.findViewById(R.id.changesex);
	}
}
