/*
 * Shows a paged, pull-to-refresh list of topic posts fetched from Bmob, newest first, six per
 * page, with a footer row that stays attached while more pages may exist. Scrolling to the bottom
 * while idle loads the next page, and pulling down reloads from offset zero. Tapping a row adds
 * one to that post's zan count on the server and opens HuaTiDetailActivity; its result then
 * updates the tapped row's comment count through currentPosition and comment_tv. Publishing needs
 * a stored NewUserInfo; without one, a QQ login fetches the profile and then signs up or logs in
 * to Bmob.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.adapter.HuatiAdapter;
import com.sydelix.sajiao.bean.NewHuatiInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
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

public class HuaTiActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	PullToRefreshListView listView;
	DisplayImageOptions options;
	private HuatiAdapter adapter;
	private ArrayList<NewHuatiInfo> infos;
	private MediaRecorder recorder;
	/**
	 * Page size, used both as the query limit and as the end test: a page shorter than this means
	 * no more data.
	 */
	private static int count = 6;
	/**
	 * isFinished and isDownloading together gate the scroll loader, so it stops at the end and
	 * never starts a second query while one is running.
	 */
	private boolean isFinished = false;
	private boolean isDownloading = false;
	MetaballView mv;
	private View footerview;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private Tencent mTencent;
	private ProgressDialog dialog;
	private ImageButton avatar;
	private ImageView loading;
	/**
	 * currentPosition and comment_tv are set in onItemClick and read in onActivityResult for
	 * request 1, so they always describe the last row opened.
	 */
	private int currentPosition;
	private TextView comment_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huati);
		findViewById(R.id.publish_huati).setOnClickListener(this);
		infos = new ArrayList<NewHuatiInfo>();
		mv = (MetaballView) findViewById(R.id.metaball);
		adapter = new HuatiAdapter(this, infos);
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		footerview = LayoutInflater.from(this).inflate(R.layout.bottom_loading, null);
		// The footer is added before setAdapter, because older platform versions reject footers
		// added after an adapter is set.
		listView.addFooterView(footerview);
		footerview.requestFocus();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getHuati only starts an asynchronous query, so onRefreshComplete runs right away
				// rather than when the results arrive.
				getHuati(0, true);
				listView.onRefreshComplete();
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		// The first load uses offset 0 without the refresh flag, so the footer is removed only if
		// the first page is already short.
		getHuati(0, false);
	}

	void initTencent() {
		Toast.makeText(this, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
		// 登陆授权
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		// On success the login JSON reaches doComplete, and its openid becomes the Bmob username.
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener() {
			@Override
			protected void doComplete(JSONObject obj) {
				super.doComplete(obj);
				dialog = ProgressDialog.show(HuaTiActivity.this, "亲~", "正在登录，请稍后...", false, false);
				// 登陆成功
				UserInfo info = new UserInfo(HuaTiActivity.this, mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener() {
					@Override
					public void onComplete(Object response) {
						super.onComplete(response);
						Log.d("CUI", "r:" + response.toString());
						// Builds a NewUserInfo from the profile JSON and adds the access token,
						// the openid and a fixed password before saving it.
						NewUserInfo userinfo = JSON.parseObject(
								response.toString(), NewUserInfo.class);
						// 获取到用户信息，并且保存
						userinfo.setToken(mTencent.getQQToken()
								.getAccessToken());
						userinfo.setUsername(obj.optString("openid"));
						userinfo.setPassword("222");
						if (userinfo != null) {
							userinfo.save();
						}
						// Sign-up is tried first; any failure is treated as an existing account,
						// and a login with the same credentials follows. The progress dialog is
						// dismissed on every branch.
						userinfo.signUp(HuaTiActivity.this,
								new SaveListener() {
									@Override
									public void onSuccess() {
										// 注册成功
										Log.d("cao", "signUp");
										dialog.dismiss();
									}

									@Override
									public void onFailure(
											int code, String errorMsg) {
										Log.d("cao", errorMsg);
										// 进行登陆
										userinfo.login(
												HuaTiActivity.this,
												new SaveListener() {
													@Override
													public void onSuccess() {
														// 登陆成功
														Log.d("cao",
																"login");
														dialog.dismiss();
													}

													@Override
													public void onFailure(
															int code,
															String errorMsg) {
														Log.d("cao",
																errorMsg);
														dialog.dismiss();
													}
												});
									}
								});

					}
				});

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
			break;
		default:
			// A null result means no login is stored, so the QQ login runs instead of opening the
			// publish screen.
			NewUserInfo userinfo = NewUserInfo.getAll();
			if (userinfo == null) {
				initTencent(); // 用户信息为空时才才进行登录绑定
			} else {
				Intent intent = null;
				// When App.isAppsVisible is set, publishing also requires App.isPublish; otherwise
				// MainActivity.WhichJingru is set to 2 and the user is sent to
				// RecommendAppActivity.
				if (App.isAppsVisible()) {
					if (App.isPublish()) {
						intent = new Intent(HuaTiActivity.this, PublishHuaTiActivity.class);
						startActivityForResult(intent, 2);
					} else {
						MainActivity.WhichJingru = 2;
						Toast.makeText(HuaTiActivity.this, "发布话题需要下载一个app哦", Toast.LENGTH_LONG).show();
						intent = new Intent(HuaTiActivity.this, RecommendAppActivity.class);
						startActivity(intent);
					}
				} else {
					intent = new Intent(HuaTiActivity.this, PublishHuaTiActivity.class);
					startActivityForResult(intent, 2);
				}
			}

			break;
		}
	}

	/**
	 * skip is the row offset for the query. For example, with 12 rows already shown, the scroll
	 * loader passes 12 and the query returns the next 6.
	 */
	void getHuati(int skip, final boolean isRefresh) {
		BmobQuery<NewHuatiInfo> query = new BmobQuery<NewHuatiInfo>();
		query.setLimit(count);
		query.setSkip(skip); // 从第skip条开始，count条结果
		query.order("-createdAt");
		query.include("user");
		query.findObjects(this, new FindListener<NewHuatiInfo>() {

			@Override
			public void onSuccess(List<NewHuatiInfo> results) {
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				// isDownloading is cleared in both callbacks so that the next scroll to the bottom
				// can load again.
				isDownloading = false;
				if (results == null) {
					listView.removeFooterView(footerview);
				} else {
					// Offset 0 replaces the list rather than appending to it, so a refresh does
					// not duplicate rows.
					if (skip == 0)
						infos.clear();
					infos.addAll(results);
					adapter.notifyDataSetChanged();
					// Example: a page of 4 results, fewer than 6, removes the footer and sets
					// isFinished, which stops further loads.
					if ((results != null && results.size() < count) || results == null) {
						// 没有数据了
						listView.removeFooterView(footerview);
						isFinished = true;
					}

					// This runs after the short-page check, so a refresh always ends with the
					// footer attached and loading enabled. The footer is removed first so that it
					// is not attached twice.
					if (isRefresh) {
						listView.removeFooterView(footerview);
						listView.addFooterView(footerview);
						isFinished = false;
					}
				}

			}

			@Override
			public void onError(int code, String msg) {
				mv.setVisibility(View.GONE);
				mv.setDraw(false);
				isDownloading = false;
				Toast.makeText(HuaTiActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the adapter's audio playback once the screen is no longer visible.
		if (adapter != null && adapter.player != null)
			adapter.player.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		if (infos == null || infos.size() < 1)
			return;
		final NewHuatiInfo info = infos.get(position);
		// Posts with an image only show a toast and do not open the detail screen.
		if (info.isHasImage()) {
			Toast.makeText(HuaTiActivity.this, "图片正在审核中，暂时不能预览", Toast.LENGTH_LONG).show();
		} else {
			BmobQuery<NewHuatiInfo> bquery = new BmobQuery<NewHuatiInfo>();
			// The zan count is a read-then-write: the post is fetched, incremented and updated.
			// Only after the update succeeds is the row's label rewritten, for example "5赞"
			// becomes 6 plus "赞", by dropping the last character.
			bquery.getObject(this, info.getObjectId(), new GetListener<NewHuatiInfo>() {
				@Override
				public void onSuccess(NewHuatiInfo result) {
					if (result != null) {
						result.setZanNumber(result.getZanNumber() + 1);
						result.update(HuaTiActivity.this, info.getObjectId(),
								new UpdateListener() {
									@Override
									public void onSuccess() {
										Log.d("CUI", "更新成功");
										TextView zan = (TextView) view
												.findViewById(R.id.zan);
										String zanText = zan.getText()
												.toString();
										zan.setText(Integer.parseInt(
												zanText.substring(0,
														zanText.length() - 1))
												+ 1 + "赞");
									}

									@Override
									public void onFailure(int code,
											String msg) {
										Log.d("CUI", "errorMsg:" + msg);
									}

								});
					}
				}

				@Override
				public void onFailure(int code, String msg) {

				}
			});

			// 如果通过点击了预览界面回来的话，那么刷新数据
			comment_tv = (TextView) view.findViewById(R.id.comment);
			// The detail screen opens at once, without waiting for the zan update.
			currentPosition = position;
			Intent intent = new Intent(this, HuaTiDetailActivity.class);
			intent.putExtra("sajiaourl", info.getImagePath());
			intent.putExtra("address", info.getAddress());
			// The post's object id is passed under the key "qq"; the detail screen matches
			// comments on it and updates the post through it.
			intent.putExtra("qq", info.getObjectId());
			intent.putExtra("gender", info.getGender());
			intent.putExtra("nickname", info.getNickname());
			intent.putExtra("avatarUrl", info.getFigureurl_qq_2());
			intent.putExtra("content", info.getContent());
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only records the last visible index; the load decision below uses the view's own
		// getLastVisiblePosition.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当停止滚动并且处于底部的话,就继续加载
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1 && !isFinished && !isDownloading) {
			this.getHuati(adapter.getCount(), false);
			Log.d("CUI", "bottom" + "----");
			// The flag is set after the call returns but before its asynchronous callback can
			// clear it, which blocks duplicate page requests.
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
		switch (requestCode) {
		case 1: {
			if (data != null && data.getExtras() != null && comment_tv != null) // 增加评论时才刷新
			{
				// "add" is the number of comments posted in the detail screen. For example, a
				// count of 3 with add 2 updates the model and shows "5评论".
				int add = data.getExtras().getInt("add");
				infos.get(currentPosition).setCommentNumber(
						infos.get(currentPosition).getCommentNumber() + add);
				String zanText = comment_tv.getText().toString();
				Log.d("CUI", "zanText.substring(0,zanText.length()-2):"
						+ zanText.substring(0, zanText.length() - 2));
				comment_tv.setText(infos.get(currentPosition).getCommentNumber()
						+ "评论");
			}
			break;
		}
		case 2: {
			if (data != null && data.getExtras() != null)
			{
				// isShow comes back from the publish screen; the new post appears only after a
				// pull-to-refresh, because nothing here reloads the list.
				boolean isShow = data.getExtras().getBoolean("isShow");
				if (isShow) {
					Toast.makeText(this, "下拉刷新可以看到刚刚上传的内容哦",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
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

	/**
	 * Casts every completion to JSONObject and forwards it to doComplete, so callers override
	 * either method. Error and cancel show a toast and dismiss the progress dialog if one exists.
	 */
	public class BaseUIListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject obj) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(HuaTiActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		public void onCancel() {
			Toast.makeText(HuaTiActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
			if (dialog != null)
				dialog.dismiss();
		}
	}
}
