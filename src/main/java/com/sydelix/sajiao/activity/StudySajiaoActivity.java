/*
 * Shows a grid of preset request phrases and opens StudySajiaoDetailActivity for the tapped one,
 * passing its text as the extra "sajiao". The grid cells come from StudySajiaoAdapter, while the
 * passed text is looked up in texts by position.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bmob.v3.Bmob;

import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.adapter.StudySajiaoAdapter;

public class StudySajiaoActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView gvGridView;
	private  StudySajiaoAdapter adapter;
	
	private String[] texts={
		"送我七夕礼物",
		"多陪陪我",
		"给我做饭",
		"不联系前任",
		"向我求婚",
		"上交工资卡",
		"帮我分担家务",
		"不玩游戏",
		"接我下班",
		"带我去旅行",
		"帮我带孩子",
		"戒烟戒酒",
		"陪我看电影",
		"陪我逛街",
		"别跟我生气了",
		"和我XXOO"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_study_sajiao);
		gvGridView=(GridView)findViewById(R.id.study_sajiao_gv);
		adapter=new StudySajiaoAdapter(this);
		gvGridView.setAdapter(adapter);
		gvGridView.setOnItemClickListener(this);
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this,StudySajiaoDetailActivity.class);
		// The position indexes texts directly, so with 16 entries a tap on a 17th grid cell would
		// throw ArrayIndexOutOfBoundsException at index 16.
		intent.putExtra("sajiao", texts[position]);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so StatService can time each visit to this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
