/*
 * Lists featured PK voice clips with avatar, nickname and origin, and plays one clip at a time
 * through a single shared MediaPlayer. Each JingxuanPkSajiao carries a play flag that getView
 * turns into a pause or play icon, and playingPosition records which row was last started. onClick
 * toggles: tapping the playing row stops playback, while any other tap clears all flags, marks the
 * new row and calls play. play uses the local file from App.proceMusicFile when it exists and
 * otherwise downloads it first. Preparation is asynchronous: onPrepared starts audio, and
 * onCompletion clears every flag and refreshes the list.
 */
package com.sydelix.sajiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.JingxuanPkSajiao;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PkListAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private Context context;
	private ArrayList<JingxuanPkSajiao> infos;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public MediaPlayer player;
	/**
	 * Starts at 0, so row 0 counts as the current row before anything has played; onClick treats
	 * it as playing only when its flag is also set.
	 */
	private int playingPosition = 0;
	/**
	 * Base URL that is prefixed to getSajiaoUrl when a clip has to be downloaded.
	 */
	private String mainfileUrlString = "http://file.bmob.cn/";
	private SajiaoUser user;

	public PkListAdapter(Context context, ArrayList<JingxuanPkSajiao> infos) {
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg)
				.showImageOnFail(R.color.default_bg).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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

	static class ViewHolder {
		public TextView nickname;
		public TextView commentNumber;
		public TextView date;
		public TextView gender;
		public ImageView imageView;
		public TextView address;
		public TextView zanNumber;
		public ImageView play;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		JingxuanPkSajiao info = infos.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_sajiao_jingxuan_pk_, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.address.setText(new StringBuffer().append("来自：").append(info.getAddress()));
		viewHolder.nickname.setText(new StringBuffer().append("昵称:").append(info.getNickname()));
		ImageViewAware imageAware = new ImageViewAware(viewHolder.imageView, false);
		ImageLoader.getInstance().displayImage(info.getFigureurl_qq_2(), imageAware, options);
		// Tag and listener are set on every bind because a recycled view may carry another row's
		// position.
		viewHolder.play.setTag(position);
		viewHolder.play.setOnClickListener(this);
		// The icon mirrors the item's play flag, so notifyDataSetChanged is enough to update every
		// row's icon.
		if (info.isPlay())
			viewHolder.play.setImageResource(R.drawable.pause);
		else
			viewHolder.play.setImageResource(R.drawable.play);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			int p = (Integer) v.getTag();
			// Stopping applies only when the tapped row is the current one, is flagged and the
			// player is actually playing; if it is still preparing, the code falls through and
			// playback restarts from the beginning.
			if (p == playingPosition && infos.get(p).isPlay()) {
				if (player != null && player.isPlaying()) {
					player.stop();
					player.reset();
					for (JingxuanPkSajiao s : infos) {
						if (s != null)
							s.setPlay(false);
					}
					notifyDataSetChanged();
					break;
				}
			}
			// Clearing every flag first keeps at most one row showing the pause icon.
			for (JingxuanPkSajiao s : infos) {
				if (s != null)
					s.setPlay(false);
			}
			infos.get(p).setPlay(true);
			playingPosition = p;
			// play may return before any audio starts, and the refresh right after shows the pause
			// icon immediately.
			play(p);
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	void play(int position) {

		File musicFile = App.proceMusicFile(infos.get(position).getJingxuanID());
		if (musicFile.exists()) {
			// The single player is reused: stop and reset return it to the idle state that
			// setDataSource needs, and a newly created player gets the completion listener once.
			if (player != null) {
				player.stop();
				player.reset();
			} else {
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
			}

			try {
				player.setDataSource(musicFile.getAbsolutePath());
				player.setOnPreparedListener(this);
				// prepareAsync does not block; onPrepared calls start once the source is ready.
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable file is handled like a finished clip, which clears the play flags
				// and icons.
				onCompletion(player);
			}
		} else {
			Toast.makeText(context, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
			HttpResponseApi.downloadFile(new HttpResponseInterface() {

				@Override
				public void onsuccess(Object path) {
					// The download finishes later; if another row has been tapped since,
					// playingPosition differs and the downloaded clip is not played.
					if (position != playingPosition)
						return;
					if (player != null) {
						player.stop();
						player.reset();
					} else {
						player = new MediaPlayer();
						player.setOnCompletionListener(PkListAdapter.this);
					}

					try {
						player.setDataSource((String) path);
						player.setOnPreparedListener(PkListAdapter.this);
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
				public void onfailed(Object result) {
					// Icons are reset only when the failed clip is still the current one, so a
					// newer selection keeps its pause icon.
					if (position == playingPosition)
						onCompletion(player);
					Toast.makeText(context, "悲剧了，下载失败了", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onPro(int pro) {

				}
			}, mainfileUrlString + infos.get(position).getSajiaoUrl(), infos.get(position).getJingxuanID());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called by the player when a clip ends and directly on failures; it clears every flag so
		// all rows revert to the play icon.
		for (JingxuanPkSajiao s : infos) {
			if (s != null)
				s.setPlay(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Uses the field rather than mp; in this code only the adapter's own player registers this
		// listener.
		player.start();
	}
}
