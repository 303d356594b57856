/*
 * Lets the user pick one of two site types by tapping an image. It stores the choice as the "sex"
 * preference (1 for nan, 2 for nv), which the search screens send as "sitetype" with a default of
 * 2. It then opens HomePageActivity with a fade and finishes itself, so Back does not return here.
 */
package net.eldazo.luxury.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.InternalActivityUtils;
import net.eldazo.luxury.utils.PreferenceUtils;

public class SexChangeActivity extends InternalActivityUtils{
	
	private ImageView nan;
	private ImageView nv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.sexchange);
		setViews();
		setListeners();
	}
	
	private void setListeners() {
		nan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Stored before HomePageActivity starts, so the new screen can read the choice.
				PreferenceUtils.commitInt("sex", 1);
				Intent intent=new Intent(SexChangeActivity.this,HomePageActivity.class);
				startActivity(intent);
		        overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		        // Finishing after the transition removes this picker from the back stack.
		        finish();
			}
		});
		
		nv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PreferenceUtils.commitInt("sex", 2);
				Intent intent=new Intent(SexChangeActivity.this,HomePageActivity.class);
				startActivity(intent);
		        overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		        finish();
			}
		});
	}

	/**
	 * Both views are cast to ImageView, so the layout ids must name image views.
	 */
	private void setViews() {
		nan=(ImageView) findViewById(R.id.txt_nan);
		nv=(ImageView) findViewById(R.id.txt_nv);
		
	}

}
