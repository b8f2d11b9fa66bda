/*
 * Shows SajiaoUser entries as rows of two kinds. An audio row has an avatar, name, gender,
 * address, counts and a start button. When isVisible is true, a download row instead has a
 * description, a thumbnail and an install button. getView records which position each start button
 * holds; onClick uses that to pick the entry, reset the icons of all other start buttons, and play
 * the entry's audio through one shared MediaPlayer, downloading it first when no local file
 * exists. The thumbnail and the install button both download a package to a fixed file name and
 * open it with an install intent, showing progress on the most recently bound install button.
 */
package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SajiaoPkAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<SajiaoUser> infos;
	/**
	 * Keys are start buttons and values are the positions last bound to them. Recycled buttons
	 * keep one entry whose value is overwritten on rebind, so the key set is every start button
	 * ever created. onClick walks it to reset icons.
	 */
	private HashMap<View, Integer> positions = new HashMap<View, Integer>();
	private DisplayImageOptions options;
	private DisplayImageOptions thumbOptions;
	private ImageButton currentButton;
	public MediaPlayer player;
	/**
	 * -1 means no entry has been started; onCompletion checks for it before deselecting.
	 */
	private int currentPosition = -1;
	/**
	 * Install button of the most recently bound download row. Both download click paths update
	 * this button, not necessarily the one tapped.
	 */
	private Button apkdownload;
	/**
	 * Overwritten by each bind of a download row, so the last bound download row decides what is
	 * fetched.
	 */
	private String downloadUrl = "";
	/**
	 * Set when a download succeeds and reused to open the file again without downloading it.
	 */
	private String downloadPath = "";

	public SajiaoPkAdapter(Activity context, ArrayList<SajiaoUser> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;

		// Avatars are drawn with rounded corners of radius 145; thumbOptions is the same setup
		// without rounding.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(145)).cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg).showImageOnFail(R.color.default_bg)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.color.default_bg)
				.showImageOnLoading(R.color.default_bg).showImageOnFail(R.color.default_bg).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SajiaoUser info = infos.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapterl_sajiao_pk, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.gender = (TextView) convertView.findViewById(R.id.gader);
			viewHolder.date = (TextView) convertView.findViewById(R.id.time);
			viewHolder.commentNumber = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.zanNumber = (TextView) convertView.findViewById(R.id.zan);
			viewHolder.start = (ImageButton) convertView.findViewById(R.id.start);
			viewHolder.bt1 = (ViewGroup) convertView.findViewById(R.id.bottom1);
			viewHolder.bt2 = (ViewGroup) convertView.findViewById(R.id.bottom2);
			viewHolder.apk_download = (Button) convertView.findViewById(R.id.apk_download);
			viewHolder.apkcontent = (TextView) convertView.findViewById(R.id.apkcontent);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Download rows hide the audio controls and the first bottom bar; audio rows do the
		// reverse. A recycled view can switch kinds, so both branches set every one of these
		// views.
		if (info.isVisible()) {
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.VISIBLE);
			viewHolder.apk_download.setVisibility(View.VISIBLE);
			viewHolder.start.setVisibility(View.GONE);
			viewHolder.apk_download.setOnClickListener(this);
			apkdownload = viewHolder.apk_download;

		} else {
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt1.setVisibility(View.VISIBLE);
			viewHolder.apk_download.setVisibility(View.GONE);
			viewHolder.start.setVisibility(View.VISIBLE);
		}
		// Recorded for both row kinds, so hidden start buttons of download rows are in the map as
		// well.
		positions.put(viewHolder.start, position);
		if (!info.isVisible()) {
			ImageAware imageAware = new ImageViewAware(viewHolder.imageView, false);
			ImageLoader.getInstance().displayImage(info.getFigureurl_qq_2(), imageAware, options);
			// When a NewUserInfo is attached, the name, gender and city come from it; the counts
			// and date always come from the SajiaoUser itself.
			if (info.getUserinfo() == null) {
				viewHolder.nickname.setText(info.getNickname());
				viewHolder.gender.setText(info.getGender());
				viewHolder.address.setText("来自" + info.getAddress());
				viewHolder.commentNumber.setText(info.getCommentNumber() + "评论");
				viewHolder.zanNumber.setText(info.getZanNumber() + "赞");
				viewHolder.date.setText(info.getCreatedAt());
				viewHolder.start.setOnClickListener(this);
				// The icon follows isSelect, which onClick and onCompletion keep in step with
				// playback.
				if (info.isSelect()) {
					viewHolder.start.setImageResource(R.drawable.play_btn_pause);
				} else {
					viewHolder.start.setImageResource(R.drawable.play_btn_play);
				}
			} else {
				NewUserInfo newinfo = info.getUserinfo();
				viewHolder.nickname.setText(newinfo.getNickname());
				viewHolder.gender.setText(newinfo.getGender());
				viewHolder.address.setText("来自" + newinfo.getCity());
				viewHolder.commentNumber.setText(info.getCommentNumber() + "评论");
				viewHolder.zanNumber.setText(info.getZanNumber() + "赞");
				viewHolder.date.setText(info.getCreatedAt());
				viewHolder.start.setOnClickListener(this);
				if (info.isSelect()) {
					viewHolder.start.setImageResource(R.drawable.play_btn_pause);
				} else {
					viewHolder.start.setImageResource(R.drawable.play_btn_play);
				}
			}
		} else {
			ImageAware imageAware = new ImageViewAware(viewHolder.imageView, false);
			ImageLoader.getInstance().displayImage(info.getFigureurl_qq_2(), imageAware, options);
			viewHolder.nickname.setText(info.getNickname());
			viewHolder.gender.setText(info.getGender());
			// Download rows reuse the address field with a fixed prefix and an M suffix, and load
			// the thumbnail from getFilename rather than from an avatar URL.
			viewHolder.address.setText("大小：" + info.getAddress() + "M");
			viewHolder.apkcontent.setText(info.getDisc());
			downloadUrl = info.getSajiaoUrl();

			ImageAware thumbAware = new ImageViewAware(viewHolder.thumb, false);
			viewHolder.thumb.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(info.getFilename(), thumbAware, thumbOptions);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			// Unboxes the position stored at bind time; the button must have gone through getView
			// first.
			int position = positions.get(v);
			SajiaoUser info = infos.get(position);
			ImageButton button = (ImageButton) v;
			// The button is switched to pause and its entry selected before the toggle check, so
			// the stop branch below has to undo both.
			button.setImageResource(R.drawable.play_btn_pause);
			for (SajiaoUser s : infos)
				s.setSelect(false);
			info.setSelect(true);
			// A second tap on the button that is playing stops and resets the player and acts as a
			// pause. A tap while the file is preparing or downloading falls through and starts the
			// entry again.
			if (currentButton == button && player != null && player.isPlaying()) {
				player.stop();
				player.reset();
				button.setImageResource(R.drawable.play_btn_play);
				info.setSelect(false);
				return;
			} else {
				// Puts every other known start button back to the play icon, including buttons
				// recycled into other positions.
				Set<View> set = positions.keySet();
				Iterator<View> iterator = set.iterator();
				while (iterator.hasNext()) {
					View next = iterator.next();
					if (next != button) {
						((ImageButton) next).setImageResource(R.drawable.play_btn_play);
					}
				}
			}

			currentButton = button;
			currentPosition = position;
			// Plays from the local file when App.proceMusicFile finds one. Otherwise it downloads
			// from getSajiaoUrl under the same file name and plays from the returned path.
			File musicFile = App.proceMusicFile(infos.get(position).getFilename());
			if (musicFile.exists()) {
				// The player is created once; stop and reset put a reused player back in the idle
				// state that setDataSource requires.
				if (player != null) {
					player.stop();
					player.reset();
				} else {
					player = new MediaPlayer();
					player.setOnCompletionListener(this);// 实现播放完成的监听
				}
				try {
					player.setDataSource(musicFile.getAbsolutePath());
					player.setOnPreparedListener(this);
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException also runs onCompletion, so the row goes back to the play icon
					// and is deselected.
					onCompletion(player);
				}
			} else {
				Toast.makeText(context, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
				HttpResponseApi.downloadFile(new HttpResponseInterface() {

					@Override
					public void onsuccess(Object obj) {
						// Ignores a download that finishes after another entry has been started.
						if (currentPosition != position)
							return;
						if (player != null) {
							player.stop();
							player.reset();
						} else {
							player = new MediaPlayer();
							player.setOnCompletionListener(SajiaoPkAdapter.this);// 实现播放完成的监听
						}
						try {
							player.setDataSource((String) obj);
							player.setOnPreparedListener(SajiaoPkAdapter.this);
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
						// Resets the row only if this download is still the current one; the toast
						// shows either way.
						if (currentPosition == position)
							onCompletion(player);
						Toast.makeText(context, "悲剧了，下载失败了", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onPro(int pro) {

					}
				}, infos.get(position).getSajiaoUrl(), infos.get(position).getFilename());
			}
			break;
		case R.id.thumb:
			// A label equal to the text set on success means downloadPath already holds the
			// package, so it is opened directly instead of downloaded again.
			String label = apkdownload.getText().toString();
			if (label.equals("已完成")) {
				Uri uri = Uri.fromFile(new File(downloadPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				// The button stays disabled while the download runs; onsuccess and onfailed both
				// enable it again.
				apkdownload.setEnabled(false);
				HttpResponseApi.downloadFile(new HttpResponseInterface() {

					@Override
					public void onsuccess(Object obj) {
						apkdownload.setEnabled(true);
						apkdownload.setText("已完成");
						// Saves the path so later taps open the file without downloading it.
						downloadPath = (String) obj;
						Uri uri = Uri.fromFile(new File((String) obj));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						context.startActivity(intent);
					}

					@Override
					public void onfailed(Object obj) {
						apkdownload.setEnabled(true);
						apkdownload.setText("继续下载");
					}

					@Override
					public void onPro(int pro) {
						// Shows the progress value followed by a percent sign on the install
						// button.
						apkdownload.setText(pro + "%");
					}
				}, downloadUrl, "xianglianai.apk");
			}
			break;
		// Same flow as the thumbnail case, acting on the last bound install button and
		// downloadUrl.
		case R.id.apk_download:
			String buttonLabel = apkdownload.getText().toString();
			if (buttonLabel.equals("已完成")) {
				Uri uri = Uri.fromFile(new File(downloadPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				apkdownload.setEnabled(false);
				HttpResponseApi.downloadFile(new HttpResponseInterface() {

					@Override
					public void onsuccess(Object obj) {
						apkdownload.setEnabled(true);
						apkdownload.setText("已完成");
						downloadPath = (String) obj;
						Uri uri = Uri.fromFile(new File((String) obj));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						context.startActivity(intent);
					}

					@Override
					public void onfailed(Object obj) {
						apkdownload.setEnabled(true);
						apkdownload.setText("继续下载");
					}

					@Override
					public void onPro(int pro) {

						apkdownload.setText(pro + "%");
					}
				}, downloadUrl, "xianglianai.apk");
			}
			break;
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts here because prepareAsync returns before the player is ready.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets only the button and entry of the last start; currentPosition is bounds-checked
		// because the list may have shrunk since.
		if (currentButton != null) {
			currentButton.setImageResource(R.drawable.play_btn_play);
		}
		if (currentPosition != -1 && currentPosition < infos.size()) {
			infos.get(currentPosition).setSelect(false);
		}

	}

	static class ViewHolder {
		public ImageView imageView;
		public TextView nickname;
		public TextView address;
		public TextView gender;
		public TextView date;
		public TextView commentNumber;
		public TextView zanNumber;
		public ImageButton start;
		public ViewGroup bt1;
		public ViewGroup bt2;
		public Button apk_download;
		public TextView apkcontent;
		public ImageView thumb;
	}
}
