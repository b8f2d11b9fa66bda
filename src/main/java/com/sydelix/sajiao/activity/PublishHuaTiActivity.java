/*
 * Lets the user write a topic with a title, body and picture, and publish it to the Bmob backend.
 * Tapping the image view opens the gallery picker, and onActivityResult keeps the chosen Uri in
 * mUri and shows a preview. Publishing first validates the input. It then resolves mUri to a file
 * through uri2File and uploads it as a BmobFile. When the upload succeeds, it fills a NewHuatiInfo
 * from the local profile, the file URL and the typed text, and saves it. A successful save returns
 * result code 2 to the caller and finishes.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.NewHuatiInfo;
import com.sydelix.sajiao.bean.NewUserInfo;

import java.io.File;

public class PublishHuaTiActivity extends Activity implements OnClickListener {

	private ImageView huati_image;
	/**
	 * Ties the gallery pick started in onClick to the branch that handles it in onActivityResult.
	 */
	private final int SELECT_PHOTOS_REQUEST_CODE = 1;
	/**
	 * Set by onActivityResult when the picker returns a non-null Uri; publishing stops with a
	 * toast while it is still null.
	 */
	private Uri mUri;
	private EditText title;
	private EditText content;
	/**
	 * Assigned just before the upload starts and cancelled in each upload and save callback, so it
	 * must exist before uploadblock runs.
	 */
	private ProgressDialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; in the other
		// order it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_huati);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("发表话题");
		huati_image = (ImageView) findViewById(R.id.huati_image);
		huati_image.setOnClickListener(this);
		findViewById(R.id.publish_huati).setOnClickListener(this);
		title=(EditText) findViewById(R.id.huati_title);
		content=(EditText) findViewById(R.id.huati_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 一个页面开始的时候，调用此方法，如果不掉用此方法，将统计不到该页面的访问
		 */
		StatService.onResume(this);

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
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.publish_huati:
			final String titleString=title.getText().toString();
			final String contentString=content.getText().toString();
			// The checks run in order: empty title or body, then a body under 10 characters, then
			// no picture. Each shows a toast and returns before any upload, so a 9-character body
			// stops at the second check.
			if(titleString.equals("")||contentString.equals("")){
			Toast.makeText(this, "亲，请输入内容或标题哦", Toast.LENGTH_LONG).show();
			return;
			}
			if(contentString.length()<10){
				Toast.makeText(this, "亲，您输入的的内容太少了哦！", Toast.LENGTH_LONG).show();
				return;
			}
			if(mUri==null){
				Toast.makeText(this, "亲，上传一张照片吧，图文结合会更好哦！", Toast.LENGTH_LONG).show();
				return;
			}
			Log.d("CUI", "mUri:"+mUri);
			if(mUri!=null){
				pb=ProgressDialog.show(this, "亲", "正在努力上传中，请等会哦！");
				// uri2File turns the picker's content Uri into a filesystem path, and BmobFile
				// uploads the file at that path.
				final BmobFile bmobFile=new BmobFile(uri2File(mUri));
				bmobFile.uploadblock(this, new UploadFileListener() {
					
					@Override
					public void onSuccess() {
						NewHuatiInfo info = new NewHuatiInfo();
						NewUserInfo userinfo = NewUserInfo.getAll();
						info.setAddress(userinfo.getCity());
						info.setFigureurl_qq_2(userinfo.getFigureurl_qq_2());
						info.setGender(userinfo.getGender());
						info.setHasImage(true);

						// The file URL is read inside the upload's success callback, after the
						// upload has finished.
						info.setImagePath(bmobFile.getFileUrl(getApplicationContext()));
						info.setNickname(userinfo.getNickname());
						info.setTitle(titleString);
						info.setZanNumber(0);
						info.setCommentNumber(0);
						info.setContent(contentString);
						// Links the record to the logged-in Bmob user, while the display fields
						// above come from the locally stored profile.
						NewUserInfo user = BmobUser.getCurrentUser(PublishHuaTiActivity.this, NewUserInfo.class);
						info.setUser(user);
						// The save is asynchronous, so the dialog stays up until one of its
						// callbacks cancels it.
						info.save(PublishHuaTiActivity.this,new SaveListener() {
							
							@Override
							public void onSuccess() {
								pb.cancel();
								Intent intent=new Intent();
								intent.putExtra("isShow", true);
								// Result code 2 with isShow=true tells the caller that a topic was
								// posted; it is set before finish so it is delivered.
								PublishHuaTiActivity.this.setResult(2, intent);
								finish();
								Toast.makeText(PublishHuaTiActivity.this, "恭喜您，新话题发布成功", Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onFailure(int code, String msg) {
								pb.cancel();
								Toast.makeText(PublishHuaTiActivity.this, "悲剧了，新话题发布失败了", Toast.LENGTH_LONG).show();
							}
						});
					}
					
					@Override
					public void onFailure(int code, String msg) {
						// On upload failure no record is saved and the activity stays open, so the
						// user can press publish again.
						Log.d("CUI", "bf:"+msg);
						pb.cancel();
						Toast.makeText(PublishHuaTiActivity.this, "悲剧了，新话题发布失败了", Toast.LENGTH_LONG).show();
					}
				});
				
			}else{
				NewHuatiInfo info = new NewHuatiInfo();
				NewUserInfo userinfo = NewUserInfo.getAll();
				info.setAddress(userinfo.getCity());
				info.setFigureurl_qq_2(userinfo.getFigureurl_qq_2());
				info.setGender(userinfo.getGender());
				info.setHasImage(false);

				info.setImagePath("");
				info.setZanNumber(0);
				info.setCommentNumber(0);
				info.setNickname(userinfo.getNickname());
				info.setTitle(titleString);
				info.setContent(contentString);
				info.save(PublishHuaTiActivity.this,new SaveListener() {
					
					@Override
					public void onSuccess() {
						Toast.makeText(PublishHuaTiActivity.this, "恭喜您，新话题发布成功", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(PublishHuaTiActivity.this, "悲剧了，新话题发布失败了", Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		case R.id.huati_image:
			// ACTION_PICK on the external images table returns the chosen image's content Uri in
			// the result Intent's data.
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PHOTOS_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	  /**
	   * Queries the MediaStore DATA column for the Uri and reads the first row as a path; the
	   * cursor must hold at least one row.
	   */
	  private File uri2File(Uri uri) {
		  String img_path;
		  String[] proj={MediaStore.Images.Media.DATA};
		  // managedQuery lets the activity manage the cursor's lifecycle, so it is not closed
		  // here.
		  Cursor actualimagecursor=managedQuery(uri,proj,null,null,null);
		  int actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		  actualimagecursor.moveToFirst();
		  img_path = actualimagecursor.getString(actual_image_column_index);
		  File file = new File(img_path);
		  return file;
		 }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PHOTOS_REQUEST_CODE:
			// Only RESULT_OK is handled; on cancel mUri and the preview keep their earlier values.
			if (Activity.RESULT_OK == resultCode) {				
				Uri uri = data.getData();
				if (uri != null) {
				    // Stored before the bitmap is decoded, so mUri stays set even if decoding
				    // throws and the exception is only logged.
				    mUri=uri;
					Bitmap origin_image=null;
					try {
						origin_image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					    huati_image.setScaleType(ScaleType.CENTER_CROP);
					    huati_image.setImageBitmap(origin_image);
					} catch (Exception e) {

						e.printStackTrace();
					}
					// Leaves the switch, which skips the extras fallback below.
					break;
				}
				// 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
				Bundle extras = data.getExtras();
				// This path only changes the preview and leaves mUri unchanged.
				if (extras != null) {
					Bitmap image = extras.getParcelable("data");
					if (image != null) {
						 huati_image.setScaleType(ScaleType.CENTER_CROP);
						 huati_image.setImageBitmap(image);
					}
				}
			}
			break;
		}
	}
}
