/*
 * Runs the app's main screen: a three-tab ViewPager of fragments inside a SlideHolder side menu
 * whose entries open other activities. onCreate wires the views, shows any stored NewUserInfo
 * avatar and nickname, and fetches a remote flag that can switch on App's apps visibility. Actions
 * that need an account go through initLogin, whose dialog leads to initTencent. That method runs a
 * QQ login, then a QQ profile fetch, then a Bmob sign-up that falls back to login; the nested
 * callbacks share the dialog, mTencent and options fields. onPageSelected shows or hides the
 * record button, and onActivityResult handles the recording screen started with request code 3.
 */
package com.sydelix.sajiao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetCallback;
import cn.bmob.v3.listener.SaveListener;

import com.alibaba.fastjson.JSON;
import com.astuetz.PagerSlidingTabStrip;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.AdsVisible;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.ui.SlideHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SideActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private ImageButton menu, record_sajiao;
	private SlideHolder slideHolder;
	private ImageView avatar;
	private TextView side_home, side_guanzhu, nickname;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side);
		// Bmob must be set up before getAdsIsVisible runs its BmobQuery and before onClick asks
		// BmobUser for the current session.
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		slideHolder.setAllowInterceptTouch(false);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// The listener goes on the strip because setViewPager makes the strip the pager's own
		// listener, and the strip passes page events on to this activity.
		tabs.setOnPageChangeListener(this);
		menu = (ImageButton) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		record_sajiao = (ImageButton) findViewById(R.id.record_sajiao);
		// Hidden at start because the pager opens on tab 0, where onPageSelected also keeps it
		// hidden.
		record_sajiao.setVisibility(View.GONE);
		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(this);
		side_home = (TextView)findViewById(R.id.side_home);
		side_home.setOnClickListener(this);
		side_guanzhu = (TextView)findViewById(R.id.side_my_guanzhu);
		side_guanzhu.setOnClickListener(this);
		findViewById(R.id.record_sajiao).setOnClickListener(this);
		findViewById(R.id.side_my_sajiao).setOnClickListener(this);
		findViewById(R.id.side_my_liangzhao).setOnClickListener(this);
		findViewById(R.id.side_setting).setOnClickListener(this);
		nickname = (TextView)findViewById(R.id.nickname);
		NewUserInfo userinfo = NewUserInfo.getAll();
		// Built once here and reused by the login callback in initTencent. Every image gets
		// rounded corners of radius 100 and shows default_bg while loading, for an empty URI and
		// on failure. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 200x200 avatar
		// takes 80 KB instead of 160 KB.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
		.cacheOnDisc(true).showImageForEmptyUri(R.color.default_bg)
		.showImageOnLoading(R.color.default_bg)
		.showImageOnFail(R.color.default_bg).considerExifParams(false)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Without a stored user, the avatar and nickname keep their layout defaults until a login
		// fills them.
		if(userinfo!=null){
			// The false flag tells the loader not to measure the view's actual size when decoding.
			ImageAware imageAware = new ImageViewAware(avatar, false); 
	    	ImageLoader.getInstance().displayImage(userinfo.getFigureurl_qq_2(), imageAware, options);
	    	nickname.setText(userinfo.getNickname());
		}
		getAdsIsVisible();
	}

	/**
	 * Fetches one object by a fixed id from the Bmob table "visible" and passes its flag to App.
	 */
	void getAdsIsVisible(){
		BmobQuery query = new BmobQuery("visible");
		query.getObject(this, "ZEI2555J", new GetCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				AdsVisible ad = JSON.parseObject(result.toString(), AdsVisible.class);
				// The flag is only ever set to true here, so a false value or a failed request
				// leaves App's setting unchanged.
				if(ad.isVisible()){
					App.setAppsVisible(true);
				}
				
			}
			
			@Override
			public void onFailure(int code, String msg) {
				Log.d("CUI", "ARG0:"+code);
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_sajiao:
			// Recording needs a stored user; without one the login dialog is shown instead.
			NewUserInfo userinfo = NewUserInfo.getAll();
			if (userinfo == null) {
				initLogin();
			} else {
				Intent intent = new Intent(this, RecordAudioActivity.class);
				// Request code 3 is the case onActivityResult checks for the toast after an
				// upload.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}
			break;
		case R.id.menu:
			if (slideHolder.isOpened()) {
				slideHolder.close();
			} else {
				slideHolder.open();
			}
			break;
		case R.id.avatar:
			NewUserInfo userinfo1 = NewUserInfo.getAll();
			// Both checks are needed because toPersonal reads NewUserInfo and the Bmob current
			// user without null checks of its own.
			if (userinfo1 == null || BmobUser.getCurrentUser(this) == null) {
				initLogin();
			} else {
				toPersonal();
			}
			break;
		case R.id.side_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.side_my_liangzhao:
			Intent intent1 = new Intent(this, HuaTiActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.side_my_guanzhu:
			Intent intent2 = new Intent(this, MyGuanzhuActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.side_my_sajiao:
			Intent intent3 = new Intent(this, MySajiaoPkActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.side_home:
			// Home only closes the menu, since the home content is the pager that is already on
			// screen.
			slideHolder.close();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Tab 0 hides the record button and tabs 1 and 2 show it; for example, swiping to index 1
		// makes it visible.
		if (index == 0) {
			record_sajiao.setVisibility(View.GONE);
		} else {
			record_sajiao.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// Data may be null when the recording screen returns without setting a result, so
			// nothing is shown then; the toast needs isShow to be true.
			if (data != null && data.getExtras() != null) {
				boolean isShow = data.getExtras().getBoolean("isShow");
				if (isShow) {
					Toast.makeText(this, "下拉刷新可以看到刚刚上传的内容哦",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Asks the user to log in; the positive button starts the QQ flow in initTencent and the
	 * negative button only closes the dialog.
	 */
	void initLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("登录");
		builder.setMessage("亲~只有登录才可以PK哦");
		builder.setPositiveButton("登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initTencent();
					}
				});
		builder.setNegativeButton("残忍拒绝",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Static, so the flag is shared by all instances, and it is reset from the Timer's own thread.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the side menu and counts toward the double-press exit; every key returns
		// false and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			slideHolder.open();
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		// Pressing back at 0 s sets the flag, and a second press at 1.5 s exits. A second press at
		// 2.5 s finds the flag already reset and counts as a new first press.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒内未再次按下返回键则重置退出标记
		} else {
			finish();
			// Ends the whole process after finishing this activity.
			System.exit(0);
		}

	}

	/**
	 * Expects both the stored NewUserInfo and a Bmob current user to exist, which the avatar case
	 * in onClick checks before calling.
	 */
	private void toPersonal() {
		NewUserInfo userinfo = NewUserInfo.getAll();
		BmobUser bmobUser = BmobUser
				.getCurrentUser(this);
		Intent intent = new Intent(this, PersonalActivity.class);
		intent.putExtra("id",
				bmobUser.getObjectId());
		intent.putExtra("nickname", userinfo.getNickname());
		intent.putExtra("age", userinfo.getAge());
		intent.putExtra("gender", userinfo.getGender());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
	}
	
	 @Override  
	    protected void onResume() {  
	        super.onResume();  
	        // Re-reads the store on every resume so the nickname shows the latest saved value; the
	        // avatar is not refreshed here.
	        if(NewUserInfo.getAll()!=null){
	        	if(nickname!=null)
	        nickname.setText(NewUserInfo.getAll().getNickname());
	        }
	    } 
	
	
	/**
	 * Set in initTencent and read in its callbacks, which need its QQ token.
	 */
	private Tencent mTencent;
	/**
	 * Shared by the login callbacks and BaseUIListener's error and cancel handlers; it stays null
	 * until the first login completes.
	 */
	private ProgressDialog dialog;
	DisplayImageOptions options;
	void initTencent() {
		Toast.makeText(this, "亲，正在为您登录哦,一定要同意哦！",
				Toast.LENGTH_LONG).show();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		// Logs in with the scope "get_simple_userinfo". BaseUIListener casts the result to
		// JSONObject and hands it to doComplete, overridden below.
		mTencent.login(SideActivity.this, "get_simple_userinfo",
				new BaseUIListener() {
					@Override
					protected void doComplete(JSONObject loginResult) {
						super.doComplete(loginResult);
						// Not indeterminate and not cancelable, so it closes only through the
						// sign-up or login callbacks, or through onError or onCancel.
						dialog = ProgressDialog.show(SideActivity.this, "亲~",
								"正在登录，请稍后...", false, false);
						UserInfo info = new UserInfo(SideActivity.this,
								mTencent.getQQToken());
						// This listener overrides onComplete itself; its super call still casts
						// the response and runs the base's empty doComplete.
						info.getUserInfo(new BaseUIListener() {
							@Override
							public void onComplete(Object response) {
								super.onComplete(response);
								Log.d("CUI", "r:" + response.toString());
								final NewUserInfo userinfo = JSON.parseObject(
										response.toString(), NewUserInfo.class);
								userinfo.setToken(mTencent.getQQToken()
										.getAccessToken());
								// The username is the openid from the first login result, so the
								// same QQ account gives the same Bmob username on every login.
								userinfo.setUsername(loginResult.optString("openid"));
								userinfo.setPassword("222");
								if (userinfo != null)
									userinfo.save();
								// 注册失败时按已有账号登录
								userinfo.signUp(SideActivity.this,
										new SaveListener() {
											@Override
											public void onSuccess() {
												Log.d("cao", "signUp");
												dialog.dismiss();
											}

											@Override
											public void onFailure(int code,
													String failString) {
												Log.d("cao", failString);
												// Logs in with the same username and password that
												// the failed sign-up used.
												userinfo.login(SideActivity.this,
														new SaveListener() {
															@Override
															public void onSuccess() {
																Log.d("cao","login");
																dialog.dismiss();
															}
															@Override
															public void onFailure(int code,String failString) {
																Log.d("cao",failString);
																dialog.dismiss();
															}
														});
											}
										});
								// The header is updated from the QQ profile at once, without
								// waiting for the sign-up or login result.
								ImageAware imageAware = new ImageViewAware(avatar, false); 
						    	ImageLoader.getInstance().displayImage(userinfo.getFigureurl_qq_2(), imageAware, options);
						    	nickname.setText(userinfo.getNickname());
							

							}
						});
					}
				});

	}

	/**
	 * Turns the SDK's untyped onComplete into doComplete(JSONObject) for subclasses. Errors and
	 * cancels show a toast and dismiss the shared dialog only if it was created, since a failure
	 * can come before doComplete shows it.
	 */
	public class BaseUIListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
		protected void doComplete(JSONObject response) {
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(SideActivity.this, error.errorMessage,
					Toast.LENGTH_SHORT).show();
			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		public void onCancel() {
			Toast.makeText(SideActivity.this, "取消操作",
					Toast.LENGTH_SHORT).show();
			if (dialog != null)
				dialog.dismiss();
		}
	}

	/**
	 * The order of titles fixes the tab order, and getCount follows its length.
	 */
	public class MyPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		private final String[] titles = { "推荐", "最新", "最热" };

		public MyPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the manager has no fragment for the
			// position yet. Any position other than 0 or 1 gives the third fragment, and with a
			// count of 3 that is position 2.
			if (position == 0)
				return new com.sydelix.fragment.RecommendFragment();
			if (position == 1)
				return new com.sydelix.fragment.SajiaoPkZuiXinFragment();
			return new com.sydelix.fragment.SajiaoPkZuireFragment();
		}
	}
	
	
}
