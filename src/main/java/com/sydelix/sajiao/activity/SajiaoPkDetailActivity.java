/*
 * Shows one entry's detail screen: the header (avatar, address, nickname, gender, play button) is
 * filled from the launching Intent's extras, and the list below holds Bmob comments matched by the
 * entry's qq value. Posting needs a locally saved NewUserInfo; without one a QQ login runs and
 * saves that user for the next tap. Each successful post appends to the list and bumps add, which
 * both back paths return through setResult. The clip plays from a local file, or after a download,
 * through one shared MediaPlayer that onStop stops and onDestroy releases.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.adapter.SajiaoDetailAdapter;
import com.sydelix.sajiao.bean.CommentUser;
import com.sydelix.sajiao.bean.GuanzhuInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click, prepared and completion listener, so every tappable view lands in
 * onClick and the player callbacks land in onPrepared and onCompletion.
 */
public class SajiaoPkDetailActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Null until the first play tap creates it; later plays reuse it after stop and reset.
	 */
	MediaPlayer player;
	/**
	 * Key of the shown entry: the commentid filter when loading, the commentid of new comments,
	 * and the object id whose commentNumber is raised.
	 */
	private String qq;
	private String address;
	private String sajiaourl;
	private String filename;
	private String gender;
	private String nickname;
	private String avatarUrl;
	private ArrayList<CommentUser> infos;
	private View headerView;
	private ListView lv;
	private EditText input_comment_et;
	private Button sendComment;
	private SajiaoDetailAdapter adapter;
	private View last;
	private Tencent mTencent;
	/**
	 * Counts only comments saved successfully on this screen, not the ones loaded by getComment.
	 */
	private int add=0;//代表评论数
	/**
	 * Set once in onCreate; the follow tap checks GuanzhuInfo again instead of reading this field.
	 */
	private boolean isGuanzhu=false;
	private TextView guanzhu;
	/**
	 * Assigned in initHeaderView, so it can still be null when onCompletion checks it.
	 */
	ImageButton start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the header, the follow check and the queries read the fields it
		// fills; without extras they all stay null.
		initData();
		infos=new ArrayList<CommentUser>();
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sajiao_pk_detail);
		lv=(ListView) findViewById(R.id.detail_listview);
		headerView = LayoutInflater.from(this).inflate(R.layout.header_lv, null);
		initHeaderView(headerView);
		// The header goes in before setAdapter, an order older ListView versions require.
		lv.addHeaderView(headerView);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		last = findViewById(R.id.last);
		guanzhu = (TextView) findViewById(R.id.guanzhu);
		guanzhu.setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);
		// Follow state is keyed by the avatar URL.
		isGuanzhu = GuanzhuInfo.isGuanzhu(avatarUrl);
		if(isGuanzhu){
			guanzhu.setText("已关注");
			setLeftDrawable(guanzhu, R.drawable.guanzhu);
		}
		adapter=new SajiaoDetailAdapter(SajiaoPkDetailActivity.this, infos);
		lv.setAdapter(adapter);
		input_comment_et=(EditText) findViewById(R.id.input_comment);
		sendComment=(Button) findViewById(R.id.send_comment);
		sendComment.setOnClickListener(this);
		// Runs after the adapter is attached, since its callback calls notifyDataSetChanged on it.
		getComment();
	}
	/**
	 * setCompoundDrawables draws nothing unless bounds are set, so they are set to the drawable's
	 * own minimum size.
	 */
	private void setLeftDrawable(TextView tv,int drawableId){
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}
	private void initHeaderView(View headerView) {
		ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
		
		// Cached in memory and on disk; RGB_565 uses two bytes per pixel instead of four;
		// default_bg covers an empty URI, loading and failure.
		ImageLoader.getInstance().displayImage(avatarUrl, new ImageViewAware(avatar , false), new DisplayImageOptions.Builder()
		.cacheInMemory(true)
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
		start = (ImageButton) headerView.findViewById(R.id.start);
		start.setOnClickListener(this);
		
		
	}
	void initData(){
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			qq=bundle.getString("qq");
			address=bundle.getString("address");
			sajiaourl=bundle.getString("sajiaourl");
			filename=bundle.getString("filename");
			gender = bundle.getString("gender");
			nickname = bundle.getString("nickname");
			avatarUrl = bundle.getString("avatarUrl");
		}
	}
	
	void getComment(){
		BmobQuery<CommentUser> query=  new BmobQuery<CommentUser>();
		// Comments are linked to this entry by its qq value as commentid. At most 100 are loaded,
		// and an error is shown as a toast.
		query.addWhereEqualTo("commentid",qq);
		query.setLimit(100);
		query.findObjects(this, new FindListener<CommentUser>() {
			
			@Override
			public void onSuccess(List<CommentUser> comments) {
				// Results are appended to the list the adapter already holds, so a refresh is
				// enough to show them.
				infos.addAll(comments);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(SajiaoPkDetailActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent i=new Intent();
			i.putExtra("add", add);
			// Result code 1 with the add count, the same result onBackPressed sends.
			setResult(1, i);
			finish();
			break;
		case R.id.more:
			// Toggles the extra panel; the follow and download taps hide it again.
			if(last.getVisibility()==View.GONE){
				last.setVisibility(View.VISIBLE);
			}else{
				last.setVisibility(View.GONE);
			}
			break;
		case R.id.send_comment:
			NewUserInfo qquserinfo = NewUserInfo.getAll();
			if(qquserinfo == null){
				// 未登录时先用 QQ 登录
				initTencent();
				return;
			}else{
				// Only an exactly empty string is rejected; text made only of spaces is still
				// posted.
				if (input_comment_et.getText().toString().equals("")) {
					Toast.makeText(SajiaoPkDetailActivity.this,"评论不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The button stays disabled until the save answers, and is re-enabled on
					// success and on failure alike.
					v.setEnabled(false);
					NewUserInfo userinfo = NewUserInfo.getAll();
					final CommentUser commentuser=new CommentUser();
					commentuser.setCommentid(qq);
					commentuser.setCommentAddress(userinfo.getCity());
					commentuser.setCommentAvatarUrl(userinfo.getFigureurl_qq_2());
					commentuser.setCommentContent(input_comment_et.getText().toString());
					commentuser.setCommentGender(userinfo.getGender());
					commentuser.setCommentNickname(userinfo.getNickname());
					// The comment is built from the saved login user; the counter update below
					// starts at once rather than after this save.
					commentuser.save(this, new SaveListener() {
						
						@Override
						public void onSuccess() {
							add++;
							infos.add(commentuser);
							adapter.notifyDataSetChanged();
							input_comment_et.setText("");
							// Scrolls to the last row; getCount includes the header row.
							lv.setSelection(lv.getCount() - 1);
							v.setEnabled(true);
						}
						
						@Override
						public void onFailure(int code, String msg) {
							v.setEnabled(true);
						}
					});
					BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
					// Fetches the entry whose object id is qq and writes back its commentNumber
					// plus one, so 5 becomes 6.
					query.getObject(this, qq, new GetListener<SajiaoUser>() {
								@Override
								public void onSuccess(SajiaoUser sajiaoUser) {
									if(sajiaoUser!=null){
										sajiaoUser.setCommentNumber(sajiaoUser.getCommentNumber()+1);
										sajiaoUser.update(SajiaoPkDetailActivity.this, qq, new UpdateListener() {
											@Override
											public void onSuccess() {
												Log.d("CUI", "更新成功");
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
				}
			}
			break;
		case R.id.guanzhu:
			last.setVisibility(View.GONE);
			// A duplicate follow is detected by avatar URL; a new follow is saved locally and the
			// label and icon switch.
			if(GuanzhuInfo.isGuanzhu(avatarUrl)){
				Toast.makeText(this, "已经关注了", Toast.LENGTH_LONG).show();
			}else{
				GuanzhuInfo guanzhuInfo = new GuanzhuInfo();
				guanzhuInfo.setFigureurl_qq_2(avatarUrl);
				guanzhuInfo.setNickname(nickname);
				guanzhuInfo.setGender(gender);
				guanzhuInfo.save();
				Toast.makeText(this, "关注成功", Toast.LENGTH_LONG).show();
				guanzhu.setText("已关注");
				setLeftDrawable(guanzhu, R.drawable.guanzhu);
			}
			break;
		case R.id.download:
			last.setVisibility(View.GONE);
			// When App.isAppsVisible and not App.isSave, the user is sent to RecommendAppActivity
			// instead; in every other case the file is downloaded and its saved location toasted.
			if(App.isAppsVisible()){
				if(App.isSave()){
					HttpResponseApi.downloadAndSaveFile(new HttpResponseInterface() {
						@Override
						public void onsuccess(Object obj) {
							Toast.makeText(SajiaoPkDetailActivity.this, "已经保存到"+obj, Toast.LENGTH_LONG).show();
						}
						@Override
						public void onfailed(Object obj) {
						}
						@Override
						public void onPro(int pro) {
						}
					}, sajiaourl, filename);
				}else{
					Toast.makeText(this, "保存需要下载一个app哦", Toast.LENGTH_LONG).show();
					MainActivity.WhichJingru=3;
					Intent intent=new Intent(this, RecommendAppActivity.class);
					startActivity(intent);
				}
			}else
			HttpResponseApi.downloadAndSaveFile(new HttpResponseInterface() {
				@Override
				public void onsuccess(Object obj) {
					Toast.makeText(SajiaoPkDetailActivity.this, "已经保存到"+obj, Toast.LENGTH_LONG).show();
				}
				@Override
				public void onfailed(Object obj) {
				}
				@Override
				public void onPro(int pro) {
				}
			}, sajiaourl, filename);
			break;
		case R.id.start:
			// The icon turns to pause first and goes back to play only if this tap stops a running
			// playback or the clip's download fails.
			start.setImageResource(R.drawable.play_btn_pause);
			// reset puts the player back into the idle state so a later tap can set a new data
			// source.
			if(player!=null&&player.isPlaying()){
				player.stop();
				player.reset();
				start.setImageResource(R.drawable.play_btn_play);
			}else{
				// The clip is looked up locally by filename before any download.
				File file = App.proceMusicFile(filename);
				if(file.exists()){
					// A reused player must be stopped and reset before setDataSource; a new one
					// gets its completion listener once.
					if (player != null) {
						player.stop();
						player.reset();
					} else {
						player = new MediaPlayer();
						player.setOnCompletionListener(this);
					}
			        try {
			            player.setDataSource(file.getAbsolutePath());
			            player.setOnPreparedListener(this);
			            // prepareAsync returns at once and onPrepared starts playback; if setup
			            // throws, the trace is printed and the icon stays on pause.
			            player.prepareAsync();
			        } catch (IllegalArgumentException e) {
			            e.printStackTrace();
			        } catch (SecurityException e) {
			            e.printStackTrace();
			        } catch (IllegalStateException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
				}else{
			        Toast.makeText(this, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
			        /**
			         * 从网络下载文件，并播放
			         */
					HttpResponseApi.downloadFile(new HttpResponseInterface() {
						@Override
						public void onsuccess(Object obj) {
							// The download can finish after the screen is closing; then nothing is
							// played.
							if (isFinishing())
								return;
							if (player != null) {
								player.stop();
								player.reset();
							} else {
								player = new MediaPlayer();
								player.setOnCompletionListener(SajiaoPkDetailActivity.this);
							}
					        try {
					            // On success the callback's object is taken as the path to play.
					            player.setDataSource((String) obj);
					            player.setOnPreparedListener(SajiaoPkDetailActivity.this);
					            player.prepareAsync();
					        } catch (IllegalArgumentException e) {
					            e.printStackTrace();
					        } catch (SecurityException e) {
					            e.printStackTrace();
					        } catch (IllegalStateException e) {
					            e.printStackTrace();
					        } catch (IOException e) {
					            e.printStackTrace();
					        }
						}
						@Override
						public void onfailed(Object obj) {
							start.setImageResource(R.drawable.play_btn_play);
							Toast.makeText(SajiaoPkDetailActivity.this, "外星人来了，下载失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onPro(int pro) {
						}
					}, sajiaourl, filename);
				}
			}
			break;
		default:
			break;
		} 
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the icon when a clip ends on its own.
		if(start!=null){
			start.setImageResource(R.drawable.play_btn_play);
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent i=new Intent();
		i.putExtra("add", add);
		setResult(1, i);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Baidu page statistics, paired with the onPause call below.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Logs in, then fetches the QQ profile, parses it with fastjson into NewUserInfo and saves it;
	 * the comment is not sent, so the user has to tap send again.
	 */
	void initTencent(){
		Toast.makeText(SajiaoPkDetailActivity.this, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// Login completion goes through BaseUIListener.onComplete into this doComplete override.
		mTencent.login(this, "get_simple_userinfo" , new BaseUIListener(){
			@Override
			protected void doComplete(JSONObject values) {
				super.doComplete(values);
				UserInfo info = new UserInfo(SajiaoPkDetailActivity.this, mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener(){
					@Override
					public void onComplete(Object response) {
						super.onComplete(response);
						Log.d("CUI", "r:"+response.toString());
						NewUserInfo r = JSON.parseObject(response.toString(), NewUserInfo.class);
						if(r!=null){
							r.save();
						}
						
					}
				
				});
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only stopped, not reset; the next play tap then finds it not playing and resets it
		// before setting a new source.
		if (player != null) {
			player.stop();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources; it is never used after this.
		if (player != null)
			player.release();
	}
	/**
	 * Adapts IUiListener: onComplete casts the response to JSONObject for doComplete, which
	 * subclasses override, while errors and cancel show toasts.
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
			Toast.makeText(SajiaoPkDetailActivity.this,e.errorMessage, Toast.LENGTH_SHORT).show();			
		}
		@Override
		public void onCancel() {
			Toast.makeText(SajiaoPkDetailActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
		}
	}
}
