/*
 * Shows a paged, pull-to-refresh list of PK recordings from the cloud backend, newest first. When
 * the list comes to rest with its footer in view, the next page is loaded. Tapping an item adds
 * one like to it, both remotely and in its row, and then opens SajiaoPkDetailActivity; the number
 * of comments reported back is added to that row. The avatar button either starts a QQ login that
 * stores the user's profile locally or, once a profile is stored, opens RecordAudioActivity. One
 * promotional entry may be appended to the list, and isapk keeps that entry out of the paging
 * offset.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.adapter.SajiaoPkAdapter;
import com.sydelix.sajiao.bean.Apk;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SajiaoPkActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

	
	private ArrayList<SajiaoUser> infos;
	PullToRefreshListView listView;
	private SajiaoPkAdapter adapter;
	private ProgressBar progressbar;
	/**
	 * Set when a short page arrives, which stops further bottom-of-list loads until a refresh
	 * clears it.
	 */
	private boolean isFinished = false;
	private ImageButton avatar;
	private ImageView loading;
	private MediaRecorder recorder;
	/**
	 * Page size for each query; a page with fewer results than this is taken as the last one.
	 */
	private static int count = 6;
	private View footerview;
	/**
	 * Set when a scroll-triggered load starts and cleared in both query callbacks, so only one
	 * page request runs at a time.
	 */
	private boolean isDownloading = false;
	private int visibleLastIndex = 0;
	/**
	 * True while the promotional entry is in infos; cleared when a skip-0 load replaces the list.
	 */
	private boolean isapk;
	DisplayImageOptions options;
	private TextView comment_tv;
	/**
	 * With comment_tv, remembers the row that opened the detail screen so onActivityResult can
	 * update its comment count.
	 */
	private int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_sajiao_pk);
		
		infos = new ArrayList<SajiaoUser>();
		
		avatar = (ImageButton)findViewById(R.id.login);
		avatar.setOnClickListener(this);
		
		adapter = new SajiaoPkAdapter(this, infos);
		listView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		LayoutInflater inflater = LayoutInflater.from(this);
		footerview = inflater.inflate(R.layout.bottom_loading, null);
		listView.addFooterView(footerview);
		footerview.requestFocus();
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// onRefreshComplete runs right after the request is sent, not when its results
				// arrive.
				getSajiaopk(0, true);
				listView.onRefreshComplete();
			}
		});
		progressbar = (ProgressBar)findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);
		getSajiaopk(0,false);
		
		getApk();
	}
	
	/**
	 * Fetches only the newest row of the "apk" table and, when App.isAppsVisible allows it, maps
	 * its fields onto a SajiaoUser. setVisible(true) marks that entry, and onItemClick ignores
	 * taps on it.
	 */
	void getApk(){
		BmobQuery bmobQuery = new BmobQuery("apk");
		bmobQuery.order("-createdAt");
		bmobQuery.findObjects(this, new FindCallback() {
			
			@Override
			public void onSuccess(JSONArray results) {
				if(results!=null && results.length()>0){
					try {
						JSONObject obj = results.getJSONObject(0);
						Log.d("CUI", "obj:"+obj.toString());
						final Apk ad = JSON.parseObject(obj.toString(), Apk.class);
						//如果 推广开关显示的话 则展示 活动 推广信息
						if(App.isAppsVisible()){
							SajiaoUser sa = new SajiaoUser();
							sa.setNickname(ad.getApkName());
							sa.setAddress(ad.getApkSize());
							sa.setGender("女");
							sa.setVisible(true);
							sa.setDisc(ad.getApkContent());
							sa.setSajiaoUrl(ad.getApkUrl());
							sa.setFigureurl_qq_2(ad.getApkImageUrl());
							sa.setFilename(ad.getApkthumb());
							infos.add(sa);
							adapter.notifyDataSetChanged();
							isapk = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int code, String msg) {
				
			}
		});
	}
	
	
	private Tencent mTencent;
	
	/**
	 * Logs in with QQ, then asks for the user's profile and saves it locally; after that,
	 * NewUserInfo.getAll is no longer null, so the next avatar click opens the recorder.
	 */
	void initTencent(){
		Toast.makeText(SajiaoPkActivity.this, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener(){
			protected void doComplete(JSONObject values) {
				super.doComplete(values);
				UserInfo info = new UserInfo(SajiaoPkActivity.this, mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener(){
					public void onComplete(Object r) {
						super.onComplete(r);
						Log.d("CUI", "r:"+r.toString());
						NewUserInfo userinfo = JSON.parseObject(r.toString(),NewUserInfo.class);
						if(userinfo != null){
							userinfo.save();
						}
					};
				});
		}});
	}

	@Override
	public void onClick(View v) {
		// The avatar button is the only view registered with this handler here, so the view id is
		// not checked.
		NewUserInfo userinfo = NewUserInfo.getAll();
		if(userinfo==null){
			initTencent();
		}else{
			Intent intent = new Intent(this, RecordAudioActivity.class);
			startActivityForResult(intent, 2);
		}
	}
	
	
	
	/**
	 * onComplete casts the response to JSONObject and passes it to doComplete, so a subclass can
	 * override either method; errors and cancels only show a toast.
	 */
	public class BaseUIListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}

		protected void doComplete(JSONObject values) {

		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(SajiaoPkActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(SajiaoPkActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Loads one page of count recordings after skipping skip of them, newest first, with the
	 * linked userinfo included. A skip of 0 replaces the list, and any other skip appends to it.
	 */
	void getSajiaopk(final int skip,final boolean isRefresh){
		BmobQuery<SajiaoUser> bmobQuery = new BmobQuery<SajiaoUser>();
		bmobQuery.setLimit(count);
		bmobQuery.setSkip(skip);
		bmobQuery.order("-createdAt");
		bmobQuery.include("userinfo");
		bmobQuery.findObjects(this, new FindListener<SajiaoUser>() {
			
			@Override
			public void onSuccess(List<SajiaoUser> results) {
				progressbar.setVisibility(View.GONE);
				isDownloading = false;
				if(results==null){
					listView.removeFooterView(footerview);
				}else{
					if(skip==0){
						infos.clear();
						isapk = false;
					}
					infos.addAll(results);
					adapter.notifyDataSetChanged();
					// A short page ends paging: for example, 4 results with count 6 removes the
					// footer and sets isFinished.
					if((results!=null && results.size()<count) || results==null){
						listView.removeFooterView(footerview);
						isFinished = true;
					}
					//如果是刷新操作 重新添加底部的视图
					if(isRefresh){
						listView.removeFooterView(footerview);
						listView.addFooterView(footerview);
						isFinished = false;
					}
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				progressbar.setVisibility(View.GONE);
				isDownloading = false;
				Toast.makeText(SajiaoPkActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the adapter's player so playback does not continue after the screen is hidden.
		if(adapter!=null && adapter.player!=null){
			adapter.player.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
		if(infos==null || infos.size()<1){
			return;
		}
		final SajiaoUser info = infos.get(position);
		// The promotional entry is marked visible and takes neither likes nor the detail screen.
		if(info.isVisible()){
			return;
		}
		BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
		// The object is fetched fresh so the increment builds on the server's current like count
		// rather than on the cached one.
		query.getObject(this, info.getObjectId(), new GetListener<SajiaoUser>() {
			
			@Override
			public void onSuccess(SajiaoUser result) {
				if(result!=null){
					result.setZanNumber(result.getZanNumber()+1);
					result.update(SajiaoPkActivity.this, info.getObjectId(), new UpdateListener() {
						
						@Override
						public void onSuccess() {
							Log.d("CUI", "更新成功");
							infos.get(position).setZanNumber(infos.get(position).getZanNumber()+1);
							TextView tv = (TextView)view.findViewById(R.id.zan);
							String zantv = tv.getText().toString();
							// The row text is a number followed by one character: "7赞" gives
							// substring "7", so the row shows "8赞".
							int zan = Integer.parseInt(zantv.substring(0, zantv.length()-1))+1;
							tv.setText(zan+"赞");
						}
						
						@Override
						public void onFailure(int code, String msg) {
							Log.d("CUI", "errorMsg:"+msg);
						}
					});
				}
			}
			
			@Override
			public void onFailure(int code, String msg) {
				
			}
		});
		
		
		comment_tv = (TextView)view.findViewById(R.id.comment);
		
		
		currentPosition = position;
		// The detail screen opens at once, without waiting for the like update to finish.
		final Intent intent = new Intent(this, SajiaoPkDetailActivity.class);
		intent.putExtra("sajiaourl", info.getSajiaoUrl());
		intent.putExtra("address", info.getAddress());
		intent.putExtra("qq", info.getObjectId());
		intent.putExtra("filename", info.getFilename());
		intent.putExtra("gender", info.getGender());
		intent.putExtra("nickname", info.getNickname());
		intent.putExtra("avatarUrl", info.getFigureurl_qq_2());
		startActivityForResult(intent, 1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, counting from the first visible one.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped on the last row, which is the footer, and no
		// load is running and the last page has not arrived.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1 && !isFinished && !isDownloading) {
			//判断是否到底部
			if(isapk){
				getSajiaopk(adapter.getCount()-1,false);
			}else{
				getSajiaopk(adapter.getCount(),false);
			}
			Log.d("CUI", "bottom----");
			isDownloading = true;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			/**
			 * 返回评论的个数 将其重现添加个数目
			 */
			if(data==null || data.getExtras()==null || comment_tv==null){
				return;
			}
			int add = data.getExtras().getInt("add");
			// Adds the number of comments reported by the detail screen: with 3 comments and an
			// add of 2, the row shows "5评论".
			infos.get(currentPosition).setCommentNumber(infos.get(currentPosition).getCommentNumber()+add);
			String zanText = comment_tv.getText().toString();
			Log.d("CUI", "zanText.substring(0,zanText.length()-2):"+zanText.substring(0,zanText.length()-2));
			comment_tv.setText(infos.get(currentPosition).getCommentNumber()+"评论");
			break;
		case 2:
			// Result from RecordAudioActivity; isShow is true only after a PK record was saved
			// there.
			if(data==null || data.getExtras()==null){
				return;
			}
			boolean isShow = data.getExtras().getBoolean("isShow");
			if(isShow){
				Toast.makeText(this, "下拉刷新可以看到刚刚上传的内容哦", Toast.LENGTH_LONG).show();
			}
			break;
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
