/*
 * Lists the SajiaoUser records on Bmob whose figureurl_qq_2 matches the one passed in, newest
 * first, under a title built from the passed nickname. getSajiaopk fills infos, the list shared
 * with SajiaoPkAdapter, replacing it when skip is 0 and appending otherwise. onScrollStateChanged
 * asks for the next page when the list rests on its last row, guarded by isFinished and
 * isDownloading. Tapping a row raises its like count on the server and opens
 * SajiaoPkDetailActivity with request 1, whose returned "add" updates that row's comment count.
 * The avatar button starts QQ login when no NewUserInfo is saved, and otherwise opens
 * RecordAudioActivity with request 2.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.adapter.SajiaoPkAdapter;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.ui.MetaballView;
import com.sydelix.sajiao.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyGuanzhuDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ImageButton avatar;
	private boolean isFinished = false;
	private ImageView loading;
	DisplayImageOptions options;
	private MetaballView mv;
	private boolean isDownloading = false;
	private SajiaoPkAdapter adapter;
	private ArrayList<SajiaoUser> infos;
	private int visibleLastIndex = 0; // 最后的可视项索引
	PullToRefreshListView listView;
	private MediaRecorder recorder;
	private int currentPosition;
	private TextView comment_tv;
	private static int count = 6;
	private Tencent mTencent;
	private String fig_qq;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the title is set, since the title reads nickname. Without extras
		// nickname stays null, and StringBuffer.append writes "null" before the suffix.
		initData();
		setContentView(R.layout.activity_my_sajiao_pk_);
		// infos is created before the adapter so both hold the same list, which getSajiaopk then
		// mutates in place.
		infos = new ArrayList<SajiaoUser>();
		avatar = (ImageButton) findViewById(R.id.login);
		avatar.setOnClickListener(this);
		adapter = new SajiaoPkAdapter(this, infos);
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		((TextView) findViewById(R.id.title)).setText(new StringBuffer()
				.append(nickname).append("的撒娇"));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads from offset 0, which clears infos in onSuccess. onRefreshComplete runs
				// right after the query is sent, before its callbacks fire.
				getSajiaopk(0, true);
				listView.onRefreshComplete();
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		mv = (MetaballView) findViewById(R.id.metaball);
		getSajiaopk(0, false);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			fig_qq = bundle.getString("figureurl_qq_2");
			nickname = bundle.getString("nickname");
		}
	}

	void initTencent() {
		// After login, the profile response is parsed into NewUserInfo and saved, so the next
		// avatar tap finds it through getAll() and goes to recording.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener() {
			protected void doComplete(JSONObject obj) {
				super.doComplete(obj);
				UserInfo info = new UserInfo(MyGuanzhuDetailActivity.this,
						mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener() {
					public void onComplete(Object response) {
						super.onComplete(response);
						Log.d("CUI", "r:" + response.toString());
						NewUserInfo userinfo = JSON.parseObject(
								response.toString(), NewUserInfo.class);
						if (userinfo != null) {
							userinfo.save();
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			// A null result means no profile has been saved yet, so login is started instead of
			// recording.
			NewUserInfo userinfo = NewUserInfo.getAll();
			if (userinfo == null) {
				initTencent();
				break;
			}
			Intent intent = new Intent(MyGuanzhuDetailActivity.this,
					RecordAudioActivity.class);
			startActivityForResult(intent, 2);
			break;
		}

	}

	/**
	 * skip is the number of rows already shown, so with 100 rows loaded the next page starts at
	 * 100. Each page holds up to 100 records, sorted by createdAt descending.
	 */
	void getSajiaopk(final int skip, final boolean isRefresh) {
		BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
		query.setLimit(100);
		query.setSkip(skip);
		query.order("-createdAt");
		query.addWhereEqualTo("figureurl_qq_2", fig_qq);
		query.findObjects(this, new FindListener<SajiaoUser>() {
			@Override
			public void onSuccess(List<SajiaoUser> list) {
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				isDownloading = false;
				if (list != null) {
					if (skip == 0) {
						infos.clear();
					}
					infos.addAll(list);
					adapter.notifyDataSetChanged();
					// The list is marked finished when a page returns fewer than count (6) rows.
					// For example, 4 returned rows stop further paging.
					if ((list != null && list.size() < count) || list == null) {
						isFinished = true;
					}
					// A refresh always re-enables paging, even if its page was short.
					if (isRefresh) {
						isFinished = false;
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				// Clearing isDownloading lets the next scroll to the bottom retry the load.
				isDownloading = false;
				Toast.makeText(MyGuanzhuDetailActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null && adapter.player != null) {
			adapter.player.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		final SajiaoUser info = infos.get(position);
		BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
		// Fetches the server copy and updates it with its like count plus one. Only after that
		// succeeds are the local row and its TextView changed.
		query.getObject(this, info.getObjectId(), new GetListener<SajiaoUser>() {

			@Override
			public void onFailure(int code, String msg) {

			}

			@Override
			public void onSuccess(SajiaoUser result) {
				if (result != null) {
					result.setZanNumber(result.getZanNumber() + 1);
					result.update(MyGuanzhuDetailActivity.this,
							info.getObjectId(), new UpdateListener() {
								@Override
								public void onSuccess() {
									Log.d("CUI", "更新成功");
									infos.get(position).setZanNumber(
											infos.get(position).getZanNumber() + 1);
									TextView zan = (TextView) (view
											.findViewById(R.id.zan));
									String zanText = zan.getText().toString();
									// The text has the form number plus one trailing character.
									// For "12赞", dropping the last character gives 12, and the
									// view is set to "13赞".
									zan.setText(Integer.parseInt(zanText.substring(
											0, zanText.length() - 1))
											+ 1 + "赞");
								}

								@Override
								public void onFailure(int code, String msg) {
									Log.d("CUI", "errorMsg:" + msg);
								}
							});
				}
			}
		});
		// The row's comment view and position are kept so that onActivityResult can update this
		// row when the detail screen returns.
		comment_tv = (TextView) view.findViewById(R.id.comment);

		currentPosition = position;
		Intent intent = new Intent(this, SajiaoPkDetailActivity.class);
		intent.putExtra("sajiaourl", info.getSajiaoUrl());
		intent.putExtra("address", info.getAddress());
		intent.putExtra("qq", info.getObjectId());
		intent.putExtra("filename", info.getFilename());
		intent.putExtra("gender", info.getGender());
		intent.putExtra("nickname", info.getNickname());
		intent.putExtra("avatarUrl", info.getFigureurl_qq_2());
		// Request code 1 is matched by case 1 in onActivityResult.
		startActivityForResult(intent, 1);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, if first visible is 3 and 5 items are visible, the last visible index is 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging happens only when scrolling stops with the last row visible and no load is
		// running or finished. The next skip is the adapter's current row count.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!isFinished && !isDownloading) {
				getSajiaopk(adapter.getCount(), false);
				Log.d("CUI", "bottom----");
				isDownloading = true;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public class BaseUIListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject and handed to doComplete, which is empty here and
			// overridden by the login listener.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(MyGuanzhuDetailActivity.this, e.errorMessage, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(MyGuanzhuDetailActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null && data.getExtras() != null && comment_tv != null) {
				// Bundle.getInt returns 0 when "add" is absent. For example, 3 comments plus an
				// add of 2 shows "5评论".
				int add=data.getExtras().getInt("add");
				infos.get(currentPosition).setCommentNumber(
						infos.get(currentPosition).getCommentNumber()+add);
				String zanText = comment_tv.getText().toString();
				Log.d("CUI","zanText.substring(0,zanText.length()-2):"+zanText.substring(0,zanText.length()-2));
				comment_tv.setText(infos.get(currentPosition).getCommentNumber()
						 + "评论");

			}
			break;
		case 2:
			if (data != null && data.getExtras() != null) {
				// getBoolean defaults to false, so the hint toast appears only when the recorder
				// explicitly sets isShow.
				boolean isShow = data.getExtras().getBoolean("isShow");
				if (isShow) {
					Toast.makeText(this, "下拉刷新可以看到刚刚上传的内容哦", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics resume here and the pause in onPause are paired for each visible period
		// of the screen.
		StatService.onResume(this);
	}
	 @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
