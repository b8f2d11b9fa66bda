/*
 * Profile screen that shows the stored user's rounded avatar and nickname, or runs QQ login when
 * no record is stored and then shows the saved result. The "my" entry opens `MySajiaoPkActivity`
 * only when a stored record exists; otherwise it shows a toast and starts login. Logout deletes
 * the local record and resets the header. Each check reads `NewUserInfo.getAll()` again, so a
 * login completed after `onCreate` still counts.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class PersonalInfoActivity extends Activity implements View.OnClickListener{
	private ImageView avatar;
	private TextView nickname;
	NewUserInfo info;
	private DisplayImageOptions options;
	private Tencent mTencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		avatar = (ImageView)findViewById(R.id.avatar);
		nickname = (TextView)findViewById(R.id.nickname);
		// Draws the avatar with rounded corners of radius 145 px, ignores EXIF orientation, and
		// decodes to RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(145))
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		info = NewUserInfo.getAll();
		if(info == null)
			initTencent();
		else{
			ImageLoader.getInstance().displayImage(info.getFigureurl_qq_2(), avatar,options);
			nickname.setText(info.getNickname());
		}
		findViewById(R.id.my_sajiao_pk).setOnClickListener(this);
		findViewById(R.id.loginout).setOnClickListener(this);
		
	}
	/**
	 * Logs in, fetches the QQ profile with the session token, parses it with fastjson, saves it,
	 * and fills the avatar and nickname; the `info` field itself is not set here.
	 */
	void initTencent() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", new BaseUIListener() {
			protected void doComplete(JSONObject obj) {
				super.doComplete(obj);
				UserInfo info = new UserInfo(PersonalInfoActivity.this, mTencent.getQQToken());
				info.getUserInfo(new BaseUIListener() {
					public void onComplete(Object response) {
						super.onComplete(response);
						Log.d("CUI", "r:" + response.toString());
						NewUserInfo userinfo = JSON.parseObject(
								response.toString(), NewUserInfo.class);
						if (userinfo != null) {
							userinfo.save();
							ImageLoader.getInstance().displayImage(userinfo.getFigureurl_qq_2(), avatar,
									options);
							nickname.setText(userinfo.getNickname());
						}
					}
				});
			};
		});
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.my_sajiao_pk:
			/*获取我撒娇的接口*/ 
				info = NewUserInfo.getAll();
				if(info == null){
					Toast.makeText(this, "先登录，然后才可以继续哦", Toast.LENGTH_LONG).show();
					initTencent();
					break;
				}
				Intent intent = new Intent(this,MySajiaoPkActivity.class);
				startActivity(intent);
			break;
		case R.id.loginout:/*注销功能*/
			// Only the local record is removed; the header returns to the default image and "请登录",
			// and the next tap on "my" asks for login again.
			NewUserInfo.deleteAll();
			avatar.setImageResource(R.drawable.default_artist_160);
			nickname.setText("请登录");
			info = null;
			break;
		}
			
		
	}
	/**
	 * Casts the login response to `JSONObject` for `doComplete`, which subclasses override; SDK
	 * errors and cancellation are shown as short toasts.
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
			Toast.makeText(PersonalInfoActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(PersonalInfoActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics are started and paused together with the activity so time on this
		// screen is recorded.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
