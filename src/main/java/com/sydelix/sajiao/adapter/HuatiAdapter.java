/*
 * Binds a list of topic posts (NewHuatiInfo) to rows of the adapter_huati layout, showing an
 * image, the author's nickname, title, content, comment and like counts and creation time. getView
 * uses the view-holder pattern and loads images through the shared ImageLoader, cached in memory
 * and on disk as RGB_565, with default_bg as the placeholder for loading, empty and failed images.
 */
package com.sydelix.sajiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.NewHuatiInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

public class HuatiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<NewHuatiInfo> infos;

	public MediaPlayer player;
	private DisplayImageOptions options;
	private HashMap<View, Integer> positions = new HashMap<View, Integer>();
	private ImageButton currentButton;
	private int currentPosition = -1;

	public HuatiAdapter(Context context, ArrayList<NewHuatiInfo> objects) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.infos = objects;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg)
				.showImageOnFail(R.color.default_bg).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from infos by position, so no item object is exposed here.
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
		public ImageView imageView;
		public TextView content;
		public TextView title;
		public TextView zanNumber;
		public ImageButton start;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		NewHuatiInfo info = infos.get(position);
		// Child views are looked up only on a fresh inflate; recycled rows reuse the holder stored
		// as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_huati, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.date = (TextView) convertView.findViewById(R.id.time);
			viewHolder.commentNumber = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.zanNumber = (TextView) convertView.findViewById(R.id.zan);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageAware aware = new ImageViewAware(viewHolder.imageView, false);
		if (!info.isHasImage()) {
			ImageLoader.getInstance().displayImage(info.getImagePath(), aware, options);
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.shenhe, aware, options);
		}
		// When the post carries a user object, that user's nickname is both shown and copied onto
		// the info, so the info's own nickname matches what was displayed; otherwise the stored
		// nickname is used.
		if (info.getUser() != null) {
			viewHolder.nickname.setText(info.getUser().getNickname() + "发起话题");
			info.setNickname(info.getUser().getNickname());
		} else {
			viewHolder.nickname.setText(info.getNickname() + "发起话题");
		}
		viewHolder.title.setText(info.getTitle());
		viewHolder.content.setText(info.getContent());
		// Counts are concatenated before their unit, e.g. 5 comments shows "5评论".
		viewHolder.commentNumber.setText(info.getCommentNumber() + "评论");
		viewHolder.zanNumber.setText(info.getZanNumber() + "赞");
		viewHolder.date.setText(info.getCreatedAt());
		return convertView;
	}

}
