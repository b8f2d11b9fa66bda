/*
 * Shows sajiaoShengying records as square grid cells, each with a thumbnail, a zan count and a
 * play button, and plays each record's audio through one shared MediaPlayer. A tap on a play
 * button goes to onClick. It clears every record's play flag, marks the tapped one, calls play to
 * start the local file or to download it first, and calls update to raise and save the record's
 * zan count. The isPlay flags on the records are the only playback state the cells read, so each
 * change ends with notifyDataSetChanged to redraw the play or pause icons. onCompletion and a
 * failed download both clear all flags.
 */
package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.FilePath;
import com.sydelix.sajiao.bean.sajiaoShengying;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.sydelix.sajiao.ui.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecommendFragmentAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Activity context;
	private ArrayList<sajiaoShengying> infos;
	private String mainfileUrlString = "http://file.bmob.cn/";
	private AbsListView.LayoutParams params;
	private ImageButton currentButton;
	private boolean footerViewEnable = false;
	private FooterView footerView;
	public MediaPlayer player;
	/**
	 * Index of the most recently tapped record. Download callbacks compare against it so that
	 * audio finishing its download after a later tap is not played.
	 */
	private int playingPosition = 0;

	public RecommendFragmentAdapter(Activity context, ArrayList<sajiaoShengying> infos) {
		this.context = context;
		this.infos = infos;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.color.default_bg)
				.showImageOnLoading(R.color.default_bg).showImageOnFail(R.color.default_bg).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Each cell is half of the screen width left after 24dp of spacing. On a 1080px screen at
		// density 3, space is 72px and width is (1080 - 72) / 2 = 504. The same value is used for
		// height, so cells are square.
		int screenwidth = getScreenWidth(context);
		int space = dip2px(context, 8 * 3);
		int width = (int) ((screenwidth - space) / 2f);
		this.params = new AbsListView.LayoutParams(width, width);

	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	private int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		return displayWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With the footer enabled, the last position is drawn as the footer instead of its record.
		// The footer is created once, reused on later binds, and set to loading every time it is
		// bound.
		if (footerViewEnable && position == infos.size() - 1) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(getDisplayWidth(context),
						AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(params);
			}
			setFooterViewStatus(FooterView.STATUS_LOADING);
			return footerView;
		}

		final sajiaoShengying info = infos.get(position);
		ViewHolder viewHolder;
		// The footer carries no ViewHolder tag, so a recycled footer cannot serve as a record cell
		// and a fresh cell is inflated instead.
		if (convertView == null || (convertView != null && convertView == footerView)) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_recommend_fragment, null);
			RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.adapter_recommend);
			ll.setLayoutParams(params);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.play = (ImageButton) convertView.findViewById(R.id.play);
			viewHolder.zanNumber = (TextView) convertView.findViewById(R.id.love);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The listener and position tag are set on every bind because recycled buttons move
		// between positions, and onClick reads the tag to find the record.
		viewHolder.play.setOnClickListener(this);
		viewHolder.play.setTag(position);

		ImageAware imageAware = new ImageViewAware(viewHolder.imageView, false);
		ImageLoader.getInstance().displayImage(
				mainfileUrlString + info.getThumbImage().getUrl(), imageAware, options);
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.zanNumber.setText(String.valueOf(info.getZanNumber()));
		// The icon follows the record's play flag, which onClick, update and onCompletion change
		// before each redraw.
		if (!info.isPlay()) {
			viewHolder.play.setImageResource(R.drawable.play);
		} else {
			viewHolder.play.setImageResource(R.drawable.pause);
		}
		return convertView;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to nearest: 24dp at density 1.5 gives
		// 36.5, which truncates to 36.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static class ViewHolder {
		public ImageView imageView;
		public TextView nickname;
		public TextView zanNumber;
		public TextView commentNumber;
		public ImageButton play;
		public TextView title;
		public TextView content;
		public TextView date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			int p = (int) v.getTag();
			// A second tap on the record that is playing stops and resets the player and clears
			// all flags. The check needs the player to be actually playing, so a tap while a file
			// is still preparing or downloading falls through and starts that record again.
			if (p == playingPosition && infos.get(p).isPlay() && player != null && player.isPlaying()) {
				player.stop();
				player.reset();
				for (sajiaoShengying s : infos) {
					if (s != null)
						s.setPlay(false);
				}
				notifyDataSetChanged();
				return;
			}
			// Only one record is flagged as playing at a time.
			for (sajiaoShengying s : infos) {
				if (s != null)
					s.setPlay(false);
			}
			infos.get(p).setPlay(true);
			playingPosition = p;
			play(p);
			update(infos.get(p));
			notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}

	/**
	 * The player is created once and then reused; stop and reset return it to the idle state that
	 * setDataSource needs. prepareAsync returns at once, and onPrepared starts playback. If
	 * App.proceMusicFile gives no existing file, the audio is downloaded first and played from the
	 * path the download reports.
	 */
	void play(final int position) {
		FilePath fileInfo = infos.get(position).getShengyingPath();
		File file = App.proceMusicFile(fileInfo.getFilename());
		if (file.exists()) {
			if (player != null) {
				player.stop();
				player.reset();
			} else {
				player = new MediaPlayer();
				player.setOnCompletionListener(this);// 实现播放完成的监听
			}
			try {
				player.setDataSource(file.getAbsolutePath());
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
			}
		} else {
			Toast.makeText(context, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
			HttpResponseApi.downloadFile(new HttpResponseInterface() {

				@Override
				public void onsuccess(Object obj) {
					// Drops the download when another record has been tapped in the meantime, so
					// only the latest tap plays.
					if (position != playingPosition)
						return;
					if (player != null) {
						player.stop();
						player.reset();
					} else {
						player = new MediaPlayer();
						player.setOnCompletionListener(RecommendFragmentAdapter.this);// 实现播放完成的监听
					}
					try {
						player.setDataSource((String) obj);
						player.setOnPreparedListener(RecommendFragmentAdapter.this);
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
					// Clears the play flags only if this download is still the one awaited; the
					// toast shows either way.
					if (position == playingPosition)
						onCompletion(player);
					Toast.makeText(context, "悲剧了，下载失败了", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onPro(int pro) {

				}
			}, mainfileUrlString + infos.get(position).getShengyingPath().getUrl(),
					infos.get(position).getShengyingPath().getFilename());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears every flag, not one index, since the single player serves all cells.
		for (sajiaoShengying s : infos) {
			if (s != null)
				s.setPlay(false);
		}
		notifyDataSetChanged();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();

	}

	void update(final sajiaoShengying info) {
		// The count goes up locally before the save, and the listener ignores both outcomes, so
		// the shown count stays raised even if the save fails. The play flag is off while the save
		// is issued and on again afterwards.
		info.setZanNumber(info.getZanNumber() + 1);
		info.setPlay(false);
		info.update(context, info.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(int errorcode, String msg) {

			}
		});

		info.setPlay(true);
		notifyDataSetChanged();

	}

}
