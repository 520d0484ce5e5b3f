/*
 * Shows a screen with two image views sharing one click listener: the back image closes it with a
 * right slide, and the avatar image opens NewHeadRecommended with a left slide.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pellebex.meeti.R;

public class NewQunzu extends Activity{
	ImageView qunzu_touxiang;
	ImageView btn_qunzuback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_qunzhu);
		init();
	}
	private void init(){
		qunzu_touxiang = (ImageView) findViewById(R.id.qunzu_touxiang);
		btn_qunzuback = (ImageView) findViewById(R.id.iv_back_qunzu);
		btn_qunzuback.setOnClickListener(l);
		qunzu_touxiang.setOnClickListener(l);
	}
	
	/**
	 * Dispatches on the clicked view's id; any other view id does nothing.
	 */
	public View.OnClickListener l=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back_qunzu:
				NewQunzu.this.finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				break;
			case R.id.qunzu_touxiang:
				Intent intent = new Intent(NewQunzu.this, NewHeadRecommended.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
	};
	
}
