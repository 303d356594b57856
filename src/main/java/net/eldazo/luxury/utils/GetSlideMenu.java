/*
 * Builds the left-hand sliding navigation menu for any activity and wires each of its entries. The
 * constructor has to run in its order: initSlidingMenu attaches the menu and inflates layout_menu,
 * setViews looks up the entries inside it, the "sex" preference then picks the toggle label and
 * background, and setListeners installs the click handlers. Most entries start their target
 * activity, finish the current one when it is already of that class, and slide the menu shut. The
 * sex toggle instead flips the preference and restarts at the home page. getSlideMenu hands the
 * attached menu to the caller.
 */
package net.eldazo.luxury.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.AllCategoryActivity;
import net.eldazo.luxury.activity.ChangeCountryActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.NewProductActivity;
import net.eldazo.luxury.activity.OrderListActivity;
import net.eldazo.luxury.activity.ReturnActivity;
import net.eldazo.luxury.activity.SaleOffActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.activity.WishListActivity;

public class GetSlideMenu {
	private Activity activity;
	private SlidingMenu slideMenu;
	private TextView shouye;
	private TextView xinpin;
	private TextView zhuanti;
	private TextView quanbufenlei;
	private TextView gouwudai;
	private TextView xinyuandan;
	private TextView dingdan;
	private TextView genghuanguojia;
	private TextView zhanghushezhi;
	private TextView changesex;
	private TextView tuihuodan;
	
	public GetSlideMenu(Activity activity) {
		this.activity = activity;
		initSlidingMenu();
		setViews();
		// Preference value 2, which is also the default when unset, selects the qnanxzq label and
		// the woman background; any other value selects qnvxzq and the man background.
		if("2".equals(""+PreferenceUtils.getInt("sex", 2))){
			changesex.setText(R.string.qnanxzq);
			slideMenu.setBackgroundResource(R.drawable.menu_bg_woman);
		}else{
			changesex.setText(R.string.qnvxzq);
			slideMenu.setBackgroundResource(R.drawable.menu_bg_man);
		}	
		setListeners();
	}

	public SlidingMenu getSlideMenu() {
		return slideMenu;
	}
	
	private void initSlidingMenu(){
		// SLIDING_CONTENT slides only the activity's content view, and menu_slidewidth is how much
		// of that content stays visible while the menu is open.
		slideMenu = new SlidingMenu(activity);
		slideMenu.setMode(SlidingMenu.LEFT);
		slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//划动操作区域全屏
		slideMenu.setBehindOffsetRes(R.dimen.menu_slidewidth);
		slideMenu.setFadeDegree(0.55f);
		slideMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// The layout must be set before setViews, which finds every entry through slideMenu.
		slideMenu.setMenu(R.layout.layout_menu);
	}
	/**
	 * The constructor already calls this; calling it again just replaces each handler with an
	 * identical one.
	 */
	public void setListeners(){
		changesex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two values: 2 becomes 1, and any other value, 1 included,
				// becomes 2.
				if("2".equals(""+PreferenceUtils.getInt("sex", 2))){
					PreferenceUtils.commitInt("sex", 1);
				}else{
					PreferenceUtils.commitInt("sex", 2);
				}				
				// Re-reads the value just stored and refreshes label and background with the same
				// mapping as the constructor.
				if("2".equals(""+PreferenceUtils.getInt("sex", 2))){
					changesex.setText(R.string.qnanxzq);
					slideMenu.setBackgroundResource(R.drawable.menu_bg_woman);
				}else{
					changesex.setText(R.string.qnvxzq);
					slideMenu.setBackgroundResource(R.drawable.menu_bg_man);
				}
				
				// The home page is started and the current activity finished, whatever screen the
				// menu was opened on.
				Intent intent = new Intent(activity, HomePageActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		shouye.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Unlike the other entries, home does not finish the current activity, even when
				// it is already a HomePageActivity.
				Intent intent = new Intent(activity, HomePageActivity.class);
				activity.startActivity(intent);
				slideMenu.showContent();
			}
		});
		quanbufenlei.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AllCategoryActivity.class);
				activity.startActivity(intent);
				// When the menu sits on an activity of the target class, that instance is finished
				// after the new one is started, so it is replaced rather than left beneath it.
				if(activity instanceof AllCategoryActivity){
					activity.finish();
				}
				// Slides the menu shut; the same start, finish-if-same-class and close steps
				// repeat for every entry below.
				slideMenu.showContent();
			}
		});
		zhuanti.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SaleOffActivity.class);
				activity.startActivity(intent);
				if(activity instanceof SaleOffActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
		xinpin.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,NewProductActivity.class);
				activity.startActivity(intent);
				if(activity instanceof NewProductActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
		gouwudai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShoppingBagActivity.class);
				activity.startActivity(intent);
				if(activity instanceof ShoppingBagActivity){
					activity.finish();
				}
				slideMenu.showContent();		
			}
		});
		xinyuandan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WishListActivity.class);
				activity.startActivity(intent);
				if(activity instanceof WishListActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
		dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OrderListActivity.class);
				activity.startActivity(intent);
				if(activity instanceof OrderListActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
		genghuanguojia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ChangeCountryActivity.class);
				activity.startActivity(intent);
				if(activity instanceof ChangeCountryActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
		zhanghushezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AccountManagementActivity.class);
				activity.startActivity(intent);
				if(activity instanceof AccountManagementActivity){
					activity.finish();
				}
				slideMenu.showContent();	
			}
		});
		tuihuodan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReturnActivity.class);
				activity.startActivity(intent);
				if(activity instanceof ReturnActivity){
					activity.finish();
				}
				slideMenu.showContent();
			}
		});
	}
	
	private void setViews(){
		// Some fields use ids with other names: quanbufenlei uses R.id.fenlei, genghuanguojia
		// R.id.changecountry and zhanghushezhi R.id.shezhi.
		shouye = (TextView) slideMenu.findViewById(R.id.shouye);
		xinpin = (TextView) slideMenu.findViewById(R.id.xinpin);
		zhuanti = (TextView) slideMenu.findViewById(R.id.zhuanti);
		quanbufenlei = (TextView) slideMenu.findViewById(R.id.fenlei);
		gouwudai = (TextView) slideMenu.findViewById(R.id.gouwudai);
		xinyuandan = (TextView) slideMenu.findViewById(R.id.xinyuandan);
		dingdan = (TextView) slideMenu.findViewById(R.id.dingdan);
		genghuanguojia = (TextView) slideMenu.findViewById(R.id.changecountry);
		zhanghushezhi = (TextView) slideMenu.findViewById(R.id.shezhi);
		changesex=(TextView) slideMenu.findViewById(R.id.txt_changesex);
		tuihuodan=(TextView) slideMenu.findViewById(R.id.tuihuodan);
	}
}
