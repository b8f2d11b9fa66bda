/*
 * Lists the rows of the Bmob table sajiaoShengying whose title equals the phrase received as the
 * "sajiao" extra; that phrase also becomes the screen title. onCreate starts one asynchronous
 * query, and its callback fills infos, the list the adapter already holds, then hides the spinner.
 * onDestroy stops and releases the adapter's player so playback ends with the screen.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.adapter.StudySajiaoDetailAdapter;
import com.sydelix.sajiao.bean.sajiaoShengying;

import java.util.ArrayList;

import org.json.JSONArray;

public class StudySajiaoDetailActivity extends Activity implements
		View.OnClickListener {
	private String key = "";
	private ProgressBar circleProgressBar;
	private StudySajiaoDetailAdapter adapter;
	private ListView lvListView;
	private ArrayList<sajiaoShengying> infos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_study_sajiao_detail);
		infos = new ArrayList<sajiaoShengying>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// When extras exist but lack "sajiao", getString returns null and key becomes null for
			// both the title and the query. With no extras at all, key keeps its initial value.
			key = bundle.getString("sajiao");
		}
		circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		adapter = new StudySajiaoDetailAdapter(this,infos);
		lvListView = (ListView) findViewById(R.id.sajiao_detail_lv);
		lvListView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(key);
		BmobQuery bmobQuery = new BmobQuery("sajiaoShengying");
		bmobQuery.addWhereEqualTo("title", key);
		// At most 100 rows come back, and no further pages are requested.
		bmobQuery.setLimit(100);
		// 执行查询方法
		bmobQuery.findObjects(this, new FindCallback() {
			@Override
			public void onSuccess(JSONArray response) {
				Log.d("CUI", "ARGO:" + response.toString());	
				// Rows are added to the same list instance given to the adapter, so
				// notifyDataSetChanged is enough; assigning a new list to infos would leave the
				// adapter showing the old one.
				infos.addAll(JSON.parseArray(response.toString(),sajiaoShengying.class));
				adapter.notifyDataSetChanged();
				circleProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.d("CUI", "arg1:" + msg);
				circleProgressBar.setVisibility(View.GONE);
				Toast.makeText(StudySajiaoDetailActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back view registers this listener, so any click here closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because player can be null; it is stopped before release.
		if (adapter.player != null) {
			adapter.player.stop();
			adapter.player.release();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
