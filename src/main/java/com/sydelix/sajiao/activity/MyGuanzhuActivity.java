/*
 * Shows the followed entries returned by GuanzhuInfo.getAll() in a grid. When that list is null or
 * empty it shows a dialog and a toast instead, and the dialog button closes the screen. Tapping a
 * cell opens MyGuanzhuDetailActivity with that entry's figureurl_qq_2 and nickname as extras. The
 * detail screen uses them as its query key and its title. The back button and system back both
 * finish with the same slide animation, and onStop silences the adapter's player.
 */
package com.sydelix.sajiao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.adapter.MyGuanzhuAdapter;
import com.sydelix.sajiao.bean.GuanzhuInfo;
import com.sydelix.sajiao.ui.MetaballView;

import java.util.List;

/**
 * 我的关注界面展示
 */
public class MyGuanzhuActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	private GridView gv;
	private List<GuanzhuInfo> infos;
	private MyGuanzhuAdapter adapter;
	private boolean isFinished = false;
	private boolean isDownloading = false;
	private boolean isLoadFinished;
	MetaballView mv;
	boolean isdownload = false;
	private Context context;
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left,
				R.anim.slide_left_exit);
	}

	private int count = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The list is loaded before the layout is set, and whether it is null or empty decides
		// which branch runs below.
		infos = GuanzhuInfo.getAll();
		setContentView(R.layout.activity_myguanzhu);
		mv = (MetaballView) findViewById(R.id.metaball);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("我的关注");

		// The metaball indicator is hidden with drawing off, because getAll() returns the list
		// directly and there is nothing to wait for.
		mv.setVisibility(View.GONE);
		mv.setDraw(false);
		if(infos==null||infos.size()<1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("亲~~");
			builder.setMessage("亲~，您还没有关注的撒娇妹子和撒娇汉子哦，萌萌哒！");
			builder.setNeutralButton("关注去", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.slide_left,
							R.anim.slide_left_exit);
				}
			});
			builder.show();
			Toast.makeText(this, "亲~，您还没有关注的撒娇妹子和撒娇汉子哦", Toast.LENGTH_LONG).show();
		}else {
			// gv and adapter are only assigned in this branch, so they stay null when the list is
			// empty, which is why onStop checks adapter for null.
			gv = (GridView) findViewById(R.id.gv);
			gv.setOnItemClickListener(this);
			adapter = new MyGuanzhuAdapter(this, infos);
			gv.setAdapter(adapter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.slide_left,
					R.anim.slide_left_exit);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, MyGuanzhuDetailActivity.class);
		// position indexes infos directly because the adapter was built on this same list object.
		GuanzhuInfo info = infos.get(position);
		intent.putExtra("figureurl_qq_2", info.getFigureurl_qq_2());
		intent.putExtra("nickname", info.getNickname());

		context.startActivity(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The player is stopped and reset only while it is playing, so an idle player is left
		// untouched.
		if (adapter != null && adapter.player != null
				&& adapter.player.isPlaying()) {
			adapter.player.stop();
			adapter.player.reset();
		}
	}

}
