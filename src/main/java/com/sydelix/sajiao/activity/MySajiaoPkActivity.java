/*
 * Lists the current user's own records from Bmob, newest first, in pages of up to 100, matched on
 * the stored QQ avatar URL (`fig_qq`), and shows them through `SajiaoPkAdapter`. Pull-to-refresh
 * reloads from offset 0, and reaching the bottom requests the next page at the adapter's current
 * count; `isFinished` and `isDownloading` decide whether that request is made. Tapping a row adds
 * one like on the server and in the row, then opens the detail screen with request code 1; the
 * comment count returned from it is written back into the row remembered at click time. The avatar
 * button either starts QQ login or opens recording with request code 2.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class MySajiaoPkActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Threshold for the end of the list: a page with fewer than 6 results sets `isFinished`, which
	 * stops further bottom-of-list loads.
	 */
	private static int count = 6;
	/**
	 * Backing list handed to the adapter; it is changed in place and then announced with
	 * `notifyDataSetChanged`, so list positions index straight into it.
	 */
	private ArrayList<SajiaoUser> infos;
	private ImageButton avatar;
	private SajiaoPkAdapter adapter;
	private Tencent mTencent;
	private boolean isFinished = false;
	private boolean isDownloading = false;
	private MediaRecorder recorder;
	private int visibleLastIndex = 0;
	PullToRefreshListView listView;
	MetaballView mv;
	DisplayImageOptions options;
	private String fig_qq;
	private TextView comment_tv;
	private ImageView loading;
	/**
	 * Position of the last tapped row, read by `onActivityResult` to update that row's comment
	 * count.
	 */
	private int currentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_sajiao_pk_);
		// Without a stored login record, `fig_qq` stays null and the empty-state dialog below is
		// shown.
		NewUserInfo user = NewUserInfo.getAll();
		if (user != null)
			fig_qq = user.getFigureurl_qq_2();
		// The setup after this block still runs while the dialog is up; pressing its button
		// finishes the activity.
		if ("".equals(fig_qq)||fig_qq==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("亲~~");
			builder.setMessage("您还没有撒娇哦，撒一次吧，萌萌哒！");
			builder.setNeutralButton("撒娇去", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.slide_left,R.anim.slide_left_exit);
				}
			});
			builder.show();
			
		}
		infos = new ArrayList<SajiaoUser>();
		avatar = (ImageButton) findViewById(R.id.login);
		avatar.setOnClickListener(this);
		adapter = new SajiaoPkAdapter(this, infos);
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offset 0 makes `onSuccess` clear the list before refilling it, and `isRefresh`
				// clears `isFinished` so paging can resume.
				getSajiaopk(0, true);
				listView.onRefreshComplete();
			}

		});
		mv = (MetaballView) findViewById(R.id.metaball);
		findViewById(R.id.back).setOnClickListener(this);
		getSajiaopk(0, false);
	}

	/**
	 * Logs in to QQ, fetches the profile with the session token, parses the JSON into
	 * `NewUserInfo` with fastjson and saves it; the list is not reloaded afterwards.
	 */
	void initTencent() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener() {
			protected void doComplete(JSONObject obj) {
				super.doComplete(obj);
				UserInfo info = new UserInfo(MySajiaoPkActivity.this,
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
			};
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left,R.anim.slide_left_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.slide_left,R.anim.slide_left_exit);
			break;
		default:
			// Any clicked view other than back lands here: with no stored record it starts login,
			// otherwise it opens recording, whose result is handled under request code 2.
			NewUserInfo userinfo = NewUserInfo.getAll();
			if (userinfo == null)
				initTencent();
				else{
			Intent intent = new Intent(this, RecordAudioActivity.class);
			startActivityForResult(intent, 2);
				}
			break;
		}
	}

	/**
	 * Builds a query filtered on `figureurl_qq_2` equal to `fig_qq`, sorted by descending creation
	 * time and starting at `skip`, with the `userinfo` pointer included; both callbacks clear
	 * `isDownloading` and hide the loading animation.
	 */
	void getSajiaopk(final int skip, final boolean isRefresh) {
		BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
		query.setLimit(100);
		query.setSkip(skip);
		query.order("-createdAt");
		query.addWhereEqualTo("figureurl_qq_2",fig_qq);
		query.include("userinfo");
		query.findObjects(this, new FindListener<SajiaoUser>() {
			@Override
			public void onSuccess(List<SajiaoUser> users) {
				isDownloading = false;
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				if (users != null) {
					// Offset 0 replaces the contents; any other offset appends, e.g. 100 rows
					// loaded and skip 100 adds the next page after them.
					if (skip == 0)
						infos.clear();
					infos.addAll(users);
					adapter.notifyDataSetChanged();
					// For example, 4 results is fewer than 6, so `isFinished` becomes true; 6 or
					// more keeps paging enabled.
					if (users != null && users.size() < count || users == null)
						isFinished = true;
					if (isRefresh)
						isFinished = false;
				}
			}

			@Override
			public void onError(int code, String msg) {
				isDownloading = false;
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				Toast.makeText(MySajiaoPkActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the adapter's audio player so playback does not continue once the screen is no
		// longer visible.
		if (adapter != null)
			if (adapter.player != null)
				adapter.player.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		final SajiaoUser info = infos.get(position);
		BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
		// Re-reads the record from the server, adds one to its like count and saves it; only after
		// the save succeeds are the local item and the row label bumped.
		query.getObject(this, info.getObjectId(),
				new GetListener<SajiaoUser>() {
					@Override
					public void onSuccess(SajiaoUser fetched) {
						if (fetched == null) {
							return;
						}
						fetched.setZanNumber(fetched.getZanNumber() + 1);
						fetched.update(MySajiaoPkActivity.this,
								info.getObjectId(), new UpdateListener() {

									@Override
									public void onSuccess() {
										Log.d("CUI", "更新成功");
										infos.get(position).setZanNumber(
												infos.get(position)
														.getZanNumber() + 1);
										TextView zan = (TextView) view
												.findViewById(R.id.zan);
										// For example, "12赞" loses its last character, giving 12,
										// and becomes "13赞".
										String zanText = zan.getText()
												.toString();
										// The label is the count followed by one character ("赞")
										zan.setText(Integer.parseInt(zanText
												.substring(0,
														zanText.length() - 1))
												+ 1 + "赞");
									}

									@Override
									public void onFailure(int code, String msg) {
										Log.d("CUI", "errorMsg:" + msg);
									}
								});
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
		// The detail screen is started right away, without waiting for the like request; the row's
		// comment view and position are stored first so `onActivityResult` can update them.
		comment_tv = (TextView) view.findViewById(R.id.comment);
		currentPosition = position;
		Intent intent = new Intent(this, SajiaoPkDetailActivity.class);
		intent.putExtra("sajiaourl", info.getSajiaoUrl());
		intent.putExtra("address", info.getAddress());
		// The "qq" extra carries the record's object id.
		intent.putExtra("qq", info.getObjectId());
		intent.putExtra("filename", info.getFilename());
		intent.putExtra("gender", info.getGender());
		intent.putExtra("nickname", info.getNickname());
		intent.putExtra("avatarUrl", info.getFigureurl_qq_2());
		startActivityForResult(intent, 1);
	}

	/**
	 * Casts the SDK response to `JSONObject` and forwards it to `doComplete`, which the anonymous
	 * subclasses override; errors and cancellation are shown as toasts.
	 */
	public class BaseUIListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject response) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(MySajiaoPkActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(MySajiaoPkActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, first visible 3 with 5 visible gives 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only once scrolling has stopped with the final row in view, and only when more
		// data is expected and no request is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!isFinished && !isDownloading) {
				// Reached the bottom: load the next page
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null && comment_tv != null)
				if (data.getExtras() != null) {
					// A missing "add" extra reads as 0. For example, 3 comments plus 2 added gives
					// the label "5评论".
					int add = data.getExtras().getInt("add");
					infos.get(currentPosition).setCommentNumber(
							infos.get(currentPosition).getCommentNumber() + add);
					String zanText = comment_tv.getText().toString();
					Log.d("CUI", "zanText.substring(0,zanText.length()-2):"
							+ zanText.substring(0, zanText.length() - 2));
					comment_tv.setText((infos.get(currentPosition)
							.getCommentNumber())
							+ "评论");

				}
			break;
		case 2:// 录音成功的回调
			if (data != null)
				if (data.getExtras() != null) {
					// The list is not reloaded here; the toast asks the user to pull down to see
					// the new upload.
					boolean isShow = data.getExtras().getBoolean("isShow");
					if (isShow)
						Toast.makeText(this, "下拉刷新可以看到刚刚上传的内容哦",
								Toast.LENGTH_LONG).show();
				}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics calls are paired in `onResume` and `onPause` to track time on this
		// page.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
