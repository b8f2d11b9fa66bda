/*
 * Shows one topic post, built from the extras HuaTiActivity supplies, in a list header, and below
 * it up to 100 CommentUser records whose commentid equals that post's object id. A logged-in user
 * can post a comment: it is saved to Bmob, appended on success, and separately the post's
 * commentNumber is incremented on the server. Successful posts are counted in add and returned
 * under "add" with result code 1 when the screen is left. Without a stored NewUserInfo, a QQ login
 * runs that only saves the profile locally.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.sydelix.sajiao.adapter.SajiaoDetailAdapter;
import com.sydelix.sajiao.bean.CommentUser;
import com.sydelix.sajiao.bean.NewHuatiInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HuaTiDetailActivity extends Activity implements
		View.OnClickListener {
	private String qq;
	private View headerView;
	private String address;
	private String sajiaourl;
	private String gender;
	private String nickname;
	private String content;
	private String avatarUrl;
	private EditText input_comment_et;
	private Button sendComment;
	private ListView lv;
	private ArrayList<CommentUser> infos;
	private SajiaoDetailAdapter adapter;
	private Tencent mTencent;
	private int add = 0;
	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData has to run before initHeaderView, because the header is filled from the fields
		// it sets.
		initData();
		infos = new ArrayList<CommentUser>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sajiao_pk_detail);
		lv = (ListView) findViewById(R.id.detail_listview);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.huati_header_lv, null);
		initHeaderView(headerView);
		// The header is added before setAdapter, as older list views require.
		lv.addHeaderView(headerView);
		findViewById(R.id.back).setOnClickListener(this);
		adapter = new SajiaoDetailAdapter(this, infos);
		lv.setAdapter(adapter);
		input_comment_et = (EditText) findViewById(R.id.input_comment);
		sendComment = (Button) findViewById(R.id.send_comment);
		sendComment.setOnClickListener(this);
		getComment();
	}

	private void initHeaderView(View headerView) {
		ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);

		// Both images are cached in memory and on disk, and default_bg is shown for an empty URI,
		// while loading and on failure.
		ImageLoader.getInstance().displayImage(avatarUrl,
				new ImageViewAware(avatar, false),
				new DisplayImageOptions.Builder().cacheInMemory(true)
						.cacheOnDisc(true)
						.showImageForEmptyUri(R.color.default_bg)
						.showImageOnLoading(R.color.default_bg)
						.showImageOnFail(R.color.default_bg)
						.considerExifParams(false)
						.bitmapConfig(Bitmap.Config.RGB_565).build());
		ImageView up_image = (ImageView) headerView.findViewById(R.id.up_image);
		ImageLoader.getInstance().displayImage(sajiaourl,
				new ImageViewAware(up_image, false),
				new DisplayImageOptions.Builder().cacheInMemory(true)
						.cacheOnDisc(true)
						.showImageForEmptyUri(R.color.default_bg)
						.showImageOnLoading(R.color.default_bg)
						.showImageOnFail(R.color.default_bg)
						.considerExifParams(false)
						.bitmapConfig(Bitmap.Config.RGB_565).build());
		TextView address_tv = (TextView) headerView.findViewById(R.id.address);
		address_tv.setText(address);
		TextView nickname_tv = (TextView) headerView.findViewById(R.id.nickname);
		nickname_tv.setText(nickname);
		TextView gender_tv = (TextView) headerView.findViewById(R.id.gader);
		gender_tv.setText(gender);
		TextView content_tv = (TextView) headerView.findViewById(R.id.content);
		content_tv.setText(content);
	}

	void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras all fields stay null, and the header and query use those nulls.
		if (bundle != null) {
			qq = bundle.getString("qq");
			address = bundle.getString("address");
			sajiaourl = bundle.getString("sajiaourl");
			gender = bundle.getString("gender");
			nickname = bundle.getString("nickname");
			content = bundle.getString("content");
			avatarUrl = bundle.getString("avatarUrl");
		}
	}

	void getComment() {
		BmobQuery<CommentUser> query = new BmobQuery<CommentUser>();
		// 查询该话题的评论
		query.addWhereEqualTo("commentid", qq);
		// 返回100条数据
		query.setLimit(100);
		// 执行查询方法
		query.findObjects(this, new FindListener<CommentUser>() {
			@Override
			public void onSuccess(List<CommentUser> comments) {
				// getComment runs only once, from onCreate, so the results are appended without
				// clearing the list.
				infos.addAll(comments);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(HuaTiDetailActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			Intent intent = new Intent();
			intent.putExtra("add", add);
			// Result code 1 is not checked by the caller, which switches on request code 1 and
			// reads "add".
			setResult(1,intent);
			finish();
			break;
		}

		case R.id.send_comment:
			NewUserInfo qquserinfo = NewUserInfo.getAll();
			if (qquserinfo == null) // 用户信息为空时才才进行登录绑定
			{
				initTencent();
			} else {
				// Only an exactly empty string is rejected; whitespace-only text is posted.
				if (input_comment_et.getText().toString().equals("")) {
					Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The comment copies the city, avatar, gender and nickname from the stored
					// profile rather than from the QQ token.
					NewUserInfo userinfo = NewUserInfo.getAll();
					final CommentUser commentuser = new CommentUser();
					commentuser.setCommentid(qq);
					commentuser.setCommentAddress(userinfo
							.getCity());
					commentuser.setCommentAvatarUrl(userinfo
							.getFigureurl_qq_2());
					commentuser.setCommentContent(input_comment_et.getText()
							.toString());
					commentuser.setCommentGender(userinfo
							.getGender());
					commentuser.setCommentNickname(userinfo
							.getNickname());
					commentuser.save(this, new SaveListener() {
						@Override
						public void onSuccess() {
							// add grows only on a successful save, so the caller's comment count
							// shows only comments that were stored.
							add++;
							infos.add(commentuser);
							adapter.notifyDataSetChanged();
							input_comment_et.setText("");
							// Scrolls to the last row so that the new comment is visible.
							lv.setSelection(lv.getCount() - 1);
						}

						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(HuaTiDetailActivity.this, "外星人来了，评论失败", Toast.LENGTH_SHORT).show();
						}
					});
					// This runs at the same time as the save, not after it, so the post's count is
					// incremented even if the comment save fails. Example: 4 becomes 5 by fetch,
					// add and update.
					BmobQuery<NewHuatiInfo> bquery = new BmobQuery<NewHuatiInfo>();
					bquery.getObject(this, qq,
							new GetListener<NewHuatiInfo>() {
								@Override
								public void onSuccess(NewHuatiInfo result) {
									if (result != null) {
										result.setCommentNumber(result
												.getCommentNumber() + 1);
										result.update(
												HuaTiDetailActivity.this,
												qq, new UpdateListener() {
													@Override
													public void onSuccess() {
														Log.d("CUI", "更新成功");
													}

													@Override
													public void onFailure(
															int code,
															String msg) {
														Log.d("CUI",
																"errorMsg:"
																		+ msg);
													}

												});
									}
								}

								@Override
								public void onFailure(int code, String msg) {

								}
							});
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; setResult comes before finish so that the caller still receives
		// "add".
		Intent intent = new Intent();
		intent.putExtra("add", add);
		setResult(1,intent);
		finish();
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

	void initTencent() {
		Toast.makeText(this, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
		// 登陆授权
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		// Unlike the list screen, this login only saves the profile locally and performs no Bmob
		// sign-up or login.
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener() {
			@Override
			protected void doComplete(JSONObject obj) {
				super.doComplete(obj);
				// 登陆成功
				UserInfo info = new UserInfo(HuaTiDetailActivity.this, mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener() {
					@Override
					public void onComplete(Object response) {
						super.onComplete(response);
						Log.d("CUI", "r:" + response.toString());
						NewUserInfo userinfo = JSON.parseObject(
								response.toString(), NewUserInfo.class);
						// 获取到用户信息，并且保存
						if (userinfo != null) {
							userinfo.save();
						}
					}
				});

			}
		});

	}

	/**
	 * Same forwarding as the list screen's listener, but there is no progress dialog here, so
	 * error and cancel only show a toast.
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
			Toast.makeText(HuaTiDetailActivity.this, e.errorMessage,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(HuaTiDetailActivity.this, "取消操作",
					Toast.LENGTH_SHORT).show();
		}

	}
}
