package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bb.sajiao.R;

/**
 * 设置: back, and the feedback entry.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.title)).setText("设置");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		default:
			break;
		}
	}
}
