package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;

/**
 * One recommended clip: its picture and text, and a button that plays and stops it. The picture
 * and clip urls are relative to the file host, as in RecommendFragmentAdapter.
 */
public class RecommendDetailActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private String mainfileUrlString = "http://file.bmob.cn/";
	private String playUrl;
	private String name;
	private ImageButton play;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend_detail);
		Bundle bundle = getIntent().getExtras();
		playUrl = bundle.getString("play_url");
		name = bundle.getString("name");
		ImageLoader.getInstance().displayImage(mainfileUrlString + bundle.getString("imageUrl"),
				new ImageViewAware((ImageView) findViewById(R.id.thumb), false),
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
						.showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg)
						.showImageOnFail(R.color.default_bg).bitmapConfig(Bitmap.Config.RGB_565).build());
		((TextView) findViewById(R.id.content)).setText(bundle.getString("content"));
		play = (ImageButton) findViewById(R.id.play);
		play.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.play:
			if (player != null && player.isPlaying()) {
				player.stop();
				player.reset();
				play.setImageResource(R.drawable.play);
				break;
			}
			play.setImageResource(R.drawable.pause);
			File file = App.proceMusicFile(name);
			if (file.exists()) {
				play(file.getAbsolutePath());
			} else {
				Toast.makeText(this, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
				HttpResponseApi.downloadFile(new HttpResponseInterface() {
					@Override
					public void onsuccess(Object obj) {
						if (!isFinishing())
							play((String) obj);
					}

					@Override
					public void onfailed(Object obj) {
						play.setImageResource(R.drawable.play);
					}

					@Override
					public void onPro(int value) {
					}
				}, mainfileUrlString + playUrl, name);
			}
			break;
		default:
			break;
		}
	}

	private void play(String path) {
		if (player != null) {
			player.stop();
			player.reset();
		} else {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
		}
		try {
			player.setDataSource(path);
			player.setOnPreparedListener(this);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		play.setImageResource(R.drawable.play);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player != null && player.isPlaying()) {
			player.stop();
			player.reset();
			play.setImageResource(R.drawable.play);
		}
	}
}
