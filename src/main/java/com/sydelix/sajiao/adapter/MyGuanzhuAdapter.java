/*
 * Shows followed users (GuanzhuInfo) as square grid cells, each holding an avatar and a nickname.
 * The constructor computes one cell size from the screen width so that four cells fit per row, and
 * getView applies it to every freshly inflated cell. An optional footer view can receive load
 * status through setFooterViewStatus, and getView never reuses that footer as a data cell. The
 * click and MediaPlayer callbacks are implemented with empty bodies.
 */
package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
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

import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.GuanzhuInfo;
import com.sydelix.sajiao.ui.FooterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class MyGuanzhuAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private LayoutInflater inflater;
	private Context context;
	private FooterView footerView;
	public MediaPlayer player;

	private ImageButton currentButton;
	private String mainfileUrlString = "http://file.bmob.cn/";

	private List<GuanzhuInfo> infos;
	private boolean footerViewEnable = false;
	private AbsListView.LayoutParams params;
	private DisplayImageOptions options;

	private int playingPosition = 0;

	public MyGuanzhuAdapter(Context context, List<GuanzhuInfo> textInfos) {
		this.context = context;
		infos = textInfos;
		inflater = LayoutInflater.from(context);

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg)
				.showImageOnFail(R.color.default_bg).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Cell side = (screen width - 22dp) / 4. Example: 1080 px at density 3 turns 22dp into 66
		// px, so (1080 - 66) / 4 = 253.5, truncated to 253 px and used as both width and height.
		int width = getScreenWidth(context);
		int space = dip2px(context, 22);
		int sWidth = (int) ((width - space) / 4.0f);
		params = new AbsListView.LayoutParams(sWidth, sWidth);
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Forwards the state only when a footer has been set; with a null footer this does nothing.
	 */
	public void setFooterViewStatus(int state) {
		if (footerView != null) {
			footerView.setStatus(state);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;

	}

	static class ViewHolder {
		public TextView nickname;
		public TextView commentNumber;
		public TextView date;
		public ImageView imageView;
		public ImageButton play;
		public TextView content;
		public TextView title;
		public TextView zanNumber;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	private int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		GuanzhuInfo info = infos.get(position);

		// The footer view holds no ViewHolder tag, so when it arrives as convertView a new cell is
		// inflated instead of reading its tag.
		if (convertView == null || (convertView != null && convertView == footerView)) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_my_guanzhu, null);
			RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.adapter_recommend);
			// Applying the precomputed square params to the cell root keeps every cell the same
			// size regardless of its content.
			ll.setLayoutParams(params);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.zanNumber = (TextView) convertView.findViewById(R.id.love);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageAware aware = new ImageViewAware(viewHolder.imageView, false);
		ImageLoader.getInstance().displayImage(info.getFigureurl_qq_2(), aware, options);
		// The view held as zanNumber (id love) displays the user's nickname, not a count.
		viewHolder.zanNumber.setText(info.getNickname());

		return convertView;

	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 22dp at density 1.5 gives 33.0 +
	 * 0.5 = 33.5, which casts to 33.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Width of the current display in pixels, read from the resource display metrics, so no
	 * Activity is needed.
	 */
	public int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

}
