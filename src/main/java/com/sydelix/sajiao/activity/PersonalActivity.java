/*
 * Edits the nickname, age and gender of the logged-in user. The starting values come from the
 * launching intent's `id`, `nickname`, `gender` and `age` extras. Gender is picked from a
 * three-item dialog and held in the `gender` field. Pressing OK checks that the age falls from 10
 * to 100, then replaces the locally stored record and updates the server object whose id was
 * passed in.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.NewUserInfo;

public class PersonalActivity extends Activity implements View.OnClickListener{
	private EditText modify_nickname;
	private EditText modify_age;
	private TextView modify_gender;
	private RelativeLayout avatar_rl1;
	/**
	 * `id` is the server object id used by the update call; `gender` holds the current choice and
	 * is what OK saves.
	 */
	private String id,nickname,gender;
	private int age;
	private String[] genders = { "男", "女", "中性" };
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left,R.anim.slide_left_exit);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before the views are filled; a missing age reads as 0 and a missing
		// string as null.
		initData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("编辑资料");
		modify_nickname = (EditText)findViewById(R.id.modify_nickname);
		modify_nickname.setOnClickListener(this);
		modify_nickname.setText(nickname);
		modify_age = (EditText)findViewById(R.id.modify_age);
		modify_age.setOnClickListener(this);
		modify_age.setText(String.valueOf(age));
		modify_gender = (TextView)findViewById(R.id.modify_gender);
		modify_gender.setText(gender);
		avatar_rl1 = (RelativeLayout)findViewById(R.id.avatar_rl1);
		avatar_rl1.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
	}
	void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			id = bundle.getString("id");
			nickname = bundle.getString("nickname");
			gender = bundle.getString("gender");
			age = bundle.getInt("age");
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
			break;
		case R.id.avatar_rl1:
			showGenderChoose();
			break;
		case R.id.modify_gender:
			showGenderChoose();
			break;
		case R.id.ok:
			NewUserInfo userInfo = NewUserInfo.getAll();
			int ages;
			// A non-numeric age leaves the handler silently, so nothing is saved.
			try {
				ages = Integer.parseInt(modify_age.getText().toString());
			} catch (NumberFormatException e) {
				break;
			}
			// Bounds are inclusive: 100 and 10 pass, while 101 and 9 are rejected with a toast.
			if(ages>100){
				Toast.makeText(this, "您是寿星不适合玩", Toast.LENGTH_LONG).show();
				break;
			}
			if(ages<10){
				Toast.makeText(this, "您太小了，会被骗的", Toast.LENGTH_LONG).show();
				break;
			}
			userInfo.setAge(ages);
			userInfo.setGender(gender);
			userInfo.setNickname(modify_nickname.getText().toString());
			// The local store is emptied before saving, so it holds only the edited record; the
			// server copy is then updated under `id`.
			NewUserInfo.deleteAll();
			userInfo.save();
			userInfo.update(this,id,new UpdateListener() {
				
				@Override
				public void onSuccess() {
					Toast.makeText(PersonalActivity.this, "修改成功",Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFailure(int code, String msg) {
					Toast.makeText(PersonalActivity.this, "修改失败",Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
	}
	/**
	 * The tapped index picks from `genders`, for example 1 gives "女", and the label is refreshed
	 * to match.
	 */
	void showGenderChoose() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择性别");
		builder.setItems(genders, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				gender = genders[which];
				dialog.dismiss();
				modify_gender.setText(gender);
			}
		});
		builder.show();
	}
}
