/*
 * Lists apps from the Bmob "apks" table, newest first, in a ListView backed by AppAdapter over the
 * infos list. onCreate registers InstallAppReceiver for package-added broadcasts, which onDestroy
 * unregisters, and getApk does the first load. When the list comes to rest at its last row,
 * getApps fetches the next page using the adapter's count as the skip. isDownloading prevents
 * overlapping page requests, and isFinished stops further loads once a page comes back short.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.receiver.InstallAppReceiver;
import com.sydelix.sajiao.adapter.AppAdapter;
import com.sydelix.sajiao.bean.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class RecommendAppActivity extends FragmentActivity implements OnItemClickListener, OnClickListener,
		OnScrollListener {

	private ListView lv;
	private AppAdapter adapter;
	private View footerview;
	private TextView notConnectNetwork;
	/**
	 * Page size passed to getApps, and the threshold below which a page marks the list as
	 * finished.
	 */
	private int request_count = 10;
	private List<AppInfo> infos;
	/**
	 * Set by getApps once a page returns fewer than request_count rows; after that, bottom scrolls
	 * load nothing more.
	 */
	private boolean isFinished = false;
	/**
	 * True from the request in onScrollStateChanged until either getApps callback runs.
	 */
	private boolean isDownloading = false;

	private int visibleLastIndex = 0; // 最后的可视项索引
	private ImageButton back;
	private TextView title;
	private Animation operatingAnim;
	private Animation imageoperatingAnim;
	InstallAppReceiver installedReceiver;
	private TextView temp_ring_disc;
	private ProgressBar app_detail_progress;
	private TextView progress_text;
	private Button app_detail_use;
	private int selectedPosition;
	private ImageView download;

	DisplayImageOptions options;
	ImageView loading;
    private Dialog dialog;

	private int currentPosition = -1;
	/**
	 * Handed to AppAdapter together with useViews when the adapter is built in onCreate.
	 */
	private HashMap<Integer, ProgressBar> progressViews = new HashMap<Integer, ProgressBar>();
	private HashMap<Integer, Button> useViews = new HashMap<Integer, Button>();

	/**
	 * Static list holding every open instance; a list leaves it when it is destroyed.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apps);
		// Removed again in onDestroy.
		activities.add(this);

		// Uses the deep_red colour while loading and for empty or failed URIs, caches in memory
		// and on disk, decodes as RGB_565, and rounds corners with radius 10.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.deep_red)
				.showImageForEmptyUri(R.color.deep_red).showImageOnFail(R.color.deep_red).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		infos = new ArrayList<AppInfo>();
		lv = (ListView) findViewById(R.id.altlas_lv);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("应用下载");
		if (adapter == null) {
			// The adapter wraps the same infos list, so appending to infos and then calling
			// notifyDataSetChanged refreshes the rows.
			adapter = new AppAdapter(this, infos, progressViews, useViews);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		installedReceiver = new InstallAppReceiver();

		IntentFilter install = new IntentFilter();
		install.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: data URI, so the filter matches them only when
		// this scheme is declared.
		install.addDataScheme("package");
		registerReceiver(installedReceiver, install);

		getApk();

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 一个页面开始的时候，调用此方法，如果不掉用此方法，将统计不到该页面的访问
		 */
		StatService.onResume(this);
	}

	private void getApps(int offset, int limit) {
		BmobQuery query = new BmobQuery("apks");
		query.order("-createdAt");
		query.setSkip(offset);
		query.setLimit(limit);
		query.findObjects(this, new FindCallback() {

			@Override
			public void onSuccess(JSONArray results) {
				isDownloading = false;
				// With request_count 10, a page of 7 rows sets isFinished; a full page of 10
				// allows another load.
				if (results == null || results.length() < request_count) {
					isFinished = true;
				}
				if (results != null && results.length() > 0) {
					// fastjson maps each JSON object in the array to an AppInfo, and the results
					// are appended after the rows already loaded.
					infos.addAll(JSON.parseArray(results.toString(), AppInfo.class));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Cleared on failure as well, so a later bottom scroll can retry the same offset.
				isDownloading = false;
				Log.d("CUI", "arg0:" + code);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activities.remove(this);

		// Unregisters the receiver registered in onCreate.
		if (installedReceiver != null)
			unregisterReceiver(installedReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 一个页面结束的时候，调用此方法，如果不掉用此方法，将统计不到该页面的时长，如果没有页面的开始方法统计，也不会对该页面结束方法进行统计
		 */
		StatService.onPause(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible row 3 with 5 rows visible gives index 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且已到列表底部时加载更多
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!isFinished && !isDownloading) {
				// The skip equals the number of rows already shown, so the next page continues
				// after them.
				getApps(adapter.getCount(), request_count);
				Log.d("CUI", "bottom----");
				isDownloading = true;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any click closes the screen.
		finish();
	}

	/**
	 * Sets no skip or limit and leaves isDownloading and isFinished untouched.
	 */
	void getApk() {
		BmobQuery query = new BmobQuery("apks");
		query.order("-createdAt");
		query.findObjects(this, new FindCallback() {

			@Override
			public void onSuccess(JSONArray results) {
				if (results != null && results.length() > 0) {
					Log.d("CUI", "obj:" + results.toString());
					infos.addAll(JSON.parseArray(results.toString(), AppInfo.class));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.d("CUI", "arg0:" + code);
			}
		});

	}

}
